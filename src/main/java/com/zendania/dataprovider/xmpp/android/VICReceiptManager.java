/*
 * Reports whether sent chat messages were delivered, based on either an XMPP receipt message or a
 * Linphone chat-message state change. Both paths end in onMessageReceipt, which hands the result
 * to registered listeners. When no listener is registered, onMessageReceipt writes the sent status
 * to the chat record table itself. The Linphone path also updates message read flags when the
 * delivered payload was itself a read-status update.
 */
package com.zendania.dataprovider.xmpp.android;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zendania.Application;
import com.zendania.dataprovider.MsgReadStatusResult;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.xmpp.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneChatMessage;

public class VICReceiptManager {
	
	/**
	 * Copy-on-write, so onMessageReceipt can iterate while listeners are added or removed on other
	 * threads.
	 */
	private static List<OnMessageChangedListener> messagedListenerList = new CopyOnWriteArrayList<OnMessageChangedListener>();
	
	
	/**
	 * Expects a body like {"method":"receipt","content":<message id>}. Both keys are read before
	 * the method check, so a missing key throws and the receipt is dropped silently; any other
	 * method is ignored too.
	 */
	public static void parseReceiptStatus(Message message) {
		String body = message.getBody();
		if (TextUtils.isEmpty(body)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(body);
			String methord = jsonObject.getString("method");
			String msgId = jsonObject.getString("content");
			if ("receipt".equals(methord)) {
				onMessageReceipt(msgId, true);
			}
		} catch (Exception e) {
		}
	}
	
	
	public static void parseReceiptStatus(LinphoneChatMessage message,LinphoneChatMessage.State state) {
		
		try {
			// InProgress is not a final outcome and produces no receipt. Every other state does,
			// and it counts as success only when it is Delivered.
			if (state != LinphoneChatMessage.State.InProgress) {
				String josonMesssage = message.getText();
				if(!TextUtils.isEmpty(josonMesssage)){
					JSONObject jsonBody = new JSONObject(josonMesssage);
					String packageid = jsonBody.getString("mid");
					onMessageReceipt(packageid,state == LinphoneChatMessage.State.Delivered);
					
					// A payload without a body makes the inner parse in processMsgReadStatusFlag
					// fail and be caught, so only the receipt is reported.
					String body = jsonBody.optString("body");
					
					processMsgReadStatusFlag(body,state);
				}
			}
		} catch (Exception e) {
		}
		
	}

	/**  
	* Updates the read flags of the listed messages when the sent body was a read-status update.
	* @param jsonbody  
	* @param state  
	*/
	private static void processMsgReadStatusFlag(String jsonbody,LinphoneChatMessage.State state) {
		try {
			JSONObject jsonObject = new JSONObject(jsonbody);
			String methord = jsonObject.optString("method");
				if ("updateMsgReadStatus".equals(methord)) {
				
				Gson gson = new Gson();
				MsgReadStatusResult result = gson.fromJson(jsonbody, MsgReadStatusResult.class);
				List<String> packageIds = result.getPackageIdsList();
				boolean isDelivered = (LinphoneChatMessage.State.Delivered == state) ;
				
				DaoFactory.getMessageReadFlagDao().updateMessaeReadFlagStatus(packageIds,isDelivered);
				}
		} catch (JSONException e) {
			
		}
	}
	
	
	public static void removeMessageReceiptListener(OnMessageChangedListener listener) {
		messagedListenerList.remove(listener);
	}
	
	public static void addMessageReceiptListener(OnMessageChangedListener messagedListener) {
		messagedListenerList.add(messagedListener);
	}
	
	public static void onMessageReceipt(String msgId, boolean isSuccess) {
		// With no listener registered, the status goes straight to the database. With any listener
		// registered, only the listeners are told and no database write happens here.
		if (messagedListenerList == null || messagedListenerList.size() == 0) {
			ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.CHAT_RECORD_DAO);
			chatRecordDao.updateChatRecordSentStatus(msgId, isSuccess);
			return;
		}
		for (OnMessageChangedListener listener : messagedListenerList) {
			if (listener != null) {
				listener.onMessageReceipt(msgId, isSuccess);
			}
		}

	}
	
}
