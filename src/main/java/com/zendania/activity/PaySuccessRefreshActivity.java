/*
 * Shows the result of a service purchase, for the user or for a friend, and polls the server for
 * the buyer's grade until the expiry time shows the purchase took effect. onCreate fills the
 * labels from the launching Intent, wires the back and refresh buttons and starts the first
 * polling round. upData runs up to three queries in the background, each through queryOrderInfo,
 * and the response handler switches between the refreshing, success and failure layouts. The flags
 * isRefresh, isOrderSucc and isGift and the counter queryTimes are shared by the polling thread,
 * the response callbacks and the click handlers.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserGradeVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

public class PaySuccessRefreshActivity extends LxBaseActivity
{

    /** 购买服务是否成功，默认未成功. */
    private boolean isOrderSucc = false;
    /** 是否正在刷新数据，默认未刷新. */
    private boolean isRefresh = false;
    /** 到当前页面的原有服务到期时间  */
    private long encDateBefore ;
    /** 为好友购买的服务，服务开通的帐号  */
    private String payForUserId ;
    /** 为好友购买的服务，好友的用户名  */
    private String friendUserName ;
    
    
    /** 查询次数. */
    private int queryTimes = 0; 
    /** 赠送 */
    private boolean isGift = false; 

    /** The left iv. */
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    /** The center tv. */
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTV;
    /** The right tv. */
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView rightIV;

    /** 刷新按钮. */
    @InjectView(R.id.order_status_refresh_button)
    private Button refreshButton;

    /** 用户等级信息. */
    @InjectView(R.id.user_grade_info)
    private TextView userGradeInfo;

    /** 刷新布局 用户有效期. */
    @InjectView(R.id.user_valid_info)
    private TextView userValidInfo;
    /** 刷新布局 失败 Text. */
    @InjectView(R.id.user_order_refresh_fail_view)
    private TextView refreshFailView;
    /** 刷新布局 成功 Text. */
    @InjectView(R.id.user_order_refresh_succ_view)
    private TextView refreshSuccView;
    /** 刷新布局 订购价格信息. */
    @InjectView(R.id.user_order_price)
    private TextView userOrderPrice;
    /** 刷新布局 购买信息. */
    @InjectView(R.id.user_order_purchase_info)
    private TextView userOrderPurchaseInfo;

    /** 刷新状态布局 刷新中. */
    @InjectView(R.id.user_order_refresh_layout)
    private LinearLayout orderRefreshLayout;
    /** 刷新状态布局 刷新成功. */
    @InjectView(R.id.user_order_refresh_succ_layout)
    private LinearLayout orderRefreshSuccLayout;
    /** 刷新状态布局 刷新失败. */
    @InjectView(R.id.user_order_refresh_fail_layout)
    private LinearLayout orderRefreshFailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_refresh);

        // initData must run first: it sets isGift, which addListeners' handlers and the queries in
        // upData read.
        initData();
        addListeners();
        upData();
    }

    /**
     * Inits the data.
     */
    private void initData()
    {
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(getString(R.string.order_status));
        rightIV.setVisibility(View.GONE);
        // A missing extra gives 0, so any nonzero expiry returned later counts as changed.
        this.encDateBefore = getIntent().getLongExtra("encDateBefore", 0);
        this.payForUserId = getIntent().getStringExtra("payForUserId");
        this.friendUserName = getIntent().getStringExtra("friendUserName");
        String userID = UserInfoUtil.getUserId(getApplicationContext());
        // 通过支付帐号和 购买服务帐号判断为是否给好友购买服务
        if (!userID.equals(payForUserId) ) 
        { 
        	isGift = true;
        	refreshFailView.setText(getString(R.string.order_status_refresh_fail_gift));
        	// Gift text reads as the gift prefix, the friend's name, a second fragment, the VIP
        	// grade and the user suffix, in that order.
        	StringBuffer gradeContentBuffer = new StringBuffer();
        	gradeContentBuffer.append(getString(R.string.order_status_refresh_succ_grade_info_gift))
        	.append(friendUserName)
        	.append(getString(R.string.order_status_refresh_succ_grade_info2_gift))
        	.append(getString(R.string.order_user_grade_vip))
        	.append(getString(R.string.order_status_refresh_succ_grade_user));
        	userGradeInfo.setText(gradeContentBuffer) ;
        	refreshSuccView.setText(getString(R.string.present_successfully));
        }
        else 
        {
        	refreshFailView.setText(getString(R.string.order_status_refresh_fail));
			StringBuffer gradeContentBuffer = new StringBuffer();
			gradeContentBuffer.append(getString(R.string.order_status_refresh_succ_grade_info))
					.append(getString(R.string.order_user_grade_vip))
					.append(getString(R.string.order_status_refresh_succ_grade_user));
			userGradeInfo.setText(gradeContentBuffer);
			refreshSuccView.setText(getString(R.string.order_status_refresh_succ_label));
        }
        // Builds the price and period labels from the same Intent, independent of the gift choice
        // above.
        setOrderInfo() ;
        
    }
    
    /**
     * Refresh data.
     */
    private void upData()
    {
        // A tap on refresh while a round is still running is ignored, so rounds never overlap and
        // queryTimes counts one round at a time.
        if (!isRefresh)
        { 
        	// Resetting the counter lets showFailAfterLastQuery fire again for this new round.
        	queryTimes = 0; 
            orderRefreshLayout.setVisibility(View.VISIBLE);
            orderRefreshFailLayout.setVisibility(View.GONE);
            orderRefreshSuccLayout.setVisibility(View.GONE);
            isRefresh = true;//设置刷新数据
            Application.getInstance().runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        isOrderSucc = false;
                        // Up to three queries with a one-second pause after each one that has not
                        // yet succeeded. isOrderSucc is read after queryOrderInfo returns, so the
                        // loop stops early only if a response has already set it by then.
                        for (int i = 0; i < 3; i++) { 
                        	queryOrderInfo();
                            if (isOrderSucc)
                                break;
                            try
                            {
                            	Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                        // Cleared on both the normal and the exception path, so the refresh button
                        // works again after any outcome.
                        isRefresh = false;
                    }
                    catch (Exception e)
                    {
                        isRefresh = false;
                    }
                }
            });

        }
    }
    
    /**
     * Attach click listeners.
     */
    private void addListeners()
    {
        leftIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {  
                // Before success, back asks for confirmation with a gift-specific or own-purchase
                // message instead of leaving at once.
                if(!isOrderSucc)
                { 
                	AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
                	mInfo.title ="";
                	if(isGift)
                		mInfo.content = getString(R.string.order_status_refresh_back_gift);
                	else 
                		mInfo.content = getString(R.string.order_status_refresh_back);
    				mInfo.positiveButton = getString(R.string.confirm);
    				mInfo.negativeButton = getString(R.string.cancel); 
    				// callBackclass is the listener's anonymous class, not this activity's class.
    				mInfo.callBackclass = this.getClass();
    				AlertDialogManager.showConfirmOrCancelDialog(PaySuccessRefreshActivity.this, mInfo) ;
                } else  {  
                	// After a gift succeeds, back opens WhisperMainActivity before closing this
                	// screen; an own purchase just closes.
                	if(isGift)
                	{ 
                	    Intent intent = new Intent(getApplicationContext(), WhisperMainActivity.class);
                        startActivity(intent);
                	} 
                    finish(); 
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                upData();
            }
        });

    }

    /**
     * Query order info.
     */
    protected void queryOrderInfo()
    {
        RequestParams params = new RequestParams(Application.getContext());
        String uid = UserInfoUtil.getUserId(getApplicationContext()); 
        // For a gift the grade is looked up for the friend's account, since that is where the
        // service was opened.
        if(isGift)
        {
        	uid = payForUserId ;
        }
        params.put("userid", uid);
        WhisperDataPrivoder.executeNetworkApi("getUserGrade", params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				// Counts each finished query, failures included. upData resets it to 0 before each
				// round of three queries.
				queryTimes++ ;
				if (result.status == ResponseResult.ResultStatus.OK) {
					UserGradeVO gradeInfo = (UserGradeVO) result;
					gradeInfo.getData().getVipGrade();
					// The expiry string is parsed as epoch milliseconds; a non-numeric value
					// throws NumberFormatException here.
					long valideDate = Long.parseLong(gradeInfo.getData().getExpirdTime());
					Date sysdate = new Date();
					// 如果到期时间不等于当前系统时间
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
					String sysdateString = formatter.format(sysdate);
					Date date = new Date(valideDate);
					String valideDateString = formatter.format(date);
					// Success needs all three: the expiry differs from the one passed in, it does
					// not fall on today's date, and success was not already recorded. For example,
					// with encDateBefore for 2024.01.10 and a returned expiry on 2024.02.10 when
					// today is 2024.01.10, it succeeds. If the returned expiry is still
					// 2024.01.10, or any time today, the query counts as not yet done.
					if (valideDate != encDateBefore && !sysdateString.equals(valideDateString) && !isOrderSucc) {
						isOrderSucc = true;
						// The isOrderSucc test above means the toast and layout switch happen
						// once, even if a later query also sees the new date.
						toast(R.string.order_status_refresh_succ);
						StringBuffer validContentBuffer = new StringBuffer();
						if (isGift) {
							validContentBuffer
									.append(getString(R.string.order_status_refresh_succ_valid_info_gift))
									.append(valideDateString);
						} else {
							validContentBuffer
									.append(getString(R.string.order_status_refresh_succ_valid_info))
									.append(valideDateString);
						}
						// The valid-until text is the only label filled from server data; the
						// other success labels were set in initData.
						userValidInfo.setText(validContentBuffer);

						orderRefreshLayout.setVisibility(View.GONE);
						orderRefreshFailLayout.setVisibility(View.GONE);
						orderRefreshSuccLayout.setVisibility(View.VISIBLE);
					}
				}
				// Runs whether or not this response succeeded, so a non-OK or unchanged third
				// answer still ends the round on the fail layout.
				showFailAfterLastQuery();

			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				// Network failures count toward the three, so three failures in a row show the
				// fail layout.
				queryTimes++ ;
				showFailAfterLastQuery();
			}

			// The fail layout is shown only on the third counted query, whatever its status.
			private void showFailAfterLastQuery() {
				// The == 3 test fires only on the third counted answer of a round; answers beyond
				// three never show it.
				if(queryTimes == 3 && !isOrderSucc) { 
					orderRefreshLayout.setVisibility(View.GONE);
					orderRefreshSuccLayout.setVisibility(View.GONE);
					orderRefreshFailLayout.setVisibility(View.VISIBLE);
				}
			}
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    private void  setOrderInfo() {
    	// periodUnit and periodNums come as strings; a missing periodNums is appended as the text
    	// "null".
    	String periodUnit = getIntent().getStringExtra("periodUnit");
    	String periodNums = getIntent().getStringExtra("periodNums");
    	int orderPrice = getIntent().getIntExtra("orderPrice", 0);  
    	StringBuffer userValidInfoBuffer = new StringBuffer() ;
    	userValidInfoBuffer.append(getString(R.string.order_user_grade_vip))
    	.append(getString(R.string.order_service_for));
    	// "1" selects the month label; any other value, null included, selects the year label.
    	if("1".equals(periodUnit)) {
    		userValidInfoBuffer.append(periodNums)
    		.append(getString(R.string.coupon_code_validity_period_months)) ;
    	} else {
    		userValidInfoBuffer.append(periodNums)
    		.append(getString(R.string.order_year)) ;
    	}    	
    	userOrderPurchaseInfo.setText(userValidInfoBuffer);  
    	// Integer division drops the remainder, so 2550 shows as 25 and any value under 100 shows
    	// as 0.
    	orderPrice = orderPrice / 100 ;
    	userOrderPrice.setText(new StringBuilder(String.valueOf(orderPrice))
    			.append(getString(R.string.order_yuan)).toString());  
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK closes the screen; any other result leaves it open so the user can
        // refresh again.
        if (resultCode == Activity.RESULT_OK)
        { 
            	// Mirrors the back button after success: a gift goes on to WhisperMainActivity, an
            	// own purchase just finishes.
            	if(isGift)
            	{ 
            	    Intent intent = new Intent(getApplicationContext(), WhisperMainActivity.class);
                    startActivity(intent);
            	} 
            	finish(); 
        }
    } 

}
