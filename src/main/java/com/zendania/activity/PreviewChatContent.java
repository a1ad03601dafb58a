/*
 * Shows the chat text passed as the "content" extra full screen, with its emoticon codes drawn as
 * images. ZoomTextView resizes the text, and any tap closes the screen.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.ZoomTextView;
import com.zendania.util.ExpressionUtil;

/**
 * Shows a chat text full screen, with its emoticons drawn; two fingers change the text size and a
 * tap closes the screen.
 */
public class PreviewChatContent extends LxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_conent);
        TextView contentTv = (TextView) findViewById(R.id.chat_conent_tv);
        String content = getIntent().getStringExtra("content");
        ExpressionUtil util = ExpressionUtil.getExpressionUtil();
        // Codes are first turned into their numbered form, and then the pattern matches f000 to
        // f099 and f100 to f107, so "f042" is drawn as an image but "f108" stays text.
        contentTv.setText(util.getExpressionsString(this, util.replaceWithNumber(content, this),
                "f0[0-9]{2}|f10[0-7]"));
        new ZoomTextView(contentTv, 5);
        contentTv.setOnClickListener(this);
        findViewById(R.id.chat_conent_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
