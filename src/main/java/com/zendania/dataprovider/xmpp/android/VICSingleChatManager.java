/*
 * Stores incoming one-to-one chat messages and announces them. parseSingleChat drops messages
 * whose packet id is already stored. It parses and inserts the rest under a class-wide lock, then
 * notifies listeners and shows a notification outside the lock.
 */
package com.zendania.dataprovider.xmpp.android;

import com.zendania.Application;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.xmpp.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VICSingleChatManager {

	/**
	 * Copy-on-write, so notifyNewMessage iterates a snapshot while listeners are added or removed.
	 */
	private static List<OnMessageChangedListener> messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();

	public static void parseSingleChat(Message message) {
		String from_key = message.getFrom().split("@")[0];
		String packageId = message.getPacketID();
		if (DaoFactory.getChatRecordDao().isContainMsg(packageId)) {
			return;
		}
		Conversation.MsgItem messageItem;
		// The lock makes parsing and inserting one step per message across threads; listener and
		// notification calls run after the lock is released.
		synchronized (VICSingleChatManager.class) {
			messageItem  = VICMessageUtil.parseMessageFromChat(message);
			// A message the parser cannot turn into an item is neither stored nor announced.
			if (messageItem == null) {
				return;
			}
			ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),	DaoFactory.DaoType.CHAT_RECORD_DAO);
			chatRecordDao.insertCharRecord(messageItem);
		}
		notifyNewMessage(messageItem);
		VICMessageNotification.newMessageNotify(messageItem);

	}
	
	public static void notifyNewMessage(Conversation.MsgItem msgItem){
		for (OnMessageChangedListener listener : messagedListenerList) {
			if (listener != null) {
				listener.onNewIncomingMessage(msgItem);
			}
		}
	}
	
	public static void removeMessagedListener(OnMessageChangedListener listener) {
		messagedListenerList.remove(listener);
	}
	
	public static void addMessagedListener(OnMessageChangedListener messagedListener) {
		messagedListenerList.add(messagedListener);
	}

}
