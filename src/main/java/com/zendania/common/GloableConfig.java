/*
 * Holds static paths under a "SecureCall" folder on external storage, a device id lookup and a
 * list of open activities.
 */
package com.zendania.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Storage locations and device identity. */
public class GloableConfig {

    /**
     * Computed once when the class loads, so a storage location that changes later is not picked
     * up.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SecureCall";
    public static String SDCARD_PICTURE_PATH = ROOT + "/picture";
    public static String SDCARD_RECORD_PATH = ROOT + "/record";
    public static String SDCARD_VIDEO_PATH = ROOT + "/video";
    /** The picture being taken or picked right now. */
    public static String SDCARD_PICTURE_PATH_FILENAME = "";

    private static final List<Activity> publishActivities = new ArrayList<Activity>();

    public static void createDirs() {
        // mkdirs also creates the parent folders and does nothing for folders that already exist.
        new File(SDCARD_PICTURE_PATH).mkdirs();
        new File(SDCARD_RECORD_PATH).mkdirs();
        new File(SDCARD_VIDEO_PATH).mkdirs();
    }

    public static String getIMEI(Context context) {
        String id = null;
        // getDeviceId throws a SecurityException, which is a RuntimeException, without the phone
        // permission. The catch leaves id null, so the fallback runs.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) {
            // no permission to read the device id on this system
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The result is never null or empty: with no device id and no ANDROID_ID, a fixed
        // fifteen-digit value is returned.
        return TextUtils.isEmpty(id) ? "000000000000000" : id;
    }

    public static void addPublishActivity(Activity activity) {
        // Finishing activities are pruned through the iterator, since removing from the list
        // inside a for-each loop would throw ConcurrentModificationException.
        for (Iterator<Activity> it = publishActivities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        publishActivities.add(activity);
    }
}
