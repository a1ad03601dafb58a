/*
 * Collects a new password twice, checks it on the device, and sends it to the setPassword network
 * API with identity fields chosen by the login_type extra. Intent extras read in initViews and
 * initData decide both what the request contains and where the user goes afterwards. A plain flow
 * opens SettingActivity, while the forgot-password or auto-login extras cause an immediate login
 * with the phone number and the new password. Validation runs only from the header's right button
 * through ComparePass, which calls setPassword. A verification-timeout response shows a dialog
 * with request code 32, the one code onActivityResult acts on by returning to LoginActivity.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 设置密码界面
 */
public class InterPassActivity extends LxBaseActivity {

	private static final String LOGTAG = InterPassActivity.class
			.getSimpleName();

	private LinearLayout headrelaleft;
	private LinearLayout headrelaRight;

	private EditText enter_PassOne;
	private EditText enter_Confirm_PassOne;

	/**
	 * Snapshots of the two fields, taken on each ComparePass call; PassWord is the value
	 * setPassword sends.
	 */
	private String PassWord;
	private String PassConfirm;
	/**
	 * A non-null retrievePass, mAutoLogin or mRetrievePassTel extra switches the success path from
	 * SettingActivity to a direct login. A non-empty retrievePass also makes the back button
	 * simply finish.
	 */
	private String mRetrievePass;
	private String mAutoLoginRegister;

	@InjectView(R.id.linear_error)
	private LinearLayout mError;

	private View loadingView;

	private String mCurrentCountryCode;// 当前国家区号
	private String mCurrentTelNum;// 当前注册手机号码
	private String mRetrievePassTel;//忘记密码
	private String mPinCode; // 验证码

