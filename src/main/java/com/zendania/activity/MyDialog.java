/*
 * Shows a small dimmed window with two photo actions and a cancel option, and closes itself when
 * the user presses outside it. Each choice is handed to SettingActivity.Setting where needed, and
 * the window then finishes.
 */
package com.zendania.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendania.securecall.R;

import roboguice.inject.InjectView;

public class MyDialog extends LxBaseActivity {
	@InjectView(R.id.textDia)     private TextView textDia;
	@InjectView(R.id.textTel)     private TextView textTel;
	@InjectView(R.id.textCancel)  private TextView textCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(R.drawable.no);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_setting);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		getWindow().setAttributes(lp);
		// Without this flag the 0.5 dim amount has no effect on the activity behind.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		textDia.setOnClickListener(this);
		textTel.setOnClickListener(this);
		textCancel.setOnClickListener(this);
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press that starts outside the window closes it; moves and releases fall
			// through to the default handling.
			if (isOutOfBounds(this, event)){
				finish();
				handled = true;
			}
		}
		return handled ? handled : super.onTouchEvent(event);
	}

	/**
	 * 判断触点是否在窗口范围之外
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Coordinates are relative to the window, and the touch slop acts as a tolerance: with a
		// slop of 16, a press at x = -10 still counts as inside, while x = -20 counts as outside.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textCancel:
			finish();
			break;
		case R.id.textDia:
			SettingActivity.Setting.doTakePhoto();
			break;
		case R.id.textTel:
			SettingActivity.Setting.doPickPhotoFromLocal();
			break;
		default:
			break;
		}
		finish();
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
