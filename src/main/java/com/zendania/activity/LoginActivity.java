/*
 * Runs the login screen as an account-authenticator activity. onCreate reads the username, token
 * type and confirm-credentials flag from the launching intent, then findViews looks up the widgets
 * and attaches the click handlers. A login tap takes the trimmed username and password and checks
 * the network, a non-empty username and the password length. It then hides the keyboard, shows the
 * loading view, disables the button and hands off to UserInfoUtil.loginIn, whose listener restores
 * the UI and finishes on success. onClick covers back, registration and forgotten-password
 * navigation.
 */
package com.zendania.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.LxEditText;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登陆界面Activity
 * 
 * 登陆Activity功能包含 登陆，忘记密码，马上注册，跳到启动页等等
 * 
 */
public class LoginActivity extends AccountAuthenticatorActivity implements
		View.OnClickListener {
	private static final String TAG = "LoginActivity";

	/**
	 * Intent extra keys; onCreate reads the username, token-type and confirm-credentials keys from
	 * the launching intent.
	 */
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";

	private AccountManager mAccountManager;

	private LxEditText mUsernameEdit, mPasswordEdit;

	private View mLoadingView;

	/**
	 * Picks the finish path after a successful login: false leads to finishauth, true to
	 * finishConfirmCredentials(true).
	 */
	private Boolean mConfirmCredentials = false;

	private String mAuthtoken;

	private String mAuthtokenType;

	/**
	 * True when the launching intent carries no username extra.
	 */
	protected boolean mRequestNewAccount = false;

	String mUsername = "";
	TextView backTitle;
	IntentFilter intentFilter;
	Button callButton;
	String code = "";
	
	private Button button_login_getnum;
	/**
	 * 输入的密码
	 */
	String mPassword = "";

	/**
	 * 控件声明
	 */
	private LinearLayout login_top_layout_left_view;
	private TextView forget_password_text,regist;
	/**
	 * Holds the "autoLoginUser" intent extra; when it is non-null, the back button returns to
	 * AutoLoginActivity instead of BeginActivity.
	 */
	private String mAutoLoginUser;
	private String mStr;

	/**
	 * 全局变量初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAccountManager = AccountManager.get(this);
		Log.i(TAG, "loading data from Intent");
		final Intent intent = getIntent();
		mUsername = intent.getStringExtra(PARAM_USERNAME);
		mAuthtokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
		mRequestNewAccount = mUsername == null;
		mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS,
				false);
		Log.i(TAG, "    request new: " + mRequestNewAccount);

		// setContentView must come before findViews, because every findViewById there resolves
		// against this layout and would return null earlier.
		setContentView(R.layout.activity_login);
		findViews();

	}

	/**
	 * 布局控件声明
	 */
	private void findViews() {
		mUsernameEdit = (LxEditText) this.findViewById(R.id.edittext_login_userphone);
		mPasswordEdit = (LxEditText) this.findViewById(R.id.edittext_login_code);
		button_login_getnum = (Button) this.findViewById(R.id.button_login_getnum);
		login_top_layout_left_view = (LinearLayout) this.findViewById(R.id.login_top_layout_left_view);
		login_top_layout_left_view.setOnClickListener(this);
		backTitle = (TextView) this.findViewById(R.id.login_top_center_tv);
		backTitle.setText(R.string.label_login);
		
		
		forget_password_text=(TextView) this.findViewById(R.id.forget_password_text);
		forget_password_text.setOnClickListener(this);
		
		
		regist=(TextView)this.findViewById(R.id.regist);
		regist.setOnClickListener(this);
		
		mLoadingView = findViewById(R.id.loading_view);
		button_login_getnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadingView.setVisibility(View.GONE);
				// Values are trimmed, so "  abc123 " is validated and sent as "abc123".
				mUsername = mUsernameEdit.getText().toString()
						.trim();
				mPassword = mPasswordEdit.getText().toString()
						.trim();
				boolean connected = AppInfoUtil
						.isNetworkAvailable(Application.getContext());
				if (!connected) {
					mLoadingView.setVisibility(View.GONE);
					toast(com.zendania.securecall.R.string.netWordNo);
					return;
				}
				// An empty username stops here with no toast, unlike the password checks, which
				// explain the problem.
				if (TextUtils.isEmpty(mUsername)) {
					return;
				}
				// checkPassword re-reads the password field itself and shows a toast with the
				// reason it rejects.
				if (!checkPassword()) {
					return;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPasswordEdit
						.getWindowToken(), 0);

				// Showing the loading view and disabling the button block a second login while one
				// is pending; both listener callbacks below undo this.
				mLoadingView.setVisibility(View.VISIBLE);
				button_login_getnum.setClickable(false);


			UserInfoUtil.loginIn(mUsername, mPassword, LoginActivity.this,
				mLoadingView, new UserInfoUtil.VerifyVicAccountListener() {

					@Override
					public void onVerifyResponse(boolean verifyResult) {
						button_login_getnum.setClickable(true);
						mLoadingView.setVisibility(View.GONE);
						// A false result only restores the UI and leaves the login screen open.
						if (verifyResult) {
							if (!mConfirmCredentials) {
								finishauth();
							} else {
								finishConfirmCredentials(true);
							}

						}
					}

					@Override
					public void onVerifyFailed(
							String detailMsg) {
						// The failure path also makes the forgot-password link clickable again;
						// detailMsg is not shown to the user here.
						button_login_getnum.setClickable(true);
						forget_password_text.setClickable(true);
						mLoadingView.setVisibility(View.GONE);
					}
				},true);
				
				
				
			}
		});
		// Read once at setup; the back button in onClick checks it.
		mAutoLoginUser = getIntent().getStringExtra("autoLoginUser");

	}

	/**
	 * 验证密码是否符合规定
	 */
	private boolean checkPassword() {
		// Length is measured after trimming and must be 6 to 20 inclusive: "abc12" (5) gets the
		// format toast, "abc123" (6) passes, and an empty field gets the empty-password toast.
		String password = mPasswordEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			toast(com.zendania.securecall.R.string.msg_password_empry);
		} else {
			if (password.length() < 6 || password.length() > 20) {
				toast(com.zendania.securecall.R.string.msg_password_format_err);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 邮箱账号格式是否规定
	 */
	public boolean checkEmail() {
		// The value is not trimmed before matching, so a surrounding space makes the whole-string
		// match fail.
		String email = mUsernameEdit.getEditableText().toString();
		if (TextUtils.isEmpty(email)) {
			toast(com.zendania.securecall.R.string.msg_mail_empty);
		} else {
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			boolean isMatched = matcher.matches();
			if (isMatched) {
				return true;
			} else {
				toast(com.zendania.securecall.R.string.msg_email_format_err);
			}
		}
		return false;
	}

	protected void finishauth() {
		finish();

	}

	protected void finishConfirmCredentials(boolean result) {

		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		/**
		 * 返回按钮：跳转到自动登陆页或启动页
		 */
		case R.id.login_top_layout_left_view:
			// Both branches finish after starting the target, so this screen leaves the back
			// stack.
			if(mAutoLoginUser!=null){
				Intent intentBack=new Intent(Application.getContext(),AutoLoginActivity.class);
				startActivity(intentBack);
				finish();
			}
			else{
			Intent intentBack=new Intent(Application.getContext(),BeginActivity.class);
			startActivity(intentBack);
			 finish();
			}
			break;
		/**
		 * 马上注册按钮跳转到InterPassActivity2
		 */
		case R.id.regist:
			// Unlike the back button, registration does not finish this screen, so pressing back
			// from there returns here.
			Intent mIntent=new Intent(Application.getContext(),InterPassActivity2.class);
			startActivity(mIntent);
			break;
		
			
		/**
		 * 忘记密码：跳转到RequestFriend，mStr不为空时跳转到RegisterActivity
		 */
		case R.id.forget_password_text:
			// By default, RequestFriend opens with a "retrievePass" extra carrying the title
			// string.
			Intent intentRetrieve=new Intent();
			intentRetrieve.setClass(Application.getContext(),RequestFriend.class);
			intentRetrieve.putExtra("retrievePass", getString(R.string.title_retrievePass));
			   if(mStr!=null){
				intentRetrieve.putExtra("AutoLogin", getString(R.string.title_retrievePass));
				intentRetrieve.setClass(Application.getContext(), RegisterActivity.class);
				}
	       startActivity(intentRetrieve);
			break;
			
		default:
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// --------------------
	// toast
	// --------------------
	// 显示short toast
	protected void toast(int resId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LinxunUtil.toastShow(LoginActivity.this, resId);
		} else {
			LinxunUtil.toastShow(LoginActivity.this, resId);
		}
		
	}
	// 显示short toast
		public void toast(String msg) {
			// Below API 14, the context-free toastShow overload is used; from API 14, this
			// activity is passed as the context.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				LinxunUtil.toastShow(msg);
			} else {
				LinxunUtil.toastShow(LoginActivity.this, msg);
			}
			
		}

}
