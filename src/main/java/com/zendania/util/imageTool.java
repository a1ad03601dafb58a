/*
 * Decodes an image file for a preview by passing it to LinxunUtil.decodeSampled with 480.
 */
package com.zendania.util;

import android.graphics.Bitmap;

/** Image decoding for previews. */
public class imageTool {

    /** The image decoded at a reduced size (sides down to about 480 px), or null. */
    public static Bitmap saveBefore(String path) {
        return LinxunUtil.decodeSampled(path, 480);
    }
}
