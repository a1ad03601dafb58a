/*
 * Shows a text message marked "burn after reading" and then returns it to the caller. The message
 * item, its list position and an expiry flag arrive in the intent extras. initView chooses the
 * look from the expiry flag and the message state "3". onCreate then decides whether the user gets
 * the burn button and a 20-second countdown. Either the button or the end of the countdown
 * finishes the screen with RESULT_OK, carrying the same "positon" and "item" extras back. An
 * expired message whose state is not "3" instead gets a plain back button and returns no result.
 */
package com.zendania.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.dataprovider.Conversation;
import com.zendania.securecall.R;

import roboguice.inject.InjectView;

public class ReadBurnTextActivity extends LxBaseActivity {

    /**
     * Created lazily in setCountDownStatus; its onFinish closes the screen.
     */
    private TimeCount time;
    private TextView textView;
    private String chat;
    private Button burnBT;
    private TextView burn_time_tv;
    private Conversation.MsgItem item;
    /**
     * Read from the "isExpiredMsg" extra; when the extra is missing, Bundle.getBoolean yields
     * false.
     */
    private boolean isExpiredMsg;
    @InjectView(R.id.timer_image)
    private ImageView timer_image;
    @InjectView(R.id.timer_container)
    LinearLayout timer_container;
    @InjectView(R.id.text)
    private TextView text;
    /**
     * Same view id as burnBT; this injected reference is used only to restyle the button.
     */
    @InjectView(R.id.burn_text_BT)
    private Button burn_text_BT;
    @InjectView(R.id.expired_remind)
    TextView expired_remind;
    /**
     * List position of the message, read from the "positon" extra and sent back unchanged in the
     * result.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.burn_chat_conent);
        initView();
        // The burn listener and the countdown are attached for messages that are not expired, and
        // for expired messages in state "3". For other expired messages, initView has already
        // turned the button into a back button.
        if (!isExpiredMsg
                || (isExpiredMsg && "3"
                        .equals(item.getMsgState()))) {
            addListener();
            setCountDownStatus();
        }
    }

    /**
     * The result uses the same keys as TimeCount.onFinish, so the caller handles a manual burn and
     * a timed burn alike.
     */
    private void addListener() {
        burnBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("positon", position);
                i.putExtra("item", item);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Must run before the onCreate check because it sets item and isExpiredMsg. When there are no
     * extras, item stays an empty MsgItem and isExpiredMsg stays false.
     */
    private void initView() {
        burn_time_tv = (TextView) findViewById(R.id.burn_time_tv);
        burnBT = (Button) findViewById(R.id.burn_text_BT);
        textView = (TextView) findViewById(R.id.chat_conent_tv);
        // Default so the state checks below have an object to call when the "item" extra is
        // absent.
        item = new Conversation.MsgItem();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("item")) {
                item = (Conversation.MsgItem) bundle.get("item");
            }
            if (bundle.containsKey("positon")) {
                position = bundle.getInt("positon");
            }
            if (item != null && !TextUtils.isEmpty(item.getContent())) {
                textView.setText(item.getContent());
            }
            // Read after the plain text is set, so that for expired messages the line below
            // replaces it.
            isExpiredMsg = bundle.getBoolean("isExpiredMsg");
            if (isExpiredMsg) {
                // Expired messages show the Base64 encoding of the content bytes (platform default
                // charset, Base64.DEFAULT line wrapping) instead of the readable text.
                textView.setText(Base64.encodeToString(item.getContent()
                        .getBytes(), Base64.DEFAULT));
            }
        }
        // State "3" gets the same styling, encrypted icon, orange label and yellow button, whether
        // or not the message is expired; expiry only adds the reminder and the back-button case.
        if (!isExpiredMsg) {
            if ("3".equals(item.getMsgState())) {
                timer_image.setImageResource(R.drawable.preview_content_enc_msg);
                text.setTextColor(Color.parseColor("#e9853c"));
                burn_text_BT
                        .setBackground(getResources()
                                .getDrawable(
                                        R.drawable.lx_button_yellow_selector));
            } else {
                timer_image
                        .setImageResource(R.drawable.preview_content_normal_msg);
            }

        } else {
            // Shown for every expired message, including state "3".
            expired_remind.setVisibility(View.VISIBLE);
            if ("3".equals(item.getMsgState())) {
                timer_image.setImageResource(R.drawable.preview_content_enc_msg);
                text.setTextColor(Color.parseColor("#e9853c"));
                burn_text_BT
                        .setBackground(getResources()
                                .getDrawable(
                                        R.drawable.lx_button_yellow_selector));
            } else {
                // Hides the countdown and relabels the button. Its listener finishes without
                // setResult, so the caller gets no item back.
                timer_container.setVisibility(View.GONE);
                burnBT.setText(getString(R.string.label_back));
                burnBT.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });
            }

        }
    }

    /**
     * The timer runs 20000 ms in 1000 ms steps, so onTick fires about once per second and onFinish
     * runs after 20 s.
     */
    private void setCountDownStatus() {
        if (time == null) {
            if (time == null) {
                time = new TimeCount(20000, 1000);
            }
            time.start();
        }
        time.start();
    }

    /**
     * Inner class so the callbacks can reach the activity's views, position and item.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Intent i = new Intent();
            i.putExtra("positon", position);
            i.putExtra("item", item);
            setResult(RESULT_OK, i);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left. For example, 15000 ms gives 15000/1000 = 15, shown as
            // "00:15".
            burn_time_tv.setText("00:" + String.valueOf(millisUntilFinished
                    / 1000));
            // Below 10 seconds the text is rewritten with a leading zero. For example, 8500 ms
            // gives 8, shown as "00:08" rather than "00:8".
            if (millisUntilFinished / 1000 < 10) {
                burn_time_tv.setText("00:0"
                        + String.valueOf(millisUntilFinished / 1000));
            }
        }
    }

    /**
     * The back key is reported as not handled and never reaches the superclass handler, so the
     * screen is left through the button, the timer or the back-button case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
