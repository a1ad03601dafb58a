/*
 * Forwards to android.util.Log at debug, info and error level. Each message passes through
 * String.valueOf first, so a null message is logged as the text "null" instead of reaching Log as
 * null.
 */
package com.zendania.common;

import android.util.Log;

/** The app's log facade over android.util.Log. */
public class LxLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
