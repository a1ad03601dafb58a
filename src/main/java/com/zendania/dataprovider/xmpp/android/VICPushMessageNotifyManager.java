/*
 * Turns the JSON body of an incoming push message into a typed result and acts on it. getJsonClass
 * reads the "method" key to pick a Gson target class, and getMessageObject deserializes the body
 * into that class. parseNormalNotification then dispatches on the method name or result type to a
 * private handler. The handlers update DAOs, user flags or session state. Handlers that affect
 * other screens call back through the static read-status listener list or the single
 * friend-request listener, both registered from outside through the static accessors.
 */
package com.zendania.dataprovider.xmpp.android;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zendania.Application;
import com.zendania.activity.OnePointLoginTipsActivity;
import com.zendania.api.MOTTManager;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.BlackListResultVO;
import com.zendania.dataprovider.CommunityPushVO;
import com.zendania.dataprovider.FriendInfoChangedPushResult;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.MsgReadStatusResult;
import com.zendania.dataprovider.NetworkSattusPushResult;
import com.zendania.dataprovider.OnePointPushResult;
import com.zendania.dataprovider.PushResult;
import com.zendania.dataprovider.storage.db.dao.BlackListDao;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.dataprovider.xmpp.Message;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.FriendNetworkStatusManager;
import com.zendania.util.UserInfoUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VICPushMessageNotifyManager {

	/**
	 * Listeners told when the read status of sent messages changes. The list is copy-on-write, so
	 * processMsgReadStatus iterates a snapshot while listeners are added or removed on other
	 * threads.
	 */
	private static List<OnMessageChangedListener> messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();

	
	/**
	 * Only one friend-request listener is kept: setting a new one replaces the previous one, and
	 * null turns the callback off.
	 */
	private static OnFriendRequestListener onFriendRequestListener;
    

	
	/**
	 * Empty bodies and bodies that fail to deserialize are dropped silently. The frdInfoChange
	 * check runs before the FriendVO type check, and CommunityPushVO is tested last, so a
	 * community push is handled only when its method matches none of the named methods. A method
	 * with no branch does nothing.
	 */
	public static void parseNormalNotification(Message message) {
		String jsonResult = message.getBody();
		if (TextUtils.isEmpty(jsonResult)) {
			return;
		}
		PushResult pushResult = getMessageObject(jsonResult);
		if (pushResult == null) {
			return;
		}
		if ("frdInfoChange".equals(((PushResult) pushResult).method)) {
			processFriendInfoChanged(pushResult);
		}else if(pushResult != null && pushResult instanceof FriendResultVO.FriendVO){
			DaoFactory.getFriendDao().upDataPushFriendinfo(((FriendResultVO.FriendVO) pushResult).getUserid());
		}else if ("addFrd".equals(((PushResult) pushResult).method)) {
			processAddFriend(pushResult);
		} else if ("newDeviceLogin".equals(((PushResult) pushResult).method)) {
			processDeviceLogout(pushResult);
		} else if ("newCloseFriendFeed".equals(((PushResult) pushResult).method)) {
			// close-friend feed pushes are ignored
		} else if ("blacklistStatus".equals(((PushResult) pushResult).method)) {
			processBlackListChanged(pushResult);
		} else if ("updateMsgReadStatus".equals(((PushResult) pushResult).method)) {
			processMsgReadStatus(pushResult);
		} else if ("NetworkStatus".equals(((PushResult) pushResult).method)) {
			processNetworkStatusChanged(pushResult);
		} else if("recharge".equals(((PushResult)pushResult).method)){
			// Nothing from the recharge push itself is read here; it only triggers the
			// getEncVIPstatus call.
			MOTTManager.getInstance().getEncVIPstatus();
		} else if (pushResult instanceof CommunityPushVO) {
			processCommunityNotification(pushResult);
		}
	}

	/**
	 * 记录是否显示通知栏角标：CommunityNotificationIv
	 * @param pushResult
	 */
	private static void processCommunityNotification(PushResult pushResult) {
		CommunityPushVO community = (CommunityPushVO) pushResult;
		// The record's type is set from its method before the record is stored and broadcast.
		community.setTypeByMethod(community.method);
		// A like for a feed and friend pair that is already stored is ignored, so a repeated
		// likefeed push neither adds a row nor raises the badge count again.
		if("likefeed".equals(community.method)){
			boolean isLiked = DaoFactory.getCommunityNotificationDao().isLiked(community.getFeeid(),community.getFriendid(), community.method);
			if(isLiked){
				return;
			}
		}
		DaoFactory.getCommunityNotificationDao().addCommunityNotification(community);
		UserInfoUtil.setCommunityNotifIvVisible(true);
		UserInfoUtil.setMyHomeCommunityIvVisible(true);
		UserInfoUtil.increaseCommunityNotificationCount(Application.getContext());
		DaoFactory.getCommunityNotificationDao().notifyDataChanged(community);
	}

	/**
	 * 一点登录踢人处理 
	 * @param PushResult
	 */
	private static void processDeviceLogout(PushResult PushResult) {
		// Only a push whose session key differs from the locally stored session logs the user out
		// and opens the tips screen; a push carrying the current session is ignored.
		OnePointPushResult result = (OnePointPushResult)PushResult;
		String currentSession = UserInfoUtil.getSession(Application.getContext());
		String pushsession = result.getCurrentSessionKey();
		if(!pushsession.equals(currentSession)){
			UserInfoUtil.logout(Application.getContext(), false);
			Intent intent = new Intent(Application.getContext(), OnePointLoginTipsActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			 Application.getContext().startActivity(intent);
		}
	}

	private static void processAddFriend(PushResult pushResult) {
		FriendInfoChangedPushResult result = (FriendInfoChangedPushResult) pushResult;
		String userId = result.getUserid();

		// The push carries only the user id, so the full friend details are requested from the
		// server; notifyRequestFriend returns early if the result is null.
		FriendResultVO.FriendVO friendVO = AddFriendUtil
				.requestFriendInfoFromServer(userId);

		DaoFactory.getRequestFriendDao().addFriend(friendVO);
		notifyRequestFriend(friendVO);
	}

	/**
	 * @param pushResult
	 */
	private static void processFriendInfoChanged(PushResult pushResult) {
		FriendInfoChangedPushResult result = (FriendInfoChangedPushResult) pushResult;
		String userId = result.getUserid();
		DaoFactory.getFriendDao().upDataPushFriendinfo(userId);
	}

	/**
	 * @param f
	 */
	private static void notifyRequestFriend(FriendResultVO.FriendVO f) {
		// No flag, notification or callback is raised when the lookup returned null, when the ban
		// status marks the user as blacklisted, or when the relation status already counts as a
		// friend.
		if (f != null) {
			String banStatus = f.getBanStatus();
			// 已经是朋友或在黑名单内
			if (AddFriendUtil.isFriendInBlackList(banStatus)
					|| AddFriendUtil.isFriend(f.getRelationStatus())) {
				return;
			}
		} else {
			return;
		}
		// The new-friend flag and the system notification are set before the listener check, so
		// both happen even when no listener is registered.
		UserInfoUtil.setShowTotalNewFriendFlag(true);
		VICMessageNotification.showFriendRequestNotification();

		if (onFriendRequestListener != null) {
			onFriendRequestListener.onNewFriendRequest();
		}
	}

	public interface OnFriendRequestListener{
		void onNewFriendRequest();
	}
	

	/**
	 * Returns the live list itself, not a copy, so changes made through it affect who
	 * processMsgReadStatus notifies.
	 */
	public static List<OnMessageChangedListener> getMessagedListenerList() {
		return messagedListenerList;
	}


	public static OnFriendRequestListener getOnFriendRequestListener() {
		return onFriendRequestListener;
	}

	public static void setOnFriendRequestListener(
			OnFriendRequestListener l) {
		VICPushMessageNotifyManager.onFriendRequestListener = l;
	}


/**
 * 好友网络状态变更
 * @param pushResult
 */
private static void processNetworkStatusChanged(PushResult pushResult) {
	NetworkSattusPushResult result = (NetworkSattusPushResult) pushResult;
	Map<String, String> ns = result.getNs();
	// A push without a status map is ignored; otherwise the whole map is passed on as received.
	if(ns != null){
		FriendNetworkStatusManager.updateStatus(ns);

	}
}

	private static void processBlackListChanged(PushResult pushResult) {
		BlackListResultVO.BlackListPushResult mBlackListPushResult = (BlackListResultVO.BlackListPushResult) pushResult;
		// Each blacklist push is wrapped unchanged in a new model and handed to addFriToBlackList.
		BlackListDao mBlackListDao = (BlackListDao) DaoFactory
				.createInstance(
						Application.getContext(),
						DaoFactory.DaoType.BLACK_LIST_DAO);
		BlackListModel mBlackListModel = new BlackListModel();
		mBlackListModel.setmBlackListPushResult(mBlackListPushResult);
		mBlackListDao.addFriToBlackList(mBlackListModel);
	}


	private static void processMsgReadStatus(PushResult pushResult) {
		MsgReadStatusResult msgReadStatusResult = (MsgReadStatusResult) pushResult;
		List<String> readMsgIds = msgReadStatusResult.getPackageIdsList();
		ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory
				.createInstance(Application.getContext(), DaoFactory.DaoType.CHAT_RECORD_DAO);
		// Marks the listed own messages as read and deletes burned messages among those ids. Only
		// then is each non-null listener told, with the same id list and true.
		chatRecordDao.updateMyMessageReadStatus(readMsgIds, true);
		chatRecordDao.deleteBurnedMsg(readMsgIds);
		for(OnMessageChangedListener listener : messagedListenerList){
			if(listener != null){
				listener.onMessageReadStatusChanged(readMsgIds, true);
			}
		}
	}

	/**
	 * @param jsonResult
	 * @return
	 */
	private static PushResult getMessageObject(String jsonResult) {
		// Any Gson failure is swallowed and null is returned, which parseNormalNotification treats
		// as a message to drop.
		Gson json = new Gson();
		PushResult result = null;
		try {
			result = json.fromJson(jsonResult, getJsonClass(jsonResult));

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @param jsonResult
	 * @return
	 */
	private static Class<? extends PushResult> getJsonClass(String jsonResult) {
		// For example, {"method":"likefeed"} maps to CommunityPushVO and {"method":"addFrd"} maps
		// to FriendInfoChangedPushResult. A missing or unknown method, or a body that is not a
		// JSON object, falls back to the base PushResult, so only its common fields are read.
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			String mehtordName = jsonObject.optString("method");
			if ("deleteFriend".equals(mehtordName)
					|| "updateFriend".equals(mehtordName)
					|| "updateFriendPhone".equals(mehtordName)
					|| "updateFriendRelation".equals(mehtordName)) {
				// The four friend-update methods and updateUserAvatar share FriendVO, which
				// parseNormalNotification handles by refreshing that user's friend record.
				return FriendResultVO.FriendVO.class;
			} else if ("updateUserAvatar".equals(mehtordName)) {
				return FriendResultVO.FriendVO.class;
			} else if ("newDeviceLogin".equals(mehtordName)) {
				return OnePointPushResult.class;
			} else if ("blacklistStatus".equals(mehtordName)) {
				return BlackListResultVO.BlackListPushResult.class;
			} else if ("updateMsgReadStatus".equals(mehtordName)) {
				return MsgReadStatusResult.class;
			} else if ("NetworkStatus".equals(mehtordName)) {
				return NetworkSattusPushResult.class;
			} else if ("commentfeed".equals(mehtordName)||"likefeed".equals(mehtordName)||"transmitfeed".equals(mehtordName)||"commenttocomment".equals(mehtordName)) {
				return CommunityPushVO.class;
			}else if("frdInfoChange".equals(mehtordName)||"addFrd".equals(mehtordName)){
				return FriendInfoChangedPushResult.class;
			}
			return PushResult.class;
		} catch (JSONException e) {
			LxLog.e("getJsonClass", e.getMessage());
			return PushResult.class;
		}
	}
	
	/**
	 * remove drops only the first occurrence of a listener that was added more than once.
	 */
	public static void removeMessageReadStatusListener(OnMessageChangedListener listener){
		if(messagedListenerList != null){
			messagedListenerList.remove(listener);
		}
	}
	
	/**
	 * Duplicates are not rejected, so a listener added twice receives each read-status change
	 * twice.
	 */
	public static void addMessageReadStatusListener(OnMessageChangedListener messagedListener){
		if(messagedListenerList == null){
			messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();
		}
		messagedListenerList.add(messagedListener);
	}
	
}
