/*
 * Lets the user choose male, female or private and saves the choice to the server and then
 * locally. onCreate wires the three radio buttons to onCheckedChanged. initData checks the button
 * that matches the stored sex, and isCheck stays false until then so that this first check sends
 * nothing. After that, each newly checked button sends an updateUserInfo request with a sex code,
 * and the screen closes once the server answers.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 
 * 用户设置性别 
 * 
 */
public class SelectSexActivity extends LxBaseActivity implements CompoundButton.OnCheckedChangeListener {

	private RadioButton mMaleRadioButton;
	private RadioButton mFemaleRadioButton;
	private RadioButton mPrivateRadioButton;
	
	private String sex;

	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	
    /**
     * Guards onCheckedChanged so the programmatic check made in initData is ignored.
     */
    private boolean isCheck;
    
    private LinearLayout network_error_hint_friend_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sex = "";
		isCheck=false;
		setContentView(R.layout.select_sex_layou);
		mMaleRadioButton = (RadioButton)findViewById(R.id.male_btn);
		mFemaleRadioButton = (RadioButton)findViewById(R.id.female_btn);
		mPrivateRadioButton = (RadioButton)findViewById(R.id.private_btn);
		mMaleRadioButton.setOnCheckedChangeListener(this);
		mFemaleRadioButton.setOnCheckedChangeListener(this);
		mPrivateRadioButton.setOnCheckedChangeListener(this);
		initData();
	}

	private void initData() {
        // Any stored value other than the male and female constants, including none at all, checks
        // the private button.
        if(UserInfoUtil.MALE.equals(UserInfoUtil.getUserSex(getBaseContext()))){
        	mMaleRadioButton.setChecked(true); 
	    }else if(UserInfoUtil.FEMALE.equals(UserInfoUtil.getUserSex(getBaseContext()))){
	    	mFemaleRadioButton.setChecked(true); 
	    }else{
	    	mPrivateRadioButton.setChecked(true);
    
	    }
        isCheck=true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Buttons being unchecked also call back, with isChecked false; only the newly checked one
		// sends a request.
		if(isCheck&&isChecked){
			
		 network_error_hint_friend_layout = (LinearLayout)findViewById(R.id.network_error_hint_friend_layout);
	   	 if(AppInfoUtil.isNetworkAvailable(getApplicationContext())){//判断网络状态
	          network_error_hint_friend_layout.setVisibility(View.GONE);
	          // Codes sent: 1 for male, 2 for female, and 0 for any other button.
	          if(buttonView.getId() == R.id.male_btn){
			    	sex = "1";
			   }else if(buttonView.getId() == R.id.female_btn){
				   sex = "2";
			   }else{
			    	sex = "0";
			   }
				progressBar.setVisibility(View.VISIBLE);
				RequestParams params = new RequestParams(getBaseContext());
				params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
				params.put("sex",sex);
				WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if(result.status == ResponseResult.ResultStatus.OK){
							// The sex is stored locally only after the server accepts it; a non-OK
							// answer still closes the screen, with a failure toast.
							UserInfoUtil.setUserSex(getBaseContext(), sex);
							 toast(getString(R.string.setting_ok));
							 progressBar.setVisibility(View.GONE);
							 finish();
						}else{
							 toast(getString(R.string.setting_faile));
							 progressBar.setVisibility(View.GONE);
							 finish();
						}
					}
					
					@Override
					public void onFailure(int statusCode, String error_msg) {
						// A transport failure leaves the screen open so the user can pick again.
						progressBar.setVisibility(View.GONE);
						toast(getString(R.string.setting_faile));
						
					}
				
			 });
	         }else{
                 // Offline, no request is sent; the hint layout is shown and handed to
                 // dismissHintAfterTime with 2000.
                 network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                 LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
			 }
		}
      }
	}