	/**
	 * Defaults to 1 when the extra is missing. Values 2, 3 and 4 send a third-party type and
	 * authid; 1 and any other value send phone fields. Back navigation goes to RegisterActivity
	 * only for 1.
	 */
	private int loginType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_intercalate_password);
		initViews();
		initData();
	}

	private void initData() {
		mCurrentCountryCode = getIntent().getStringExtra(
				"key_curr_country");
		mCurrentTelNum = getIntent().getStringExtra(
				"key_curr_telnum");
		mPinCode = getIntent().getStringExtra("key_pin_code");

		loginType = getIntent().getIntExtra("login_type", 1);
	}

	private void initViews() {
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv))
				.setText(R.string.title_PassInter);

		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv))
				.setImageResource(R.drawable.lx_btn_back_normal);
		headrelaleft.setOnClickListener(this);

		headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
		TextView tv_head_Right = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		tv_head_Right.setVisibility(View.VISIBLE);
		tv_head_Right.setBackgroundResource(0);
		tv_head_Right.setText(getString(R.string.label_next));
		headrelaRight.setOnClickListener(this);

		enter_PassOne = (EditText) findViewById(R.id.enter_PassOne);
		enter_Confirm_PassOne = (EditText) findViewById(R.id.enter_Confirm_PassOne);

		/**
		 * 忘记密码传过来的参数
		 */
		mRetrievePass = getIntent()
				.getStringExtra("retrievePass");
		mRetrievePassTel = getIntent()
				.getStringExtra("mRetrievePassTel");

		/**
		 * 自动登录 一些相关的处理
		 */
		mAutoLoginRegister = getIntent().getStringExtra(
				"mAutoLogin");

		loadingView = findViewById(R.id.loading_view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the ones set on this class's dialogs: 14 for the short-password
		// dialog, 21 for the success dialog and 32 for the timeout dialog. Only 32 acts here. It
		// opens LoginActivity with NEW_TASK and CLEAR_TASK, so the back stack is dropped, and then
		// this screen finishes.
		if (resultCode == RESULT_OK && requestCode == 14) {
		} else if (resultCode == RESULT_OK && requestCode == 21) {
		} else if (resultCode == RESULT_OK && requestCode == 32) {
			Intent itent = new Intent(Application.getContext(),
					LoginActivity.class);
			itent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(itent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void ComparePass() {
		PassWord = enter_PassOne.getText().toString();
		PassConfirm = enter_Confirm_PassOne.getText().toString();

		// The empty toast needs both fields to be empty. If only one is empty the two strings
		// differ, so the input falls to the mismatch branch instead.
		if (PassWord.equals("") && PassConfirm.equals("")) {
			toast(R.string.msg_password_empty);
		} else {
			if (!PassConfirm.equals(PassWord)) {
				// The mismatch indicator stays visible until a later attempt reaches the
				// short-password branch, which is the only place that hides it.
				mError.setVisibility(View.VISIBLE);

			} else {
				// This branch is reached only when both strings are equal, so the two length
				// checks test the same value. A 5-character password such as abc12 shows the
				// length dialog; a 6-character one goes to setPassword.
				if (PassConfirm.length() < 6 && PassWord.length() < 6) {
					PassErrorShowDiaolog();
					mError.setVisibility(View.GONE);
				} else {
					setPassword(PassWord);

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void PassShowDialogOk() {

		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.content = getString(R.string.pass_ok);
		mInfo.positiveButton = getString(R.string.PassOk);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 21;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

	}

	private void PassErrorShowDiaolog() {

		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.content = getString(R.string.pass_error);
		mInfo.negativeButton = getString(R.string.PassOk);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 14;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

	}

	private void PassDiaShow() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.againPassNo);
		mInfo.positiveButton = getString(R.string.PassOk);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 14;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			/**
			 * 从忘记密码进入时直接返回
			 */
			if (!TextUtils.isEmpty(mRetrievePass)) {
				finish();
				/**
				 * 否则按登录类型返回注册界面或登录界面
				 */
			} else if (1 == loginType) {
				Intent intent = new Intent(Application.getContext(),
						RegisterActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(Application.getContext(),
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.top_layout_right_view:// 进入新界面
			ComparePass();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void setPassword(final String passWord) {
		loadingView.setVisibility(View.VISIBLE);
		// Disables back navigation while the request runs. A response or a failure makes it
		// clickable again.
		headrelaleft.setClickable(false);

		RequestParams params = new RequestParams(Application.getContext());
		params.put("protocaltype", "2");

		// Sent as name_code; for example, version name 2.1 and version code 15 give 2.1_15.
		String versioninfo = AppInfoUtil.getAppVersionName(getBaseContext())
				+ "_" + AppInfoUtil.getAppVersionCode(getBaseContext());
		params.put("clientversion", versioninfo);
		params.put("password",passWord);

		// A non-empty temporary user id takes priority over the stored user id, and the chosen
		// value is sent as both uid and userid.
		String temUid = UserInfoUtil.getTemUserId(getApplicationContext());
		String uid;
		if (!TextUtils.isEmpty(temUid)) {
			uid = temUid;
		} else {
			uid = UserInfoUtil.getUserId(getApplicationContext());
		}

		params.put("uid", uid);
		params.put("userid", uid);
		// Third-party types take authid from the stored third-party token. The else branch sends
		// the country code, phone number and pin code read in initData, so those extras matter
		// only for phone flows.
		if (2 == loginType) {
			params.put("type", "sinaweibo");
			params.put("authid", UserInfoUtil.getThridTokenVO(getBaseContext())
					.getUid());
		} else if(3 == loginType) {
			params.put("type", "qzone");
			params.put("authid", UserInfoUtil.getThridTokenVO(getBaseContext())
					.getUid());				
			//facebook
		}else if(4 == loginType){
			params.put("type", "facebook");
			params.put("authid", UserInfoUtil.getThridTokenVO(getBaseContext())
					.getUid());		
		} else {
			params.put("countrycode", mCurrentCountryCode);
			params.put("tel", mCurrentTelNum);
			params.put("verificode", mPinCode);
		}

		WhisperDataPrivoder.executeNetworkApi(
				"setPassword", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// Runs for every server response, so the loading view and back button are
						// restored before the result is examined.
						loadingView.setVisibility(View.GONE);
						headrelaleft.setClickable(true);
						// These checks compare against null, unlike the back button's isEmpty
						// test, so an empty retrievePass extra still counts as present here.
						if (result.status == ResponseResult.ResultStatus.OK) {

							/**
							 * 不是从忘记密码或自动登录进入时跳转到设置界面，否则直接登录
							 */
							if ((mRetrievePass == null)
									&& (mAutoLoginRegister == null)
									&& (mRetrievePassTel == null)) {
								Intent SettIntent = new Intent(Application
										.getContext(), SettingActivity.class);
								startActivity(SettIntent);
								finish();
							} else {
								
								// The keyboard is hidden before UserInfoUtil.loginIn takes over,
								// using the phone number from the intent and the password just
								// set.
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										enter_PassOne.getWindowToken(), 0);

								UserInfoUtil.loginIn(mCurrentTelNum, passWord,
										InterPassActivity.this, null, null,
										true);

							}
						} else if (result.status == ResponseResult.ResultStatus.ENTER_VERIFY_OVERTIME) {
							// A verification timeout shows the request-code-32 dialog, which
							// onActivityResult maps to a fresh LoginActivity.
							showErrDlg();
						} else {
							LxLog.d(LOGTAG, "Set password resultCode is　not 200!");
							toast(getString(R.string.msg_modify_password_err));
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						// A network failure restores the same UI state as onResponse does, but
						// shows the error toast first.
						toast(Application.getContext().getString(
								R.string.msg_modify_password_err));
						headrelaleft.setClickable(true);
						loadingView.setVisibility(View.GONE);
					}
				});

	}

	private void showErrDlg() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.positiveButton = getString(R.string.ok);
		mInfo.title = getString(R.string.msg_modify_password_err);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 32;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

}
