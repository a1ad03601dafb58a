/*
 * Tells the user that this device's session has ended because the account logged in elsewhere, and
 * on its single button press restarts the app's task at AutoLoginActivity.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendania.Application;
import com.zendania.securecall.R;

import roboguice.inject.InjectView;

/**
 * Notice shown after the session was taken over by a login on another device (the push has
 * already logged this one out). Its button leads to the stored-account login, as
 * UserInfoUtil.logout(ctx, true) does.
 */
public class OnePointLoginTipsActivity extends LxBaseActivity {

	@InjectView(R.id.know)
	private Button knowBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_point_login_tips_layout);
		knowBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.know) {
			Intent intent = new Intent(Application.getContext(), AutoLoginActivity.class);
			// The intent is built from the application context, which needs NEW_TASK, and
			// CLEAR_TASK drops every screen of the old session so that back cannot return to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
}
