/*
 * Builds and posts Android status-bar notifications for incoming chat messages, offline push
 * payloads and friend requests. newMessageNotify checks the chat, foreground and user-setting
 * state, then hands off to showNotificaion, which counts unread conversations from the chat-record
 * DAO to choose the title, the text and the target activity. showApsMessage parses a JSON payload
 * out of a Linphone message and sets the main tab position before posting. The message and
 * friend-request notifiers share the static NOTIFICATION_TIME, so a post from either one holds
 * back both for NOTIFICATION_TIME_GAP milliseconds.
 */
package com.zendania.dataprovider.xmpp.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.RequestFriend;
import com.zendania.activity.WhisperMainActivity;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.securecall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.StrangerUtil;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;

public class VICMessageNotification {

	/**
	 * Time in epoch milliseconds of the last throttled post. It starts at 0, so the first call
	 * always passes the gap check.
	 */
	private static long NOTIFICATION_TIME = 0L;
	/**
	 * Minimum spacing for throttled posts. For example, a friend request posted at t=10000 makes a
	 * message arriving at t=12000 fail the check (2000 < 5000), and that notification is dropped
	 * rather than delayed.
	 */
	private static long NOTIFICATION_TIME_GAP = 5000L;

	/**
	 * Both the message path and the offline-push path notify under this id, so each new post
	 * replaces the previous one instead of stacking.
	 */
	public static int GROUP_OFFLINE_NOTIFICATION_ID = 4;
	public static int REQUEST_FRIEND_NOTIFICATION_ID = 5;
	/**
	 * Resolved once, when the class is initialised, from the application context.
	 */
	public static Resources res = Application.getContext().getResources();

	/**
	 * The chat and screen condition reduces to !isChatting || !isScreenOn. A message from the
	 * friend whose chat is open while the app is in the foreground is therefore silent, but all
	 * three settings flags must also be true.
	 */
	public static void newMessageNotify(Conversation.MsgItem item) {
		boolean isChatting = VICMessageUtil
				.isChattingWithFriend(item.getUserId());
		boolean isScreenOn = AppInfoUtil.isAppForground(Application.getContext());
		boolean isShowNotification = UserInfoUtil
				.getReceiveMessageNotice(Application.getContext());
		boolean isNotifyWhenSleep = AppInfoUtil
				.isNotifyWhenSleep(Application.getContext());
		if (isShowNotification
				&& ((isChatting && !isScreenOn) || (!isChatting))
				&& isNotifyWhenSleep) {
			showNotificaion(item.getUserName(), item.getUserId(), item.getType());
		}
	}

