/*
 * Exposes the changed friend ids and the next serial exactly as parsed, with the serial kept as
 * text. Either one is null when it is missing from the reply.
 */
package com.zendania.dataprovider;

import java.util.List;

/**
 * Reply of getFrdUpdatedStatus: the ids of friends changed since last_sn, and the new serial
 * number to send next time.
 */
public class SyncFriendsResultVO extends ResponseResult {

    private static final long serialVersionUID = 1L;

    private String last_sn_str;
    private List<String> frd_ids;

    public String getLast_sn_str() {
        return last_sn_str;
    }

    public List<String> getFrd_ids() {
        return frd_ids;
    }
}
