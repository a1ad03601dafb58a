/*
 * Each button starts its screen and then finishes this one, so pressing back from login or
 * register does not return here.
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
 * Welcome screen for logged-out users: login goes to LoginActivity, register to
 * InterPassActivity2, the screens that send users back here.
 */
public class BeginActivity extends LxBaseActivity {

	@InjectView(R.id.login)
	private Button loginBtn;
	@InjectView(R.id.regist)
	private Button registBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.begin_layout);
		loginBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// The Intent's context only names the app package for the component. startActivity is
			// still called on this activity, and finish takes this screen off the back stack.
			startActivity(new Intent(Application.getContext(), LoginActivity.class));
			finish();
			break;
		case R.id.regist:
			startActivity(new Intent(Application.getContext(), InterPassActivity2.class));
			finish();
			break;
		default:
			break;
		}
	}
}
