// Stand-in for com.huawei.android.pushagent.PushManager (Huawei push SDK). There is no Huawei push
// service here, so a token request is accepted and no token ever arrives.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }
}
