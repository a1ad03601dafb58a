/*
 * showConfirmOrCancelDialog copies a DialogInfo into Intent extras and starts this activity.
 * onCreate reads the extras back, builds the one result Intent that echoes the item position, and
 * sets RESULT_CANCELED as the default. It then shows or hides each text part and gives each button
 * its result code. createRedownloadMSGDlg is separate: a plain AlertDialog whose positive button
 * runs the given listener.
 */
package com.zendania.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendania.securecall.R;

/**
 * The confirm / choice dialog, shown as an activity started for a result with the caller's request
 * code. The result Intent always carries "operate_item_position". The positive button answers
 * RESULT_OK, the negative one RESULT_CANCELED, except when it is the only button: then it answers
 * RESULT_OK too. Closing without a button answers RESULT_CANCELED.
 */
public class AlertDialogManager extends LxBaseActivity {

    /**
     * Public because callers read the position back from the result Intent under this key.
     */
    public static final String OPERATE_ITEM_POSITION = "operate_item_position";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_POSITIVE = "positive";
    private static final String EXTRA_NEGATIVE = "negative";

    /** What the dialog shows and answers; callBackclass only tells who asked. */
    public static class DialogInfo {
        public String title;
        public String content;
        public String positiveButton;
        public String negativeButton;
        public Class<?> callBackclass;
        public int requestCode;
        public int operateItemPosition;
    }

    /** Opens the dialog; an Activity gets the answer in onActivityResult under info.requestCode. */
    public static void showConfirmOrCancelDialog(Context context, DialogInfo info) {
        Intent intent = new Intent(context, AlertDialogManager.class)
                .putExtra(EXTRA_TITLE, info.title).putExtra(EXTRA_CONTENT, info.content)
                .putExtra(EXTRA_POSITIVE, info.positiveButton).putExtra(EXTRA_NEGATIVE, info.negativeButton)
                .putExtra(OPERATE_ITEM_POSITION, info.operateItemPosition);
        // Only an Activity can receive a result. Other contexts start the dialog in a new task,
        // which Android requires outside an Activity, and no caller gets its answer.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, info.requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** "Download again?"; the listener is the positive button. */
    public static AlertDialog createRedownloadMSGDlg(Context context, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(R.string.redownload_msg_title)
                .setMessage(R.string.redownload_msg_content)
                .setPositiveButton(R.string.redownload_msg_ok, listener)
                .setNegativeButton(R.string.redownload_msg_cancel, null).create();
    }

    private Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies to the window.
        setTheme(android.R.style.Theme_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_dialog_layout);
        // Touching outside does not close the dialog. Back still closes it, and the preset
        // RESULT_CANCELED is then returned.
        setFinishOnTouchOutside(false);
        Intent in = getIntent();
        // The caller's position is echoed back unchanged, or 0 if none was passed.
        result = new Intent().putExtra(OPERATE_ITEM_POSITION, in.getIntExtra(OPERATE_ITEM_POSITION, 0));
        setResult(RESULT_CANCELED, result);
        String positive = in.getStringExtra(EXTRA_POSITIVE);
        String negative = in.getStringExtra(EXTRA_NEGATIVE);
        // With positive "OK" and negative empty, the negative button is hidden. With positive
        // empty and negative "Close", only "Close" shows, and it answers RESULT_OK.
        boolean oneButton = TextUtils.isEmpty(positive) || TextUtils.isEmpty(negative);
        show(R.id.dialog_title, in.getStringExtra(EXTRA_TITLE));
        show(R.id.dialog_content, in.getStringExtra(EXTRA_CONTENT));
        answer(show(R.id.positiveBtn, positive), RESULT_OK);
        answer(show(R.id.negativeBtn, negative), oneButton ? RESULT_OK : RESULT_CANCELED);
    }

    /** Shows the text in the view, or hides the view when there is none. */
    private View show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        return view;
    }

    private void answer(View button, final int resultCode) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share the one result Intent, so the position is the same and only
                // the code differs.
                setResult(resultCode, result);
                finish();
            }
        });
    }
}
