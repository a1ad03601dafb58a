/*
 * Shows a centered dialog with a progress bar for an outgoing upload. Builder.create inflates the
 * layout and stores its progress bar and label in static fields before building the dialog.
 * updateProcess turns a byte count into a percentage and posts it to a Handler, whose
 * handleMessage writes into those same static views. The views therefore always belong to the most
 * recently created dialog. create must run before updateProcess or setIsHaveProgress, or those
 * fields are still null.
 */
package com.zendania.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.securecall.R;

/**
 * 发消息之前的进度条的弹出款
 */
public class UploadProcessDialog extends Dialog {

    /**
     * Sizes are in dp and are multiplied by screen density; at density 2.0 the window becomes 440
     * x 360 px.
     */
    private static int default_width = 220; //默认宽度
    private static int default_height = 180;//默认高度

    public UploadProcessDialog(Context context, View layout, int style) {
        this(context, default_width, default_height, layout, style);
    }

    /**
     * Unlike the other constructors, this one sets no layout, size or background.
     */
    public UploadProcessDialog(Context context) {
        super(context);
    }

    public UploadProcessDialog(Context context, int width, int height, View layout, int style) {

        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        float density = getDensity(context);
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.progress_bg);
    }

    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    public static ProgressBar pbHasProgress;
    public static TextView tvProgressContent;

    /**
     * For example, has 512 of total 2048 gives 0.25, which becomes progress 25. A total of 0 makes
     * float division yield NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
     */
    public void updateProcess(long has, long total, String temName) {

        float point = (float) has / (float) total;
        final int realProgress = (int) (100 * point);
        Message msg = new Message();
        // 100 is the only message code handleMessage acts on.
        msg.what = 100;
        msg.obj = temName;
        msg.arg1 = realProgress;
        handler.sendMessage(msg);

    }

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the dialog;
     * updates posted from other threads are applied there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                int realProgress = msg.arg1;
                String context = (String) msg.obj;
                pbHasProgress.setProgress(realProgress);
                // The label reads as the file name followed by the "sending" string.
                tvProgressContent.setText(context + Application.getContext().getResources().getString(R.string.sending));

            }
        }

    };

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores the given view and only returns the builder; create always inflates
         * process_dialog_layout.
         */
        public Builder setContentView(View v) {
            return this;
        }

        public UploadProcessDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.process_dialog_layout, null);
            pbHasProgress = (ProgressBar) layout.findViewById(R.id.pbHasProgress);
            pbHasProgress.setMax(100);
            tvProgressContent = (TextView) layout.findViewById(R.id.tvProgressContent);

            final UploadProcessDialog dialog = new UploadProcessDialog(context, layout, R.style.Dialog);

            return dialog;
        }

        /**
         * 是否显示进度条
         */
        public void setIsHaveProgress(boolean isHaveProgress) {
            // Both branches set the same label text; only the progress bar's visibility differs.
            if (isHaveProgress) {
                pbHasProgress.setVisibility(View.VISIBLE);
                tvProgressContent.setText(Application.getContext().getResources().getString(R.string.sending));

            } else {
                pbHasProgress.setVisibility(View.GONE);
                tvProgressContent.setText(Application.getContext().getResources().getString(R.string.sending));

            }
        }
    }

}
