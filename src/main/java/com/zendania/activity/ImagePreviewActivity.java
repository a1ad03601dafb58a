/*
 * Shows one chat image full screen and takes everything it needs from the launching intent's
 * extras. initData first shows an optional Base64 thumbnail, then decides what to load: a local
 * file, the remote URL or, for encrypted images, a temporary JPEG decrypted with the private-space
 * password. If the encrypted file is not yet local, it is downloaded before decryption. The result
 * goes to ImageLoader with this activity as listener. The loading callbacks hide the spinner and
 * mark the message read; in burn-timer mode they also start an 18-second countdown that ends the
 * screen with the position and item as result. The dialog type also decides what a long press
 * offers: collecting and saving, saving only, or nothing.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.CustomDialogFragment;
import com.zendania.util.AESCrypt;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.XmlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import roboguice.inject.InjectView;

public class ImagePreviewActivity extends LxBaseFragmentActivity implements ImageLoadingListener {
    /**
     * Values of the KEY_DLG_TYPE extra; they choose the long-press menu and whether the countdown
     * runs.
     */
    public static final int DLG_SHOW_TYPE_NORMAL = 1;
    public static final int DLG_SHOW_TYPE_PRIVATE = 2;
    public static final int DLG_SHOW_TYPE_BURN_TIMER = 3;

    public static final String KEY_DLG_TYPE = "key_dlg_type";
    
    /**
     * Extra keys read by initData; each value is read as a string.
     */
    public static String KEY_RES_URI = "local_path";
    public static String KEY_RES_URL = "remote_path";
    public static String KEY_USER_ID = "userId";
    public static String KEY_SEND_TIME = "sendTime";
    public static String KEY_IS_SEC = "is_encrypted";
    public static String KEY_RES_DATA = "data";
    public static String KEY_RES_RS1 = "res_rs1_in_db";

    private TextView burn_time_tv;
    /**
     * Read from the "item" and "positon" extras and sent back unchanged in the result intent when
     * the burn countdown ends or back is pressed.
     */
    private Conversation.MsgItem item;
    private int position;

    @InjectView(R.id.loading)
    private View mLoading;
    
    
    @InjectView(R.id.iamge_view)
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_browser);
        // Any exception in initData, such as a non-numeric encryption state, skips the rest of
        // that setup, but the long-press listener is still attached.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setListeners();
    }

    @Override
    public void onBackPressed() {
        // In burn-timer mode, after the full image has loaded, back returns the position and item
        // to the caller just as the countdown end does. The timer exists only if a completed load
        // in this mode created it; a cancelled load leaves none.
        if (DLG_SHOW_TYPE_BURN_TIMER == mDlgType && isOriginalPicLoadSucess) {
            Intent intent =new Intent();
            intent.putExtra("positon", position);
            intent.putExtra("item", item);
            if (time != null) {
                time.cancel();
            }
            if(item != null && !TextUtils.isEmpty(item.getPackageId())
            		&& !TextUtils.isEmpty(item.userId) ){
            	VICMessageUtil.notifyMsgRead(item.getPackageId(), item.userId);
            }
            setResult(RESULT_OK,intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void setListeners() {
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("NewApi")
			@Override
            public boolean onLongClick(View v) {
                showDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void showDialog() {
        // Burn-timer images offer no menu at all.
        if (mDlgType != DLG_SHOW_TYPE_BURN_TIMER) {
            String[] choiceItems;
            // The choice order sets each callback's meaning. In normal mode the first item
            // collects and the second saves; the private menu has only "save", so its first item
            // saves.
            if (mDlgType == DLG_SHOW_TYPE_NORMAL) {
                choiceItems = new String[] {getString(R.string.collection), getString(R.string.save_to_phone) };
            } else {
                choiceItems = new String[] { getString(R.string.save_to_phone) };
            }
            CustomDialogFragment mDialogFragment = CustomDialogFragment
                    .getInstance(choiceItems, CustomDialogFragment.DialogType.TYPE_MUTI_CHOICE);
            mDialogFragment.setmChoiceListener(new CustomDialogFragment.DialogChoiceListener() {
                @Override
                public void onThridChose() {
                }

                @Override
                public void onSecondChose() {
                    IOUtils.savaImageLocalStorage(url);
                }

                @Override
                public void onFirstChose() {
                    if (mDlgType == DLG_SHOW_TYPE_NORMAL) {
                        // Collecting needs both the sender id and the send time, and the send time
                        // must be a decimal number that Long.parseLong accepts.
                        if (userId != null && !TextUtils.isEmpty(userId) && sendTime != null
                                && !TextUtils.isEmpty(sendTime)) {
                            CollectionMessageManager.collectImage(url, Long.parseLong(sendTime), userId,
                                    CollectionMessage.CollectionSource.OTHER, false);
                        }
                    } else {
                        IOUtils.savaImageLocalStorage(url);
                    }
                }
            });
            mDialogFragment.show(getSupportFragmentManager(), "");
        }
     }

    @InjectView(R.id.text)
    private TextView text;

    @InjectView(R.id.timer_container)
    private View timerViewContainer;
    @InjectView(R.id.timer_image)
    private ImageView timer_image;
    private int mDlgType = DLG_SHOW_TYPE_NORMAL;
    /**
     * uri holds the local file path and url holds whatever ImageLoader will display; initData
     * rewrites both.
     */
    private String url = "", uri = "";
    String userId = "";
    String sendTime = "";
    /**
     * Value of the KEY_RES_RS1 extra; when present it is used instead of the one XmlUtil reads for
     * the user id.
     */
    private String rs1InDB = "";

    /**
     * Set by the loading callbacks; in burn-timer mode it selects which back behaviour applies.
     */
    private boolean isOriginalPicLoadSucess = false;

    private void initData() throws Exception {
    	Boolean issec = false;
    	// Read before loading starts: an image in the memory cache completes the load at once.
    	mDlgType = getIntent().getIntExtra(KEY_DLG_TYPE, DLG_SHOW_TYPE_NORMAL);
    	burn_time_tv = (TextView) findViewById(R.id.burn_time_tv);
    	item = new Conversation.MsgItem();
    	Bundle buddle = getIntent().getExtras();
		item = (Conversation.MsgItem) buddle.get("item");
		position = buddle.getInt("positon");
		Drawable drawable = null;
		if( buddle != null){
			String content = buddle.getString(KEY_RES_DATA);
			uri = buddle.getString(KEY_RES_URI);
			url = buddle.getString(KEY_RES_URL);
			drawable = getDrawable(content);
			String mstatus = buddle.getString(KEY_IS_SEC);
			rs1InDB = buddle.getString(KEY_RES_RS1);
			if(mstatus != null){
				// Any state above 1 counts as encrypted: "2" sets issec, "1" or "0" leaves it
				// false, and a missing extra keeps the false default.
				int state = Integer.parseInt(mstatus);
				if(state > 1){
					issec = true;
				}else{
					issec = false;
				}
			}
		}
		if (drawable != null) {
            mImageView.setImageDrawable(drawable);
        }
        if (!TextUtils.isEmpty(uri)) {
			String Password = UserInfoUtil.getPrivateSpacePwd(Application.getContext());
			// Non-empty bytes mean the image, encrypted or not, is already on disk at the local
			// path.
			byte[] bcrypt = IOUtils.getBytes(uri);
			if(issec){
				if (bcrypt != null && bcrypt.length != 0) {
					uri = LinxunUtil.writeBytesToFile(AESCrypt.decryptbb(Password, bcrypt),"jpg");
					url = "file://" + uri;
				} else {
					// With no local bytes, the encrypted file is fetched first, using the rs1 from
					// the extra if there is one and otherwise the one stored for the sender.
					String rs1 = rs1InDB;
					if(TextUtils.isEmpty(rs1)){
						rs1 = XmlUtil.getXmlUtil().readsecret(getIntent().getStringExtra(KEY_USER_ID));//读取当前ID的rs1
					}
                    // Only an rs1 longer than 8 characters triggers the download into the local
                    // path. If the download leaves no bytes, url stays the remote address and the
                    // load goes there.
                    if (rs1 != null && rs1.length() > 8) {
						VICFileStorage.downloadResourceDirectly(url, uri, rs1, 1);
						bcrypt = IOUtils.getBytes(uri);
						if (bcrypt != null && bcrypt.length != 0) {
							uri = LinxunUtil.writeBytesToFile(AESCrypt.decryptbb(Password, bcrypt),"jpg");
							url = "file://" + uri;
						}
					}
                }
			}else{ 
				if (bcrypt != null && bcrypt.length > 0) {
					url = "file://" + uri;
                } else {
                    // The image is unencrypted and not on disk, so the remote address is
                    // URL-decoded before loading.
                    url = Uri.decode(url);
                }
			}
			
			// The thumbnail doubles as the placeholder and the failure image. EXIF orientation is
			// applied, and the image is scaled exactly to the view.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(drawable) 
            .showImageOnFail(drawable).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY).build();
			ImageLoader.getInstance().displayImage(url, mImageView, options, this);
			if(issec){
				// After the load is queued, the decrypted copy is deleted through IOUtils, which
				// receives its file URL.
				IOUtils.deleteFile(url);
			}
		}
        // Only normal mode offers "collect", so the sender id and send time are read only then.
        if (DLG_SHOW_TYPE_NORMAL == mDlgType) {
            userId = getIntent().getStringExtra(KEY_USER_ID);
            sendTime = getIntent().getStringExtra(KEY_SEND_TIME);
        }
        if (DLG_SHOW_TYPE_BURN_TIMER == mDlgType) {
            timerViewContainer.setVisibility(View.VISIBLE);
        } else {
            timerViewContainer.setVisibility(View.GONE);
        }
        // Message state "3" swaps the timer icon and recolors the text.
        if("3".equals(item.getMsgState())){
			timer_image.setImageResource(R.drawable.preview_content_enc_msg);
			text.setTextColor(Color.parseColor("#e9853c"));
		}
	}

    /**
     * Returns null for an empty or missing string; otherwise the Base64 text is decoded to bytes
     * and then to a bitmap.
     */
    private Drawable getDrawable(String content) {
        Drawable drawable;
        if (TextUtils.isEmpty(content)) {
            drawable = null;
        } else {
            byte[] bitmapBytes = Base64.decode(content, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        // Clearing the flag makes back behave normally even in burn-timer mode, and the thumbnail,
        // if any, stays on screen as the failure image.
        isOriginalPicLoadSucess = false;
        String message = getString(R.string.toast_load_picture_failure);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        isOriginalPicLoadSucess = true;
        mLoading.setVisibility(View.GONE);
        // The countdown starts only once the full image is visible.
        if (DLG_SHOW_TYPE_BURN_TIMER == mDlgType) {
            setCountDownStatus();
        }
        // A message is reported read only when it has both a package id and a user id.
        if(item != null && !TextUtils.isEmpty(item.getPackageId())
        		&& !TextUtils.isEmpty(item.userId) ){
        	VICMessageUtil.notifyMsgRead(item.getPackageId(), item.userId);
        }
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
        isOriginalPicLoadSucess = true;
    }
    
    private TimeCount time;
    
    private void setCountDownStatus() {
        // The timer counts 18000 ms in 1000 ms ticks, so the screen closes about 18 seconds after
        // the image loads.
        if( time == null){
        	if (time == null) 
        		time = new TimeCount(18000, 1000);
        	time.start();
        }
        time.start();
    }

    /**
     * Countdown whose end returns the same result intent as back does.
     */
    class TimeCount extends CountDownTimer {
        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        	Intent intent =new Intent();
            intent.putExtra("positon", position);
            intent.putExtra("item", item);
            setResult(RESULT_OK,intent);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left as "00:ss", padding single digits: 12400 ms left gives
            // "00:12", and 7300 ms gives "00:07".
            burn_time_tv.setText("00" + ":" + String.valueOf(millisUntilFinished / 1000));
            if ((millisUntilFinished / 1000) < 10) {
            	burn_time_tv.setText("00" + ":" + String.valueOf("0"+(millisUntilFinished / 1000)));
            }
        }
    }

}
