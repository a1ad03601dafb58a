/*
 * Tells the user that no phone number is bound yet and offers a button that leads to the
 * phone-binding screen; the back arrow simply closes it.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.securecall.R;

import roboguice.inject.InjectView;

/**
 * 未安全绑定手机号
 * 
 */
public class NoBoundPhoneShowActivity extends LxBaseActivity {
    @InjectView(R.id.whisper_mainactivity_top_center_tv) 
    private TextView centerTV;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    @InjectView(R.id.whisper_mainactivity_top_right_tv) 
    private TextView rightIV;
    @InjectView(R.id.no_bound_phone_show_button) 
    private LinearLayout noboundlingbutton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_bound_phone_show_layout);
        initData();
        setListener();
    }
    private void initData(){
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(getString(R.string.bind_tel));
        // The header's right-hand text has no action on this screen, so it is hidden.
        rightIV.setVisibility(View.GONE);
    }
    private void setListener(){
        leftIV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noboundlingbutton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoBoundPhoneShowActivity.this , BindPhoneActivity.class);
                startActivity(intent);
                // Finishing after the launch removes this notice from the back stack, so leaving
                // BindPhoneActivity returns to whatever opened this screen rather than to the
                // notice.
                finish();
            }
        });
    }

}
