/*
 * Toggles playback of chat voice records and sizes their bubbles. playRecord drives one shared,
 * non-looping MediaManager: it stops whatever is playing and starts the tapped record, unless the
 * same list position was tapped again. It swaps the record's icon for a speaker animation and
 * stores the item as the previous one, so the next call can restore that item's icon. A finish
 * listener set on every call stops the animation and turns the proximity sensor off.
 * fitRecordLength reads a duration from a record info string split by splitResourceInfo and picks
 * a bubble width from it.
 */
package com.zendania.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.securecall.R;

public class LinxunCoreUiHelper {

	/**
	 * Shared by every call so that a new tap can stop the record started by an earlier one; false
	 * turns looping off, so completion fires once.
	 */
	private static MediaManager sMediaManager = new MediaManager(false);
	/**
	 * Set through setSensorManager; while it is null, playback runs without enabling or disabling
	 * the sensor.
	 */
	private static ProximitySensorManager mProximitySensorManager;
	
	
	/**
	 * currentPostion identifies the list item. A tap whose position equals the stored previous
	 * position stops playback instead of restarting it.
	 */
	public static void playRecord(Context context,
								  String recordFilePath, final ImageView recordPlayView, 
								  boolean isFriend, int currentPostion) {
		int lxIconVoice03 = R.drawable.lx_icon_voice03;
		final AnimationDrawable mChatBroadcastMeAnimation = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.chat_broadcast_me);
		final AnimationDrawable mChatBroadcastFriendAnimation = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.chat_broadcast_friend);
		int temResId;
		final int finishResId;
		// Friend records use lx_icon_voice03 and the user's own records use lx_icon_voice_green.
		// The same choice is the idle icon here and, through finishResId, the icon restored when
		// playback ends.
		if(isFriend) {
			temResId = R.drawable.lx_icon_voice03;
		}else{
			temResId = R.drawable.lx_icon_voice_green;
		}
		finishResId = temResId;
		final AnimationDrawable temAnimation;
		if(isFriend) {
			temAnimation = mChatBroadcastFriendAnimation;
		} else {
			temAnimation = mChatBroadcastMeAnimation;
		}
     
		if (sMediaManager.isPlaying()) {
			LxLog.d("info","在播放，停止播放");
			// stopSound runs the listener registered by the earlier call, which stops the old
			// animation and restores the old view's icon. This is why the listener is only
			// replaced at the end of this method, after this call.
			sMediaManager.stopSound();
			GlobalVar.canRecordPlay = false;
			if(sMediaManager.getPrePostion() != currentPostion) {
			    boolean result = sMediaManager.playSound(recordFilePath, context);
				// Restores the previous item's idle icon using the friend flag saved with that
				// item, not the current one.
				if (sMediaManager.getPreImageView() != null) {
					
					sMediaManager.getPreImageView().setImageResource(
							!sMediaManager.isFriend() ? R.drawable.lx_icon_voice_green : lxIconVoice03);
				}
				// playSound returns true once asynchronous preparation is queued; on false the
				// view keeps its idle icon.
				if(result){
					if(mProximitySensorManager != null){
						mProximitySensorManager.enable();
						LxLog.d("info","打开距离感应器");
						
					}
					recordPlayView.setImageDrawable(temAnimation);
					temAnimation.start();
					sMediaManager.setPreAnimationDrawble(temAnimation);
					sMediaManager.setPrePostion(currentPostion);
					sMediaManager.setPreImageView(recordPlayView);
					sMediaManager.setFriend(isFriend);
				}else {
					recordPlayView.setImageResource(temResId);
				}
			} else {
				// Same position tapped while playing: playback stays stopped and the stored
				// previous-item state is cleared to -1, null and false.
				recordPlayView.setImageResource(temResId);
				sMediaManager.setPreAnimationDrawble(null);
				sMediaManager.setPrePostion(-1);
				sMediaManager.setPreImageView(null);
				sMediaManager.setFriend(false);

			}
		} else {
			LxLog.d("info","没播放，开始播放");
			
			// State is stored before playSound, so a later call can find and reset this view even
			// if playback fails.
			sMediaManager.setPreAnimationDrawble(temAnimation);
			sMediaManager.setPrePostion(currentPostion);
			sMediaManager.setPreImageView(recordPlayView);
			sMediaManager.setFriend(isFriend);
			boolean result = sMediaManager.playSound(recordFilePath, context);
			Log.i("info","result:"+result);
			if(result) {
				if(mProximitySensorManager != null){
				    LxLog.d("info","播放结果result:"+result);
				    LxLog.d("info","没有播放：打开距离感应器");
				    mProximitySensorManager.enable();
				}
				
				recordPlayView.setImageDrawable(temAnimation);
				temAnimation.start();
																	
			} else {
				recordPlayView.setImageResource(temResId);
			}
		}

		// Registered on every call, replacing the previous listener; MediaManager invokes it on
		// completion, on error and from stopSound.
		sMediaManager.setOnPalyFinishListener(new MediaManager.OnPalyFinishListener() {

			@Override
			public void onFinish(MediaPlayer mp) {
				if (temAnimation != null) {
					temAnimation.stop();
					recordPlayView.setImageResource(finishResId);
					if(mProximitySensorManager != null){
						GlobalVar.canRecordPlay = false;
						mProximitySensorManager.disable(true);
						LxLog.d("info","关闭距离感应器");
					}
								
				}
			}
		});

	}

	public static void stopRecord() {
		if (sMediaManager != null) {
			sMediaManager.stopSound();
		}
	}

	/**
	 * Does nothing when any argument is null or the info does not split into exactly two parts.
	 */
	public static void fitRecordLength(Context context, String recordInfo,
			TextView timeView, View recordView) {
		if (recordInfo == null || timeView == null || recordView == null) {
			return;
		}

		String[] sepInfos = splitResourceInfo(recordInfo);
		if (!isValidSplittedResourceInfo(sepInfos)) {
			return;
		}

		timeView.setText(sepInfos[1]);
		long recordTime = TimeRender.getSencond(sepInfos[1]);
		int width = LinxunUtil.getScreenResolutionWidth(context);
		ViewGroup.LayoutParams lp = recordView.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// Durations under 11 get a quarter of the screen width, under 21 a third, under 31 a half
		// and anything longer three quarters; for example, 15 on a 1080 px screen gives 360 px.
		if(recordTime<11){
			
			lp.width = width*1/4;
		}else if (recordTime < 21) {
			lp.width = width*1/3;
		} else if (recordTime < 31) {
			lp.width = width*1/2;
		} else {
			lp.width = width*3/4;
		}
		recordView.setLayoutParams(lp);
	}

	public static String[] splitResourceInfo(String resInfo) {
		// The pipe is escaped because split takes a regular expression; "a|time:12" gives ["a",
		// "12"].
		return resInfo == null ? null : resInfo.split("\\|time:");
	}

	public static boolean isValidSplittedResourceInfo(String[] resInfos) {
		// A string without the marker yields one element. So does a string ending in the marker,
		// because split drops trailing empty strings, so both are rejected.
		return resInfos != null && resInfos.length == 2;
	}

	public static void setSensorManager(ProximitySensorManager proximitySensorManager) {
		mProximitySensorManager = proximitySensorManager;	
	}

	public static ProximitySensorManager getmProximitySensorManager() {
		return mProximitySensorManager;
	}

	public static MediaManager getsMediaManager() {
		return sMediaManager;
	}  

}
