/*
 * Builds QR code bitmaps with ZXing's QRCodeWriter and copies the resulting bit matrix into ARGB
 * pixels.
 */
package com.zendania.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/** QR code images. */
public class EncodingHandler {

    /** A black on white QR code of the text, sizePx square. */
    public static Bitmap createQRCode(String text, int sizePx) throws WriterException {
        // The UTF-8 hint lets non-Latin text be encoded. The matrix size is then read back from
        // the result rather than taken to be sizePx.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The layout is row-major: the pixel at column x, row y goes to index y * w + x,
                // so (3, 2) in a 10-wide image is index 23.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
