/*
 * Exposes the parsed ns map as it is, without a copy, so callers get null when the reply has no
 * ns.
 */
package com.zendania.dataprovider;

import java.util.Map;

/**
 * Reply of getFriendsNetworkStatus: ns maps a friend's uid to "0" no network, "1" bad, "2" good.
 */
public class FriendsNetworkStatusVO extends ResponseResult {

    private static final long serialVersionUID = 1L;

    private Map<String, String> ns;

    public Map<String, String> getNs() {
        return ns;
    }
}
