/*
 * The four switches are filled from UserInfoUtil before their listener is attached, and after that
 * every change is written straight back. The clickable rows go through one onClick that picks the
 * screen to open. The phone row picks between the bound and unbound screens by the stored number
 * at click time. onResume refreshes the shown number, because those screens can change it while
 * this one stays below them. Logout clears the session through UserInfoUtil and closes the screen.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 设置: the notification switches that the notifications read from UserInfoUtil, and the ways to
 * privacy, phone binding, help, the version notice and logout.
 */
public class ApplicationSettingActivity extends LxBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;
    @InjectView(R.id.bind_tel)
    private TextView bindTelTv;
    @InjectView(R.id.cb_receive_notice)
    private CheckBox receiveNoticeCb;
    @InjectView(R.id.cb_show_detail)
    private CheckBox showDetailCb;
    @InjectView(R.id.cb_no_disturb)
    private CheckBox noDisturbCb;
    @InjectView(R.id.cb_stranger_mode)
    private CheckBox strangerModeCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_layout);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        centerTitleTv.setText(R.string.user_info_settings);
        // Values are set before the listeners are attached below. Otherwise these setChecked calls
        // would fire onCheckedChanged and write the same values back.
        receiveNoticeCb.setChecked(UserInfoUtil.getReceiveMessageNotice(this));
        showDetailCb.setChecked(UserInfoUtil.isShowMessageDetail(this));
        noDisturbCb.setChecked(UserInfoUtil.getNoDisturb(this));
        strangerModeCb.setChecked(UserInfoUtil.getStrangerModeState());
        // One listener serves all four boxes and is routed by view id.
        for (CheckBox cb : new CheckBox[] {receiveNoticeCb, showDetailCb, noDisturbCb, strangerModeCb}) {
            cb.setOnCheckedChangeListener(this);
        }
        int[] clickable = {R.id.top_layout_left_view, R.id.setting_privacy_linlayout, R.id.bind_phone,
                R.id.help_linlayout, R.id.check_version_linlayout, R.id.log_off_Bt};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume, not onCreate, so the number is current after returning from the bind
        // screens. An unbound phone shows an empty text.
        bindTelTv.setText(isPhoneBound() ? UserInfoUtil.getTelNum(this) : "");
    }

    /** "00000" is what unbinding stores. */
    private boolean isPhoneBound() {
        String tel = UserInfoUtil.getTelNum(this);
        // null or "" gives false, "00000" gives false, "13800138000" gives true.
        return !TextUtils.isEmpty(tel) && !"00000".equals(tel);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_receive_notice:
                UserInfoUtil.setReceiveMessageNotice(this, isChecked);
                break;
            case R.id.cb_show_detail:
                UserInfoUtil.setShowMessage(this, isChecked);
                break;
            case R.id.cb_no_disturb:
                UserInfoUtil.setNoDisturb(this, isChecked);
                break;
            case R.id.cb_stranger_mode:
                // Unlike the other three settings, stranger mode is stored without a Context
                // argument.
                UserInfoUtil.setStrangerModeState(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for an id not listed, and then no screen is started.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                return;
            case R.id.setting_privacy_linlayout:
                target = PrivacySettingActivity.class;
                break;
            case R.id.bind_phone:
                // Decided at click time, so an unbind done since onCreate opens the right screen.
                target = isPhoneBound() ? BoundPhoneShowActivity.class : NoBoundPhoneShowActivity.class;
                break;
            case R.id.help_linlayout:
                target = HelpActivity.class;
                break;
            case R.id.check_version_linlayout:
                target = CheckVersonActivity.class;
                break;
            case R.id.log_off_Bt:
                // Passes the application context, so logout does not depend on this activity,
                // which finishes right after.
                UserInfoUtil.logout(Application.getContext(), true);
                finish();
                return;
        }
        if (target != null) {
            startActivity(new Intent(this, target));
        }
    }
}
