/*
 * Draws a bitmap inside a rounded rectangle. The bitmap becomes a clamped BitmapShader on an
 * anti-aliased paint, and onBoundsChange maps that shader onto the current bounds. draw() then
 * fills the bounds rect with the paint, using cornerRadius. Changes to the radius, alpha or colour
 * filter update the paint or the radius and then invalidate.
 */
package com.zendania.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** A bitmap drawn with rounded corners, scaled to the drawable's bounds. */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats the edge pixels beyond the bitmap, but the bounds mapping makes the bitmap
        // cover the rect exactly.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    /** The drawable for the bitmap; null for null. */
    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        Matrix m = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept; a 100x50 bitmap in
        // 200x200 bounds scales by 2 across and 4 down.
        m.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        // The translation comes after the scale, so the scaled bitmap starts at the bounds'
        // top-left corner, where draw paints rect.
        m.postTranslate(rect.left, rect.top);
        shader.setLocalMatrix(m);
    }

    @Override
    public void draw(Canvas canvas) {
        // cornerRadius starts at 0, which draws a plain rectangle until setCornerRadius is called.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, so a view that sizes itself to its
        // content uses these numbers.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the area outside the rounded corners stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
