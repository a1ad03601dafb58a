/*
 * Collects helpers used across the app: toasts, delayed hiding, image loader setup and avatar
 * options, date strings, image decoding and compression, network, screen and keyboard facts,
 * volume keys, temporary files and the SIP account in the Linphone core. Most methods are static
 * and keep no state; only clearPref and loginWhisperLinphone need an instance, for its Context.
 * Images pass first through decodeSampled, which samples down while decoding. compressionImagin
 * then scales the result to the exact size and writes a JPEG copy into the picture directory.
 */
package com.zendania.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.common.GloableConfig;
import com.zendania.securecall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/** Helpers shared by most screens: toasts, image loading, time formats, network and screen facts, files. */
public class LinxunUtil {

    /**
     * The context from which clearPref gets its string keys and preferences.
     */
    private final Context mContext;
    /**
     * Built on first use and then shared by every caller.
     */
    private static DisplayImageOptions smallIconOptions;

    public LinxunUtil(Context context) {
        mContext = context;
    }

    /** On logout: forgets the SIP account kept in the default preferences. */
    public void clearPref() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.remove(mContext.getString(R.string.pref_username_key));
        editor.remove(mContext.getString(R.string.pref_passwd_key));
        // commit writes synchronously, so the account is gone from disk by the time this method
        // returns.
        editor.commit();
    }

    /** Adds the account to the SIP engine and registers it (runs on a worker thread). */
    public void loginWhisperLinphone(String userId, String password, String sipDomain) {
        // Without a core yet, ZendaNiaService registers the saved account when it creates one.
        LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        // Clearing first leaves exactly one account in the core, whatever was there before.
        lc.clearAuthInfos();
        lc.clearProxyConfigs();
        lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(userId, password, null, sipDomain));
        // The identity is sip:user@domain and the proxy is the domain on port 443, with
        // registration on. For example, user 1001 and domain d give sip:1001@d and sip:d:443.
        LinphoneProxyConfig config = lc.createProxyConfig("sip:" + userId + "@" + sipDomain,
                "sip:" + sipDomain + ":443", null, true);
        lc.addProxyConfig(config);
        // Makes this account the one the core uses by default.
        lc.setDefaultProxyConfig(config);
    }

    public static void toastShow(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShow(String msg) {
        // Uses the application context, so it can be called without an activity.
        toastShow(Application.getContext(), msg);
    }

    /** Hides the view (GONE) once the delay has passed. */
    public static void dismissHintAfterTime(final View view, long ms) {
        // The view's own handler runs the hide on the UI thread after the delay.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, ms);
    }

    /** Avatar icons: cached in memory and on disk, the small default avatar while loading or on failure. */
    public static synchronized DisplayImageOptions getDisplayOptionsForSmallIcon() {
        // Loading, an empty url and a failed load all show the same small default image.
        if (smallIconOptions == null) {
            smallIconOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar_small)
                    .showImageForEmptyUri(R.drawable.default_avatar_small)
                    .showImageOnFail(R.drawable.default_avatar_small)
                    .cacheInMemory(true).cacheOnDisc(true).build();
        }
        return smallIconOptions;
    }

    /** Sets up the image loader with its disk cache in {@code cacheDir} (IOUtils' cache dir when null). */
    public static void initImageLoader(Context context, String cacheDir) {
        // A second initialisation is skipped, so the first caller's cache directory is the one
        // used.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        File dir = cacheDir == null ? IOUtils.getImageLoaderCacheDir() : new File(cacheDir);
        dir.mkdirs();
        // The loader runs three threads and keeps one decoded size per url in memory. The disk
        // cache has no size limit and names files by the url's hash code, the scheme that
        // IOUtils.getImageCachePath rebuilds before the loader is ready.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(dir, new HashCodeFileNameGenerator()))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisc(true).build())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** Pauses image loading while the list flings. */
    public static void setOnScrollListener(AbsListView listView) {
        // With the arguments false and true, loading continues during a slow scroll and pauses
        // only while the list flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    /** Date and time, e.g. 2014-05-06 13:45. */
    public static String getTime(long time) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the output
        // follows the device locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Date only, e.g. 2014-05-06. */
    public static String getFormatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** A new jpg file name: prefix, the current time and the index. */
    public static String getImageName(String prefix, int index) {
        // Locale.US keeps the digits ASCII whatever the device language. The time has one-second
        // resolution, so two calls in the same second with the same prefix and index give the same
        // name.
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + index + ".jpg";
    }

    /**
     * Writes a copy of the image whose longer side is at most maxSide into the picture directory and
     * returns its path; the given path when the image cannot be read or written.
     */
    public static String compressionImagin(String path, int maxSide) {
        Bitmap bitmap = decodeSampled(path, maxSide);
        if (bitmap == null) {
            return path;
        }
        // Sampling only halves, so the decoded bitmap can still be larger than maxSide; this exact
        // scale finishes the job. For example, 2000x1500 with maxSide 800 gives scale 0.4 and
        // 800x600. Images already within maxSide keep scale 1 and are only re-encoded.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File dir = new File(GloableConfig.SDCARD_PICTURE_PATH);
        dir.mkdirs();
        // The index argument carries maxSide, so the name ends in _800.jpg when maxSide is 800.
        File out = new File(dir, getImageName("compress_", maxSide));
        FileOutputStream fos = null;
        try {
            // createNewFile returns false when the name already exists, for example after two
            // compressions in the same second. A counter is then added to the prefix until a free
            // name is found.
            for (int i = 1; !out.createNewFile(); i++) {
                out = new File(dir, getImageName("compress_" + i + "_", maxSide));
            }
            fos = new FileOutputStream(out);
            // JPEG at quality 80; the source's format is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            // On an I/O error the original path is returned, so the caller still gets a usable
            // image path.
            return path;
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /** Decodes the file with the largest power-of-two sample that keeps both sides at least maxSide. */
    static Bitmap decodeSampled(String path, int maxSide) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds pass reads only the header, so no pixels are allocated before the sample is
        // chosen.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while the next halving still keeps both sides at or above maxSide.
        // For example, 4000x3000 with maxSide 800: 2000x1500 passes and 1000x750 does not, so the
        // sample is 2. A file already smaller than maxSide keeps sample 1.
        while (opts.outWidth / (sample * 2) >= maxSide && opts.outHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // A fresh Options object, so inJustDecodeBounds is off and the real decode returns pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** The image file as a bitmap, or null if it is missing or unreadable. */
    public static Bitmap getDiskBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Drawable getRoundedDrawable(Bitmap bitmap) {
        return RoundedDrawable.fromBitmap(bitmap).setCornerRadius(10f);
    }

    /** A thumbnail (about 120 px) of a local image, or null. */
    public static Drawable getSmallDrawable(String localPath) {
        // Sampled by powers of two so that both sides stay at least 120 px where the source allows
        // it; the bitmap is not scaled any further.
        Bitmap bitmap = decodeSampled(localPath, 120);
        return bitmap == null ? null : new BitmapDrawable(Application.getContext().getResources(), bitmap);
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // True only when the network is connected, not merely connecting.
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getScreenResolutionWidth(Context context) {
        // Taken from the current display metrics, so width and height swap with the orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenResolutionHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideInputBox(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Volume keys change the call volume; true when the key was handled. */
    public static boolean onKeyVolumeAdjust(int keyCode) {
        // Other keys return false so the caller can handle them itself.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        AudioManager am = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Always adjusts the voice call stream, even outside a call, and shows the system volume
        // panel.
        am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, keyCode == KeyEvent.KEYCODE_VOLUME_UP
                ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** Writes the bytes to a new temporary file with the extension and returns its absolute path (null on failure). */
    public static String writeBytesToFile(byte[] bytes, String ext) {
        FileOutputStream fos = null;
        try {
            // createTempFile puts a unique part between "tmp" and the extension, so calls never
            // overwrite each other. The file is created in the app's cache directory.
            File file = File.createTempFile("tmp", "." + ext, Application.getContext().getCacheDir());
            fos = new FileOutputStream(file);
            fos.write(bytes);
            // The file is not deleted here; the caller owns it from now on.
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
}
