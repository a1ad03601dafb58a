/*
 * Shows the signed-in user's own profile, read from the stored user info, and sends each editable
 * row to its edit screen. It reuses SettingActivity: that class's onCreate calls the overridden
 * initView, which fills the inherited avatarIv. MyDialog's photo choice runs the inherited
 * capture, crop and upload, which ends in the overridden onAvatarUploaded. That hook saves the
 * avatar to the server and then to the stored user info, and onResume redraws every field from
 * storage, so changes made on the edit screens show on return.
 */
package com.zendania.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人详细资料: the own profile as stored in the prefs. Each editable field opens its edit screen
 * (nickname, sex, area, signature), the avatar goes through MyDialog and the inherited photo
 * handling, and the QR row shows the own QR card. Values are read again on every resume.
 */
public class PersonalHomePageActivity extends SettingActivity {

    private TextView nameTv, sexTv, districtTv, signatureTv, birthTv, constellationTv, vicIdTv;

    /**
     * Replaces the registration layout entirely, so SettingActivity's own nickname, area and
     * loading views stay unset and only avatarIv is shared with it.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.person_home_page_layout);
        ((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
        ((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.title_user_info);
        avatarIv = (ImageView) findViewById(R.id.personal_center_avatar_iv);
        nameTv = (TextView) findViewById(R.id.user_name_card);
        sexTv = (TextView) findViewById(R.id.personal_hp_gender_tv);
        districtTv = (TextView) findViewById(R.id.personal_center_area);
        signatureTv = (TextView) findViewById(R.id.personal_center_singnature_tv);
        birthTv = (TextView) findViewById(R.id.personal_center_birth_tv);
        constellationTv = (TextView) findViewById(R.id.personal_center_constellation_tv);
        vicIdTv = (TextView) findViewById(R.id.VicId_TV);
        // Every id here must exist in this layout, since a null from findViewById would fail on
        // setOnClickListener.
        int[] clickable = {R.id.top_layout_left_view, R.id.personal_center_avatar_iv, R.id.user_name_card,
                R.id.personal_hp_gender_tv, R.id.personal_center_area, R.id.personal_center_singnature_tv,
                R.id.my_qrcode_tv};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty stored URL shows the bundled default picture instead of asking the image loader
        // to fetch nothing.
        String avatar = UserInfoUtil.getMiddleAvatar(this);
        if (TextUtils.isEmpty(avatar)) {
            avatarIv.setImageResource(R.drawable.default_avatar_small);
        } else {
            ImageLoader.getInstance().displayImage(avatar, avatarIv);
        }
        nameTv.setText(UserInfoUtil.getUserName(this));
        String sex = UserInfoUtil.getUserSex(this);
        // Any stored value that is neither MALE nor FEMALE, including none at all, shows the
        // private label.
        sexTv.setText(UserInfoUtil.MALE.equals(sex) ? R.string.frd_male
                : UserInfoUtil.FEMALE.equals(sex) ? R.string.frd_female : R.string.frd_sex_private);
        districtTv.setText(UserInfoUtil.getDistrict(this));
        signatureTv.setText(UserInfoUtil.getSignature(this));
        birthTv.setText(UserInfoUtil.getBirth(this));
        constellationTv.setText(UserInfoUtil.getConstellation(this));
        vicIdTv.setText(UserInfoUtil.getVICid(this));
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed leave target null, so nothing starts; the back row returns
        // before that check.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                return;
            case R.id.personal_center_avatar_iv:
                // MyDialog reaches back through SettingActivity.Setting, which onCreate set to
                // this instance, so the photo it takes lands here.
                target = MyDialog.class;
                break;
            case R.id.user_name_card:
                target = SetNicnameActivity.class;
                break;
            case R.id.personal_hp_gender_tv:
                target = SelectSexActivity.class;
                break;
            case R.id.personal_center_area:
                target = AreaActivity.class;
                break;
            case R.id.personal_center_singnature_tv:
                target = SetSignatureActivity.class;
                break;
            case R.id.my_qrcode_tv:
                target = UserQrCodeActivity.class;
                break;
        }
        if (target != null) {
            startActivity(new Intent(this, target));
        }
    }

    /** Saves the uploaded avatar to the profile (updateUserInfo) and then to the prefs. */
    @Override
    protected void onAvatarUploaded(final String[] urls) {
        // urls holds the big, middle and small URLs in that order, split from the upload reply,
        // and must have at least three entries.
        RequestParams params = new RequestParams(this);
        params.put("userid", UserInfoUtil.getUserId(this));
        params.put("avatar", urls[0]);
        params.put("avatarMiddle", urls[1]);
        params.put("avatarSmall", urls[2]);
        WhisperDataPrivoder.executeNetworkApi("/rest/3.3/user/updateUserInfo", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // Stored values change only after the server accepts the update, so a failure
                // keeps the previously saved avatar for the next onResume.
                if (result.status == ResponseResult.ResultStatus.OK) {
                    UserInfoUtil.setAvatar(PersonalHomePageActivity.this, urls[0]);
                    UserInfoUtil.setMiddleAvatar(PersonalHomePageActivity.this, urls[1]);
                    UserInfoUtil.setSamllAvatar(PersonalHomePageActivity.this, urls[2]);
                    // The middle size is shown, matching what onResume loads.
                    ImageLoader.getInstance().displayImage(urls[1], avatarIv);
                    toast(R.string.setting_ok);
                } else {
                    toast(R.string.setting_faile);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(R.string.setting_faile);
            }
        });
    }
}
