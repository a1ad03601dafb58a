/*
 * Static help page for the message type chooser: it sets the back icon and help title on the
 * injected header views, and tapping the back icon closes the activity.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.securecall.R;

import roboguice.inject.InjectView;

public class ChooseMsgTypeHelpActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the injected fields are used, because they are bound to
		// views in this content.
		setContentView(R.layout.choose_msg_type_help);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(R.string.choose_msg_help_title);
        leftIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ChooseMsgTypeHelpActivity.this.finish();
            }

        });
	}
}
