/*
 * Keeps the process-wide objects that the rest of the app reaches through static getters. onCreate
 * stores the instance and the application context first, so getInstance and getContext return null
 * only before the application is created. It then creates the app directories and sets up the
 * image loader. Work is posted to the UI thread through one main-looper Handler or run on a shared
 * cached thread pool. shouldInit tells the app's main process apart from its other processes by
 * matching both pid and process name.
 */
package com.zendania;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendania.common.GloableConfig;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application object named in the manifest: holds the app context, the main-thread handler
 * and the worker pool that {@link #runInBackground(Runnable)} uses.
 */
public class Application extends android.app.Application {

    /**
     * Both statics are null until onCreate runs, so code that runs earlier in the process cannot
     * rely on them.
     */
    private static Application instance;
    private static Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes new threads as needed and reuses idle ones, so there is no upper limit
     * on how many tasks run at once.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and the setup below, so anything those calls reach can already
        // use getInstance and getContext.
        instance = this;
        context = getApplicationContext();
        super.onCreate();
        GloableConfig.createDirs();
        // Initialised once here with default settings; ImageLoader.getInstance() is used elsewhere
        // only after this point.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void runInBackground(Runnable runnable) {
        worker.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeOnUiThreadRunable(Runnable runnable) {
        // Removes only pending posts of this exact Runnable instance; one that is already running
        // is not stopped.
        handler.removeCallbacks(runnable);
    }

    /** True in the app's main process, where the push clients are registered. */
    public boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // When the process list cannot be read, the code assumes the main process and returns
        // true, so initialisation still happens.
        if (processes == null || processes.isEmpty()) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Both the pid and the name must match, so a process of this app under any other name
            // returns false.
            if (info.pid == pid && getPackageName().equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
