/*
 * Push result carrying a user id and an isNotify value kept as a string; both are null until set.
 */
package com.zendania.dataprovider;

public class FriendInfoChangedPushResult extends PushResult {

    private static final long serialVersionUID = 1L;
    private String isNotify;
    private String userid;
    public String getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(String isNotify) {
        this.isNotify = isNotify;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }



}
