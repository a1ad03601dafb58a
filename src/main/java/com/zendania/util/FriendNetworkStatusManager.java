/*
 * Tracks the network status code of each friend, keyed by uid, and turns it into drawable resource
 * ids for call and chat icons. Status codes reach the shared map in two ways: from the
 * "getFriendsNetworkStatus" API response, or from outside callers through updateStatus. Either
 * way, a merge is followed by a UI-thread notification of every registered listener. Requests are
 * sent only while the user is logged in and the app is in the foreground. Lookups fall back to the
 * "bad" code when no status is known.
 */
package com.zendania.util;

import android.content.Context;
import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendsNetworkStatusVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.ChatRecordHistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneUtils;

/**
 * @description：用于管理好友的网络状态
 */
public class FriendNetworkStatusManager {

	/**
	 * 初始化网络状态
	 * @param context
	 */
	public static void initNetworkStatus (Context context) {
		// Fetches only for a logged-in user, and with no completion callback.
		if(UserInfoUtil.isLogin(context)) {
			requestNetworkStatus(context, null);
		}
	}

	/**
	 * 同步网络状态（强制同步或处于WiFi下时）
	 * @param context
	 * @param isforce
	 */
	public static void synchronizedNetworkStatus (Context context, boolean isforce) {
		// Without force, a refresh happens only when the current connection is Wi-Fi.
		if(UserInfoUtil.isLogin(context) && (isforce || AppInfoUtil.isNetworkTypeWifi(context))) {
			requestNetworkStatus(context, null);
		}
	}

	/**
	 * 请求网络状态
	 */
	private static void requestNetworkStatus(Context context, final ChatRecordHistoryFragment.onUpdateNetStatusListener mListener) {
		// When the app is not in the foreground nothing is sent, and the given listener is never
		// called.
		if(AppInfoUtil.isAppForground(context)) {
			LxLog.d("requestNetworkStatus", "getFriendsNetworkStandards called");
			RequestParams params = new RequestParams(context);
			WhisperDataPrivoder.executeNetworkApi("getFriendsNetworkStatus", params, new ResponseListener() {

				@Override
				public void onResponse(ResponseResult result) {
					// Success needs both an OK status and a FriendsNetworkStatusVO result. The
					// listener is told true before the map merge and the change notification run.
					if(ResponseResult.ResultStatus.OK == result.status && result instanceof FriendsNetworkStatusVO) {
						if(mListener != null){
							mListener.onUpdateFinished(true);
						}
						updataStatus((FriendsNetworkStatusVO)result);
					}else{
						if(mListener != null){
							mListener.onUpdateFinished(false);
						}
					}
				}

				// Transport failures report false to the listener and leave the map unchanged.
				@Override
				public void onFailure(int statusCode, String detailMessage) {
					if(mListener != null){
						mListener.onUpdateFinished(false);
					}
				}
			});
		}
	}

	//刷新网络状态并回调结果
	public static void refreshNetWorkStatus(Context mContext,ChatRecordHistoryFragment.onUpdateNetStatusListener mListener){
		// Sends the same request as the other entry points but skips the login check.
		requestNetworkStatus(mContext,mListener);
	}

	/**
	 * 网络状态的更新通知
	 *
	 */
	public interface OnFriendNetworkStatusChangedListener {
		public void onFriendNetworkStatusChanged();
	}

	/**
	 * 添加一个状态改变监听
	 * 
	 * @param listenner
	 */
	public static void addNetworkStatusChangedListener(OnFriendNetworkStatusChangedListener listenner) {
		// Duplicates are ignored, so each listener is called at most once per notification.
		if (!statusListeners.contains(listenner)) {
			statusListeners.add(listenner);
		}
	}

	/**
	 * 删除一个状态改变监听器
	 * 
	 * @param listenner
	 */
	public static void removeNetworkStatusChangedListener(OnFriendNetworkStatusChangedListener listenner) {
		if (statusListeners.contains(listenner)) {
			statusListeners.remove(listenner);
		}
	}

