/*
 * Shows the user's profile card with a scannable QR code. onCreate fills the card text, gender
 * icon and header from stored user info, then loads the avatar. onResume rebuilds the QR image
 * each time the screen comes to the front. It uses the user id, Base64-encoded and appended to a
 * fixed address, and sizes the image to a third of the screen width.
 */
package com.zendania.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zendania.securecall.R;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.zxing.EncodingHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;

import roboguice.inject.InjectView;

/**
 * @description顯示個人二維碼
 */

public class UserQrCodeActivity extends LxBaseActivity {

	/* 
	 *   頭部   
	 */
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;	
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;		
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightIV;	


	/*
	 * 中間名片 
	 * */
	@InjectView(R.id.user_headIV)
	private ImageView user_headIV;	
	@InjectView(R.id.user_name_card)
	private TextView user_name_card;	
	@InjectView(R.id.user_addressTV)
	private TextView user_addressTV;	
	@InjectView(R.id.sex_Imageview)
	private ImageView userGender;	
	@InjectView(R.id.VicId_TV)
	private TextView VicId_TV;	
	@InjectView(R.id.user_Constellation)
	private TextView user_ConstellationTV;
	@InjectView(R.id.qr_code_IV)
	private ImageView qr_code_IV;
	@InjectView(R.id.headBackground)
	private ImageView headBackground;	
	
	@InjectView(R.id.signature)
	private TextView signature;	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_qrcode_layout);

		initData();

		setupViews();
	}


	private void setupViews() {
		
		String url = UserInfoUtil.getMiddleAvatar();
		
		// Thumbnail display image Options
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Caches the avatar in memory and on disk and applies EXIF orientation when decoding.
		builder.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true);
		
		
		// With no stored avatar address the bundled default is shown directly, and a failed remote
		// load falls back to the same default in onLoadingFailed.
		if(TextUtils.isEmpty(url)){
			
			Bitmap headBitmap  =BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
			user_headIV.setImageBitmap(headBitmap);
		}else
		ImageLoader.getInstance().displayImage(url, user_headIV, builder.build(), new ImageLoadingListener() {
			
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
		
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
						Bitmap headBitmap  =BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
						user_headIV.setImageBitmap(headBitmap);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
						
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
					
				});
			
	}
	
	
	@Override
	protected void onResume() {
		// For example, user id 123 gives the text userQr:123, whose Base64 form becomes the last
		// path segment of the QR address.
		String  qrcodeStr ="userQr:"+UserInfoUtil.getUserId(this);
	
		String front_site = encryptBASE64(qrcodeStr);
		
		String userQr = "http://qr.chat.example/"+front_site;
		
		if (!userQr.equals("")) {
			Bitmap qrCodeBitmap = null;

			try {
				// If encoding throws, the bitmap stays null and the image view is cleared.
				qrCodeBitmap = EncodingHandler.createQRCode(userQr,
						LinxunUtil.getScreenResolutionWidth(this) / 3);
			} catch (WriterException e1) {
				e1.printStackTrace();
			}

			qr_code_IV.setImageBitmap(qrCodeBitmap);
			super.onResume();
		}

	}


	/*
	 * 顯示 名片 
	 * */
    private void initData() {
   		
   		user_name_card.setText(UserInfoUtil.getUserName(getApplicationContext()));
   		
   		user_addressTV.setText(UserInfoUtil.getDistrict(getApplicationContext()));
   		
   		VicId_TV.setText(UserInfoUtil.getVICid(getApplicationContext()));
   		user_ConstellationTV.setText(UserInfoUtil.getConstellation(getApplicationContext()));
   		signature.setText(UserInfoUtil.getSignature(getApplicationContext()));
   		
   		// 設置性別：
   		String gender=UserInfoUtil.getUserSex(getApplicationContext());
   		
   		userGender.setVisibility(View.VISIBLE);
   		// Gender codes: "1" shows the male icon, "2" the female icon, and any other value hides
   		// the icon.
   		if(gender.equals("1")){
   			userGender.setImageResource(R.drawable.lx_icon_male);
   		}else if(gender.equals("2")){
   			userGender.setImageResource(R.drawable.lx_icon_female);
   		}else{
   			//默认
   			userGender.setVisibility(View.GONE);
   		}
   		
   		// Runs after the stored constellation text is set, so a non-empty birth date overwrites it
   		// with a locally computed value.
   		setConstellation();
		
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);

		centerTV.setText(getString(R.string.qr_code_card));
		rightIV.setVisibility(View.GONE);

	}

    
	/**
	 * Returns null for null or empty input. Otherwise the UTF-8 bytes are Base64-encoded with the
	 * DEFAULT flags and turned back into a string. UTF-8 is always supported by Java, so the catch
	 * only satisfies the checked exception.
	 */
	public static String encryptBASE64(String key) {  
		String back=null;
		if(key==null || key.length()==0) return back;
		try {
			byte[] buedears=key.getBytes("UTF-8"); 
			back= new String(Base64.encode(buedears,0,buedears.length,Base64.DEFAULT),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return back;  
	}
    
	
    /**
     * 设置 星座
     */
    private void setConstellation() {

    	// Expects the year first, as in 1990-07-15. After dashes are removed, characters 4 and 5
    	// are the month and the rest is the day. Fewer than seven digits, or non-digits, make
    	// substring or parseInt throw.
    	String birth = UserInfoUtil.getBirth(getApplicationContext()) ;
    	birth = birth.replace("-", "");
    	
    	if (birth.length() == 0){
    		return;
    	}

    	// Month times 100 plus day gives one comparable number: 1990-07-15 yields 7*100+15 = 715,
    	// inside 622..722, so Cancer is shown.
    	int date = Integer.parseInt(birth.substring(4, 6)
    			.replace("-", "")) * 100 + Integer.parseInt(birth.substring(6,
    					birth.length()).replace("-", ""));

    	if ((321 <= date) && (date <= 420)) {
    		user_ConstellationTV.setText(getString(R.string.aries));
    	} else if ((421 <= date) && (date <= 520)) {
    		user_ConstellationTV.setText(getString(R.string.Taurus));
    	} else if ((521 <= date) && (date <= 621)) {
    		user_ConstellationTV.setText(getString(R.string.Gemini));
    	} else if ((622 <= date) && (date <= 722)) {
    		user_ConstellationTV.setText(getString(R.string.Cancer));
    	} else if ((723 <= date) && (date <= 822)) {
    		user_ConstellationTV.setText(getString(R.string.Leo));
    	} else if ((823 <= date) && (date <= 922)) {
    		user_ConstellationTV.setText(getString(R.string.Virgo));
    	} else if ((923 <= date) && (date <= 1022)) {
    		user_ConstellationTV.setText(getString(R.string.libra));
    	} else if ((1023 <= date) && (date <= 1122)) {
    		user_ConstellationTV.setText(getString(R.string.scorpio));
    	} else if ((1123 <= date) && (date <= 1221)) {
    		user_ConstellationTV.setText(getString(R.string.sagittarius));
    	} else if ((120 <= date) && (date <= 218)) {
    		user_ConstellationTV.setText(getString(R.string.aquarius));
    	} else if ((219 <= date) && (date <= 320)) {
    		user_ConstellationTV.setText(getString(R.string.Pisces));
    	} else {
    		user_ConstellationTV.setText(getString(R.string.Capricorn));
    	}

    }	
	
}
