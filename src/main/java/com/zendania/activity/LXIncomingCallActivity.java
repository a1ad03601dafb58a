/*
 * Shows the screen for a ringing incoming SIP call. On creation it wakes and unlocks the device,
 * finds the call in the IncomingReceived state on the shared LinphoneCore, and fills in the
 * caller's name and avatar from a background friend lookup. Answer accepts the call and hands over
 * to OutGoingCallActivity; hang-up terminates it. A core listener closes the screen once any call
 * ends, is released or fails. While the screen is paused, an ongoing notification with id 100 lets
 * the user come back; onResume and onDestroy cancel it, and onDestroy also releases the locks and
 * removes the listener added in onCreate.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.securecall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import roboguice.inject.InjectView;

/**
 * Back is consumed in onKeyDown, so the screen closes only through answer, hang-up, a failed
 * lookup or a call-state change.
 */
public class LXIncomingCallActivity extends LxBaseActivity {
	private static final String TAG = LXIncomingCallActivity.class.getSimpleName();
	
	private TextView mUserName;
	private ImageView headerImage;
	private Bitmap mUserBitmap;
	/**
	 * Set once by initData to the first call found in IncomingReceived state; answer, decline and
	 * the name lookup all read it.
	 */
	private LinphoneCall mCall;
	/**
	 * Added to the core in onCreate and removed in onDestroy. Its callback never compares the call
	 * argument with mCall, so a terminal state on any call closes this screen.
	 */
	private LinphoneCoreListenerBase mListener;
	private NotificationManager mNotificationManager;
	private View answerView;
	@InjectView(R.id.normal_container) private View viewContainer;
	
	@InjectView(R.id.rela_network_status) private RelativeLayout rela_network_status;
	@InjectView(R.id.group_call_prompt) private View groupCallPrompt;
	@InjectView(R.id.relacheckbox) private View relacheckbox;
	@InjectView(R.id.relacheckboxTwo) private View relacheckboxTwo;
	@InjectView(R.id.tv_network_status) private TextView tv_network_status;
	@InjectView(R.id.user_head_bg) private ImageView mHeaderBg; 
	
	@InjectView(R.id.img_signalstatus) private ImageView img_signalstatus;   
	
	@InjectView(R.id.img_alphaAnimation) private ImageView mimgAnimation;  
	
	@InjectView(R.id.img_alphaAnimationTwo) private ImageView mimgAnimationTwo;   
	
	@InjectView(R.id.img_alphaAnimationThree) private ImageView mimgAnimationThree;  
	
	
	
	class MyHander extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	
	private View hangUpImage;
	private CheckBox mSpeakerBtn;
	private CheckBox mMuteBtn;
	/**
	 * Both flags are read from the core in onCreate only to set the checkboxes' starting state;
	 * isMicEnable holds the core's muted state, so a checked mute box means muted.
	 */
	private boolean isSpeakerEnable = false;
	
	private boolean isMicEnable = true;
    int lastX ;
    int lastY ;
	/**
	 * Cleared by the listener once the call is over, so the onPause that follows finish() does not
	 * post a notification for a call that is gone.
	 */
	private boolean isShowNotification = true;
	/**
	 * The wake lock and keyguard lock are taken in unlock and given back in releaseLock from
	 * onDestroy.
	 */
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		setContentView(R.layout.lx_call_in_layout_two);

		getResources().getDisplayMetrics();
		 
