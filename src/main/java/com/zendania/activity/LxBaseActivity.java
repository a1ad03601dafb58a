/*
 * Base RoboGuice activity for the app's screens. onCreate removes the title bar, sets TAG to the
 * concrete class's simple name and inflates a shared header whose left, right and centre text
 * views the header helpers configure. Those helpers work only after super.onCreate has run, and
 * the header appears only once a subclass adds getHeadView() to its own layout. The class also
 * offers toast helpers, an alertOk message box and a progress dialog driven by
 * showDialog/onCreateDialog under DIALOG_DEFAULT.
 */
package com.zendania.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.util.LinxunUtil;

import roboguice.activity.RoboActivity;

public class LxBaseActivity extends RoboActivity implements
		View.OnClickListener {
	protected String TAG = "LxBaseActivity";
	
	/**
	 * Reset to false each time the activity stops.
	 */
	protected boolean mBackgroundCreated = false;

	private TextView tvLeftFunctionView;
	private TextView tvRightFunctionView;
	private TextView tvCenterTextView;

	protected final static int DIALOG_DEFAULT = 1;

	private View headView = null;

	protected ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so subclasses call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TAG = this.getClass().getSimpleName();
		// Inflated with no parent, so the header is not displayed until a subclass attaches it.
		headView = this.getLayoutInflater().inflate(R.layout.common_head_view, null);
		tvLeftFunctionView = (TextView) headView.findViewById(R.id.tv_head_left_button);
		tvRightFunctionView = (TextView) headView.findViewById(R.id.tv_head_right_button);
		tvCenterTextView = (TextView) headView.findViewById(R.id.tv_head_textView);
	}
	
	public View getHeadView() {
		return headView;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBackgroundCreated = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	/**
	 * lf and rf control the left and right views; GONE also removes the space they take up.
	 */
	void setHeadFuctionVisible(boolean lf, boolean rf) {
		if (lf) {
			tvLeftFunctionView.setVisibility(View.VISIBLE);
		} else {
			tvLeftFunctionView.setVisibility(View.GONE);
		}
		if (rf) {
			tvRightFunctionView.setVisibility(View.VISIBLE);
		} else {
			tvRightFunctionView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * A null title is ignored and the current text stays.
	 */
	protected void setHeadTitle(String title) {
		if (title != null) {
			tvCenterTextView.setText(title);
		}
	}
	
	/**
	 * The int overload always applies the background, while the Drawable overloads skip null; a
	 * null listener in any setter keeps the existing listener.
	 */
	protected void setLeftFuctionForBg(int bgResource , View.OnClickListener onClickListener) {
		tvLeftFunctionView.setBackgroundResource(bgResource);
		if (onClickListener != null) {
			tvLeftFunctionView.setOnClickListener(onClickListener);
		}
	}
	
	protected void setLeftFuctionForBg(Drawable bgResource , View.OnClickListener onClickListener) {
		if (bgResource != null) {
			tvLeftFunctionView.setBackgroundDrawable(bgResource);
		}
		if (onClickListener != null) {
			tvLeftFunctionView.setOnClickListener(onClickListener);
		}
	}
	
	protected void setLeftFuctionForText(String title , View.OnClickListener onClickListener) {
		if (title != null) {
			tvLeftFunctionView.setText(title);
		}
		if (onClickListener != null) {
			tvLeftFunctionView.setOnClickListener(onClickListener);
		}
	}
	
	protected void setRightFuctionForBg(int bgResource , View.OnClickListener onClickListener) {
		tvRightFunctionView.setBackgroundResource(bgResource);
		if (onClickListener != null) {
			tvRightFunctionView.setOnClickListener(onClickListener);
		}
	}

	protected void setRightFuctionForText(String title , View.OnClickListener onClickListener) {
		if (title != null) {
			tvRightFunctionView.setText(title);
		}
		if (onClickListener != null) {
			tvRightFunctionView.setOnClickListener(onClickListener);
		}
	}
	
	protected void setRightFuctionForBg(Drawable bgResource , View.OnClickListener onClickListener) {
		if (bgResource != null) {
			tvRightFunctionView.setBackgroundDrawable(bgResource);
		}
		if (onClickListener != null) {
			tvRightFunctionView.setOnClickListener(onClickListener);
		}
	}
	// --------------------
	// toast
	// --------------------
	// 显示short toast
	protected void toast(int resId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LinxunUtil.toastShow(LxBaseActivity.this, resId);
		} else {
			LinxunUtil.toastShow(LxBaseActivity.this, resId);
		}
		
	}
	// 显示short toast
	public void toast(String msg) {
		// Below API 14, the context-free toastShow overload is used; from API 14, this activity is
		// passed as the context.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LinxunUtil.toastShow(msg);
		} else {
			LinxunUtil.toastShow(LxBaseActivity.this, msg);
		}
		
	}
	
	// --------------------
	// 检测网络
	// --------------------
	// 是否联网
	public boolean isConnected() {
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_DEFAULT produces a dialog, and other ids return null. The ProgressDialog is
		// kept in a field so showDefaultDialog can set its message.
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_DEFAULT:
			this.progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	// --------------------
	// 显示/取消对话框
	// --------------------
	// 显示提示对话框
	protected void showDefaultDialog(int textResId) {
		try {
			// The first showDialog call builds the dialog through onCreateDialog, filling
			// progressDialog before setMessage runs; later calls reuse that dialog. Any exception
			// is swallowed, leaving no dialog.
			this.showDialog(DIALOG_DEFAULT);
			progressDialog.setMessage(getString(textResId));
		} catch (Exception e) {
		}
	}

	// 取消提示对话框
	protected void dismissDefaultDialog() {
		try {
			// dismissDialog throws if the dialog was never shown; the catch makes calling this
			// first harmless.
			this.dismissDialog(DIALOG_DEFAULT);
		} catch (Exception e) {
		}
	}

	/**
	 * Empty by default; subclasses such as LoginQuestionActivity call it after handling their own
	 * clicks.
	 */
	@Override
	public void onClick(View v) {

	}
	

	
	public void alertOk(String str){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);		
		builder.setMessage(str);
		// The listener is empty, and tapping the positive button still closes the dialog by
		// default.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});			
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	} 
}
