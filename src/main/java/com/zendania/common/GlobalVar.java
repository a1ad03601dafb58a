/*
 * Holds mutable static values that screens read and write with no locking, plus constant key
 * names. getSessionKey prefers the in-memory session and falls back to the stored one through
 * UserInfoUtil.
 */
package com.zendania.common;

import android.content.Context;
import android.text.TextUtils;

import com.zendania.util.UserInfoUtil;

/** App-wide values shared between screens. */
public class GlobalVar {

    public static final String SHARE_OBJ_KEY = "share_obj";
    public static final String LIST_TYPE = "list_type";

    public static String SESSION_KEY = "";
    public static boolean canRecordPlay = true;
    public static boolean IS_CHAT_HISTORY_CHANGED = false;
    public static int MAIN_TAB_POSITION = 0;

    private static String temUserId;

    /** The session of this run, or the stored one when none is held in memory. */
    public static String getSessionKey(Context context) {
        // TextUtils.isEmpty treats null and zero-length text alike, so either one sends the lookup
        // to storage.
        if (TextUtils.isEmpty(SESSION_KEY)) {
            return UserInfoUtil.getSession(context);
        }
        return SESSION_KEY;
    }

    public static void setTemUserId(String userId) {
        temUserId = userId;
    }
}
