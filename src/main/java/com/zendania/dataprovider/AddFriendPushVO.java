/*
 * Push message whose only payload is one FriendResultVO.FriendVO, read and written through getData
 * and setData.
 */
package com.zendania.dataprovider;

public class AddFriendPushVO extends PushResult {
	private static final long serialVersionUID = 1L;
	private FriendResultVO.FriendVO data;

	public FriendResultVO.FriendVO getData() {
		return data;
	}

	public void setData(FriendResultVO.FriendVO data) {
		this.data = data;
	}
}
