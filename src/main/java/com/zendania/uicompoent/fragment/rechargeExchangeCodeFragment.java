/*
 * Lets the user enter a recharge code, look it up with the payment server's "queryCard" call and
 * then redeem it with "useCard". Three separately inflated pages (wait, product details, success)
 * share one FrameLayout and are switched by index through SlidePagesUtil. The header's confirm
 * button starts the lookup, and the details page's exchange button starts the redemption. Editing
 * the code removes the wait and details pages. The shared field rechargeCode keeps the last
 * submitted code, and EncStatus, read at creation, is compared with the grade the lookup returns.
 */
package com.zendania.uicompoent.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.ExchangeQueryResultVo;
import com.zendania.dataprovider.ExchangeResultVo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.ServerAddressManager;
import com.zendania.util.SlidePagesUtil;
import com.zendania.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class rechargeExchangeCodeFragment extends Fragment{
	/**
	 * Set from the host activity on attach and cleared on detach; Callbacks declares no methods,
	 * so nothing is ever called through it here.
	 */
	private Callbacks mCallbacks;
	protected View view;
	LinearLayout exchangeLayout,headInputLayout;
	EditText exchangeCode;
	ImageButton exchangeConfirm;
	FrameLayout containerLayout;
	//for wait layout
	LinearLayout controlProgressBar;
	//for content
	LinearLayout productInfo;
	Button exchangeButton;
	//for user result 
	LinearLayout successResult,note;
	TextView resultViewStr;
	TextView availablePeriod,productType,productFunction,usageDeadline,inform;
	TextView userStatus,validDate;
	String rechargeCode;
	/**
	 * Current status string read once in onCreate; the lookup compares it with "silver" and "gold"
	 * to decide whether to show the grade-change note.
	 */
	String EncStatus;
	public interface Callbacks {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callbacks, or this cast throws ClassCastException.
		mCallbacks = (Callbacks) activity;
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    mCallbacks = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only once per fragment creation, so a redemption made in this fragment does not
		// update it.
		EncStatus = UserInfoUtil.getEncStatus(Application.getContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recharge_exchange_code, container, false);
		containerLayout = (FrameLayout)view.findViewById(R.id.container_layout);
		//oncreate sub layout view
		onCreateSubLayout(inflater,containerLayout);
		headInputLayout = (LinearLayout)view.findViewById(R.id.exchange_header_input);
        exchangeConfirm = (ImageButton)view.findViewById(R.id.exchange_confirm);
        exchangeCode=(EditText)view.findViewById(R.id.exchange_code);
        exchangeCode.addTextChangedListener(textWatcher);
        exchangeLayout = (LinearLayout)view.findViewById(R.id.exchange_layout);
        //wait progress
        controlProgressBar = (LinearLayout)waitSubView.findViewById(R.id.control_progress_bar);
        //content
        productInfo = (LinearLayout)contentSubView.findViewById(R.id.product_info);
        productType = (TextView)contentSubView.findViewById(R.id.product_type);
        productFunction = (TextView)contentSubView.findViewById(R.id.product_function);
        availablePeriod = (TextView)contentSubView.findViewById(R.id.available_period);
        usageDeadline = (TextView)contentSubView.findViewById(R.id.usage_deadline);
        inform = (TextView)contentSubView.findViewById(R.id.inform);
        note = (LinearLayout)contentSubView.findViewById(R.id.note);
        exchangeButton = (Button)contentSubView.findViewById(R.id.exchange_button);
        
        //success
        successResult = (LinearLayout)successSubView.findViewById(R.id.success_result);
        resultViewStr = (TextView)successSubView.findViewById(R.id.result);
        userStatus = (TextView)successSubView.findViewById(R.id.user_status);
        validDate = (TextView)successSubView.findViewById(R.id.valid_date);
        
        
        exchangeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Kept in a field so the useCard response can quote the submitted code in the
				// success message.
				rechargeCode = exchangeCode.getText().toString();
				onExchangeConfirm(exchangeCode.getText().toString());
			}
        	
        });
        exchangeConfirm.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View v) {
				rechargeCode = exchangeCode.getText().toString();
				// Shows the wait page before the lookup; both response paths remove it again.
				setActiveSubView(waitSubView);
				onExchangedCodeConfirm(exchangeCode.getText().toString());
			
			}
    	
        });
		return view;
	}
	/**
     * a variable used to store this current scroll layout view.
     */
    protected View waitSubView;
    /**
     * Each page is inflated with attachToRoot false, so inflation alone does not add it to
     * containerLayout.
     */
    protected View contentSubView;
    protected View successSubView;
    //ArrayList
    protected ArrayList<View> viewList = new ArrayList<View>();
    
	/**
     * The subclass maybe overide this method to do addtional init.
     */
    public void onCreateSubLayout(LayoutInflater inflater,ViewGroup container) {
    	waitSubView = inflater.inflate(R.layout.recharge_exchange_code_wait, container, false);
    	waitSubView.getHeight();
    	contentSubView = inflater.inflate(R.layout.recharge_exchange_code_content, container, false);
    	successSubView = inflater.inflate(R.layout.recharge_exchange_code_success, container, false);
    	//create view list
    	viewList.add(waitSubView);
    	viewList.add(contentSubView);
    	viewList.add(successSubView);
    }
    /**
     * Maps a page to its index in viewList; View does not override equals, so this is a reference
     * match, and any other view does nothing.
     */
    public void setActiveSubView(View view) {
    	if(view.equals(waitSubView)) {
        	SlidePagesUtil.setPageShow(containerLayout, viewList, 0);
        }
        else if(view.equals(contentSubView)) {
        	SlidePagesUtil.setPageShow(containerLayout, viewList, 1);
        }
        else if(view.equals(successSubView)) {
        	SlidePagesUtil.setPageShow(containerLayout, viewList, 2);
        }
    }

    /**
     * ViewGroup.removeView has no effect on a view that is not currently a child, so callers may
     * remove pages that are not shown.
     */
    public void removeSubView(View view) {
    	containerLayout.removeView(view);
    }
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	 /**
	  * Any edit to the code drops the wait and details pages so details for an older code stay off
	  * screen; the success page is not removed here.
	  */
	 private TextWatcher textWatcher = new TextWatcher() {  
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	removeSubView(waitSubView);
	        	removeSubView(contentSubView);
	        }
	  
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {/*NOP*/}
	        
	        @Override
	        public void afterTextChanged(Editable s){/*NOP*/}
	    };
    /**
     * Redeems the code with "useCard". Unlike the lookup, it sends no "lang" parameter and does
     * not disable any button while the request runs.
     */
    public void onExchangeConfirm(String code) {
    	String url = "https://" + ServerAddressManager.getHost("payments.example") + "/api/";
    	String methodName = "useCard";
    	RequestParams params = new RequestParams(getActivity());
    	params.put("cardpwd", code);
    	Locale locale = getResources().getConfiguration().locale;

    	WhisperDataPrivoder.executeNetworkApiForTest(url, methodName, params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				
				Log.d("ExchangeCode","received recharge response！ ");
				// Both an OK status and an ExchangeResultVo are required; any other outcome,
				// whatever its cause, shows the "code does not exist" toast.
				if (result.status == ResponseResult.ResultStatus.OK && result instanceof ExchangeResultVo) {
					try {
						// Hides the code input once redemption succeeds, leaving only the result
						// pages.
						headInputLayout.setVisibility(View.GONE);
						Log.d("ExchangeCode","result is :"+result.toString());
						ExchangeResultVo resultInfo = (ExchangeResultVo)result;
						
						Toast.makeText(getActivity(), R.string.coupon_code_use_successfully, Toast.LENGTH_SHORT).show();
						MOTTManager.getInstance().getEncVIPstatus();
						String resultStr = getString(R.string.coupon_code)+" "+rechargeCode+" "+getString(R.string.coupon_code_use_success);
						resultViewStr.setText(resultStr);
						//status and valid date
						if(resultInfo.getData().getNowUserGrade().equals("silver")){
							userStatus.setText(R.string.siver_vip);
						}
						else if(resultInfo.getData().getNowUserGrade().equals("gold")){
							userStatus.setText(R.string.gold_vip);
						}
						//valid date
						long mill = resultInfo.getData().getExpirdTime();
						Date date = new Date(mill); 
						String strs = ""; 
						// If formatting fails, the date field is set to an empty string.
						try {
						    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						    strs = sdf.format(date); 
						} catch (Exception e) {   
						    e.printStackTrace(); 
						}
						validDate.setText(strs);
						setActiveSubView(successSubView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					Log.d("ExchangeCode","wrong number！ ");
					//no exist error
					Log.d("ExchangeCode","result is :"+result.toString());
					Toast.makeText(getActivity(), R.string.coupon_code_not_exist, Toast.LENGTH_SHORT).show();
				}
			
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				LxLog.e("rechargeActivity", detailMessage);
				// The callback may arrive after the fragment is detached, when getActivity()
				// returns null, so the toast is skipped then.
				if (getActivity() != null) Toast.makeText(getActivity(), R.string.coupon_code_not_exist, 1000).show();//该充值码无效
			}
		});
	}
    
    
    //card search
	public void onExchangedCodeConfirm(String code){
		// Looks up the code's product details with "queryCard" and fills the details page.
		String url = "https://" + ServerAddressManager.getHost("payments.example") + "/api/";
		String methodName = "queryCard";
		RequestParams params = new RequestParams(getActivity());
		params.put("cardpwd", code);
		//add locale
		String locale = getResources().getConfiguration().locale.toString();
		// Locale.toString() gives forms such as "en_US".
		params.put("lang", locale);
		//disable button when request send
		disableQueryRequest();
		WhisperDataPrivoder.executeNetworkApiForTest(url, methodName, params, new ResponseListener(){

			@Override
			public void onResponse(ResponseResult result) {
				Log.d("ExchangeCode","received response！ ");
				// Re-enabled and the wait page removed before the result is checked, so an error
				// result also clears the busy state.
				enableQueryRequest();
				removeSubView(waitSubView);
				
				if (result.status == ResponseResult.ResultStatus.OK && result instanceof ExchangeQueryResultVo) {
					try {
						Log.d("ExchangeCode","result is :"+result.toString());
						ExchangeQueryResultVo queryInfo = (ExchangeQueryResultVo)result;
						if(queryInfo.data.getUserGrade().equals("silver")){
							productFunction.setText(R.string.coupon_code_product_function_vip);
							productType.setText(R.string.siver_vip);
						}
						else if(queryInfo.data.getUserGrade().equals("gold")){
							productFunction.setText(R.string.coupon_code_product_function_gold_vip);
							productType.setText(R.string.gold_vip);
						}
						// Unit 1 means months and 2 means days; any other unit leaves the suffix
						// empty. For example, 6 with unit 2 gives "6" plus the plural day string,
						// and 1 with unit 1 gives "1" plus the singular month string. No separator
						// is added between the number and the suffix.
						String periodUnit="";
						//月份
						if(queryInfo.data.getPeriodUnit()==1){
							if(queryInfo.data.getPeriodNums()<=1){
								periodUnit=getActivity().getResources().getString(R.string.coupon_code_validity_period_month);
							}else{
								periodUnit=getActivity().getResources().getString(R.string.coupon_code_validity_period_months);
							}
						}
						//天
						else if(queryInfo.data.getPeriodUnit()==2){
							if(queryInfo.data.getPeriodNums()<=1){
								periodUnit=getActivity().getResources().getString(R.string.coupon_code_validity_period_day);
							}else{
								periodUnit=getActivity().getResources().getString(R.string.coupon_code_validity_period_days);
							}
						}
						
						availablePeriod.setText(queryInfo.data.getPeriodNums()+periodUnit);
						// The details page is shown before the note and deadline are filled, so an
						// exception later leaves those two fields with their previous content.
						setActiveSubView(contentSubView);
						
						// The note appears only when the current status and the code's grade
						// differ between silver and gold. This code never hides it again, so once
						// shown it stays visible for later lookups.
						if(EncStatus.equals("silver")&&queryInfo.data.getUserGrade().equals("gold")){
							inform.setText(R.string.coupon_code_note_vip);
							note.setVisibility(View.VISIBLE);
						}
						else if(EncStatus.equals("gold")&&queryInfo.data.getUserGrade().equals("silver")){
							inform.setText(R.string.coupon_code_note_gold_vip);
							note.setVisibility(View.VISIBLE);
						}
						//valid date
						long mill = queryInfo.getData().getExpirdTime();
						Date date = new Date(mill); 
						String strs = ""; 
						try {
						    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						    strs = sdf.format(date); 
						} catch (Exception e) {   
						    e.printStackTrace(); 
						}
						usageDeadline.setText(strs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Log.d("ExchangeCode","wrong number！ ");
					//no exist error
					Log.d("ExchangeCode","result is :"+result.toString());
					Toast.makeText(getActivity(), R.string.coupon_code_not_exist, Toast.LENGTH_SHORT).show();
				}
			
			}

			@Override
			public void onFailure(int statusCode, String errorMessage) {
				// A network failure is reported with the same "code does not exist" toast as an
				// unknown code, after the busy state is cleared.
				LxLog.e("rechargeActivity", errorMessage);
				enableQueryRequest();
				removeSubView(waitSubView);
				if (getActivity() != null) Toast.makeText(getActivity(), R.string.coupon_code_not_exist, 1000).show();//该充值码无效
			}
					
		});
	}
	/**
	 * Only the header confirm button is affected; the exchange button on the details page stays
	 * clickable.
	 */
	private void disableQueryRequest() {
		exchangeConfirm.setClickable(false);
	}

	private void enableQueryRequest() {
		exchangeConfirm.setClickable(true);
	}
	
}
