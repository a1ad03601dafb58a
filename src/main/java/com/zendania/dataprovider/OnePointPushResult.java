/*
 * Push result that also carries a session key string, through a plain getter and setter.
 */
package com.zendania.dataprovider;

public class OnePointPushResult extends PushResult {

	private String currentSessionKey;

	public String getCurrentSessionKey() {
		return currentSessionKey;
	}

	public void setCurrentSessionKey(String currentSessionKey) {
		this.currentSessionKey = currentSessionKey;
	}


}
