/*
 * Callback set for message events: a delivery receipt for one stamp, a read-status change for a
 * list of stamps, and a new incoming item.
 */
package com.zendania.dataprovider.xmpp.android;

import com.zendania.dataprovider.Conversation;

import java.util.List;

public interface OnMessageChangedListener {

	  public void onMessageReceipt(String messageStamp, boolean received);
	  
	  public void onMessageReadStatusChanged(List<String> messageStampList, boolean isRead);
	  
	  public void onNewIncomingMessage(Conversation.MsgItem message);
	  
}
