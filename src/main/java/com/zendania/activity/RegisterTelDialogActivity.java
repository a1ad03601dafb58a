/*
 * Dimmed dialog-style screen offering three choices: cancel, go to LoginActivity, or continue to
 * InterPassActivity with the incoming country, number and PIN code. The last choice only works
 * when a "retrievePass" extra was passed. Each click finishes this screen after its case runs.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.securecall.R;

import roboguice.inject.InjectView;

public class RegisterTelDialogActivity extends LxBaseActivity {

    @InjectView(R.id.textCancel)
    private TextView textCancel;

    @InjectView(R.id.textDia)
    private TextView textDia;

    @InjectView(R.id.textTel)
    private TextView textTel;
    
    
    private String mRetrievePassTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_tel_isregister);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activities behind to half strength. FLAG_DIM_BEHIND, added below, makes the
        // window apply dimAmount.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        textDia.setOnClickListener(this);
        textTel.setOnClickListener(this);
        textCancel.setOnClickListener(this);
        
        mRetrievePassTel = getIntent().getStringExtra("retrievePass");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        case R.id.textCancel:

            finish();

            break;
        case R.id.textDia:

            Intent i = new Intent(Application.getContext(),
                    LoginActivity.class);
            // CLEAR_TOP brings an existing LoginActivity forward and removes the activities above
            // it in the task.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            break;

        case R.id.textTel:
        	// Without the retrieval extra, this choice starts nothing and only closes the dialog.
        	if(mRetrievePassTel != null){
        		Intent Passintent = new Intent(Application.getContext(),
                        InterPassActivity.class); 
        		// The three values are copied from this screen's own intent under the same keys.
        		Passintent.putExtra("mRetrievePassTel", getString(R.string.title_PassInter));
        		//获取来自上个页面的数据
        		String currentCountryCode = getIntent().getStringExtra(
                        "key_curr_country");
                String currentTelNum = getIntent().getStringExtra(
                        "key_curr_telnum");
                String pinCode = getIntent().getStringExtra(
                        "key_pin_code");
        		//传值
        		Passintent.putExtra("key_curr_country",
                        currentCountryCode);
        		Passintent.putExtra("key_curr_telnum",
                        currentTelNum);
                Passintent.putExtra("key_pin_code",
                        pinCode); 
        		startActivity(Passintent);
        	}
        	
        	
            break;

        default:
            break;
        }
        
        finish();
        
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
       
        super.onDestroy();
    }
}
