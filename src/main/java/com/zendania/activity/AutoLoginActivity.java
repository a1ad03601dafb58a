/*
 * Shows a returning user's stored id and avatar and lets them log in with only a password, or go
 * to password recovery, a different-account login or registration. The login button checks
 * connectivity and a non-empty trimmed password, shows the loading view, locks the button and
 * hands off to UserInfoUtil.loginIn. The listener passed there unlocks the button, while the
 * loading view is hidden in onActivityResult or on the offline path.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.LxEditText;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

@SuppressLint("NewApi")
public class AutoLoginActivity extends LxBaseActivity {

	
	@InjectView(R.id.button_login_getnum)
	private Button button_login_getnum;
	@InjectView(R.id.edittext_login_code1)
	private LxEditText edittext_login_code1;
	@InjectView(R.id.imgavatar)
	private ImageView imgavatar;
	@InjectView(R.id.rlLoginBg)
	private RelativeLayout rlLoginBg;
	@InjectView(R.id.tvLoginName)
	private TextView tvLoginName;
	@InjectView(R.id.tvChangeName)
	private TextView tvChangeName;
	@InjectView(R.id.tvRegisterName)
	private TextView tvRegisterName;
	@InjectView(R.id.forget_password_text)
	private TextView forget_password_text;
	private String mStr;
	@InjectView(R.id.loading_view)
	private View mLoadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autologin);
		setOncick();
		initUserInfo();
	}
	
	private void setOncick() {
		forget_password_text.setOnClickListener(this);
		button_login_getnum.setOnClickListener(this);
		tvChangeName.setOnClickListener(this);
		tvRegisterName.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 18 with RESULT_OK opens LoginQuestionActivity tagged AutoLogin=auto. A
		// resultCode of 0 is RESULT_CANCELED and, for any request code, only hides the loading
		// view. Any other result leaves the loading view as it is before super runs.
		if (resultCode == RESULT_OK && requestCode == 18) {
			mLoadingView.setVisibility(View.GONE);
			Intent LoginQuestion = new Intent(Application.getContext(), LoginQuestionActivity.class);
			LoginQuestion.putExtra("AutoLogin", "auto");
			startActivity(LoginQuestion);
		}  else if (resultCode == 0) {
			mLoadingView.setVisibility(View.GONE);
		} 
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void initUserInfo() {
		// The stored id fills the name label, and the stored avatar value is loaded into imgavatar
		// by the shared ImageLoader instance.
		tvLoginName.setText(UserInfoUtil.getVICid(Application.getContext()));
		ImageLoader.getInstance().displayImage(UserInfoUtil.getAvatar(Application.getContext()),imgavatar);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.button_login_getnum:
				// The text is trimmed, so a password of only spaces counts as empty and shows
				// msg_password_empry.
				String passwrod=edittext_login_code1.getText().toString().trim();
				boolean connected = AppInfoUtil
						.isNetworkAvailable(Application.getContext());
				// Connectivity is checked before the password, so being offline with an empty
				// field shows netWordNo rather than the empty-password toast.
				if (!connected) {
					mLoadingView.setVisibility(View.GONE);
					toast(R.string.netWordNo);
					break;
				}
				if (!TextUtils.isEmpty(passwrod)) {
					// The keyboard is hidden and the button made unclickable, so a second tap
					// cannot start another login while one is running.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittext_login_code1.getWindowToken(), 0);
					mLoadingView.setVisibility(View.VISIBLE);
					button_login_getnum.setClickable(false);
					// The empty first argument, the null and the trailing true are passed as they
					// stand. Both callbacks only restore clickability; the loading view stays
					// until onActivityResult hides it.
					UserInfoUtil.loginIn("", passwrod, AutoLoginActivity.this, null, new UserInfoUtil.VerifyVicAccountListener() {
						@Override
						public void onVerifyResponse(boolean verifyResult) {
							button_login_getnum.setClickable(true);
						}

						@Override
						public void onVerifyFailed(String detailMsg) {
							button_login_getnum.setClickable(true);
						}
					},true);
				}else {
					toast(R.string.msg_password_empry);
				}
			break;
		case R.id.forget_password_text:
			Intent intentRetrieve = new Intent();
			intentRetrieve.setClass(Application.getContext(),
					RequestFriend.class);
			intentRetrieve.putExtra("retrievePass", getString(R.string.title_retrievePass));
			// Passes the stored id so the recovery screen works on this account.
			intentRetrieve.putExtra("ID", UserInfoUtil.getVICid(Application.getContext()));
			if (mStr != null) {
				intentRetrieve.putExtra("AutoLogin", getString(R.string.title_retrievePass));
			}
			startActivity(intentRetrieve);
			break;
		case R.id.tvChangeName:
			Intent LoginUser = new Intent();
			LoginUser.setClass(Application.getContext(),
					LoginActivity.class);
			LoginUser.putExtra("autoLoginUser", getString(R.string.title_retrievePass));
			startActivity(LoginUser);
			break;
		case R.id.tvRegisterName:
			Intent RegisterIntent = new Intent();
			RegisterIntent.setClass(Application.getContext(),
					InterPassActivity2.class);
			startActivity(RegisterIntent);
			break;
		}
		// Runs after the switch for every click, including ids no case matches and the offline
		// break.
		super.onClick(v);
	}
}