		mMuteBtn = (CheckBox) findViewById(R.id.mute_btn);
		mSpeakerBtn = (CheckBox) findViewById(R.id.speaker_btn);
		answerView = findViewById(R.id.lx_answer);
		headerImage = (ImageView) findViewById(R.id.user_header);
		hangUpImage = findViewById(R.id.lx_hangup);
		mUserName = (TextView) findViewById(R.id.userName);
		
		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call,
					State state, String msg) {
				String log = "current status:" + state.toString() + "\n"
						+ "current msg " + msg;
				LxLog.d("LXIncomingCallActivity", log);

				if (State.CallEnd == state || State.CallReleased == state ||  State.Error == state) {
					isShowNotification = false;
					MOTTManager.getInstance().stopRinging();
					finish();
					UserInfoUtil.IS_CALLING_IN = false;
					String current_app_top_activity = AppInfoUtil.getAppTopActivity(LXIncomingCallActivity.this);
					// When the push message type is "2" or StartupActivity is the app's top
					// activity, startAPPForHuaWeiPush is called to start the user intent held by
					// StartupActivity.
					if("2".equals(UserInfoUtil.HUAWEI_PUSH_MSG_TYPE) || ("com.zendania.activity.StartupActivity".equals(current_app_top_activity))){
						startAPPForHuaWeiPush();
					}
				}
			}
		};
		// answer() runs before the new screen starts, so the call is accepted first; call_in=true
		// is passed to OutGoingCallActivity, and IS_CALLING_IN is cleared as the listener does on
		// call end.
		answerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer();
				Intent intent = new Intent(getApplicationContext(),OutGoingCallActivity.class);
				intent.putExtra("call_in", true);
				startActivity(intent);
				finish();
				UserInfoUtil.IS_CALLING_IN = false;
			}
		});
		// decline() terminates the call, which also reaches the listener as CallEnd; finish() here
		// closes the screen without waiting for that callback.
		hangUpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decline();
				finish();
			}
		});
		// The checkboxes are set from the core before their change listeners are attached below,
		// so this first setChecked does not run toggleMicro or toggleSpeaker.
		if (MOTTManager.isInstanciated()) {
			LinphoneCore lc = MOTTManager.getLc();
			if (lc != null) {
				lc.addListener(mListener);
			}
			
			isSpeakerEnable = lc.isSpeakerEnabled();
			isMicEnable = lc.isMicMuted();
			mMuteBtn.setChecked(isMicEnable);
			mSpeakerBtn.setChecked(isSpeakerEnable);
		}
		
		mMuteBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleMicro(isChecked);
			}
		});
		
		mSpeakerBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				toggleSpeaker(isChecked);
			}
		});
		
		// The icon and text only reflect whether the connection counts as high bandwidth when the
		// screen opens; they are not refreshed later.
		boolean isFast = LinphoneUtils.isHighBandwidthConnection(this);
		if(isFast){
			img_signalstatus.setImageResource(R.drawable.lx_icon_strongsignal);
			tv_network_status.setText(getString(R.string.tv_network_status_good));
		}else{
			img_signalstatus.setImageResource(R.drawable.lx_icon_weaksignal);
			tv_network_status.setText(getString(R.string.tv_network_status_kind));
		}
		// The device is woken and unlocked before initData, which may finish the screen at once if
		// no ringing call is found.
		unlock();

		initData();
		
		// Each ring image gets its own scale animation resource, and all three start together.
		mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.out_coming_scalebig);
		mimgAnimation.startAnimation(mBigAnimation);
		mBigAnimationTwo = AnimationUtils.loadAnimation(this, R.anim.out_coming_scalebig_two);
		mimgAnimationTwo.startAnimation(mBigAnimationTwo);
		mBigAnimationThree = AnimationUtils.loadAnimation(this, R.anim.out_coming_scalebig_three);
		mimgAnimationThree.startAnimation(mBigAnimationThree);
		
	}
	
	/**
	 * Clears the push type first so later call endings do not repeat the jump. If StartupActivity
	 * returns no intent, nothing is started here.
	 */
	private void startAPPForHuaWeiPush() {
		UserInfoUtil.HUAWEI_PUSH_MSG_TYPE = "";
		Intent userJumpIntent = StartupActivity.getUserIntent();
		if(userJumpIntent != null){
			startActivity(userJumpIntent);
			finish();
		}
	}
	
	/**
	 * isMicMute true shows the _two mute drawable and mutes the core; false restores the normal
	 * drawable and unmutes. The icon changes even when no core exists.
	 */
	@SuppressLint("ResourceAsColor")
    private void toggleMicro(boolean isMicMute) {
		if (isMicMute) {
			mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.out_comming_mute_btn_selector_two), null, null);
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLc();
				if (lc != null) lc.muteMic(isMicMute);
			}
		} else {
			mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.out_coming_mute_btn_selector), null, null);
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLc();
				if (lc != null) lc.muteMic(isMicMute);
			}
		}
	}
	
	/**
	 * The _two drawable is set first and the off branch replaces it, so the icon follows
	 * speakEnable. Turning on routes audio to the speaker and enables it on the core; turning off
	 * only routes audio to the receiver.
	 */
	@SuppressLint("ResourceAsColor")
    private void toggleSpeaker(boolean speakEnable) {
		mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.out_coming_speaker_btn_selector_two), null, null);
		if(speakEnable){
			if (MOTTManager.isInstanciated()) {
				MOTTManager.getInstance().routeAudioToSpeaker();
				MOTTManager.getLc().enableSpeaker(speakEnable);
			}
		}else{
			mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.out_coming_speaker_btn_selector), null, null);
			if (MOTTManager.isInstanciated()) {
				MOTTManager.getInstance().routeAudioToReceiver();
			}
		}
	}
	
	/**
	 * Disables the keyguard, takes a dim-screen wake lock whose ACQUIRE_CAUSES_WAKEUP turns the
	 * screen on, and lets the window show over the lock screen, so a call reaching a locked,
	 * sleeping device is visible.
	 */
	private void unlock() {
		mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
		.newKeyguardLock("unLock");
		mKeyguardLock.disableKeyguard();

		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
		.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Geobell wake lock");
		mWakeLock.acquire();
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	/**
	 * The wake lock is nulled after release so a second call of this method does not release it
	 * twice; the keyguard and the show-when-locked flag are restored.
	 */
	private void releaseLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mKeyguardLock != null)
			mKeyguardLock.reenableKeyguard();

		getWindow().clearFlags(
				android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The screen is in front again, so the notification onPause posted under the same id is
		// removed.
		mNotificationManager.cancel(100);
	}
	/**
	 * With no core or no call in IncomingReceived state, ringing stops and the screen closes. An
	 * empty remote user name returns early, leaving the layout's default name and avatar.
	 */
	private void initData() {
		if (MOTTManager.getLcIfManagerNotDestroyedOrNull() != null) {
			List<LinphoneCall> calls = LinphoneUtils.getLinphoneCalls(MOTTManager.getLc());
			for (LinphoneCall call : calls) {				     
				if (State.IncomingReceived == call.getState()) {
					mCall = call;
					break;
				}
			}
		}
		
		if (mCall == null) {
			LxLog.d(TAG, "CALL IS NULLL");
			MOTTManager.getInstance().stopRinging();
			finish();
			return;
		} 
        
		final String uid = mCall.getRemoteAddress().getUserName();
		if (TextUtils.isEmpty(uid)) {
			return;
		}
        
        // The friend lookup runs on a background thread and its result is applied on the UI
        // thread, where the views and mCall's remote params are read.
        Application.getInstance().runInBackground(new Runnable() {
			
			@Override
			public void run() {
		        final FriendResultVO.FriendVO friendInfo = AddFriendUtil.getFriendInfoFromUid(uid);
		        Application.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LinphoneCallParams callParams = mCall.getRemoteParams();
						String appFriendDisplayName = "";
						// Custom headers sent by the caller take priority over the local friend
						// data below.
						if (callParams != null) appFriendDisplayName = callParams.getCustomHeader("app_friend_displayname");
						String appFriendAvatar = "";
						if (callParams != null) appFriendAvatar = callParams.getCustomHeader("app_friend_avatar");
						
						// When the uid is not found as a friend, ringing stops and the screen
						// closes; the call itself is not terminated here.
						if (friendInfo == null) {
				            MOTTManager.getInstance().stopRinging();
				            LXIncomingCallActivity.this.finish();
						} else {
							String name;
							// Name order: a display-name header of "Ann" wins; with that header
							// empty and a note name of "A.", "A." is shown; with both empty, the
							// nickname.
							if (!TextUtils.isEmpty(appFriendDisplayName)) {
								name = appFriendDisplayName;
							} else if (!TextUtils.isEmpty(friendInfo.getNoteName())) {
								name = friendInfo.getNoteName();
							} else {
								name = friendInfo.getNickname();
							}
				            mUserName.setText(name);
							initUserHeader(friendInfo, appFriendAvatar);
				        }
					}
				});
			}
		});
	}
	
	/**
	 * Picks the avatar-header URL over the friend's small avatar; if both are empty the bundled
	 * default is shown, and a failed download also falls back to it. Loaded images are cached in
	 * memory and on disk and turned by their EXIF data.
	 */
	private void initUserHeader(FriendResultVO.FriendVO friendInfo, String appUserAvatar) {
		String avatarUrl;
		if (!TextUtils.isEmpty(appUserAvatar)) {
			avatarUrl = appUserAvatar;
		} else {
			avatarUrl = friendInfo.getAvatarSmall();
		}
		if (TextUtils.isEmpty(avatarUrl)) {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
			headerImage.setImageBitmap(defaultBitmap);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.considerExifParams(true).cacheInMemory(true)
					.cacheOnDisc(true);
			ImageLoader.getInstance().displayImage(avatarUrl, headerImage,
					builder.build(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Bitmap defaultBitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.default_avatar_small);
							headerImage.setImageBitmap(defaultBitmap);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
	}

	@Override
	@SuppressLint("NewApi")
    protected void onPause() {
		super.onPause();
		
		if (!isShowNotification) {
			return;
		}

        Intent resultIntent = new Intent(this, getClass());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(Application.getContext(), 0,
                                                                resultIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setLargeIcon(mUserBitmap)
                .setSmallIcon(R.drawable.conf_unhook)
                .setContentTitle(mUserName.getText().toString())
                .setContentText("Incoming call")
                .setContentIntent(pendingIntent);
        Notification mIncallNotif = mBuilder.build();
        // The priority field exists only from API level 16, so older devices keep the default
        // priority.
        if (Build.VERSION.SDK_INT >= 16) {
        	mIncallNotif.priority = Notification.PRIORITY_HIGH;
        }
        // FLAG_NO_CLEAR keeps the user from swiping it away; only cancel(100) in onResume or
        // onDestroy removes it.
        mIncallNotif.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(100, mIncallNotif);
                

	}
	
	@Override
	protected void onDestroy() {
        // The notification and locks are released before the listener is removed, and
        // super.onDestroy() runs last.
        if (mNotificationManager != null) mNotificationManager.cancel(100);
		releaseLock();
		LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(mListener);
		}
        super.onDestroy();
    }
	
	private void answer() {
		try {
			// The network status panel is hidden as soon as the user answers.
			rela_network_status.setVisibility(View.GONE);
			LinphoneCallParams params = MOTTManager.getLc().createCallParams(null);
			// Anything other than Wi-Fi counts as low bandwidth; on mobile data, for example, the
			// low-bandwidth mode below is turned on.
			boolean isLowBandwidthConnection = !LinxunUtil.isWifiNetwork(getBaseContext());
			// Video is offered only when mCall's remote side enabled video and the manager's
			// isAutoAcceptCamera() returns true; otherwise the call is answered audio-only.
			if (mCall != null && mCall.getRemoteParams() != null && mCall.getRemoteParams().getVideoEnabled() && MOTTManager.isInstanciated() && MOTTManager.getInstance().isAutoAcceptCamera()) {
				params.setVideoEnabled(true);
			} else {
				params.setVideoEnabled(false);
			}

			if (isLowBandwidthConnection) {//支持窄带
				params.enableLowBandwidth(true);
			}

			if (MOTTManager.getInstance().acceptCallWithParams(mCall, params)) {
				LinphoneCallParams remoteParams = mCall.getRemoteParams();
				if (remoteParams != null && remoteParams.getVideoEnabled()) {
					MOTTManager.getInstance().isAutoAcceptCamera();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * A successful terminate leads the listener to finish on CallEnd; if terminating throws,
	 * ringing is stopped and the screen is finished here instead.
	 */
	private void decline() {
		try {
			MOTTManager.getLc().terminateCall(mCall);
		} catch (Exception e) {
			MOTTManager.getInstance().stopRinging();
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows Back so a ringing call cannot be left without a choice.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Set in onCreate and started on the three ring images.
	 */
	Animation mBigAnimation=null;
	Animation mBigAnimationTwo=null;
	Animation mBigAnimationThree=null;
	
}
