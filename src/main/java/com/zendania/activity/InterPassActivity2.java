/*
 * Combines nickname entry with password setup: the header's right button validates a nickname and
 * a twice-typed password, then registers a new user and sets the password on it. ComparePass gates
 * the flow and, on success, stores the nickname and calls auth(), which posts to
 * rest/3.3/user/auth with an appUserId built from the IMEI plus a random number. A successful auth
 * stores the returned id as the temporary user id. setPassword prefers that id when it fills uid
 * and userid, so it has to run after the id is stored. The password request always uses the
 * facebook type, and success opens SettingActivity.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.common.GloableConfig;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.ZendaNiaAuthUserInfo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.CustomByteLengthFilter;
import com.zendania.util.UserInfoUtil;

import java.util.Random;

import roboguice.inject.InjectView;

/**
 * 设置密码界面
 *
 */
public class InterPassActivity2 extends LxBaseActivity{

    private static final String LOGTAG = InterPassActivity2.class.getSimpleName();
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTV;
    private EditText enter_PassOne;
    private EditText enter_Confirm_PassOne;
    /**
     * Set by ComparePass and read later inside auth's callback, so the password sent is the one
     * from the most recent validated tap.
     */
    private String PassWord;
    private String PassConfirm;
    @InjectView(R.id.linear_error)
    private LinearLayout mError;
    @InjectView(R.id.user_set_nickname_Edt)
    private EditText editor;
    private View loadingView;
    //用户改变计数
    @InjectView(R.id.inputconunt)
    private TextView writeMaxTV;
    private LinearLayout headrelaRight;
    private LinearLayout headrelaleft;
    /**
     * Filled from the nickname field on each tap, then replaced by auth() with the IMEI-based id
     * before anything is sent.
     */
    private String appuserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_intercalate_password2);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.title_PassInter);

        headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
        ((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
        headrelaleft.setOnClickListener(this);

        headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
        TextView tv_head_Right = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
        tv_head_Right.setVisibility(View.VISIBLE);
        tv_head_Right.setBackgroundResource(0);
        tv_head_Right.setText(getString(R.string.label_next));
        headrelaRight.setOnClickListener(this);

        centerTV.setText(getString(R.string.user_info_nick_name));

        // The listener is attached only after this line, so clearing the field here does not
        // refresh the counter, which keeps its layout text until the first edit.
        editor.setText("");
        enter_PassOne = (EditText) findViewById(R.id.enter_PassOne);
        enter_Confirm_PassOne = (EditText) findViewById(R.id.enter_Confirm_PassOne);
        loadingView = findViewById(R.id.loading_view);
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Updates the "n/20" counter only when the last character typed (or an empty field) is
            // printable ASCII (0x20 to 0x7E). The count shown is the number of characters in the
            // field.
            @Override
            public void afterTextChanged(Editable s) {
                String text = editor.getText().toString();
                String lastChar = text.isEmpty() ? " " : text.substring(text.length() - 1, text.length());

                int lastCharCode = lastChar.toCharArray()[0];

                // Example: with ab typed the counter reads 2/20. Typing a Chinese character ends
                // the text with a code above 0x7E, so the counter still reads 2/20. Typing x next
                // makes it 4/20.
                if (lastCharCode >= 0x20 && lastCharCode <= 0x7e) {
                    int i = editor.getText().toString().length();
                    writeMaxTV.setText(i + "/" + 20);
                }
            }
        });
        // The second setFilters call replaces the first, so only one CustomByteLengthFilter(20) is
        // active. Despite its name it caps input at 20 characters, not 20 bytes.
        editor.setFilters(new InputFilter[]{new CustomByteLengthFilter(20)});
        InputFilter[] filters = {new CustomByteLengthFilter(20)};
        editor.setFilters(filters);
    }

    private void ComparePass() {
        PassWord = enter_PassOne.getText().toString();
        PassConfirm = enter_Confirm_PassOne.getText().toString();
        String userName = editor.getText().toString();//昵称
        // Trimming first lets leading or trailing spaces through, but a space inside the name
        // still fails isCheckString.
        if (userName != null) {
            userName = userName.trim();
        }
        // Checks run in order and stop at the first failure: empty nickname, more than 20
        // characters after trimming, characters rejected by isCheckString, then the same password
        // checks as InterPassActivity.
        if (TextUtils.isEmpty(userName)) {
            toast(R.string.enter_user_name);

        } else if (userName.length() > 20) {
            toast(R.string.nickname_more_than_20);
        } else if (!isCheckString(userName)) {
            toast(R.string.username_contain_special_character);
        } else if (PassWord.equals("") && PassConfirm.equals("")) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The window token comes from getCurrentFocus(), so these branches assume some view
            // holds focus.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            toast(R.string.msg_password_empty);

        } else {
            if (!PassConfirm.equals(PassWord)) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mError.setVisibility(View.VISIBLE);

            } else {
                // Both strings are equal here, so one length is tested; for example, abc12
                // triggers the dialog and abc123 proceeds.
                if (PassConfirm.length() < 6 && PassWord.length() < 6) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    PassErrorShowDiaolog();
                    mError.setVisibility(View.GONE);
                } else {

                    //修改用户名称
                    UserInfoUtil.setUserName(getApplicationContext(), userName);
                    auth();


                }
            }
        }
    }

    //正则表达式验证特殊字符
    public boolean isCheckString(String text) {
        // Matches one or more ASCII letters, digits or characters in U+4E00 to U+9FA5. For
        // example, Tom1 passes and Tom_1 fails on the underscore; the + rejects an empty string.
        String regEx = "^[A-Za-z0-9\u4E00-\u9FA5]+$"; // 只包含字母、数字、中文
        return text.matches(regEx);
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
        // With no default case, any other id does nothing here and only reaches super.onClick.
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                // Back always leads to BeginActivity, however this screen was opened.
                Intent intent = new Intent(Application.getContext(), BeginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.top_layout_right_view://进入新界面
                appuserid = editor.getText().toString();//昵称
                ComparePass();

                break;
        }
        super.onClick(v);
    }

    private void auth() {
        Random r = new Random();
        String appId = "YOUR_APP_ID";
        String appSecKey = "YOUR_APP_SECRET_KEY";
        // nextInt(99) yields 0 to 98, appended in decimal without padding: 7 adds one digit and 42
        // adds two.
        appuserid = GloableConfig.getIMEI(Application.getContext()) + String.valueOf(r.nextInt(99));
        // This request shows no loading view and locks no buttons; setPassword adds both only
        // after auth succeeds.
        RequestParams requestParams = new RequestParams(Application.getContext());
        requestParams.put("appId", appId);
        requestParams.put("appSecKey", appSecKey);
        requestParams.put("appUserId", appuserid);
        requestParams.put("os", "Android");
        WhisperDataPrivoder.executeNetworkApi("rest/3.3/user/auth", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // The cast runs before the status check, so every result reaching this listener
                // must be a ZendaNiaAuthUserInfo.
                ZendaNiaAuthUserInfo userinfo = (ZendaNiaAuthUserInfo) result;
                if (ResponseResult.ResultStatus.OK == result.status) {
                    // The id is stored both persistently and in GlobalVar, and the user is marked
                    // as not logged in, before setPassword reads the id back through getTemUserId.
                    UserInfoUtil.setTemUserId(Application.getContext(), userinfo.getUserId());
                    GlobalVar.setTemUserId(userinfo.getUserId());
                    UserInfoUtil.setLogin(Application.getContext(), false);
                    // PassWord is the field last set by ComparePass, not a value captured when
                    // auth() was called.
                    setPassword(PassWord);
                } else {
                    LxLog.d(LOGTAG, "create user network response failure!");
                    // Neither failure path changes the screen, so tapping next again retries the
                    // whole nickname, auth and password sequence.
                    Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.pwd_input_err_title), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                LxLog.d(LOGTAG, "create user  network request failure!");
                Toast.makeText(Application.getContext(), Application.getContext().getString(R.string.pwd_input_err_title), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Both header buttons are disabled during the request and re-enabled on a server response or
     * in onFailure.
     */
    private void setPassword(final String passWord) {
        loadingView.setVisibility(View.VISIBLE);
        headrelaleft.setClickable(false);
        headrelaRight.setClickable(false);

        RequestParams params = new RequestParams(Application.getContext());
        params.put("protocaltype", "2");

        String versioninfo = AppInfoUtil.getAppVersionName(getBaseContext())
                + "_" + AppInfoUtil.getAppVersionCode(getBaseContext());
        params.put("clientversion", versioninfo);
        params.put("password", passWord);

        // After a successful auth this picks the temporary id unless the server returned an empty
        // one; the stored user id is used only as the fallback.
        String temUid = UserInfoUtil.getTemUserId(getApplicationContext());
        String uid;
        if (!TextUtils.isEmpty(temUid)) {
            uid = temUid;
        } else {
            uid = UserInfoUtil.getUserId(getApplicationContext());
        }

        params.put("uid", uid);
        params.put("userid", uid);

        // Unlike InterPassActivity, there is no login_type branch: type is always facebook, authid
        // comes from the stored third-party token, and no phone fields are sent.
        params.put("type", "facebook");
        params.put("authid", UserInfoUtil.getThridTokenVO(getBaseContext())
                .getUid());

        WhisperDataPrivoder.executeNetworkApi(
                "setPassword", params,
                new ResponseListener() {
                    @Override
                    public void onResponse(ResponseResult result) {
                        loadingView.setVisibility(View.GONE);
                        headrelaRight.setClickable(true);
                        headrelaleft.setClickable(true);
                        // Success always leads to SettingActivity; this screen has no direct-login
                        // path.
                        if (result.status == ResponseResult.ResultStatus.OK) {

                                Intent SettIntent = new Intent(Application
                                        .getContext(), SettingActivity.class);
                                startActivity(SettIntent);
                                finish();
                        } else if (result.status == ResponseResult.ResultStatus.ENTER_VERIFY_OVERTIME) {
                            // A verification timeout shows the same request-code-32 dialog as
                            // InterPassActivity.
                            showErrDlg();
                        } else {
                            LxLog.d(LOGTAG, "Set password resultCode is　not 200!");
                            toast(getString(R.string.msg_modify_password_err));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                        // Restores both header buttons and hides the loading view, matching what
                        // onResponse does.
                        toast(Application.getContext().getString(R.string.msg_modify_password_err));
                        headrelaleft.setClickable(true);
                        headrelaRight.setClickable(true);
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
