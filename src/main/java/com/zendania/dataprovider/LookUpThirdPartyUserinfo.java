/*
 * Returns userId exactly as parsed, so callers must check both a real null and the text "null"
 * before treating it as an account.
 */
package com.zendania.dataprovider;

/**
 * Reply of lookupAppUser: the user bound to a third-party app account ("null" when none).
 */
public class LookUpThirdPartyUserinfo extends ResponseResult {

    private static final long serialVersionUID = 1L;

    private String userId;

    public String getUserId() {
        return userId;
    }
}
