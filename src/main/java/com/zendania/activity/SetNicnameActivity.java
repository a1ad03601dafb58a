/*
 * Edits the user's nickname and saves it to the server and then locally. initData fills the editor
 * with the stored name and sets up the header. It also attaches a byte-length input filter and a
 * counter watcher, and registers the confirm click. The click checks the characters, then
 * connectivity, then whether the name changed, and sends an updateUserInfo request only when all
 * three pass. An unchanged name closes the screen with the success toast and sends no request.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.CustomByteLengthFilter;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class SetNicnameActivity extends LxBaseActivity{
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightIV;
	@InjectView(R.id.user_set_nickname_Edt)
	private EditText editor;
	 @InjectView(R.id.inputconunt)
	 private TextView writeMaxTV;

	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	 private LinearLayout network_error_hint_friend_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setnickname_layout);
		initData();
	}
	
	 /**
	  * Accepts one or more ASCII letters, digits or characters from U+4E00 to U+9FA5; an empty
	  * string fails because of the +, as do spaces and punctuation.
	  */
	 public boolean isCheckString(String str){
		 String regEx = "^[A-Za-z0-9\u4e00-\u9fa5]+$";
		return str.matches(regEx);
	}

	private void initData() {
		
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setVisibility(View.GONE);
		// Looked up by the same id as rightIV, so the GONE set just above is overridden and the
		// header button shows the confirm label.
		TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(getString(R.string.ok));
		centerTV.setText(getString(R.string.user_info_nick_name));
       String data =	UserInfoUtil.getUserName(getApplicationContext());
       editor.setText(data);
       // The counter starts from the stored name's char count; e.g. a 5-char name shows 5/20.
       writeMaxTV.setText(data.length()+"/20");
       editor.setSelection(data.length());

 	network_error_hint_friend_layout = (LinearLayout)findViewById(R.id.network_error_hint_friend_layout);

       mRightTv.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View arg0) {
		// Validation runs before the network check, so an invalid name shows its toast even
		// offline.
		if(!isCheckString(editor.getText().toString())){
			toast(R.string.username_contain_special_character);
		}else if(AppInfoUtil.isNetworkAvailable(getApplicationContext())){//判断网络状态
			network_error_hint_friend_layout.setVisibility(View.GONE);
			// Comparing with the stored name skips the request when nothing changed.
			if(!UserInfoUtil.getUserName(getBaseContext()).equals(editor.getText().toString())){
				progressBar.setVisibility(View.VISIBLE);
				RequestParams params = new RequestParams(getBaseContext());
				params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
				params.put("nickName", editor.getText().toString());
				WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {

						if(result.status == ResponseResult.ResultStatus.OK){
							
							 // The text is read again when the response arrives, so edits made
							 // while waiting are what gets stored.
							 UserInfoUtil.setUserName(getApplicationContext(), editor.getText().toString());
							 toast(getString(R.string.setting_ok));
							 progressBar.setVisibility(View.GONE);
							 finish();
						}else{
							 toast(getString(R.string.setting_faile));
							 // On a non-OK answer or a transport failure the screen stays open
							 // with the entered text.
							 progressBar.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onFailure(int statusCode, String error_msg) {
						toast(getString(R.string.setting_faile));
						progressBar.setVisibility(View.GONE);
						
					}
				
			 });
			}else{
				toast(getString(R.string.setting_ok));
				finish();
			}
		}else{
			    network_error_hint_friend_layout.setVisibility(View.VISIBLE);
			    LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
		}
		
	}});
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				//获取控件中的文字数量


                String str = editor.getText().toString();
                // An empty field is treated as ending in a space, which is in range, so clearing
                // the field resets the counter to 0/20.
                String lastStr = str.isEmpty() ? " " : str.substring(str.length() - 1, str.length());
                char lastChar = lastStr.toCharArray()[0];
                int lastCharInt = (int)lastChar;
                // The counter is updated only when the last char is printable ASCII (0x20 to
                // 0x7E); e.g. "ab" shows 2/20, while text ending in a CJK character leaves the
                // previous count shown.
                if(lastCharInt >= 0x20 && lastCharInt <= 0x7E){
                //字符区间
                	 int mCharCount=editor.getText().toString().length();
                     writeMaxTV.setText(mCharCount+"/"+20);
                }

			}
		});
		editor.setFilters(new InputFilter[]{new CustomByteLengthFilter(20)});//通过这个方法限制EditText的最大输入长度

		// setFilters replaces any earlier array, so this array, again a CustomByteLengthFilter
		// built with 20, is the filter left on the editor.
		InputFilter[] filter = {new CustomByteLengthFilter(20)};//如果有其他的规则的内容直接添加进去即可
		editor.setFilters(filter);
	}
}
