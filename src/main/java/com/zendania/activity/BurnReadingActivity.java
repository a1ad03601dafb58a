/*
 * Shows the static help page for burn-after-reading messages, using the shared header with a back
 * icon and no right item.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.securecall.R;

import roboguice.inject.InjectView;

//阅后即焚的帮助类activity
public class BurnReadingActivity extends LxBaseActivity {
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView rightIV;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.burn_reading);
		initView();
	}
	/**
	 * RoboGuice injects the views when setContentView runs, so this must run after it; tapping the
	 * back icon just finishes the activity.
	 */
	private void initView(){
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		rightIV.setVisibility(View.GONE);
		centerTV.setText(getString(R.string.helpTitle));
		leftIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
	}

}
