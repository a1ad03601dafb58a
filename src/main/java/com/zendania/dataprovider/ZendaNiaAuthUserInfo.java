/*
 * Exposes only the userId of the auth reply, as parsed; it is null when the reply carries none.
 */
package com.zendania.dataprovider;

/**
 * Reply of rest/3.3/user/auth: the user id the server made for this device.
 */
public class ZendaNiaAuthUserInfo extends ResponseResult {

    private static final long serialVersionUID = 1L;

    private String userId;

    public String getUserId() {
        return userId;
    }
}