    /**
     * Throws JSONException if the text after the first brace is not valid JSON. Null messages and
     * empty text post nothing.
     */
    public static void showApsMessage(LinphoneChatMessage message) throws JSONException {
        if(message != null) {
            String data = message.getText();
            if(!TextUtils.isEmpty(data)) {
                // Drops any prefix so that parsing starts at the first opening brace of the
                // payload.
                data = data.substring(data.indexOf("{"));
                LxLog.e("message", data);
                NotificationManager nm = (NotificationManager) Application.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent();
                JSONObject jsonObject = new JSONObject(data);
                String type = jsonObject.optString("type");
                // "chat" selects tab 0 and "club" selects tab 1. Any other or missing type
                // (optString yields "") leaves GlobalVar.MAIN_TAB_POSITION as it was.
                if(type.equals("chat")) {
                    GlobalVar.MAIN_TAB_POSITION = 0;
                }else if(type.equals("club")) {
                    GlobalVar.MAIN_TAB_POSITION = 1;
                }
                String content = res.getString(R.string.offline_message_notification);

                notificationIntent.setClass(Application.getContext(), WhisperMainActivity.class);
                // REORDER_TO_FRONT together with CLEAR_TOP and NEW_TASK brings an existing
                // WhisperMainActivity forward instead of stacking a new copy.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this class
                // that uses request code 0 share one PendingIntent slot, and the newest intent's
                // extras replace the older ones.
                PendingIntent contentIntent = PendingIntent.getActivity(
                        Application.getContext(), 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                String mTitle = res.getString(R.string.app_name);
                Notification notification = new Notification.Builder(Application.getContext()).setContentTitle(mTitle)
                        .setContentText(content).setSmallIcon(R.drawable.app_launcher3)
                        .setTicker(res.getString(R.string.app_name))
                        .setSound(Uri.parse("android.resource://" + Application.getContext().getPackageName() + "/2131034118"))
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(contentIntent)
                        .setLights(0xff00ff00, 200, 200)
                        .setAutoCancel(true).setWhen(System.currentTimeMillis()).build();

                nm.notify(GROUP_OFFLINE_NOTIFICATION_ID,notification);
            }
        }
    }

	/**
	 * Skipped entirely inside the throttle window. When the call passes, it stamps
	 * NOTIFICATION_TIME before doing any work.
	 */
	private static void showNotificaion(String userName, String userHxId, MsgType msgType) {
		if ((System.currentTimeMillis() - NOTIFICATION_TIME) >= NOTIFICATION_TIME_GAP) {
			NOTIFICATION_TIME = System.currentTimeMillis();
			NotificationManager nm = (NotificationManager) Application
					.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent();
			Resources res = Application.getContext().getResources();

			Uri soundUri = null;
			int flag = Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS;

			// With stranger mode on, a stranger's message gets no sound and no vibration, only
			// default lights. Known contacts, or any sender when the mode is off, get the fixed
			// sound URI plus vibration and lights.
			boolean isModeOn = UserInfoUtil.getStrangerModeState();
			if (isModeOn) {
				boolean isStranger = StrangerUtil.isStranger(userHxId);
				if (!isStranger) {
					soundUri = Uri.parse("android.resource://"
							+ Application.getContext().getPackageName()
							+ "/2131034118");
					flag = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS;
				} else {
					// strangers get no sound
					flag = Notification.DEFAULT_LIGHTS;
				}
			} else {
				soundUri = Uri.parse("android.resource://"
						+ Application.getContext().getPackageName()
						+ "/2131034118");
				flag = Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS;
			}

			FriendResultVO.FriendVO fv = AddFriendUtil.getFriendInfoFromUid(userHxId);

			// Raises the new-message indicator for a friend marked private, in addition to the
			// notification.
			if (PrivateSettingUtils.isFrdPrivate(fv)) {
				PrivateSettingUtils.setNewMsgIvVisible(true);
			}

			String content = "";
			String mTitle = "";
			ChatRecordDao msgDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.CHAT_RECORD_DAO);
			int mRealUnreadFriendCount = 0;
			int mUnreadMsgTotalCount = 0;
			List<Conversation> recentChatItemArr = new ArrayList<Conversation>();
			// The argument -1 is passed straight to the DAO. The result holds one Conversation per
			// chat that has unread messages, and it drives all of the wording below.
			List<Conversation> tempConversations = msgDao.getConversationsSummaryByUnreadMessage(-1);
			for(Conversation conversations : tempConversations){
				mUnreadMsgTotalCount += conversations.getMsgCount();
			}

			// Example: three unread conversations with 2, 1 and 4 messages give a friend count of
			// 3 and a total of 7. The text then reads "3 " + friend-count string + "7" + message
			// string.
			mRealUnreadFriendCount = tempConversations.size();

			LxLog.d("XMPPClient", "mRealUnreadFriendCount = " + mRealUnreadFriendCount);
			if (mRealUnreadFriendCount > 1) {

				LxLog.d("XMPPClient", "mUnreadMsgTotalCount = "
						+ mUnreadMsgTotalCount);
				content = mRealUnreadFriendCount
						+ " "
						+ res.getString(R.string.notification_firend_count)
						+ mUnreadMsgTotalCount
						+ res.getString(R.string.notification_message);
				mTitle = res.getString(R.string.app_name);
				// The main screen is set as the target only when at least one unread conversation
				// belongs to a non-private friend.
				if (!isAllPrivateFriend(tempConversations)) {
					notificationIntent.setClass(Application.getContext(),
							WhisperMainActivity.class);
				}
				LxLog.d("XMPPClient", "Enter MainActivtyGroup page");
			} else {
				// A private friend (getPrivatefriend() > 0) leaves the title empty and sets no
				// chat activity, which keeps the sender's nickname out of the notification.
				if (fv.getPrivatefriend() <= 0) {
					mTitle = fv.getNickname();
					notificationIntent.setClass(Application.getContext(),
							NewSingleChatActivity.class);
				}

				// Several unread messages in a single conversation show a count; exactly one shows
				// a label for its type. Types not listed in the switch leave the content as "".
				if (mUnreadMsgTotalCount > 1) {
					LxLog.d("XMPPClient", "mUnreadMsgTotalCount = "
							+ mUnreadMsgTotalCount);
					content = res.getString(R.string.notification_send)
							+ mUnreadMsgTotalCount
							+ res.getString(R.string.notification_message);

				} else {
					switch (msgType) {
					case TEXT:
						content = res.getString(R.string.xmpp_text_message);
						break;
					case AUDIO:
						content = res
								.getString(R.string.xmpp_recording_message);
						break;
					case PICTURE:
						content = res.getString(R.string.xmpp_picture_message);
						break;
					case VIDEO:
						content = res.getString(R.string.xmpp_video_message);
						break;
					case LOCATION:
						content = res.getString(R.string.xmpp_location_message);
						break;
					case CARD:
						content = res.getString(R.string.xmpp_card_message);
						break;
					default:
						break;
					}
				}

				LxLog.d("XMPPClient", "Enter NewSingleChatActivity page");
			}

			LxLog.d("XMPP", "----------->NotificationManager CONTENT: "
					+ content);
			// The receiving activity reads these extras to open the right chat. isNotification
			// marks that the launch came from a notification.
			notificationIntent.putExtra("fragment2userid", userHxId);
			notificationIntent.putExtra("friendusername", userName);
			notificationIntent.putExtra("isNotification", true);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(
					Application.getContext(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			boolean isShowMsgDetail = UserInfoUtil
					.isShowMessageDetail(Application.getContext());
			// When the user hides message details, the title falls back to the app name so the
			// sender is not shown.
			if (!isShowMsgDetail) {
				mTitle = res.getString(R.string.app_name);
				content = res.getString(R.string.msg_new_msg);
			}
			content = res.getString(R.string.offline_message_notification);

			Notification notification = new Notification.Builder(
					Application.getContext())
					.setContentTitle(mTitle)
					.setContentText(content)
					.setSmallIcon(R.drawable.app_launcher3)
					.setTicker(res.getString(R.string.app_name))
					.setSound(soundUri)
					.setDefaults(flag)
					.setContentIntent(contentIntent)
					.setLights(0xff00ff00, 200, 200)
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.build();

			nm.notify(GROUP_OFFLINE_NOTIFICATION_ID, notification);

			LxLog.d("MessageListener", "Notification---->START");

		}
	}

	/**
	 * Shares NOTIFICATION_TIME with message notifications, so it is suppressed within 5 seconds of
	 * any throttled post and also resets the window for messages.
	 */
	public static void showFriendRequestNotification() {
		if ((System.currentTimeMillis() - NOTIFICATION_TIME) >= NOTIFICATION_TIME_GAP) {
			NOTIFICATION_TIME = System.currentTimeMillis();

			NotificationManager nm = (NotificationManager) Application
					.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent();
			Resources res = Application.getContext().getResources();

			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setClass(Application.getContext(),
					RequestFriend.class);
			// Opens RequestFriend with "which" set to "recommond".
			notificationIntent.putExtra("which", "recommond");
			PendingIntent contentIntent = PendingIntent.getActivity(
					Application.getContext(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			String mTitle = res.getString(R.string.app_name);
			String content = res.getString(R.string.msg_friend_request);

			Notification notification = new Notification.Builder(
					Application.getContext())
					.setContentTitle(mTitle)
					.setContentText(content)
					.setSmallIcon(R.drawable.app_launcher3)
					.setTicker(res.getString(R.string.app_name))
					.setSound(Uri.parse("android.resource://"
							+ Application.getContext().getPackageName()
							+ "/2131034118"))
					.setDefaults(Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_LIGHTS)
					.setContentIntent(contentIntent)
					.setLights(0xff00ff00, 200, 200).setAutoCancel(true)
					.setWhen(System.currentTimeMillis()).build();
			// Uses its own id, so it does not replace the message notification.
			nm.notify(REQUEST_FRIEND_NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Returns false as soon as one friend found in the friend DAO is not private. Uids with no
	 * stored friend are ignored, so an empty list, or one whose friends are all missing, returns
	 * true.
	 */
	private static boolean isAllPrivateFriend(
			List<Conversation> recentChatItemArr) {
		boolean isAllFriendPrivate = true;

		for (Conversation item : recentChatItemArr) {
			final String uid = item.getRecipentUid();
			final FriendResultVO.FriendVO friend = DaoFactory.getFriendDao().getFriendInfo(uid);

			if (friend != null) {
				// Once isAllFriendPrivate becomes false it stays false, because the &&
				// short-circuits for every later entry.
				if (isAllFriendPrivate && friend.getPrivatefriend() > 0) {
					isAllFriendPrivate = true;
				} else {
					isAllFriendPrivate = false;
				}
			}
		}

		return isAllFriendPrivate;

	}
}
