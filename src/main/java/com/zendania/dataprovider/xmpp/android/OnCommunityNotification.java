package com.zendania.dataprovider.xmpp.android;

/**
 * Callback for platform message push status: true means enabled, false means muted.
 */
public interface OnCommunityNotification {
	
	/** 平台消息屏蔽状态改变  true 开启消息推送 false 屏蔽消息推送**/
	  public void onMessageNotificationStatusChanged(boolean ifOpen);

}
