/*
 * Shows the phone number bound to the current account, with the current country's display code in
 * front, and offers to replace or unbind it. If the stored number is the marker "00000", which a
 * successful unbind writes, the screen closes and opens NoBoundPhoneShowActivity instead.
 * Unbinding first asks for confirmation in a dialog. A RESULT_OK back in onActivityResult then
 * sends the bind API with empty number fields, and on an OK status it writes the marker and
 * switches screens.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * 已绑定的手机号码界面
 */
public class BoundPhoneShowActivity extends LxBaseActivity
{
    //左边返回按钮
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    //右边标题 
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView rightIV;
    //中间标题 
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTV;
    //本人绑定的手机号码
    @InjectView(R.id.bind_phone_textview)
    private TextView bindphoneTV;
    //已绑定的手机号码的替换按钮
    @InjectView(R.id.replacement_button)
    private LinearLayout replacementbutton;
    //已绑定的手机号码的解绑按钮
    @InjectView(R.id.unbundling_button)
    private LinearLayout unbundlingbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // RoboGuice fills the @InjectView fields when the content view is set, so initData must
        // run after this line.
        setContentView(R.layout.bound_phone_show_layout);
        initData();
        setListener();
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        //动态设置
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(getString(R.string.bind_tel));
        rightIV.setVisibility(View.GONE);
        String phonenb = UserInfoUtil.getTelNum(this);
        AppInfoUtil.CountryInfo country = AppInfoUtil.getCurrCountry(this);
        if(!phonenb.equals("00000")){
	        // The label text, display country code and number are joined with no separator added
	        // here.
	        String text = getString(R.string.bound_phone_number) + country.getDisplayCountryCode() + phonenb;
	        bindphoneTV.setText(text);
        }else{
            // finish does not stop this method, so the no-number screen is still started on the
            // next lines.
            finish();
            Intent intent = new Intent(this,NoBoundPhoneShowActivity.class);
            startActivity(intent);
        }
        
    }
    private void setListener()
    {
        leftIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        //已绑定的手机号码的替换按钮
        replacementbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //跳转到替换界面
                Intent intent = new Intent(BoundPhoneShowActivity.this,BindPhoneActivity.class);
                startActivity(intent);
            }
        });
        //已绑定的手机号码的解绑按钮
        unbundlingbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
                mInfo.title = "";
                mInfo.content = getResources().getString(R.string.unbind_phone_number_point);
                mInfo.positiveButton = getString(R.string.confirm);
                mInfo.negativeButton = getString(R.string.cancel);
                // No request code is set here; onActivityResult reacts to RESULT_OK whatever the
                // request code.
                mInfo.callBackclass = getClass();
                AlertDialogManager.showConfirmOrCancelDialog(BoundPhoneShowActivity.this, mInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any RESULT_OK result, not only one from the unbind dialog, triggers this request.
        if (RESULT_OK == resultCode)
        {
            // 请求接口
            RequestParams  params = new RequestParams (getBaseContext());

            // Empty country code, number and code are sent to the bind API to clear the binding
            // for this user id.
            params.put("countrycode", "");
            params.put("tel", "");
            params.put("verificode", "");
            params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
            String api="bindMobilephoneForUser";
            WhisperDataPrivoder.executeNetworkApi(api,params ,new ResponseListener() {

				@Override
				public void onResponse(ResponseResult result) {
                    // Non-OK statuses are ignored with no message; only transport failures show a
                    // toast.
                    if (result.status == ResponseResult.ResultStatus.OK)
                    {
                        UserInfoUtil.setTelNum(Application.getContext(), "00000");
                        
                        //跳转到未绑定手机号码界面
                        Intent intent = new Intent(BoundPhoneShowActivity.this,NoBoundPhoneShowActivity.class);
                        startActivity(intent);
                        finish();
                    }
				}
				
				@Override
				public void onFailure(int statusCode, String detailMessage) {
					toast(R.string.unbind_failed);
				}
			});
        }
    }
}
