/*
 * Tells whether an image file can be decoded and re-encoded, reading only its header.
 */
package com.zendania.util;

import android.graphics.BitmapFactory;

/** Checks on image files. */
public class BitmapUtils {

    /** True for a readable still image (not a GIF, whose animation re-encoding would lose). */
    public static boolean canCompress(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A bounds-only decode fills the size and MIME type without allocating pixels; an
        // unreadable file leaves the sizes non-positive.
        BitmapFactory.decodeFile(path, opts);
        return opts.outWidth > 0 && opts.outHeight > 0 && !"image/gif".equals(opts.outMimeType);
    }
}
