/*
 * Gathers the app's file locations, stream copying, deletion, gallery saving and the choice of
 * avatar url. Directories come from GloableConfig paths or the app's files directory and are
 * created on every request, so callers can write into them at once. The stream helpers that take
 * an input close what they are given. The gallery savers load the bitmap on a background runner,
 * write it as a JPEG and then ask the media scanner to index it.
 */
package com.zendania.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendania.Application;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.FriendResultVO.FriendVO;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files, caches and avatar urls of the app. */
public class IOUtils {

    public enum ImageCacheType {
        USER_HEAD_ICON, USER_HEAD_SMALL_ICON, USER_HEAD_BIG_ICON
    }

    private static File appDir(String name) {
        // Falls back to internal storage, because getExternalFilesDir returns null when external
        // storage is not available.
        File base = Application.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = Application.getContext().getFilesDir();
        }
        File dir = new File(base, name);
        // mkdirs runs on every call and its result is ignored; an existing directory is simply
        // kept.
        dir.mkdirs();
        return dir;
    }

    /** Disk cache of the image loader (files named by the url's hash code, see LinxunUtil.initImageLoader). */
    public static File getImageLoaderCacheDir() {
        return appDir("imageloader");
    }

    public static File getCollectCacheDir() {
        return appDir("collect");
    }

    /** The image loader's disk file for the avatar url. */
    public static String getImageCachePath(String url, ImageCacheType type) {
        if (ImageLoader.getInstance().isInited()) {
            // Once the loader is set up, its own disk cache names the file. Before that, the path
            // is built the way the configured HashCodeFileNameGenerator names files, from the
            // url's hash code.
            return ImageLoader.getInstance().getDiscCache().get(url).getAbsolutePath();
        }
        return new File(getImageLoaderCacheDir(), String.valueOf(url.hashCode())).getAbsolutePath();
    }

    public static String getAudioRecordDir() {
        File dir = new File(GloableConfig.SDCARD_RECORD_PATH);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new .amr path in the record directory. */
    public static String getAudioRecordFilePath() {
        // Only a name is made, from the current time in milliseconds; the file itself is not
        // created.
        return new File(getAudioRecordDir(), System.currentTimeMillis() + ".amr").getAbsolutePath();
    }

    public static String getExternalDirForCamera() {
        File dir = new File(GloableConfig.SDCARD_PICTURE_PATH);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new jpg file in the camera directory, to be handed to the camera. */
    public static File getCameraTempFile() {
        // Only the File object is made; whoever writes to it, such as the camera, creates the
        // file.
        return new File(getExternalDirForCamera(), LinxunUtil.getImageName("camera_", 0));
    }

    public static String toString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Reads the stream to its end but, unlike writeTo, does not close it.
        return new String(out.toByteArray(), charset);
    }

    /** Copies everything and closes both streams. */
    public static void writeTo(InputStream in, OutputStream out) throws IOException {
        try {
            copy(in, out);
            out.flush();
        } finally {
            // Both streams are closed even when copying fails. Errors on close are ignored, so
            // they cannot hide a copy error.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Package-private so that LinxunUtil can close its streams the same way.
     */
    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /** The file's bytes; null if it is missing or unreadable. */
    public static byte[] getBytes(String path) {
        // Directories and missing files give null before any stream is opened.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeTo(new FileInputStream(path), out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The last path segment of the url. */
    public static String getFilenameByUrl(String url) {
        // A url without a slash is returned whole, trimmed; a trailing slash gives "".
        return url.substring(url.lastIndexOf('/') + 1).trim();
    }

    public static boolean isLocFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the file or the directory with everything in it. */
    public static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /** On account removal: the app's pictures, records, videos and caches. */
    public static void clearExternalFiles() {
        delete(new File(GloableConfig.SDCARD_PICTURE_PATH));
        delete(new File(GloableConfig.SDCARD_RECORD_PATH));
        delete(new File(GloableConfig.SDCARD_VIDEO_PATH));
        delete(getCollectCacheDir());
        delete(getImageLoaderCacheDir());
    }

    /** Saves the image behind the url (image loader cache or download) to the gallery. */
    public static void savaImageLocalStorage(final String url) {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // loadImageSync blocks, which is why it runs off the calling thread. A failed load
                // gives null, and saveToGallery then does nothing.
                saveToGallery(ImageLoader.getInstance().loadImageSync(url));
            }
        });
    }

    /** Saves the local image file to the gallery. */
    public static void savaImageLocalStorageFromLocal(final String path) {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                saveToGallery(LinxunUtil.getDiskBitmap(path));
            }
        });
    }

    private static void saveToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A new name with one-second resolution, in the camera directory.
        File file = new File(getExternalDirForCamera(), LinxunUtil.getImageName("save_", 0));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Always JPEG at quality 90, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On failure the broadcast is skipped; the finally block still closes the stream.
            return;
        } finally {
            closeQuietly(out);
        }
        // Tells the media scanner about the new file so that it shows up in the gallery.
        Application.getContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    private static boolean usable(String url) {
        // The text "null" counts as missing, the same as an empty url.
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }

    private static String firstUsable(String... urls) {
        for (String url : urls) {
            if (usable(url)) {
                return url;
            }
        }
        // Returns "" rather than null when no url is usable.
        return "";
    }

    /** The first usable (neither empty nor "null") of the small, middle and big avatar. */
    public static String getSmallAvatar(FriendVO friend) {
        return firstUsable(friend.getAvatarSmall(), friend.getAvatarMiddle(), friend.getAvatar());
    }

    /** The first usable of the middle, big and small avatar. */
    public static String getMiddleAvatar(FriendVO friend) {
        // The same fallback as getSmallAvatar, in a different order of preference.
        return firstUsable(friend.getAvatarMiddle(), friend.getAvatar(), friend.getAvatarSmall());
    }
}
