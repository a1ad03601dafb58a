/*
 * Shows a dimmed, transparent-background dialog-style screen with password-retrieval, phone-login
 * and cancel choices. onCreate styles the window and registers this activity as the listener for
 * the three injected text views, which RoboGuice fills in once setContentView has run. It also
 * stores the "AutoLogin" extra in mStr. Every click finishes the screen; the first two choices
 * also launch RegisterActivity with different extras and forward an AutoLogin extra when mStr is
 * set. A touch outside the window also finishes it.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.securecall.R;

import roboguice.inject.InjectView;

/**
 * 登陆的询问页面
 * 
 * 询问是否需要取回密码
 * 
 */
public class LoginQuestionActivity extends LxBaseActivity {
	@InjectView(R.id.textDia)
	private TextView textDia;

	@InjectView(R.id.textTel)
	private TextView textTel;
	
	@InjectView(R.id.textCancel)
	private TextView textCancel;
	private String mStr;

	//窗体设计代码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second call replaces this one, so the final background is transparent.
		getWindow().setBackgroundDrawableResource(R.drawable.no);  
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.question_dialog_login);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims whatever is behind the window to half, taking effect together with FLAG_DIM_BEHIND
		// below.
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		textDia.setOnClickListener(this);
		textTel.setOnClickListener(this);
		textCancel.setOnClickListener(this);
		mStr=getIntent().getStringExtra("AutoLogin");
	}

	//触摸窗体外部即窗体消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				finish();
				return true;
			}
		}

		return super.onTouchEvent(event);
	}

	//判断手按下的位置是否在窗体内部
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// A touch counts as outside only beyond the slop margin: with a slop of 16 and a width of
		// 300, x = -10 stays inside, while x = -17 or x = 317 is outside.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop(); //安全阀值
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 1：取回密码，跳转到RegisterActivity
		case R.id.textDia:
			Intent intentRetrieve=new Intent();
			intentRetrieve.setClass(Application.getContext(), RegisterActivity.class);
     	    intentRetrieve.putExtra("retrievePass", getString(R.string.title_retrievePass));
     	    if(mStr!=null){
     		intentRetrieve.putExtra("AutoLogin", getString(R.string.title_retrievePass));
     		}
			startActivity(intentRetrieve);
			break;
			
		// 2：跳转到RegisterActivity
		case R.id.textTel:
			Intent intent = new Intent(Application.getContext(),
					RegisterActivity.class);
			intent.putExtra("phonelogin", "phonelogin");
			 if(mStr!=null){
				intent.putExtra("AutoLogin", "Auto");
				}
			startActivity(intent);
			break;
		
		default:
			break;
		}
		// finish runs for every id, so Cancel, which falls to default, just closes the screen.
		finish();
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
