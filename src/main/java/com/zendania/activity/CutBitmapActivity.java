/*
 * onCreate decodes the first selected picture, scaled down, and finishes at once if there is none
 * or it cannot be decoded. CropView fits the bitmap inside itself, keeps the on-screen rectangle
 * in shown and places a square frame in the middle. Drags move the frame, clamped so it never
 * leaves the picture. On OK, crop maps the frame back to the decoded bitmap's pixels and the
 * result overwrites the source file as JPEG at quality 90. OK and cancel both finish the screen
 * without setting a result.
 */
package com.zendania.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zendania.securecall.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Crops the first picture of "img_list" (ImageBrowser's selection) to the square the user drags
 * over it, and writes the crop back to that picture's file, which the selection then sends.
 */
public class CutBitmapActivity extends LxBaseActivity {
    private CropView cropView;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_picture);
        ArrayList<String> images = getIntent().getStringArrayListExtra("img_list");
        path = images == null || images.isEmpty() ? null : images.get(0);
        // With no list, an empty list or a file that does not decode, the screen closes before any
        // view is built.
        Bitmap bitmap = path == null ? null : decode(path, 1280);
        if (bitmap == null) {
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.cut_container)).addView(cropView);
        findViewById(R.id.cut_ok_btn).setOnClickListener(this);
        findViewById(R.id.cut_cancel_btn).setOnClickListener(this);
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass only reads the size into outWidth and outHeight and returns no bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // For a 4000x3000 picture, 4000 / 1280 = 3 by integer division. BitmapFactory rounds the
        // sample size down to a power of two, 2, giving 2000x1500. Any side under 2560 gives 1,
        // the full size.
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / maxSide);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cut_ok_btn) {
            FileOutputStream out = null;
            try {
                // The source file is overwritten in place, so the crop replaces the picture that
                // the selection refers to.
                out = new FileOutputStream(path);
                cropView.crop().compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // IOException also catches FileNotFoundException, for example when the path cannot
                // be opened for writing.
                toast(R.string.chat_crop_failed);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on both buttons, and also after a failed save.
        finish();
    }

    /** Draws the picture fitted to the view with a movable square frame over it. */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF shown = new RectF();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint();
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A 1000x500 bitmap in an 800x800 view gives scale = min(0.8, 1.6) = 0.8, so it is
            // shown at 800x400 in shown = (0, 200, 800, 600).
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            shown.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            // Here half = min(800, 400) * 0.4 = 160, so the frame is (240, 240, 560, 560), a
            // square whose side is 80% of the shown picture's shorter side.
            float half = Math.min(bw, bh) * 0.4f;
            frame.set(shown.centerX() - half, shown.centerY() - half, shown.centerX() + half,
                    shown.centerY() + half);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, shown, null);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The move is clamped between shown.left - frame.left (never positive) and
                // shown.right - frame.right (never negative). With frame.left 240 and shown.left
                // 0, dx cannot go below -240, so the frame stays over the picture.
                float dx = Math.max(shown.left - frame.left, Math.min(shown.right - frame.right, event.getX() - lastX));
                float dy = Math.max(shown.top - frame.top, Math.min(shown.bottom - frame.bottom, event.getY() - lastY));
                frame.offset(dx, dy);
                invalidate();
            }
            // Updated on every event, DOWN included, so the first MOVE measures from where the
            // finger went down.
            lastX = event.getX();
            lastY = event.getY();
            // Returning true claims the gesture, so the following MOVE events come to this view.
            return true;
        }

        /** The part of the picture under the frame, at the picture's own resolution. */
        Bitmap crop() {
            // Bitmap pixels per view pixel; one factor serves both axes because the fit keeps the
            // aspect ratio. For the example above, 1000 / 800 = 1.25, so x = 240 * 1.25 = 300, y =
            // (240 - 200) * 1.25 = 50 and side = 320 * 1.25 = 400.
            float scale = bitmap.getWidth() / shown.width();
            int x = Math.max(0, Math.round((frame.left - shown.left) * scale));
            int y = Math.max(0, Math.round((frame.top - shown.top) * scale));
            // Limited by the space left to the right of and below (x, y): min(400, 700, 450) =
            // 400. Rounding can then never reach past the bitmap's edge, which createBitmap
            // rejects.
            int side = Math.min(Math.round(frame.width() * scale),
                    Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
            // At least 1 pixel, because createBitmap does not accept a zero width or height.
            return Bitmap.createBitmap(bitmap, x, y, Math.max(1, side), Math.max(1, side));
        }
    }
}
