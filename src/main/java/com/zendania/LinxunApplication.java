/*
 * Creates one main-looper Handler when the class is first loaded, shared through a static field.
 */
package com.zendania;

import android.os.Handler;
import android.os.Looper;

/** Holder of the main-thread handler used by the file storage callbacks. */
public class LinxunApplication {

    public static final Handler mainThreadHandler;

    static {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }
}