	/**
	 * 移除所有的监听器
	 */
	public static void removeAllListener() {
		statusListeners.clear();
	}

	/**
	 * Registered listeners, notified in the order they were added.
	 */
	private static List<OnFriendNetworkStatusChangedListener> statusListeners = new ArrayList<OnFriendNetworkStatusChangedListener>();

	/**
	 * Maps uid to a status code. Entries are only added or overwritten through putAll; none are
	 * removed here.
	 */
	private static Map<String, String> networkStatusMap = new Hashtable<String, String>();

	/**
	 * 网络状况差
	 */
	public static final String NETWORK_STATUS_BAD = "1";

	/**
	 * 网络状况好
	 */
	public static final String NETWORK_STATUS_GOOD = "2";

	/**
	 * 无网络
	 */
	public static final String NETWORK_STATUS_NO = "0";

	/**
	 * 不允许拨打的网络状况差
	 */
	public static final String NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_BAD = "NOT_ALLOWED_TO_DIAL_1";

	/**
	 * 不允许拨打的网络状况好
	 */
	public static final String NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_GOOD = "NOT_ALLOWED_TO_DIAL_2";

	/**
	 * 不允许拨打的无网络
	 */
	public static final String NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_NO = "NOT_ALLOWED_TO_DIAL_0";

	/**
	 * Holds only the three plain codes, so any other status has no entry here.
	 */
	public final static Map<String, Integer> networkStatusDrableMap = new HashMap<String, Integer>();
	static {
		networkStatusDrableMap.put(NETWORK_STATUS_GOOD, R.drawable.lx_icon_call_signal_strong);
		networkStatusDrableMap.put(NETWORK_STATUS_BAD, R.drawable.lx_icon_call_signal_bad);
		networkStatusDrableMap.put(NETWORK_STATUS_NO, R.drawable.lx_icon_call_signal_weak);
	}

	/**
	 * Also holds "NOT_ALLOWED_TO_DIAL_"-prefixed keys, which callers build by prefixing a plain
	 * code.
	 */
	public final static Map<String, Integer> chatStatusDrableMap = new HashMap<String, Integer>();
	static {
		chatStatusDrableMap.put(NETWORK_STATUS_GOOD, R.drawable.lx_icon_chat_signal_strong);
		chatStatusDrableMap.put(NETWORK_STATUS_BAD, R.drawable.lx_icon_chat_signal_bad);
		chatStatusDrableMap.put(NETWORK_STATUS_NO, R.drawable.lx_icon_chat_signal_weak);
		chatStatusDrableMap.put(NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_GOOD, R.drawable.not_allowed_to_dial_lx_icon_chat_signal_strong);
		chatStatusDrableMap.put(NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_BAD, R.drawable.not_allowed_to_dial_lx_icon_chat_signal_bad);
		chatStatusDrableMap.put(NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_NO, R.drawable.not_allowed_to_dial_lx_icon_chat_signal_weak);
	}

	public final static Map<String, Integer> nsDrableMapForChat = new HashMap<String, Integer>();
	static {
		nsDrableMapForChat.put(NETWORK_STATUS_GOOD, R.drawable.chat_phone_good_selector);
		nsDrableMapForChat.put(NETWORK_STATUS_BAD, R.drawable.chat_phone_bed_selector);
		nsDrableMapForChat.put(NETWORK_STATUS_NO, R.drawable.chat_phone_weak_selector);
		nsDrableMapForChat.put(NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_GOOD, R.drawable.not_allowed_to_dial_chat_phone_good_selector);
		nsDrableMapForChat.put(NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_BAD, R.drawable.not_allowed_to_dial_chat_phone_bed_selector);
		nsDrableMapForChat.put(NOT_ALLOWED_TO_DIAL_NETWORK_STATUS_NO, R.drawable.not_allowed_to_dial_chat_phone_weak_selector);
	}

