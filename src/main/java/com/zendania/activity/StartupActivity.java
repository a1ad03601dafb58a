/*
 * Splash screen that picks a locale-specific background and installs a launcher shortcut once. It
 * then waits until `ZendaNiaService` reports ready before routing onward. If the service is
 * already ready, routing happens after a 1000 ms delay. Otherwise the service is started and a
 * background thread polls it every 1500 ms, then posts back to the main thread. Routing goes to
 * the main screen when logged in, to `BeginActivity` otherwise, and nowhere when a push-message or
 * incoming-call flag is set.
 */
package com.zendania.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.LxLog;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

public class StartupActivity extends LxBaseActivity {

	public static final String TAG = StartupActivity.class.getSimpleName();
	/**
	 * Created on the UI thread, so posts from `ServiceWaitThread` run there.
	 */
	Handler mHandler = new Handler();
	private ServiceWaitThread mThread;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LxLog.d(TAG, "StartupActivity  onCreate");
		sp = getSharedPreferences("config", MODE_PRIVATE);

		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.splash_view);

		FrameLayout framLayout = (FrameLayout) findViewById(R.id.splash_icon);
		// Country codes CN and TW get the Chinese splash image; every other country gets the
		// English one.
		if (getResources().getConfiguration().locale.getCountry()
				.equals("CN")
				|| getResources().getConfiguration().locale.getCountry().equals(
						"TW")) {

			framLayout.setBackgroundResource(R.drawable.splash_bg_zh);
		} else {
			framLayout.setBackgroundResource(R.drawable.splash_bg_en);
		}

		installShortCut();

		if (ZendaNiaService.isReady()) {
			Application.getInstance().runOnUiThreadDelay(new Runnable() {

				@Override
				public void run() {
					onServiceReady();
				}
			}, 1000L);
		} else {
			startService(new Intent(Intent.ACTION_MAIN)
					.setClass(Application.getContext(), ZendaNiaService.class));
			mThread = new ServiceWaitThread();
			mThread.start();
		}
	}

	protected void onServiceReady() {
		startApp();
	}

	private void installShortCut() {
		// The preference flag makes the shortcut broadcast happen once per install; the
		// `duplicate` extra asks the launcher not to add a second copy.
		boolean installShortCut = sp.getBoolean("installShortCut",
				false);
		if (!installShortCut) {
			Intent intent = new Intent();
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.app_launcher3);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			Intent homeIntent = new Intent();
			homeIntent.setClassName(getPackageName(), "com.zendania.activity.StartupActivity");
			intent.putExtra("duplicate", false);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, homeIntent);
			sendBroadcast(intent);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("installShortCut", true);
			editor.commit();
		}
	}

	private void startApp() {
		Intent userJumpIntent = getUserIntent();
		// A null intent means neither navigating nor finishing, so the splash stays open.
		if (userJumpIntent != null) {
			startActivity(userJumpIntent);
			finish();			
		}
	}

	public static Intent getUserIntent() {
		Intent intent = null;
		// Returns null when the push message type is "2" or an incoming call is flagged. Otherwise
		// it returns the main screen with `FLAG_ACTIVITY_CLEAR_TOP` for a logged-in user, or
		// `BeginActivity`.
		if (!"2".equals(UserInfoUtil.HUAWEI_PUSH_MSG_TYPE) && !UserInfoUtil.IS_CALLING_IN) {
			if (UserInfoUtil.isLogin(Application.getContext())) {
				intent = new Intent(Application.getContext(),
						WhisperMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent = new Intent(Application.getContext(),
						BeginActivity.class);
			}
		}
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class ServiceWaitThread extends Thread {

		@Override
		public void run() {

			while (!ZendaNiaService.isReady()) {
				try {
					sleep(1500);
				} catch (InterruptedException e) {
					// An interrupt ends the wait by throwing, so `onServiceReady` is not posted.
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					onServiceReady();
				}
			});

			mThread = null;			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the splash when both the "2" message type and the incoming-call flag are set.
		if ("2".equals(UserInfoUtil.HUAWEI_PUSH_MSG_TYPE) && UserInfoUtil.IS_CALLING_IN) {
			finish();
		}
	}
}
