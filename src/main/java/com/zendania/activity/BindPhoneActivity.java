/*
 * Binds a phone number to the current user in two network steps before handing off to PIN
 * verification. Tapping Next requires the terms checkbox, then asks checkMobilephoneIsBinded about
 * the number and shows a dialog chosen by the status. Dialogs raised with request code 13 lead, on
 * RESULT_OK in onActivityResult, to requestPinCode, which validates the number, requests a PIN and
 * opens BindPhoneVerifyPinCodeActivity. The chosen country lives in mCurrCountryInfo, which the
 * picker result and both requests share, and isModifyTelNum picks the PIN endpoint and hides the
 * terms block.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.AppInfoUtil.CountryInfo;
import com.zendania.util.UserInfoUtil;

import java.util.List;

public class BindPhoneActivity extends LxBaseActivity {
	private static final String TAG = BindPhoneActivity.class.getSimpleName();
	public static final String KEY_MODIFY_TEL = "key_modify_num";

	private EditText telNumView;
	private Button button_getnum;
	private TextView title;

	private LinearLayout headrelaRight, headrelaleft;
	private TextView termView;

	private CheckBox mTermCheckBox;
	private ImageButton ibClearSearch = null;
	// 第一个参数定义的时间为总的计时时间(单位毫秒)，第二个参数定义的时间为计时间隔（单位毫秒），就是说，
	// 在倒计时过程中每隔多长时间(单位毫秒)就调用一次onTick方法。
	private TimeCount time;
	/**
	 * Starts false. When true, requestPinCode calls getPINForChangingNumber and findViews makes
	 * the terms container invisible.
	 */
	private boolean isModifyTelNum = false;

	/**
	 * Request code for the country picker; only this code and 13 are handled in onActivityResult.
	 */
	public static final int REQUEST_SELECT_COUNTRY = 0;
	private Button mSelectCountry;
	/**
	 * Set in findViews from AppInfoUtil.getCurrCountry and replaced by a valid picker result; the
	 * picker click and both network requests read its mCountryCode.
	 */
	private CountryInfo mCurrCountryInfo;
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
		setContentView(R.layout.enter_tel_view);
		findViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("CutPasteId")
	private void findViews() {
		telNumView = (EditText) findViewById(R.id.enter_tel);
		ibClearSearch = (ImageButton) findViewById(R.id.ibClearSearch);
		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv))
				.setImageResource(R.drawable.lx_btn_back_normal);
		headrelaleft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
		TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		// Background resource 0 removes the header view's background, so only the Next label
		// shows.
		mRightTv.setBackgroundResource(0);
		mRightTv.setText(getString(R.string.label_next));
		headrelaRight.setOnClickListener(this);
		ibClearSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				telNumView.setText("");
			}
		});
		// The phone input type brings up a dial-pad keyboard, but digits are still checked by
		// checkPhoneNum before a PIN request.
		telNumView.setInputType(InputType.TYPE_CLASS_PHONE);
		mLoadingView = (View) findViewById(R.id.loading_view);
		mSelectCountry = (Button) findViewById(R.id.select_country);
		// 获取电话号码
		String phonenb = UserInfoUtil.getTelNum(this);
		// 判断电话号码是不是00000
		if (!"00000".equals(phonenb)) {
			// 获取国家信息
			CountryInfo country = AppInfoUtil.getCurrCountry(this);
			// 显示电话号码
			telNumView.setText(phonenb);
			// 光标移到号码末尾
			telNumView.setSelection(phonenb.length());
			// 显示国家CODE
			mSelectCountry.setText(country.getDisplayCountryCode());
		}
		mTermCheckBox = (CheckBox) findViewById(R.id.term_checkbox);
		title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		title.setText(R.string.bind_tel);

		termView = (TextView) findViewById(R.id.term);
		if (termView != null) {
			// Html.fromHtml underlines the text after the <u> tag, which is the msg_term_tips
			// part.
			termView.setText(Html
					.fromHtml(getString(R.string.msg_term_tips_one) + "<u>"
							+ getString(R.string.msg_term_tips)));

			termView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getBaseContext(),
							TermActivity.class);
					startActivity(intent);
				}
			});
		}
		// 点击国家
		mSelectCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Application.getContext(),
						CountrySelectActivity.class);
				// 传入当前国家的序号
				intent.putExtra("key_curr_country_index",
						AppInfoUtil.getCountryIndexFromCode(mCurrCountryInfo.mCountryCode));
				startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
			}

		});
		// Assigned after the picker listener is set but before any click can reach it. The setText
		// below replaces the country code that the prefill block put on the button with the
		// country's display name.
		mCurrCountryInfo = AppInfoUtil.getCurrCountry(getApplicationContext());
		// 设置国家
		mSelectCountry.setText(mCurrCountryInfo.getDisplayName());
		View view = (View) findViewById(R.id.term_container);
		// INVISIBLE hides the terms block but keeps its space in the layout.
		if (isModifyTelNum) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == REQUEST_SELECT_COUNTRY) {
			Bundle b = data.getExtras();
			// The index is read with a default of 0 and kept only if 0 <= index < list size. For
			// example, with 200 countries an index of 200 or -1 leaves the current country
			// unchanged.
			if (b.containsKey("key_curr_country_index")) {
				int index = data.getIntExtra(
						"key_curr_country_index", 0);
				List<CountryInfo> countryInfos = AppInfoUtil
						.getCountryInfos(Application.getContext());
				if (countryInfos.size() > index && index >= 0) {
					mCurrCountryInfo = countryInfos.get(index);
					mSelectCountry.setText(mCurrCountryInfo.getDisplayName());
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == 13) {
			// 13 is the request code DialogShow and isBoundOtherUserSgow set, so a RESULT_OK
			// answer from either starts the PIN request.
			requestPinCode();
		}
	}

	/**
	 * Stops with a toast when offline or when checkPhoneNum rejects the text, so the loading view
	 * only appears once a request goes out.
	 */
	void requestPinCode() {
		boolean connected = AppInfoUtil
				.isNetworkAvailable(Application.getContext());
		if (!connected) {
			toast(R.string.netWordNo);
			return;
		}
		if (!checkPhoneNum()) {
			return;
		}
		mLoadingView.setVisibility(View.VISIBLE);
		final String phone = telNumView.getText().toString().trim();
		RequestParams params = new RequestParams(Application.getContext());
		params.put("countrycode",
				String.valueOf(mCurrCountryInfo.mCountryCode));
		params.put("tel", phone);
		params.put("imei", GloableConfig
				.getIMEI(Application.getContext()));
		params.put("userid",
				UserInfoUtil.getUserId(Application.getContext()));
		String requestApi = isModifyTelNum ? "getPINForChangingNumber"
				: "getPIN";
		WhisperDataPrivoder.executeNetworkApi(requestApi, params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						mLoadingView.setVisibility(View.GONE);
						// Only OK moves on: it shows a success toast and doVerifyPinCode finishes
						// this screen. Any status not listed here, and any onFailure, shows
						// msg_req_pincode_err.
						if (result.status == ResponseResult.ResultStatus.OK) {
							toast(R.string.msg_get_pin_sucess);
							doVerifyPinCode();
						} else if (3009 == result.status) {
							toast(R.string.msg_tel_already_register);
						} else if (3001 == result.status) {
							toast(R.string.msg_request_pincode_frequently);
						}else if (30005 == result.status) {
							DiaTelShow();
						} else {
							toast(R.string.msg_req_pincode_err);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						mLoadingView.setVisibility(View.GONE);
						toast(R.string.msg_req_pincode_err);
					}

				});
	}

	/**
	 * Passes the numeric country code and the trimmed number the PIN was requested for, then
	 * finish() removes this screen from the back stack.
	 */
	private void doVerifyPinCode() {
		Intent intent = new Intent(Application.getContext(),
				BindPhoneVerifyPinCodeActivity.class);
		intent.putExtra("key_curr_country",
				mCurrCountryInfo.mCountryCode);
		intent.putExtra("key_curr_telnum",
				telNumView.getText().toString().trim());
		startActivity(intent);
		finish();
	}

	/**
	 * Empty text after trimming fails with msg_tel_empty. Text with any non-digit, for example
	 * "+86 138", fails with phone_number_error. A duration of 1 is Toast.LENGTH_LONG.
	 */
	private boolean checkPhoneNum() {
		String phone = telNumView.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), R.string.msg_tel_empty, 1)
					.show();
			return false;
		} else if (!TextUtils.isDigitsOnly(phone)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.phone_number_error), 1).show();
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 计时器
	class TimeCount extends CountDownTimer {
		/**
		 * Counts down on button_getnum. Each tick disables it and shows the whole seconds left by
		 * integer division, so 59800 ms shows 59 plus the time_second label. onFinish restores the
		 * label, white text and clickability.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			button_getnum.setText(R.string.register_getnum);
			button_getnum.setClickable(true);
			button_getnum.setTextColor(Color.WHITE);
			button_getnum.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			button_getnum.setClickable(false);
			button_getnum.setEnabled(false);
			button_getnum.setTextColor(Color.parseColor("#c7c7cc"));
			button_getnum.setText(millisUntilFinished / 1000 + ""
					+ getString(R.string.time_second));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			Intent intent = new Intent(Application.getContext(),
					ApplicationSettingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.top_layout_right_view:
			// The terms must be accepted first; otherwise ServeProvision shows the terms dialog
			// and the return skips super.onClick.
			if (!mTermCheckBox.isChecked()) {
				ServeProvision();
				return;
			}
			// The length is of the untrimmed text, so spaces alone pass here; trimming happens in
			// isBoundOtherUser and digit checks in requestPinCode.
			if (!(telNumView.length() == 0))
				isBoundOtherUser();
			else
				toast(getString(R.string.regist_enter_phone_hit));
			break;
		}
		super.onClick(v);
	}

	// 弹框
	private void DialogShow() {
		// Confirmation showing the entered number, with request code 13 so a RESULT_OK answer
		// reaches requestPinCode.
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.dilog_title_tel);
		mInfo.content = getString(R.string.register_dialog_code)
				+ telNumView.getText().toString()
				+ getString(R.string.register_dialog_OK);
		mInfo.positiveButton = getString(R.string.ok);
		mInfo.negativeButton = getString(R.string.cancel);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = 13;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

	}

	private void ServeProvision() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.title_Serve_dialog);
		mInfo.content = getString(R.string.msg_term_tips_content);
		mInfo.negativeButton = getString(R.string.label_call_ok);
		mInfo.callBackclass = getClass();
		// Only a negative button is set, and request code 15 has no branch in onActivityResult.
		mInfo.requestCode = 15;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}
	
	private void DiaTelShow(){
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.content = getString(R.string.RegisterTelError);
		mInfo.negativeButton = getString(R.string.label_call_ok);
		mInfo.callBackclass = getClass();
		// Only a negative button is set, and request code 28 has no branch in onActivityResult.
		mInfo.requestCode = 28;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}
    //号码已被其他用户绑定时确认是否继续
	private void isBoundOtherUserSgow(){
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.are_you_sure_to_continue);
		mInfo.content = getString(R.string.are_you_sure_to_continue_describe);
		mInfo.positiveButton = getString(R.string.ok);
		mInfo.negativeButton = getString(R.string.cancel);
		mInfo.callBackclass = getClass();
		// Uses the same request code 13 as DialogShow, so continuing after this warning follows
		// the same PIN path.
		mInfo.requestCode = 13;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}
	//查询被绑定接口
	private void isBoundOtherUser(){
		// Sends no imei, unlike requestPinCode. The OK, 30005 and 3063 statuses each open a
		// dialog, 3064 shows repeated_binding_remind, and anything else, including onFailure,
		// shows msg_req_pincode_err.
		final String phone = telNumView.getText().toString().trim();
		RequestParams params = new RequestParams(Application.getContext());
		params.put("countrycode",
				String.valueOf(mCurrCountryInfo.mCountryCode));
		params.put("tel", phone);
		params.put("userid",
				UserInfoUtil.getUserId(Application.getContext()));
		String requestApi = "checkMobilephoneIsBinded";
		WhisperDataPrivoder.executeNetworkApi(requestApi, params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						mLoadingView.setVisibility(View.GONE);
						if (result.status == ResponseResult.ResultStatus.OK) {
							DialogShow();
						} else if (30005 == result.status) {
							DiaTelShow();
						} else if (3063 == result.status) {
							isBoundOtherUserSgow();
						}else if (3064 == result.status) {
							toast(R.string.repeated_binding_remind);
						} else {
							toast(R.string.msg_req_pincode_err);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						mLoadingView.setVisibility(View.GONE);
						toast(R.string.msg_req_pincode_err);
					}

				});
	}
}
