package com.zendania.dataprovider;

/**
 * Reply of searchUserByMobilephone; nothing reads more than its status.
 */
public class FriendSeachResult extends ResponseResult {

    private static final long serialVersionUID = 1L;
}
