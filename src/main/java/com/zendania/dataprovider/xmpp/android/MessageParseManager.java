/*
 * Routes each incoming packet through one shared, eagerly created instance. Chat messages go to
 * single-chat parsing, and normal messages go through receipt parsing and then
 * platform-notification parsing. Any other type, or any packet that is not a Message, is ignored.
 */
package com.zendania.dataprovider.xmpp.android;

import com.zendania.dataprovider.xmpp.Message;
import com.zendania.dataprovider.xmpp.Packet;

public class MessageParseManager {

	private static MessageParseManager instanse = new MessageParseManager();

	public static MessageParseManager getInstance() {
		return instanse;
	}

	public void processMessage(Packet packet) {
		if (packet instanceof Message) {
			Message message = (Message) packet;
			if (Message.Type.chat == message.getType()) {
				parseSingleChat(message);
			} else if (Message.Type.normal == message.getType()) {
				parseNormal(message);
			}
		}
	}

	private void parseNormal(Message message) {
		// 消息回执
		VICReceiptManager.parseReceiptStatus(message);
        //平台预置消息;
		VICPushMessageNotifyManager.parseNormalNotification(message);

	}

	private void parseSingleChat(Message message) {
		VICSingleChatManager.parseSingleChat(message);
	}

}
