/*
 * Adds nothing to FriendResultVO; it only gives this reply a type of its own.
 */
package com.zendania.dataprovider;

/**
 * Reply of searchUserByMobilephone: the user found, in FriendVO's shape.
 */
public class FriendSeachResult extends FriendResultVO {

    private static final long serialVersionUID = 1L;
}
