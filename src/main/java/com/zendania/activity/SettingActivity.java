/*
 * Collects the profile a new user fills in after registering: an avatar, a nickname and an area.
 * The avatar comes from the camera or the gallery, is cut to a square thumbnail, written to a
 * cache file and uploaded. The returned URLs are kept until the done button sends everything to
 * registerUserInfo, whose reply logs the user in. The static Setting field lets MyDialog reach the
 * live instance, and subclasses change the layout through initView and the upload result through
 * onAvatarUploaded.
 */
package com.zendania.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 注册后的资料设置: avatar (MyDialog calls back doTakePhoto or doPickPhotoFromLocal on Setting),
 * nickname and area; done registers them (registerUserInfo) and logs in with the reply.
 * PersonalHomePageActivity extends it for the avatar.
 */
public class SettingActivity extends LxBaseActivity {

    /** The live screen that MyDialog's photo choice goes to. */
    public static SettingActivity Setting;

    /**
     * These request codes let onActivityResult tell the camera, gallery and area replies apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final int REQUEST_AREA = 3;
    /**
     * Side in pixels of the square avatar; extractThumbnail scales and center-crops the picture to
     * exactly this size.
     */
    private static final int AVATAR_SIZE = 240;

    protected ImageView avatarIv;
    private EditText nicknameEdit;
    private TextView areaTv;
    private View loadingView;
    /**
     * Starts empty, so registration sends an empty district when no area was chosen.
     */
    private String district = "";
    /**
     * Null until an upload completes; while it is null, register sends no avatar fields.
     */
    private String[] avatarUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published so that MyDialog can call doTakePhoto or doPickPhotoFromLocal on this
        // instance; onDestroy clears it.
        Setting = this;
        initView();
    }

    protected void initView() {
        setContentView(R.layout.register_user_setting_view);
        ((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv)).setText(R.string.title_userinfo_setting);
        avatarIv = (ImageView) findViewById(R.id.header);
        nicknameEdit = (EditText) findViewById(R.id.user_set_nickname_Edt);
        areaTv = (TextView) findViewById(R.id.user_addressTV);
        loadingView = findViewById(R.id.loading_view);
        findViewById(R.id.edit_pic_container).setOnClickListener(this);
        findViewById(R.id.setting_user_area_layout).setOnClickListener(this);
        findViewById(R.id.top_layout_right_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_pic_container:
                startActivity(new Intent(this, MyDialog.class));
                break;
            case R.id.setting_user_area_layout:
                Intent intent = new Intent(this, AreaActivity.class);
                intent.putExtra("isFromSettingActivity", true);
                startActivityForResult(intent, REQUEST_AREA);
                break;
            case R.id.top_layout_right_view:
                register();
                break;
        }
    }

    public void doTakePhoto() {
        // Without an output file, the camera returns only a small bitmap in the "data" extra,
        // which onActivityResult reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
    }

    public void doPickPhotoFromLocal() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty reply ends here for all three requests, so the area and the avatar
        // stay as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_AREA) {
            district = data.getStringExtra("setting_city");
            areaTv.setText(district);
            return;
        }
        Bitmap photo = null;
        try {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                photo = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_PICK_PHOTO) {
                photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            }
        } catch (Exception e) {
            // On a read error photo stays null, so no upload starts.
            toast(R.string.setting_faile);
        }
        if (photo != null) {
            // Camera and gallery pictures pass through the same 240 by 240 crop, so a 640 by 480
            // photo becomes its centered 480 by 480 part scaled down.
            uploadAvatar(ThumbnailUtils.extractThumbnail(photo, AVATAR_SIZE, AVATAR_SIZE));
        }
    }

    /** Shows the picture and uploads it to the file server, which makes the three sizes. */
    private void uploadAvatar(Bitmap avatar) {
        // One fixed cache file, overwritten by each new choice.
        File file = new File(getCacheDir(), "avatar.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            toast(R.string.setting_faile);
            return;
        }
        // The preview appears before the upload finishes and stays even if the upload fails.
        avatarIv.setImageBitmap(avatar);
        VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
        param.putParamValue(VICFileStorage.FileSysParam.KEY_TYPE, VICFileStorage.FileSysParam.VALUE_AVATAR_TYPE);
        param.putParamValue(VICFileStorage.FileSysParam.KEY_RES_LOCAL_PATHS, file.getPath());
        param.addMulitParam();
        VICFileStorage.upLoadResouseProduceMultiPicture(this, param, new VICFileStorage.UploadStatusListener() {
            @Override
            public void onFailed(Exception e) {
                toast(R.string.setting_faile);
            }

            @Override
            public void onCompleted(String urls) {
                // The reply is one comma-separated string, so "a,b,c" becomes big a, middle b and
                // small c.
                onAvatarUploaded(urls.split(","));
            }
        });
    }

    /** The uploaded avatar as big, middle and small URLs; here it is kept for the registration. */
    protected void onAvatarUploaded(String[] urls) {
        avatarUrls = urls;
    }

    private void register() {
        String nickname = nicknameEdit.getText().toString().trim();
        // A nickname made only of spaces is trimmed to empty and rejected before any request is
        // sent.
        if (TextUtils.isEmpty(nickname)) {
            toast(R.string.SettingNameRule);
            return;
        }
        // A temporary id from registration is preferred, and the stored user id is used only when
        // that is empty; the same value goes in both uid and userid.
        String uid = UserInfoUtil.getTemUserId(this);
        if (TextUtils.isEmpty(uid)) {
            uid = UserInfoUtil.getUserId(this);
        }
        RequestParams params = new RequestParams(this);
        params.put("uid", uid);
        params.put("userid", uid);
        params.put(RequestParams.NICK_NAME, nickname);
        params.put("district", district);
        if (avatarUrls != null) {
            params.put("avatar", avatarUrls[0]);
            params.put("avatarMiddle", avatarUrls[1]);
            params.put("avatarSmall", avatarUrls[2]);
        }
        // Both callbacks hide the loading view again, whatever the outcome.
        loadingView.setVisibility(View.VISIBLE);
        WhisperDataPrivoder.executeNetworkApi("registerUserInfo", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                loadingView.setVisibility(View.GONE);
                if (result.status == ResponseResult.ResultStatus.OK) {
                    // The registration reply is handed to doLogin as the login data.
                    UserInfoUtil.doLogin((UserInfoVO) result, SettingActivity.this);
                    finish();
                } else {
                    toast(R.string.setting_faile);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadingView.setVisibility(View.GONE);
                toast(R.string.msg_network_err);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here, so a newer instance created before
        // this one is destroyed keeps it.
        if (Setting == this) {
            Setting = null;
        }
        super.onDestroy();
    }
}
