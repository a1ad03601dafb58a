/*
 * Compares an id with the one UserInfoUtil stores for the signed-in user; a null id never matches.
 */
package com.zendania.util;

import android.content.Context;

/** Facts about the signed-in user. */
public class LinxunCoreHelper {

    /** True when the id is the signed-in user's. */
    public static boolean isCurrentUser(Context context, String userId) {
        return userId != null && userId.equals(UserInfoUtil.getUserId(context));
    }
}
