/*
 * Sets up the privacy settings screen: it fills the shared top bar with a back icon and the title,
 * hides the bar's right-hand view, and opens the log password screen when that row is tapped.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.securecall.R;

import roboguice.inject.InjectView;

public class PrivacySettingActivity extends LxBaseActivity{

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightIV;
	@InjectView(R.id.make_log_password_layout)
	private LinearLayout logPassword;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting_layout);
		initData();
		setListener();
	}

	private void initData()
	{
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.privacy_setting));
		// Only the back icon and the title are used on this screen, so the right-hand view of the
		// bar is removed from the layout.
		rightIV.setVisibility(View.GONE);
	}
	
	/**
	 * 为控件设置监听
	 */
	private void setListener()
	{
		leftIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen, which returns the user to the screen below it on the back
				// stack.
				PrivacySettingActivity.this.finish();
			}
		});
		logPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the log password screen on top of this one, so finishing it returns here.
				Intent intent = new Intent(PrivacySettingActivity.this, MakeLogPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
}