	/**
	 * Evaluates to 1,800,000.
	 */
	public static int DELAY = 1 * 60 * 30 * 1000;

	/**
	 * 判断本地的网状态
	 * 
	 * @return 1 是比较卡，2是流畅
	 */
	public static String getNetWorkStatus() {

		// Uses only the local connection, so it returns GOOD or BAD, never NO.
		return LinphoneUtils.isHighBandwidthConnection(Application.getContext()) ? NETWORK_STATUS_GOOD : NETWORK_STATUS_BAD;
	}

	/**
	 * 获取用户的网络状态
	 * 
	 * @param context
	 */
	public static String getUserNetworkStatus(Context context, String uid) {
		// An empty uid, an unknown uid or an empty stored value all give "1" (bad).
		String status = NETWORK_STATUS_BAD;

		if (!TextUtils.isEmpty(uid)) {
			status = networkStatusMap.get(uid);
			if (TextUtils.isEmpty(status)) {
				status = NETWORK_STATUS_BAD;
			}
		}
		return status;
	}

	public static int getTelSingleDrawable(String uid, Context context) {

		String status = getUserNetworkStatus(context, uid);

		// The Integer result is unboxed, so the stored status must be one of the map's keys.
		return networkStatusDrableMap.get(status);
	}

	public static int getChatNetworkStatus(String uid, Context context) {

		String status = getUserNetworkStatus(context, uid);

		return chatStatusDrableMap.get(status);
	}

	public static int getNotAllowedToDialChatNetworkStatus(String uid, Context context) {

		String status = getUserNetworkStatus(context, uid);

		// For example, a status of "2" becomes "NOT_ALLOWED_TO_DIAL_2", which picks the
		// not-allowed strong-signal icon.
		status = "NOT_ALLOWED_TO_DIAL_" + status;

		return chatStatusDrableMap.get(status);
	}

	public static int getTelSingleDrawableForChat(String uid, Context context) {

		String status = getUserNetworkStatus(context, uid);

		return nsDrableMapForChat.get(status);
	}

	public static int getNotAllowedToDialTelSingleDrawableForChat(String uid, Context context) {
		String status = getUserNetworkStatus(context, uid);
		// Same prefixing as for the chat icon, but it looks up the selector drawables.
		status = "NOT_ALLOWED_TO_DIAL_" + status;
		return nsDrableMapForChat.get(status);
	}

	/**
	 * 通知好友网络状态改变
	 */
	public static void notifyNetworkStautsChanged() {
		// Listeners always run on the UI thread, posted there whichever thread calls this.
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (statusListeners != null && statusListeners.size() > 0) {
					for (OnFriendNetworkStatusChangedListener listen : statusListeners) {
						listen.onFriendNetworkStatusChanged();
					}
				}
			}
		});
	}

	/**
	 * 外接判断
	 */
	public static void updateStatus(Map<String, String> usMap) {
		// Uids in the incoming map overwrite stored ones; uids not in it keep their old status.
		networkStatusMap.putAll(usMap);
		notifyNetworkStautsChanged();
	}

	/**
	 *  设置是否发送本地网络状态
	 *
	 * @param isNotify
	 * @param context
	 */
	public static void notifyNetworkStatus (boolean isNotify,Context context) {

		if(UserInfoUtil.isLogin(context)) {
			RequestParams params = new RequestParams(context);
			// The flag is "1" to enable and "0" to disable. With a null listener, the response is
			// not handled here.
			params.put("flag",isNotify?"1":"0");
			WhisperDataPrivoder.executeNetworkApi("updateNotifyNetStatus", params, null);
		}
	}

	/**
	 * 更新网络状态
	 *
	 * @param result
	 */
	private static void updataStatus (FriendsNetworkStatusVO result) {

		// A null result or a null status map causes no change and no notification.
		if(result != null && result.getNs() != null) {
			networkStatusMap.putAll(result.getNs());
			notifyNetworkStautsChanged();
		}
	}
}
