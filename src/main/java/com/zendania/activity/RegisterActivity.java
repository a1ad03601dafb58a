/*
 * Collects a phone number and country for registration, password retrieval or phone login, asks
 * the server for a PIN, and hands the number on to EnterVerifyPinCodeActivity. Intent extras read
 * in findViews decide four things: the title, whether the terms row shows, which server API is
 * called and where the back button leads. Tapping the right header button checks the terms box,
 * then shows a confirm dialog with request code 13. A RESULT_OK with that code in onActivityResult
 * starts requestPinCode, whose response either opens the verify screen or shows an error. The
 * country picker returns an index into AppInfoUtil's country list, and that entry replaces
 * mCurrCountryInfo.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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
import com.zendania.util.UserInfoUtil;

import java.util.List;

public class RegisterActivity extends LxBaseActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private CheckBox mTermCheckBox;

    private ImageButton ibClearSearch = null;

    private Button button_getnum;

    private LinearLayout headrelaleft;

    private LinearLayout headrelaRight;

    /**
     * Title text from the "retrievePass" extra. When non-null, the screen is in retrieval mode:
     * the terms row is hidden, a fixed title goes to the verify screen, and back leads to
     * LoginActivity.
     */
    private String mRetrievePass;

    /**
     * From the "autoLoginPass" extra. When non-null and mRetrievePass is null, it becomes the
     * title and hides the terms row.
     */
    private String mAutoLoginPass;

    /**
     * From the "phonelogin" extra. Only its null state is checked, to switch the title to the
     * phone-login text.
     */
    private String mphonelogin;

    /**
     * From the "AutoLogin" extra. It is forwarded as "mAutoLogin" to the verify screen, and when
     * non-null it makes back open AutoLoginActivity.
     */
    private String mAutoLoginRegister;

    private TextView title;

    /**
     * From the "autoLoginRegister" extra. Only its non-null state is used, to make back open
     * AutoLoginActivity.
     */
    private String mStr;

    private EditText telNumView;

    private TextView termView;

    private View mLoadingView;

    private TimeCount time;

    public static final String KEY_MODIFY_TEL = "key_modify_num";

    /**
     * Set from KEY_MODIFY_TEL. When true, the terms row is made invisible and the PIN request uses
     * getPINForChangingNumber instead of getPIN.
     */
    private boolean isModifyTelNum = false;

    private Button mSelectCountry;

    /**
     * Country whose code is sent with the PIN request and to the verify screen. It starts as
     * AppInfoUtil.getCurrCountry and changes only through a valid picker result.
     */
    private AppInfoUtil.CountryInfo mCurrCountryInfo;

    /**
     * Request code for CountrySelectActivity. It must differ from 13, which onActivityResult
     * treats as the confirm dialog, or the two branches would overlap.
     */
    public static final int REQUEST_SELECT_COUNTRY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transparent window background, so only the layout's own backgrounds show.
        getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);

        setContentView(R.layout.enter_tel_view);
        // Read before findViews, which uses this flag to set the terms row visibility.
        isModifyTelNum = getIntent().getBooleanExtra(KEY_MODIFY_TEL, false);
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

        ImageView mLeftIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
        mLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        headrelaleft.setOnClickListener(this);

        headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);

        TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);

        mRightTv.setVisibility(View.VISIBLE);

        mRightTv.setBackgroundResource(0);

        mRightTv.setText(getString(R.string.label_next));
        headrelaRight.setOnClickListener(this);

        // 为搜索框的“×”按钮添加点击事件
        ibClearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                telNumView.setText("");

            }
        });

        telNumView.setInputType(InputType.TYPE_CLASS_PHONE);// 输入类型限制为电话号码
        mLoadingView = findViewById(R.id.loading_view);

        mSelectCountry = (Button) findViewById(R.id.select_country);
        mTermCheckBox = (CheckBox) findViewById(R.id.term_checkbox);
        title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
        title.setText(R.string.title_enter_tel);

        termView = (TextView) findViewById(R.id.term);
        if (termView != null) {

            // Html.fromHtml renders the second string underlined, from the <u> tag to the end of
            // the text.
            termView.setText(Html.fromHtml(getString(R.string.msg_term_tips_one)
                    + "<u>" + getString(R.string.msg_term_tips)));

            termView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getBaseContext(),
                            TermActivity.class);
                    startActivity(i);
                }
            });
        }
        // 页面加载的时候获取到本地国家的信息
        mSelectCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the current country's index under the same key that onActivityResult
                // reads back from the picker's result.
                Intent i = new Intent(Application
                        .getContext(), CountrySelectActivity.class);

                i.putExtra(
                        "key_curr_country_index",

                        AppInfoUtil
                                .getCountryIndexFromCode(mCurrCountryInfo.mCountryCode));
                startActivityForResult(
                        i, REQUEST_SELECT_COUNTRY);
            }
        });
        // Assigned during onCreate, before any tap can reach the picker listener above, which
        // reads mCurrCountryInfo when clicked.
        mCurrCountryInfo = AppInfoUtil
                .getCurrCountry(getApplicationContext());

        mSelectCountry.setText(mCurrCountryInfo
                .getDisplayName());

        View view = findViewById(R.id.term_container);
        // INVISIBLE keeps the row's space in the layout, unlike the GONE used for the retrieval
        // modes below.
        if (isModifyTelNum) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        /**
         * 判断是哪一步进入的页面获取到前一个页面传递的参数信息
         * */
        mRetrievePass = getIntent().getStringExtra("retrievePass");
        mphonelogin = getIntent().getStringExtra("phonelogin");
        mAutoLoginPass = getIntent().getStringExtra("autoLoginPass");
        mAutoLoginRegister = getIntent().getStringExtra("AutoLogin");
        mStr = getIntent().getStringExtra("autoLoginRegister");

        /**
         * 显示修改密码界面的字眼以及隐藏相应的界面控件
         * */
        if (mRetrievePass != null) {
            title.setText(mRetrievePass);
            view.setVisibility(View.GONE);

        } else if (mAutoLoginPass != null) {
            title.setText(mAutoLoginPass);
            view.setVisibility(View.GONE);

        } else if (mphonelogin != null) {
            title.setText(R.string.PhoneLogin);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            final Intent data) {

        // The returned index is checked against the list bounds. A missing key or an out-of-range
        // index leaves the current country unchanged; for example, with 200 countries an index of
        // 200 or -1 is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_COUNTRY) {
            if (data.getExtras().containsKey(
                    "key_curr_country_index")) {
                int currCountryIndex = data
                        .getIntExtra(
                                "key_curr_country_index",
                                0);
                List<AppInfoUtil.CountryInfo> countryInfos = AppInfoUtil
                        .getCountryInfos(Application.getContext());
                if (countryInfos.size() > currCountryIndex
                        && currCountryIndex >= 0) {
                    mCurrCountryInfo = countryInfos.get(currCountryIndex);

                    mSelectCountry.setText(mCurrCountryInfo
                            .getDisplayName());
                }
            }
        } else if (resultCode == RESULT_OK
                && requestCode == 13) {
            requestPinCode();
        }
    }

    /**
     * Requests a PIN only when a network is available and checkPhoneNum accepts the trimmed
     * number. The loading view stays up until either callback hides it. The request carries the
     * country code, number, IMEI and user id, and the API name depends on isModifyTelNum.
     */
    void requestPinCode() {
        boolean hasConnection = AppInfoUtil
                .isNetworkAvailable(Application.getContext());

        if (!hasConnection) {
            this.toast(R.string.netWordNo);
        } else {
            if (checkPhoneNum()) {
                mLoadingView.setVisibility(View.VISIBLE);
                final String phoneNum = telNumView.getText().toString().trim();
                RequestParams params = new RequestParams(Application.getContext());
                params.put("countrycode",
                        String.valueOf(mCurrCountryInfo.mCountryCode));
                params.put("tel", phoneNum);
                params.put("imei", GloableConfig.getIMEI(Application.getContext()));
                params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
                String apiName = isModifyTelNum ? "getPINForChangingNumber"
                        : "getPIN";

                WhisperDataPrivoder.executeNetworkApi(apiName, params,
                        new ResponseListener() {

                            @Override
                            public void onResponse(ResponseResult result) {

                                // Hidden first, so every status branch, errors included, ends with
                                // the loading view gone.
                                mLoadingView.setVisibility(View.GONE);
                                int status = result.status;
                                // Only the OK status moves on to doVerifyPinCode. Statuses 3009,
                                // 3001 and 30005 each get their own message or dialog, and any
                                // other status gets the generic PIN error.
                                if (status == ResponseResult.ResultStatus.OK) {
                                    // 获取验证码成功

                                    toast(R.string.msg_get_pin_sucess);

                                    doVerifyPinCode();
                                } else if (status == 3009) {
                                    toast(R.string.msg_tel_already_register);
                                } else if (status == 3001) {
                                    toast(R.string.msg_request_pincode_frequently);
                                } else if (status == 30005) {
                                    DiaTelShow();
                                } else {
                                    toast(R.string.msg_req_pincode_err);
                                }
                            }

                            @Override
                            public void onFailure(int arg0, String arg1) {
                                mLoadingView.setVisibility(View.GONE);
                                toast(R.string.msg_req_pincode_err);
                            }
                        });

            }

        }
    }

    /**
     * Opens EnterVerifyPinCodeActivity with the country code and trimmed number, then finishes
     * this screen so it is removed from the back stack. In retrieval mode a fixed verify-PIN title
     * goes under "retrievePass"; otherwise mAutoLoginRegister is forwarded as is, even when null.
     */
    private void doVerifyPinCode() {
        if (mRetrievePass != null) {
            Intent i = new Intent(Application.getContext(),
                    EnterVerifyPinCodeActivity.class);
            i.putExtra("retrievePass", getString(R.string.title_verify_pincode));
            i.putExtra("key_curr_country", mCurrCountryInfo.mCountryCode);
            i.putExtra("key_curr_telnum", telNumView.getText().toString()
                    .trim());
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(Application.getContext(),
                    EnterVerifyPinCodeActivity.class);
            i.putExtra("mAutoLogin", mAutoLoginRegister);
            i.putExtra("key_curr_country", mCurrCountryInfo.mCountryCode);
            i.putExtra("key_curr_telnum", telNumView.getText().toString()
                    .trim());
            startActivity(i);
            finish();
        }
    }

    /**
     * Accepts a trimmed number only if it is non-empty and made of digits alone. "138 0000" fails
     * because of the inner space, and "+44123" fails because of the plus sign. Each rejection
     * shows a long toast.
     */
    private boolean checkPhoneNum() {
        String phoneNumber = telNumView.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), R.string.msg_tel_empty,
                    Toast.LENGTH_LONG).show();
            return false;

        } else if (!TextUtils.isDigitsOnly(phoneNumber)) {

            Toast.makeText(getApplicationContext(),
                    getString(R.string.phone_number_error), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Any ACTION_DOWN that reaches the activity, such as a tap outside the input field, hides the
     * soft keyboard of the focused view. The event still goes on to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Guards against having no focused view, or a focused view not attached to a window.
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }

        return super.onTouchEvent(event);

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        // The back target follows the extras in this order: retrieval goes to LoginActivity;
        // autoLoginRegister, autoLoginPass or AutoLogin go to AutoLoginActivity; anything else
        // goes to BeginActivity. The screen then finishes in every case.
        case R.id.top_layout_left_view: {
            if (mRetrievePass != null) {
                Intent i = new Intent(Application.getContext(),
                        LoginActivity.class);
                startActivity(i);

            } else if (mStr != null) {
                Intent i1 = new Intent(Application.getContext(),
                        AutoLoginActivity.class);
                startActivity(i1);

            } else if (mAutoLoginPass != null) {
                Intent i2 = new Intent(Application.getContext(),
                        AutoLoginActivity.class);
                startActivity(i2);
            } else if (mAutoLoginRegister != null) {
                Intent i3 = new Intent(Application.getContext(),
                        AutoLoginActivity.class);
                startActivity(i3);
            } else {

                Intent i = new Intent(Application.getContext(),
                        BeginActivity.class);
                startActivity(i);

            }
            finish();

        }
            break;

        case R.id.top_layout_right_view: {
			
			  // The terms checkbox is required only where its row is shown.
			  if(mTermCheckBox.isShown() && !mTermCheckBox.isChecked()){ 
				  // Shows the terms dialog and returns early, so neither the number check nor
				  // super.onClick runs for this tap.
				  ServeProvision();
				  return; 
				  }
			 
			// Only emptiness is checked here. Digits are validated later, in checkPhoneNum, once
			// the dialog result leads to requestPinCode.
			if (telNumView.length() != 0) {

				DialogShow();
			} else {
				this.toast(getString(R.string.regist_enter_phone_hit));
			}
        }

            break;
        default:
            break;
        }
        // Reached for every click except the early terms return, so the base class also handles
        // the click.
        super.onClick(v);
    }

    /**
     * Builds a confirm dialog that quotes the untrimmed number, with this class and request code
     * 13 as its callback target.
     */
    private void DialogShow() {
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

    /**
     * Terms notice with a single negative button, using request code 15.
     */
    private void ServeProvision() {

        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();

        mInfo.title = getString(R.string.title_Serve_dialog);

        mInfo.content =getString(R.string.msg_term_tips_content);


        mInfo.negativeButton =getString(R.string.label_call_ok);

        mInfo.callBackclass = getClass();

        mInfo.requestCode = 15;

        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
    }

    /**
     * Shown for status 30005: an untitled notice with a single negative button and request code
     * 28.
     */
    private void DiaTelShow() {

        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();

        mInfo.content = getString(R.string.RegisterTelError);

        mInfo.negativeButton = getString(R.string.label_call_ok);

        mInfo.callBackclass = getClass();

        mInfo.requestCode = 28;

        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
    }

    /**
     * Countdown that disables button_getnum on each tick while showing the remaining whole
     * seconds, then re-enables it and restores its label when finished.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {

            button_getnum.setText(R.string.register_getnum);

            button_getnum.setClickable(true);

            button_getnum.setTextColor(Color.WHITE);

            button_getnum.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {

            button_getnum.setClickable(false);
            button_getnum.setEnabled(false);

            button_getnum.setTextColor(Color.parseColor("#c7c7cc"));

            // Integer division drops the fraction: 59400 ms left shows 59 followed by the seconds
            // label.
            button_getnum.setText(millisUntilFinished / 1000 + ""
                    + getString(R.string.time_second));

        }

    }

}
