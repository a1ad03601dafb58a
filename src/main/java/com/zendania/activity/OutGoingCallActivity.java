/*
 * Runs the full-screen call screen for both directions of a SIP call made through the Linphone
 * core that MOTTManager wraps. onCreate reads the launch intent, wakes and unlocks the device,
 * then registers a core listener whose callbacks drive onStatusChange and the encryption label
 * held in mall. Outgoing calls look up the friend on a background thread, then post back to the UI
 * thread to fill in the header and place the call; incoming calls adopt the first active call.
 * Once connected, a one-second Handler loop redraws the elapsed time and refreshes an ongoing
 * notification. onDestroy undoes the locks, the audio settings, the proximity sensor and the
 * listener.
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
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.ProximitySensorManager;
import com.zendania.util.TimeRender;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import roboguice.inject.InjectView;

/**
 * Activity that shows the ringing, connected and failed states of one call and reacts to the
 * proximity sensor by blanking the screen.
 */
@SuppressLint("NewApi")
public class OutGoingCallActivity extends LxBaseActivity implements
		ProximitySensorManager.ProximitySensorAware {
	@InjectView(R.id.normal_container)
	private View viewContainer;
	@InjectView(R.id.user_head_bg)
	private ImageView mUserHeaderBg;
	
	@InjectView(R.id.img_signalstatus)
	private ImageView img_signalstatus;

	@InjectView(R.id.tv_network_status)
	private TextView tv_network_status;

	// ------------动画-------------- //
	@InjectView(R.id.img_alphaAnimation)
	private ImageView mimgAnimation;
	@InjectView(R.id.img_alphaAnimationTwo)
	private ImageView mimgAnimationTwo;
	@InjectView(R.id.img_alphaAnimationThree)
	private ImageView mimgAnimationThree;
	Animation mBigAnimation = null;
	Animation mBigAnimationTwo = null;
	Animation mBigAnimationThree = null;
	@InjectView(R.id.relacheckbox)
	private RelativeLayout relacheckbox;
	@InjectView(R.id.relacheckboxTwo)
	private RelativeLayout relacheckboxTwo;
	@InjectView(R.id.rela_network_status)
	private View rela_network_status;

	private NotificationManager mNotificationManager;
	/**
	 * Acquired in unlock and released in releaseLock; released only when non-null, and then set to
	 * null so a second release call is skipped.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Keyguard is disabled in unlock and re-enabled in releaseLock, which onDestroy calls.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * Intent extra keys that launch this screen; canCalling and initView read KEY_UIDS and
	 * KEY_IS_CALL_IN from the extras bundle.
	 */
	public static final String KEY_TEL = "tel";
	public static final String KEY_UIDS = "uid";
	public static final String KEY_NAME = "name";
	public static final String KEY_SIP_DEMAINS = "sip_demains";
	public static final String KEY_IS_CALL_IN = "call_in";
	/**
	 * Blanking waits 100 ms after a near reading and unblanking waits 500 ms after a far one, so
	 * brief sensor flicker is dropped by clearPendingRequests.
	 */
	private static final long PROXIMITY_BLANK_DELAY_MILLIS = 100;
	private static final long PROXIMITY_UNBLANK_DELAY_MILLIS = 500;
	public static final int MAX_RECALL_TIME = 1;

	/**
	 * Read from the intent in initView, before onCreate uses it to pick doCallingIn or
	 * doCallingOut, and also used by the encryption callback to pick the label rule.
	 */
	private boolean isCallingIn = false;
	/**
	 * True when the activity is reopened from its own notification; the call is then already
	 * running, so onCreate skips placing or adopting a call.
	 */
	private boolean isCalling = false;
	private ProximitySensorManager mProximitySensorManager;

	/**
	 * Main-thread handler shared by the timer loop and the delayed finish in removeCallingView;
	 * stopRecordTime removes only the timer runnable.
	 */
	private Handler mHandle = new Handler();
	private RelativeLayout stopCallingView;
	private String uid;
	/**
	 * Audio state read from the core in initView, written back by onDestroy so leaving the screen
	 * restores what was set before it opened.
	 */
	private boolean isSpeakerEnable = false;
	private boolean isMicEnable = true;

	/**
	 * Only set for incoming calls, from the first call in the core's list; doCallingIn starts the
	 * timer only when it is non-null.
	 */
	private LinphoneCall mCall;
	private LinphoneCoreListenerBase mListener;

	private ImageView mUserHeader;
	private TextView mUserName;
	private TextView mCurrentStatus;
	private View mTelNormalBtn;
	private View mNormalConnectContainer;
	private View mErrConnectContainer;
	private CheckBox mSpeakerBtn;
	private CheckBox mMuteBtn;
	/**
	 * Set by onPause and cleared by onResume; showNotification posts only while it is true, so the
	 * timer's per-second refresh does nothing while the screen is visible.
	 */
	private boolean onPaused = false;
	private ImageView user_head_level;
	/**
	 * Encryption label that prefixes the timer text; the encryption callback overwrites it, and
	 * onCreate sets the unencrypted label once the listener is in place.
	 */
	private String mall;
	private Bitmap mUserBitmap = null;

	/**
	 * Shared click handler: the stop button ends the call through decline, while the button in the
	 * error container only closes the screen.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stop_calling:

				decline();

				break;
			case R.id.ok_tel:

				finish();

				break;
			}
		}
	};
	
	/**
	 * Sets window flags before setContentView, since requestWindowFeature must come before content
	 * is added. Without extras the setup branch still runs and initView handles that case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.out_coming_view_two);
		Bundle data = getIntent().getExtras();
		isCalling = getIntent().getBooleanExtra("isCalling", false);

		// With extras, a new launch (not from the notification) needs either the incoming flag or
		// a non-empty uid, else the screen closes at once.
		if (data != null && !isCalling && !canCalling()) {
			finish();
		} else {
			// initData must come before initView and the call start, because it loads uid, which
			// doCallingOut checks.
			unlock();
			initData();
			initView();

			// Core callbacks can arrive off the UI thread, so call-state changes are posted to
			// runOnUiThread before they touch views.
			mListener = new LinphoneCoreListenerBase() {
				@Override
				public void callState(final LinphoneCore lc,
						final LinphoneCall call, final LinphoneCall.State state,
						final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							onStatusChange(call, state, message);
						}
					});
				}

				@Override
				public void callEncryptionChanged(LinphoneCore lc,
						LinphoneCall call, boolean encrypted,
						String authenticationToken) {

					// Picks the label and the level icon from the encryption flag, the remote user
					// agent and, for outgoing calls, the user's stored encryption status.
					if (!encrypted) {
						mall = getString(R.string.nosecurecall);
						setUserHeadView(R.drawable.calling_level);
					} else {
						String rua = call.getRemoteUserAgent();
						// The token is read as a base-36 number and turned into a six-digit PIN,
						// for example "1z" is 1*36+35 = 71, which pads to "000071".
						int anNumber = Integer.parseInt(authenticationToken,
								36);

						String susnumber = String.valueOf(anNumber);
						String pinNumber = "";

						// More than six decimal digits keeps the last six: "zzzz" is 1679615 in
						// base 36, giving "679615".
						if (susnumber.length() > 6) {
							pinNumber = susnumber.substring(susnumber.length()
									- 6);
						} else {
							pinNumber = String.format("%06d",
									Long.parseLong(susnumber));
						}

						
						// Incoming calls earn the PIN label only when the caller's user agent
						// contains SECUREG or SECUREP; other encrypted calls get the plain
						// encrypted label.
						if (isCallingIn) {
							if (rua.contains("SECUREG")
									|| rua.contains("SECUREP")) {

								mall = getString(R.string.antihackcall)
										+ pinNumber + "  ";
								setUserHeadView(R.drawable.calling_level_encrypt_secure);
							} else {

								mall = getString(R.string.enccall);
								setUserHeadView(R.drawable.calling_level_encrypt);
							}

						} else {

							// Outgoing calls show the PIN label only when the local encryption
							// status equals "platinum".
							if (UserInfoUtil.getEncStatus(Application.getContext()).equals("platinum")) {

								mall = getString(R.string.antihackcall)
										+ pinNumber + "  ";
								setUserHeadView(R.drawable.calling_level_encrypt_secure);

							} else {

								mall = getString(R.string.enccall);
								setUserHeadView(R.drawable.calling_level_encrypt);

							}

						}

					}

				}
			};

			// The listener is only registered when the manager exists and its core is not
			// destroyed; onDestroy removes it the same way.
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
				if (lc != null) {
					lc.addListener(mListener);
				}
			}

			// A relaunch from the notification keeps the running call, so neither path runs again.
			if (!isCalling) {
				if (isCallingIn) {
					doCallingIn();
				} else {
					doCallingOut();
				}
			}

			// The sensor is created after the view setup, because its listener looks up the blank
			// view by id.
			mProximitySensorManager = new ProximitySensorManager(this,
					mProximitySensorListener);
			enableProximitySensor();
			mall = getString(R.string.nosecurecall);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		onPaused = false;
		mNotificationManager.cancel(101);
	}

	@Override
	protected void onPause() {
		onPaused = true;
		showNotification();
		super.onPause();
	}

	/**
	 * Posts an ongoing notification that reopens this activity with isCalling true, and only while
	 * paused and not finishing. Its text is the error message when the error container shows, else
	 * the active-call label plus the current status. FLAG_NO_CLEAR keeps it from being swiped
	 * away; onResume and onDestroy cancel it under the same id.
	 */
	private void showNotification() {
		if (onPaused && !isFinishing()) {
			Intent resultIntent = new Intent(this,
					OutGoingCallActivity.class);
			// SINGLE_TOP and CLEAR_TOP bring back the running instance rather than stacking a
			// second call screen.
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.putExtra("isCalling", true);
			// FLAG_UPDATE_CURRENT replaces the extras of the earlier pending intent, so each
			// refresh reuses one PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			String contentText = "";
			if (mErrConnectContainer.getVisibility() == View.VISIBLE) {
				TextView mErrText = (TextView) mErrConnectContainer
						.findViewById(R.id.err_msg);
				contentText = mErrText.getText().toString();
			} else {
				contentText = getString(R.string.incall_notif_active)
						+ "  "
						+ mCurrentStatus.getText().toString();
			}

			Notification notification = null;
			// Get a notification builder that's compatible with platform
			// versions >= 4
			android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			builder.setLargeIcon(mUserBitmap);
			builder.setSmallIcon(R.drawable.conf_unhook);
			builder.setContentTitle(mUserName.getText().toString());
			builder.setContentText(contentText);
			builder.setContentIntent(pendingIntent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				builder.setPriority(Notification.PRIORITY_HIGH);

			notification = builder.build();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			mNotificationManager.notify(101, notification);

		}

	}

	/**
	 * Returns true only when extras exist and either mark an incoming call or carry a non-empty
	 * uid; missing extras give false.
	 */
	private boolean canCalling() {
		boolean flag = false;
		Bundle data = getIntent().getExtras();
		if (data != null) {
			boolean isCallingIn = data.getBoolean(KEY_IS_CALL_IN, false);
			String uid = data.getString(KEY_UIDS);
			if (isCallingIn || !TextUtils.isEmpty(uid)) {
				flag = true;
			}
		}
		return flag;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (LinxunUtil.onKeyVolumeAdjust(keyCode)
				|| LinphoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRecordTime();
		releaseLock();
		mNotificationManager.cancel(101);
		isCallingIn = false;
		toggleMicro(isMicEnable);
		toggleSpeaker(isSpeakerEnable);
		disableProximitySensor(false);
		MOTTManager.getInstance().stopRinging();
		LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(mListener);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Posts to the UI thread because the encryption callback that calls this may run on another
	 * thread.
	 */
	private void setUserHeadView(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				user_head_level.setImageResource(resId);
			}
		});
	}

	/**
	 * Wires the buttons and reads the current audio state from the core. Without extras and
	 * without isCalling it shows a toast and finishes, though the remaining view lookups still
	 * run.
	 */
	private void initView() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			isCallingIn = data.getBoolean(KEY_IS_CALL_IN, false);
		} else {
			if (!isCalling) {
				toast(R.string.msg_user_not_found);
				finish();
			}
		}
		mUserHeader = (ImageView) findViewById(R.id.user_header);
		mUserName = (TextView) findViewById(R.id.user_name);
		mCurrentStatus = (TextView) findViewById(R.id.current_statu);
		stopCallingView = (RelativeLayout) findViewById(R.id.stop_calling);
		mNormalConnectContainer = findViewById(R.id.normal_container);
		mErrConnectContainer = findViewById(R.id.err_container);
		mTelNormalBtn = findViewById(R.id.ok_tel);
		mMuteBtn = (CheckBox) findViewById(R.id.mute_btn);
		mSpeakerBtn = (CheckBox) findViewById(R.id.speaker_btn);
		mTelNormalBtn.setOnClickListener(listener);
		stopCallingView.setOnClickListener(listener);
		// The core returned here is used without a null check, so this block relies on the core
		// still existing when the manager exists.
		if (MOTTManager.isInstanciated()) {
			LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
			isSpeakerEnable = lc.isSpeakerEnabled();
			isMicEnable = lc.isMicMuted();
			mMuteBtn.setChecked(isMicEnable);
			mSpeakerBtn.setChecked(isSpeakerEnable);

		}
		user_head_level = (ImageView) findViewById(R.id.user_head_level);

		mMuteBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleMicro(isChecked);
			}
		});
		mSpeakerBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				toggleSpeaker(isChecked);
			}
		});
		// Signal icon and text are chosen once, from whether the current connection counts as high
		// bandwidth; they are not updated later.
		boolean isFast = LinphoneUtils.isHighBandwidthConnection(this);
		if (isFast) {
			img_signalstatus.setImageResource(R.drawable.lx_icon_strongsignal);
			tv_network_status.setText(getString(R.string.tv_network_status_good));
		} else {
			img_signalstatus.setImageResource(R.drawable.lx_icon_weaksignal);
			tv_network_status.setText(getString(R.string.tv_network_status_kind));
		}

	}

	/**
	 * Starts the three pulse animations and reads uid only when extras are present; otherwise uid
	 * stays null and doCallingOut finishes the screen.
	 */
	private void initData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			uid = data.getString(KEY_UIDS);

			mBigAnimation = AnimationUtils.loadAnimation(this,
					R.anim.out_coming_scalebig);
			mimgAnimation.startAnimation(mBigAnimation);

			mBigAnimationTwo = AnimationUtils.loadAnimation(this,
					R.anim.out_coming_scalebig_two);
			mimgAnimationTwo.startAnimation(mBigAnimationTwo);

			mBigAnimationThree = AnimationUtils.loadAnimation(this,
					R.anim.out_coming_scalebig_three);
			mimgAnimationThree.startAnimation(mBigAnimationThree);
		}
	}

	/**
	 * Shows the calling state, then looks up the friend for uid on a background thread; on the UI
	 * thread it sets the name and avatar and places the call. An unknown friend closes the screen,
	 * and an empty uid closes it with a toast.
	 */
	private void doCallingOut() {
		mCurrentStatus.setText(R.string.msg_calling);
		mNormalConnectContainer.setVisibility(View.VISIBLE);
		mErrConnectContainer.setVisibility(View.INVISIBLE);

		if (!TextUtils.isEmpty(uid)) {
			Application.getInstance().runInBackground(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					final FriendResultVO.FriendVO friendInfo = AddFriendUtil
							.getFriendInfoFromUid(uid);
					Application.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (friendInfo != null) {
								String displayName = getIntent()
										.getStringExtra(
												"app_friend_displayname");
								String friendAvatar = getIntent()
										.getStringExtra("app_friend_avatar");

								String friendName = "";
								// Name precedence: display name passed in the intent, then the
								// friend's note name, then the nickname.
								if (!TextUtils.isEmpty(displayName)) {
									friendName = displayName;
								} else if (!TextUtils.isEmpty(friendInfo
										.getNoteName())) {
									friendName = friendInfo.getNoteName();
								} else {
									friendName = friendInfo.getNickname();
								}
								mUserName.setText(friendName);
								initUserHeader(friendInfo, friendAvatar);
								newOutComingCall(friendInfo);
							} else {
								finish();
							}
						}
					});
				}
			});
		} else {
			toast(R.string.user_id_not_empty);
			finish();
		}
	}

	/**
	 * Adopts the first active call, reads the caller's user id from its remote address and
	 * resolves name and avatar the same way as outgoing calls, using custom headers from the
	 * remote call parameters. An empty user id returns before the timer starts. The last-call time
	 * for the caller is saved at once, without waiting for the lookup.
	 */
	private void doCallingIn() {
		if (MOTTManager.getLcIfManagerNotDestroyedOrNull() != null) {
			List<LinphoneCall> calls = LinphoneUtils.getLinphoneCalls(MOTTManager.getLc());

			if (calls.size() > 0) {
				mCall = calls.get(0);
				final LinphoneAddress address = mCall.getRemoteAddress();
				final String userId = address.getUserName();
				final LinphoneCallParams callParams = mCall.getRemoteParams();

				if (TextUtils.isEmpty(userId)) {
					return;
				}

				Application.getInstance().runInBackground(new Runnable() {
					@Override
					public void run() {
						final FriendResultVO.FriendVO friendInfo = AddFriendUtil
								.getFriendInfoFromUid(userId);
						Application.getInstance().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (friendInfo != null) {
									String appFriendDisplayName = callParams
											.getCustomHeader("app_friend_displayname");
									String appFriendAvatar = callParams
											.getCustomHeader("app_friend_avatar");

									String friendName = "";
									if (!TextUtils
												.isEmpty(appFriendDisplayName)) {
												friendName = appFriendDisplayName;
											} else if (!TextUtils
													.isEmpty(friendInfo
															.getNoteName())) {
												friendName = friendInfo
														.getNoteName();
											} else {
												friendName = friendInfo
														.getNickname();
											}
									mUserName.setText(friendName);
									initUserHeader(friendInfo, appFriendAvatar);
								}
							}
						});
					}
				});

				UserInfoUtil.setLastCallTimeForAFriend(this, userId,
						String.valueOf(System.currentTimeMillis()));
			}
			// The timer starts right away for an incoming call found in the list; with no call it
			// only shows a network error toast.
			if (mCall != null) {
				startRecordTime();
			} else {
				toast(R.string.msg_network_err);
			}
		}
	}

	/**
	 * Uses the passed avatar URL first, then the friend's small avatar; with no URL, or when
	 * loading fails, the bundled default avatar is shown instead.
	 */
	private void initUserHeader(FriendResultVO.FriendVO friendInfo, String appFriendAvatar) {
		String url = "";
		if (!TextUtils.isEmpty(appFriendAvatar)) {
			url = appFriendAvatar;
		} else {
			url = IOUtils.getSmallAvatar(friendInfo);
		}
		if (TextUtils.isEmpty(url)) {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_avatar_small);
			mUserHeader.setImageBitmap(defaultBitmap);
			setBlurView(defaultBitmap);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// Cached in memory and on disk, and EXIF orientation is applied.
			builder.considerExifParams(true).cacheInMemory(true)
					.cacheOnDisc(true);
			ImageLoader.getInstance().displayImage(url, mUserHeader,
					builder.build(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Bitmap defaultBitmap = BitmapFactory
									.decodeResource(getResources(),
											R.drawable.default_avatar_small);
							mUserHeader.setImageBitmap(defaultBitmap);
							setBlurView(defaultBitmap);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							setBlurView(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
	}

	private void setBlurView(Bitmap blurBitmap) {
	}

	/**
	 * Without a network it shows the error status and finishes two seconds later. Otherwise it
	 * builds the target as "sip:<userid>@<sipDomain>:443" and places the call on a background
	 * thread, sending this user's display name and avatar as custom headers when they are
	 * non-empty.
	 */
	private void newOutComingCall(FriendResultVO.FriendVO friendVO) {
		if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
			mCurrentStatus.setText(R.string.msg_call_err);
			removeCallingView();
		} else {
			if (friendVO != null) {
				final StringBuilder to = new StringBuilder();
				to.append("sip:");
				to.append(friendVO.getUserid());
				to.append("@");
				to.append(friendVO.getSipDomain());
				to.append(":443");

				if (MOTTManager.isInstanciated()) {
					Application.getInstance().runInBackground(new Runnable() {
						@Override
						public void run() {
							String dispalyName = getIntent().getStringExtra(
									"app_user_displayname");
							String avatar = getIntent().getStringExtra(
									"app_user_avatar");
							Map<String, String> param = new HashMap<String, String>();
							if (!TextUtils.isEmpty(dispalyName)) {
								param.put("app_friend_displayname", dispalyName);
							}
							if (!TextUtils.isEmpty(avatar)) {
								param.put("app_friend_avatar", avatar);
							}
							MOTTManager.getInstance().newOutgoingCall(
									to.toString(), "", param, true);
						}
					});
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Hides status and error views, ends the call through the manager and finishes. Finishing
	 * first still lets the code below check the top activity and the push message type, and open
	 * the start screen's user intent when either matches.
	 */
	private void decline() {
		mCurrentStatus.setVisibility(View.GONE);
		mErrConnectContainer.setVisibility(View.GONE);
		if (MOTTManager.isInstanciated()) {
			MOTTManager.getInstance().terminateCall();
		}
		mErrConnectContainer.setVisibility(View.GONE);
		finish();

		String topActivity = AppInfoUtil.getAppTopActivity(this);
		if ("2".equals(UserInfoUtil.HUAWEI_PUSH_MSG_TYPE)
				|| StartupActivity.class.getName().equals(topActivity)) {
			startAPPForHuaWeiPush();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void toggleMicro(boolean isMicMute) {
		if (mMuteBtn != null) {
			if (isMicMute) {
				mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.out_comming_mute_btn_selector_two),
						null, null);
			} else {
				mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.out_coming_mute_btn_selector), null,
						null);

			}
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLc();
				if (lc != null) {
					lc.muteMic(isMicMute);
				}
			}
		}

	}

	@SuppressLint("ResourceAsColor")
	private void toggleSpeaker(boolean speakEnable) {
		if (mSpeakerBtn != null) {
			mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(
							R.drawable.out_coming_speaker_btn_selector_two)
,					null, null);
			if (speakEnable) {
				if (MOTTManager.isInstanciated()) {
					MOTTManager.getInstance().routeAudioToSpeaker();
					MOTTManager.getLc().enableSpeaker(speakEnable);

				}
			} else {
				mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.out_coming_speaker_btn_selector),
						null, null);

				if (MOTTManager.isInstanciated()) {
					MOTTManager.getInstance().routeAudioToReceiver();
				}

			}
		}


	}

	/**
	 * Wall-clock start of the connected call, set in startRecordTime; getTimeString measures from
	 * it.
	 */
	private long mStartCallingTime = 0;

	/**
	 * Hides the network banner and the pulse images, then starts the one-second timer loop.
	 * Running it again restarts the count from the new start time.
	 */
	private void startRecordTime() {
		rela_network_status.setVisibility(View.GONE);
		mimgAnimation.clearAnimation();
		mimgAnimationTwo.clearAnimation();
		mimgAnimationThree.clearAnimation();

		mimgAnimation.setVisibility(View.GONE);
		mimgAnimationTwo.setVisibility(View.GONE);
		mimgAnimationThree.setVisibility(View.GONE);

		mStartCallingTime = System.currentTimeMillis();
		mHandle.postDelayed(timeRunnable, 1000);
	}

	private void stopRecordTime() {
		mHandle.removeCallbacks(timeRunnable);
	}

	/**
	 * Reposts itself every second until stopRecordTime removes it, drawing the label above the
	 * elapsed time, e.g. after 65 seconds it formats 65.
	 */
	private final Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			mCurrentStatus.setText(mall + "\n\n" + getTimeString());
			mHandle.postDelayed(timeRunnable, 1000);
			// Keeps the notification text in step with the timer while the screen is paused.
			showNotification();
		}
	};

	/**
	 * Clears the push message type so the jump happens once, then opens the start screen's stored
	 * user intent and finishes; a null intent leaves the screen open.
	 */
	private void startAPPForHuaWeiPush() {
		UserInfoUtil.HUAWEI_PUSH_MSG_TYPE = "";
		Intent userJumpIntent = StartupActivity.getUserIntent();
		if (userJumpIntent != null) {
			startActivity(userJumpIntent);
			finish();
		}
	}

	/**
	 * Whole seconds since the call started, by integer division, e.g. 65400 ms gives 65.
	 */
	private String getTimeString() {
		long currentTime = System.currentTimeMillis();
		return TimeRender
				.formatTime((currentTime - mStartCallingTime) / 1000);
	}

	/**
	 * Finishes two seconds later so the final status text stays readable; the timer is not stopped
	 * here, but onDestroy removes it.
	 */
	private void removeCallingView() {
		mHandle.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

	/**
	 * Wakes the screen, disables the keyguard and lets the window show above the lock screen, so a
	 * call can be seen on a locked device.
	 */
	private void unlock() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
		mKeyguardLock.disableKeyguard();

		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Whisper wake lock");
		mWakeLock.acquire();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void releaseLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void enableProximitySensor() {
		if (mProximitySensorManager != null) {
			mProximitySensorManager.enable();
		}
	}

	@Override
	public void disableProximitySensor(boolean waitForFarState) {
		if (mProximitySensorManager != null) {
			mProximitySensorManager.disable(waitForFarState);
		}
	}

	/**
	 * Maps call states to the screen. Init and progress show the calling state; Connected starts
	 * the timer and records the last-call time for uid. CallEnd and Error stop the timer, clear
	 * the incoming flag and choose a status text by matching the core's reason message, usually
	 * finishing two seconds later. CallReleased finishes in the same way. Every state refreshes
	 * the notification.
	 */
	public void onStatusChange(final LinphoneCall call, final LinphoneCall.State state,
			final String message) {

		String log = "current status:" + state.toString()
				+ "  current msg: " + message;
		LxLog.d("OutComingActivity", log);
		if (LinphoneCall.State.OutgoingInit == state
				|| LinphoneCall.State.OutgoingProgress == state) {
			mCurrentStatus.setText(R.string.msg_calling);
			mNormalConnectContainer.setVisibility(View.VISIBLE);
			mErrConnectContainer.setVisibility(View.INVISIBLE);
		} else if (LinphoneCall.State.Connected == state) {
			startRecordTime();
			UserInfoUtil.setLastCallTimeForAFriend(this, uid,
					String.valueOf(System.currentTimeMillis()));
		} else if (state == LinphoneCall.State.CallEnd
				|| state == LinphoneCall.State.Error) {
			// Jumps to the start screen's user intent when the push message type is "2" or this
			// activity is on top.
			stopRecordTime();
			UserInfoUtil.IS_CALLING_IN = false;
			String topActivity = AppInfoUtil.getAppTopActivity(this);
			if ("2".equals(UserInfoUtil.HUAWEI_PUSH_MSG_TYPE)
					|| OutGoingCallActivity.class.getName().equals(topActivity)) {
				startAPPForHuaWeiPush();
			}
			// Reason messages are matched by exact text, then by lowercase substrings "not found"
			// and "busy".
			if (message != null
					&& message.equals("Call declined.")) {
				mCurrentStatus.setText(R.string.msg_user_declined);
				removeCallingView();
			} else if (message != null
					&& (message.equals("Not Found") || message
							.equals("User not found.")
					|| message.toLowerCase().contains("not found"))) {
				mCurrentStatus.setText(R.string.msg_user_offline);
				removeCallingView();
			} else if (message != null
					&& ("User is busy.".equals(message)
							|| "Busy here".equals(message) || message
								.toLowerCase().contains("busy"))
					|| "Request Timeout".equals(message)) {
				mCurrentStatus.setText(R.string.msg_user_busy);
				removeCallingView();
			} else if (message != null && (message.equals("Call ended")
					|| message.equals("Call terminated"))) {
				mCurrentStatus.setText(R.string.msg_calling_over);
				removeCallingView();
			} else {
				// An unmatched reason shows the offline text but does not schedule finish; the
				// later CallReleased state does that.
				mCurrentStatus.setText(R.string.msg_user_offline);
			}

		} else if (state == LinphoneCall.State.CallReleased) {
			removeCallingView();
		}
		showNotification();
	}

	/**
	 * Blanks the screen while something is near the sensor, with the delays above.
	 */
	private final ProximitySensorListener mProximitySensorListener = new ProximitySensorListener();

	private class ProximitySensorListener implements
			ProximitySensorManager.Listener {
		private final Runnable mBlankRunnable = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.blank).setVisibility(View.VISIBLE);
			}
		};

		private final Runnable mUnblankRunnable = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.blank).setVisibility(View.GONE);
			}
		};

		/**
		 * Drops any queued blank or unblank first, so only the latest reading takes effect.
		 */
		@Override
		public synchronized void onNear() {
			clearPendingRequests();
			postDelayed(mBlankRunnable, PROXIMITY_BLANK_DELAY_MILLIS);
		}

		@Override
		public synchronized void onFar() {
			clearPendingRequests();
			postDelayed(mUnblankRunnable, PROXIMITY_UNBLANK_DELAY_MILLIS);
		}

		/**
		 * Both runnables are posted on the blank view, so removing them from that view cancels
		 * whichever is still pending.
		 */
		public synchronized void clearPendingRequests() {
			View blankView = findViewById(R.id.blank);
			blankView.removeCallbacks(mBlankRunnable);
			blankView.removeCallbacks(mUnblankRunnable);
		}

		private synchronized void postDelayed(Runnable runnable, long delayMillis) {
			View blankView = findViewById(R.id.blank);
			blankView.postDelayed(runnable, delayMillis);
		}
	}

}
