// Stand-in for com.xiaomi.mipush.sdk.MiPushClient (Xiaomi push SDK). There is no MiPush service
// here, so registration is accepted and no registration id ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
