/*
 * Groups helpers for a private-space and chat feature. They match an account against the signed-in
 * user's identifiers, verify a VIC password over the network and size voice bubbles. They also
 * keep two persistent flags in the default shared preferences and fit chat images within size
 * bounds. The methods are independent of each other; the flags share one SharedPreferences
 * instance created when the class loads.
 */
package com.zendania.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;

public class PrivateSettingUtils {

	/**
	 * The viewType value for an incoming message, which aligns the voice layout to the left.
	 */
	private static final int ITEM_VIEW_TYPE_IN = 1;
	/**
	 * 是否是当前用户的账户
	 **/
	public static boolean isTheCurrentUser(String account, Context mContext) {

		String email = UserInfoUtil.getUserMail(mContext);
		String userVicId = UserInfoUtil.getVICid(mContext);
		String phoneNum = UserInfoUtil.getTelNum(mContext);
		String userId = UserInfoUtil.getUserId(mContext);

		// Matches when the account equals the mail, VIC id, phone number or user id; an empty or
		// null account never matches.
		if (!TextUtils.isEmpty(account) && (account.equals(email) || account.equals(userVicId) || account.equals(phoneNum) || account.equals(userId))) {
			return true;
		}
		return false;
	}

	/* VIC码校验 **/
	public static void verifyVicPwd(final Context mContext, String vicPwd,
									final UserInfoUtil.VerifyVicAccountListener mVerifyVicAccountListener, final View loadView) {
		RequestParams mParams = new RequestParams(mContext);
		mParams.put("uid", UserInfoUtil.getUserId(mContext));
		mParams.put("vicid", UserInfoUtil.getVICid(mContext));
		mParams.put("password", vicPwd);
		// Sends uid, vicid and password to the verifyVicPW api; loadView is hidden in both
		// callbacks before the listener is told.
		WhisperDataPrivoder.executeNetworkApi("verifyVicPW", mParams, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				loadView.setVisibility(View.GONE);
				int code = result.status;
				if (code == ResponseResult.ResultStatus.OK) {
					mVerifyVicAccountListener.onVerifyResponse(true);
				} else {
					// A status other than OK reports false and then passes the status code as the
					// failure text, while onFailure below only calls onVerifyFailed.
					mVerifyVicAccountListener.onVerifyResponse(false);
					mVerifyVicAccountListener.onVerifyFailed(String.valueOf(result.status));
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				loadView.setVisibility(View.GONE);
				mVerifyVicAccountListener.onVerifyFailed(detailMessage);
			}
		});
	}

	/**
	 * 设置自定义widget的显示长度
	 * @param recordTime 时间单位为秒
	 */
	public static void setVoiceLayoutWidth(Context mContext, long recordTime, View voiceLayout , int viewType) {
		
		int screenWidth = LinxunUtil.getScreenResolutionWidth(mContext);

		// 录音layout可以占满：屏幕的三分之二的长度 =  2/3*sreenWidth
		// 录音Layout的基础长度，占录音layout总长度的 1/10 =  1/10* (2/3*sreeWidth)
		int recordlayoutWidth = screenWidth*2 / 3 ;
		int zoomFactor = recordlayoutWidth *1/10;
		// 用于计算的录音可动态变化的范围
		int max = recordlayoutWidth - zoomFactor;

		LinearLayout.LayoutParams mParams = null;
		// Width grows linearly with the duration and equals max at 60 s. On a 1080 px screen the
		// layout width is 720, zoomFactor is 72 and max is 648, so 30 s gives 324. recordTime is a
		// long, so the product is computed in long arithmetic.
		int lastWidth = (int) (max * recordTime /60);

		// Records of 16 s or less wrap their content instead of using the computed width.
		mParams = new LinearLayout.LayoutParams(recordTime <= 16 ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT :lastWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (viewType == ITEM_VIEW_TYPE_IN) {
			mParams.gravity = Gravity.LEFT;
		} else {
			mParams.gravity = Gravity.RIGHT;
		}
		voiceLayout.setLayoutParams(mParams);
	}

	public final static String FRD_ID = "frd_id";
	public final static String ACTION = "action";

	public final static int ACTION_DO_ENTER_CHAT = 13;

	public static boolean isFrdPrivate(FriendResultVO.FriendVO mFriendVO) {
		return false;
	}

	public final static String HAS_NEW_MSG = "hasNewMsg";
	public final static String IS_LANDED_PRI_SPACE = "isLanded";
	/**
	 * Created from the application context when the class loads. Both flags default to false and
	 * are written with commit, which saves them synchronously.
	 */
	private static SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

	/* 是否显示新消息标志 **/
	public static boolean isShowNewMsgIv(Context context){
		return mPreferences.getBoolean(HAS_NEW_MSG, false);
	}

	public static void setNewMsgIvVisible(boolean visible) {
		mPreferences.edit().putBoolean(HAS_NEW_MSG, visible).commit();
	}

	public static void setIsPriSpaceLanded(boolean isLanded){
		mPreferences.edit().putBoolean(IS_LANDED_PRI_SPACE, isLanded).commit();
	}

	public static boolean getPriSpaceIsLanded(){
		return mPreferences.getBoolean(IS_LANDED_PRI_SPACE, false);
	}

	/**
	 * 规范图片大小
	 * @param bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap){
		int minwidth =  Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_min_width);
		int minHeght = Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_min_height);
		int maxHeight = Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_max_height);
		int maxWidth = Application.getContext().getResources().getDimensionPixelSize(R.dimen.chat_content_max_width);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Bitmaps strictly inside all four bounds are returned unchanged. Otherwise the input may
		// be recycled, so callers use only the returned bitmap.
		if(width > minwidth && width < maxWidth && height > minHeght && height < maxHeight){
			return bitmap;
		}
		int scaleWidth = width;
		int scaleHeight = height;
		// Width is scaled first to the bound it crosses, keeping the aspect ratio; with a maximum
		// width of 400, an 800x600 bitmap becomes 400x300.
		if(width<minwidth){
			scaleWidth  = minwidth;
			scaleHeight = (int)(((float)minwidth)/width*height);
		}else if(width>maxWidth){
			scaleWidth = maxWidth;
			scaleHeight = (int)(((float)maxWidth)/width*height);
		}
		if (width != scaleWidth) {
			Bitmap temBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth,
					scaleHeight, false);
			bitmap.recycle();
			bitmap=temBitmap;
		}	


		// A result that is still too short is scaled up to the minimum height. If that makes it
		// wider than maxWidth, only the left part up to maxWidth is kept.
		if (bitmap.getHeight()<minHeght){

			scaleHeight=minHeght;
			scaleWidth=(int)(((float)bitmap.getWidth())/(bitmap.getHeight())*(minHeght));

			Bitmap temBitmap = Bitmap.createScaledBitmap(bitmap,
					scaleWidth, scaleHeight, false);
			bitmap.recycle();
			bitmap=temBitmap;	

			if (bitmap.getWidth()>maxWidth){
				Bitmap bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0, maxWidth, bitmap.getHeight());
				bitmap.recycle(); 
				bitmap = bitmapTemClip;

			}

		}


		// Any height still above maxHeight is cropped, keeping the top part.
		if (bitmap.getHeight()>maxHeight){
			Bitmap bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), maxHeight);
			bitmap.recycle(); 
			bitmap = bitmapTemClip;
		}

		return bitmap;
	}

}
