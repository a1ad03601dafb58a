/*
 * Lets the signed-in user change the login password by entering the current password, a new one
 * and a confirmation, then tapping the top-right confirm text. Two text watchers give live
 * feedback while the user types. A click on confirm checks the entries in a fixed order and calls
 * the alterPassword network API only when every check passes. The screen closes on success and
 * stays open with a failure toast otherwise.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 设置登录密码
 */
public class MakeLogPasswordActivity extends LxBaseActivity {
    @InjectView(R.id.whisper_mainactivity_top_center_tv) 
    private TextView centerTV;
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView mTvRight;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    /**
     * Bound to the same view id as mTvRight, so both fields refer to one TextView.
     */
    @InjectView(R.id.whisper_mainactivity_top_right_tv) 
    private TextView rightIV;
    @InjectView(R.id.alarm_linlayout) 
    private LinearLayout alarm;
    @InjectView(R.id.now_password_edit)
    private EditText nowPasswodr;
    @InjectView(R.id.new_password_edit) 
    private EditText newPassword;
    @InjectView(R.id.confirm_password_edit) 
    private EditText confirmPassword;
    @InjectView(R.id.progressBar) 
    private ProgressBar progressBar;
    @InjectView(R.id.linear_error) 
    private LinearLayout mError;
    @InjectView(R.id.confirm_password_correct) 
    private ImageView confirm_password_correct;
    @InjectView(R.id.new_word_correct)
    private ImageView new_word_correct;
    /**
     * Filled from the fields on each confirm click; the confirmation watcher keeps its own
     * same-named copies and never touches these.
     */
    private String firstInputPwd;
    private String againInputPwd;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_log_password_layout);
        initData();
        setListener();
    }

    private void initData() {
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(getString(R.string.make_log_password));
        // rightIV and mTvRight are the same view, so this GONE is undone by the VISIBLE call below
        // and the confirm text ends up shown.
        rightIV.setVisibility(View.GONE);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(getString(R.string.confirm));
    }
    private void setListener(){
        confirmPassword.addTextChangedListener(mAgainInputWatcher);
        newPassword.addTextChangedListener(mFirstInputWatcher);
        
        
        leftIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvRight.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only the current password is trimmed; the new password and its confirmation are
                // compared and sent exactly as typed, so surrounding spaces count.
                final String oldPassword = nowPasswodr.getText().toString().trim();
                firstInputPwd = newPassword.getText().toString();
                againInputPwd = confirmPassword.getText().toString();
                // 判定两次密码是否一致
                if (!firstInputPwd.equals(againInputPwd)) {
                    toast(getString(R.string.againPassNo));
                } else if (firstInputPwd.length() < 6) {
                    // Reached only when both entries match but are shorter than six characters,
                    // e.g. new and confirm both "abc12" (length 5); this limit matches the tick
                    // shown by mFirstInputWatcher.
                    PassErrorShowDiaolog();
                    mError.setVisibility(View.GONE);
                }else if(firstInputPwd.equals(oldPassword)){
                    toast(getString(R.string.firstPass_identical));
                }else {
                    // Built with the application context; the user id is read from UserInfoUtil
                    // rather than from any field on this screen.
                    RequestParams params = new RequestParams(getBaseContext());
                    params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
                    params.put("oldpassword",oldPassword);
                    params.put("newpassword",firstInputPwd);
                    WhisperDataPrivoder.executeNetworkApi("alterPassword",  params,new ResponseListener() {
                        @Override
                        public void onResponse(ResponseResult result) {
                            // Only an OK status closes the screen; any other status, or a
                            // transport failure in onFailure, leaves the typed text in place so
                            // the user can retry.
                            if (result.status == ResponseResult.ResultStatus.OK) {
                                progressBar.setVisibility(View.GONE);
                                toast(getString(R.string.setting_ok));
                                finish();
                            } else {
                                toast(getString(R.string.setting_faile)); 
                                progressBar.setVisibility(View.GONE);
                            }
                        }


                        @Override
                        public void onFailure(int statusCode, String detailMessage) {
                            toast(getString(R.string.setting_faile)); 
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
               
            }
        });
    }
    
    // 判定密码错误，出现对话框
    private void PassErrorShowDiaolog() {
        // Shows the short-password message with a single negative button; this class and request
        // code 14 are passed with the dialog info to AlertDialogManager.
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.content = getString(R.string.pass_error);
        mInfo.negativeButton = getString(R.string.PassOk);
        mInfo.callBackclass = getClass();
        mInfo.requestCode=14;
        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
    }

    TextWatcher mFirstInputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s.length() >= 6) {
                new_word_correct.setVisibility(View.VISIBLE);
            } else {
                new_word_correct.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher mAgainInputWatcher = new TextWatcher() {
        // These shadow the activity fields of the same name, so this watcher's reads never change
        // the values the click handler uses.
        private String firstInputPwd;
        private String againInputPwd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Runs only for edits in the confirmation field, so s holds the same text as
            // againInputPwd; edits to the new-password field do not refresh this icon.
            firstInputPwd = newPassword.getText().toString();
            againInputPwd = confirmPassword.getText().toString();
            // The icon is always made visible. It shows the tick only when the confirmation has at
            // least six characters and equals the new password, e.g. "abcdef" against "abcdef",
            // and shows the error icon in every other case.
            if (s.length() > 5 && firstInputPwd.equals(againInputPwd)) {
                confirm_password_correct.setVisibility(View.VISIBLE);
                if (firstInputPwd.equals(againInputPwd)) {
                    confirm_password_correct
                            .setImageResource(R.drawable.lx_icon_correct);
                } else {
                    confirm_password_correct
                            .setImageResource(R.drawable.lx_icon_error_setting);
                }
            } else {
                confirm_password_correct.setVisibility(View.VISIBLE);
                confirm_password_correct
                        .setImageResource(R.drawable.lx_icon_error_setting);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
