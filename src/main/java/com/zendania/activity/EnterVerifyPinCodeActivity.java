/*
 * Lets the user enter a PIN sent by SMS to a phone number, checks it with the server and opens the
 * next screen chosen by the server's status. onCreate reads the country code, number and
 * change-number flag from the launching intent's extras, starts a 60-second countdown and wires
 * the views. While the screen is resumed, an SMS receiver looks for a message containing a fixed
 * marker, fills in its first four digits and submits them at once. The header's right view submits
 * the PIN, and the bottom button, shown only after the countdown ends, asks the server to send a
 * new PIN. onActivityResult acts on request codes 19 and 20, the codes given to the
 * back-confirmation and overtime dialogs.
 */
package com.zendania.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.common.GloableConfig;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.UserInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterVerifyPinCodeActivity extends LxBaseActivity {

    private TextView mTimerView;
    private Button mNextBtn;
    /**
     * Holds the int extra as a decimal string; it is sent as "countrycode" and forwarded as a
     * String extra to the next screens.
     */
    private String mCurrentCountryCode;
    private String mCurrentTelNum;
    /**
     * Started in onCreate and restarted after a successful resend; cancelled in requestPinCode,
     * onDestroy and when leaving through dialog 19.
     */
    private TimeCount time;
    private EditText pinCode1;
    private View mLoadingView;
    /**
     * Text from the "retrievePass" extra; when present it replaces the title, and null or empty
     * picks the registration routes in verifyPinCode and onActivityResult.
     */
    private String mRetrievePass;
    /**
     * Only ever compared with null, in the REGISTER branch of verifyPinCode.
     */
    private String mAutoLogin;
    private LinearLayout headrrelaRight;
	private LinearLayout headrrelaleft;
    private TextView title;
    private int text;
    /**
     * When true, requestPinCode calls getPINForChangingNumber instead of getPIN.
     */
    private boolean isModifyTelNum = false;
    /**
     * Non-null only between onResume and onPause; resetting it to null keeps onPause from
     * unregistering twice.
     */
    private PinCodeReceiver pinCodeReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_verification_code);

        // Every extra is optional; a missing key leaves its field null, and that null is what gets
        // shown and sent.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("key_curr_country")) {
               int countrtCode = data.getInt("key_curr_country");
                mCurrentCountryCode = String.valueOf(countrtCode);
                
            }
            if (data.containsKey("key_curr_telnum")) {
                mCurrentTelNum = data.getString("key_curr_telnum");
            }
            if(data.containsKey("key_modify_num")){
            	isModifyTelNum = data.getBoolean("key_modify_num", false);
            }
        }

        // Runs before initViews even though TimeCount touches mNextBtn and mTimerView;
        // CountDownTimer delivers ticks through a Handler on this thread, so the first onTick
        // comes after onCreate has returned.
        setCountDownStatus();

        initViews();
    }
    
    /**
     * A new receiver is made on each resume and dropped on each pause, so at most one is
     * registered at a time.
     */
    private void initReceiver(){
    	pinCodeReceiver = new PinCodeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");//receive sms action
		registerReceiver(pinCodeReceiver, filter);
    }

	@Override
	protected void onResume() {
		super.onResume();
		initReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        if (pinCodeReceiver != null) {
			unregisterReceiver(pinCodeReceiver);
            pinCodeReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish no longer change views after the activity is
		// gone.
		time.cancel();
		headrrelaleft.setOnClickListener(null);
		headrrelaleft = null;
		super.onDestroy();
	}

    /**
     * Sets up the header (title, back view, "next" view) and the PIN field; header clicks go to
     * this activity's onClick, while the bottom button resends the PIN.
     */
    private void initViews() {
		title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		title.setText(R.string.title_verify_pincode);

		TextView tips = (TextView) findViewById(R.id.verify_pincode_tips);
		tips.setText(String.format(getString(R.string.verify_pincode_tips),
				mCurrentTelNum));

		mLoadingView = findViewById(R.id.loading_view);
		// If this extra is present its text becomes the title, and verifyPinCode and
		// onActivityResult use it to pick where to go next.
		mRetrievePass = getIntent().getStringExtra("retrievePass");
		mAutoLogin = getIntent().getStringExtra("mAutoLogin");
		if (mRetrievePass != null) {
			title.setText(mRetrievePass);
		}
		
		headrrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		 ImageView mbackImageView = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		 mbackImageView  .setImageResource(R.drawable.lx_btn_back_normal);
		    headrrelaleft.setOnClickListener(this);
		    
		    
		    
		   headrrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
	        TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
	        mRightTv.setVisibility(View.VISIBLE);
	        mRightTv.setBackgroundResource(0);
	        mRightTv.setText(getString(R.string.label_next));
	        headrrelaRight.setOnClickListener(this);

       
		mNextBtn = (Button) findViewById(R.id.next_step);
		pinCode1 = (EditText) findViewById(R.id.verify_code1);
		mTimerView = (TextView) findViewById(R.id.timer);
		
		// This button is hidden while the countdown runs and reappears as "get again" in onFinish,
		// so a resend is only offered once 60 seconds have passed.
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestPinCode();
			}
		});
		
		// The watcher and the key listener only call requestFocus on the field; neither reads nor
		// changes its text, and onKey returns false so the key is still handled normally.
		pinCode1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pinCode1.requestFocus();
            }

            public void afterTextChanged(Editable s) {

            }
        });
        pinCode1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String text  = pinCode1.getText().toString().trim();
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    text.length();
                    pinCode1.requestFocus();
                }
                return false;
            }
        });

    }
    
    
    /**
     * Creates one 60-second timer that ticks every second and reuses it; calling start again makes
     * it count from the full 60 seconds.
     */
    private void setCountDownStatus(){
        if (time == null) {
            time = new TimeCount(60000, 1000);
        }
        time.start();
    }
    
    /**
     * Submits the PIN only when checkPinCodeNum passes, showing the loading view until the
     * verifyUserPIN call answers; the answer's status decides the next screen or dialog.
     */
    private void verifyPinCode(){
        if (checkPinCodeNum()) {
            mLoadingView.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams(getBaseContext());
            params.put("countrycode", mCurrentCountryCode); 
            params.put("tel", mCurrentTelNum);
            params.put("imei", GloableConfig.getIMEI(Application.getContext()));
            params.put("verificode", getPinCode());
            params.put("protocaltype", "2");
            // Sends the version name and version code joined by an underscore.
            StringBuilder versioninfo = new StringBuilder().append(AppInfoUtil.getAppVersionName(getBaseContext())).append("_").append(AppInfoUtil.getAppVersionCode(getBaseContext()));
            params.put("clientversion", versioninfo.toString());
            params.put("userid",UserInfoUtil.getUserId(getBaseContext()));
            String api = "verifyUserPIN";
            WhisperDataPrivoder.executeNetworkApi(api, params, new ResponseListener() {
                @Override
                public void onResponse(ResponseResult result) {
                    mLoadingView.setVisibility(View.GONE);
                    // The result is read as a UserInfoVO before the status is checked; the
                    // branches that use it read the user id and the set-password flag from it.
                    UserInfoVO userInfo = (UserInfoVO) result;
                    //pinCode verify correct
                    if (ResponseResult.ResultStatus.SAME_DEVICE_LOGIN == result.status || ResponseResult.ResultStatus.OTHER_DEVICE_LOGIN == result.status) {
                      //Save the temporary ID
                        GlobalVar.setTemUserId(userInfo.getUserid());
                        // For login statuses the temporary id is kept in GlobalVar and through
                        // UserInfoUtil; the REGISTER branch stores it only through UserInfoUtil.
                        UserInfoUtil.setTemUserId(getApplicationContext(),userInfo.getUserid());
                        //make sure,current user is not login
                        UserInfoUtil.setLogin(Application.getContext(),false);
                        // Only the value 1 counts as a password already set; any other value opens
                        // InterPassActivity and closes this screen.
                        boolean isSetPwd = checkIsSetPwd(userInfo.getSetpassword());
                        if(isSetPwd){
                            // With no retrieve text, a set password leads to
                            // RegisterTelDialogActivity, otherwise to InterPassActivity; neither
                            // branch calls finish, so this screen stays on the back stack.
                            if(TextUtils.isEmpty(mRetrievePass)){
                                Intent intentRegisterTel = new Intent(Application.getContext(), RegisterTelDialogActivity.class);
                                intentRegisterTel.putExtra("retrievePass", "registertel");
                                intentRegisterTel.putExtra("key_curr_country", mCurrentCountryCode);
                                intentRegisterTel.putExtra("key_curr_telnum", mCurrentTelNum);
                                intentRegisterTel.putExtra("key_pin_code", getPinCode());
                                startActivity(intentRegisterTel);

                            }else{
                                Intent Passintent = new Intent(Application.getContext(),
                                        InterPassActivity.class);
                                Passintent.putExtra("mRetrievePassTel",
                                        getString(R.string.title_PassInter));
                                Passintent.putExtra("retrievePass", "registertel");
                                Passintent.putExtra("key_curr_country", mCurrentCountryCode);
                                Passintent.putExtra("key_curr_telnum", mCurrentTelNum);
                                Passintent.putExtra("key_pin_code", getPinCode());
                                startActivity(Passintent);
                            }
                        }else{
                            Intent intentRetrieve = new Intent(Application.getContext(), InterPassActivity.class);
                            intentRetrieve.putExtra("retrievePass",
                                    getString(R.string.title_PassInter));
                            intentRetrieve.putExtra("key_curr_country", mCurrentCountryCode);
                            intentRetrieve.putExtra("key_curr_telnum", mCurrentTelNum);
                            intentRetrieve.putExtra("key_pin_code", getPinCode());
                            startActivity(intentRetrieve);
                            finish();
                        }
                    }else if (ResponseResult.ResultStatus.REGISTER == result.status){
                        //Save the temporary ID
                        UserInfoUtil.setTemUserId(getApplicationContext(),userInfo.getUserid());
                        // Both branches open InterPassActivity and close this screen; the title
                        // extra is added only when a retrieve or auto-login extra came in.
                        if (mRetrievePass == null && mAutoLogin == null) {
                            Intent Passintent = new Intent(Application.getContext(),
                                    InterPassActivity.class);
                            Passintent.putExtra("key_curr_country", mCurrentCountryCode);
                            Passintent.putExtra("key_curr_telnum", mCurrentTelNum);
                            Passintent.putExtra("key_pin_code", getPinCode());
                            startActivity(Passintent);
                            finish();
                        } else {
                            Intent Passintent = new Intent(Application.getContext(),
                                    InterPassActivity.class);
                            Passintent.putExtra("retrievePass",
                                    getString(R.string.title_PassInter));
                            Passintent.putExtra("key_curr_country", mCurrentCountryCode);
                            Passintent.putExtra("key_curr_telnum", mCurrentTelNum);
                            Passintent.putExtra("key_pin_code", getPinCode());
                            startActivity(Passintent);
                            finish();
                        }
                    } else if(ResponseResult.ResultStatus.PIN_CODE_MORE_TIMES == result.status){
                    	// Too many attempts only shows a toast, leaving the user on this screen.
                    	toast(R.string.msg_pincode_veri_more);
                    }else if(ResponseResult.ResultStatus.ENTER_VERIFY_OVERTIME == result.status){
                    	// Shows the dialog with request code 20, whose OK result makes
                    	// onActivityResult request a new PIN.
                    	EnterVerifyOvertime();
                    }else{
                        //pinCode verify error
                        EnterVerifyErrorDia();
                    }

                }

                private boolean checkIsSetPwd(int setpassword) {
                    return setpassword == 1;
                }

                // A network failure shows the same error dialog as a wrong PIN.
                @Override
                public void onFailure(int statusCode, String detailMessage) {
                    mLoadingView.setVisibility(View.GONE);
                    EnterVerifyErrorDia();
                }
            });
        }
    }
    
    /**
     * Trims spaces, so " 1234 " is sent as "1234".
     */
    private String getPinCode(){
        return pinCode1.getText().toString().trim();
    }
    
    /**
     * Accepts any non-empty all-digit text, with no length check: "1234" and "12" pass, "12a4"
     * shows the error toast and "" shows the empty toast.
     */
    private boolean checkPinCodeNum(){
        boolean result = false;
        String pinCode = getPinCode();
        if (TextUtils.isEmpty(pinCode)) {
            Toast.makeText(getApplicationContext(), R.string.msg_pincode_empty, Toast.LENGTH_LONG).show();
        } else if(!TextUtils.isDigitsOnly(pinCode)){
            Toast.makeText(getApplicationContext(), R.string.msg_pincode_err, Toast.LENGTH_LONG).show();
        }else {
            result = true;
        }
        return result;
    }
    
    private void requestPinCode(){
    	// The countdown stops first and is restarted only on an OK status; after other statuses or
    	// a failure it stays stopped.
    	time.cancel();
    	mLoadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams(getBaseContext());
        params.put("countrycode",mCurrentCountryCode);
        params.put("tel", mCurrentTelNum);
        params.put("imei", GloableConfig.getIMEI(Application.getContext()));
        params.put("userid",UserInfoUtil.getUserId(getBaseContext()));

        // The change-number flag from the launching extras picks which PIN api is called.
        WhisperDataPrivoder.executeNetworkApi(isModifyTelNum?"getPINForChangingNumber":"getPIN", params, new ResponseListener() {
             @Override
             public void onResponse(ResponseResult result) {
                 mLoadingView.setVisibility(View.GONE);
                 if(result.status == ResponseResult.ResultStatus.OK){
                     toast(R.string.msg_get_pin_sucess);
                     setCountDownStatus();
                 }else if(3009 == result.status){
                 	toast(R.string.msg_tel_already_register);
             }
            }
             @Override
             public void onFailure(int statusCode, String detailMessage) {
                 mLoadingView.setVisibility(View.GONE);
                toast(R.string.msg_req_pincode_err);
             }
            });
    }
    
    /**
     * While running, each tick hides the resend button and shows the remaining seconds; onFinish
     * swaps them back and relabels the button.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
             super(millisInFuture, countDownInterval);
        }
         @Override
         public void onFinish() { 
             mNextBtn.setVisibility(View.VISIBLE);
             mTimerView.setVisibility(View.GONE);
             mNextBtn.setText(R.string.label_get_pincode_again);
         }
         @Override
         public void onTick(long millisUntilFinished) {
             mTimerView.setVisibility(View.VISIBLE);
             mNextBtn.setVisibility(View.GONE);
             // Integer division truncates, so 59999 ms left shows as (59) and 999 ms as (0).
             mTimerView.setText(new StringBuilder().append(getString(R.string.Again_input_code)).append("(").append(String.valueOf(millisUntilFinished / 1000)).append(")").toString()); 
         }
     }
    
    /**
     * Handles the header views, then passes every click on to the base activity's onClick as well.
     */
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view: 
			EnterVerifyLeftshowDialog();	
			break;
		case R.id.top_layout_right_view:
			verifyPinCode();	
			break;

		default:
			break;
		}
		
		super.onClick(v);
	}
    
    /**
     * Asks whether to start over; the OK result comes back as request code 19.
     */
    private void EnterVerifyLeftshowDialog(){
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo(); 
		mInfo.content =  getString(R.string.entershowdialog_content);
		mInfo.positiveButton =  getString(R.string.afreshStart);
		mInfo.negativeButton = getString(R.string.endCancel);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 19;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// On OK for code 19, a screen without retrieve text returns to RegisterActivity; either
    	// way this screen closes.
    	if(resultCode == RESULT_OK && requestCode == 19){
    		if(TextUtils.isEmpty(mRetrievePass)){
    		Intent intent = new Intent(Application.getContext(), RegisterActivity.class); 
    		startActivity(intent);
    		time.cancel();
    	}
			finish();
    	}else if(resultCode == RESULT_OK && requestCode == 20){
    		requestPinCode();
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The dialog gets only a negative button labelled "get again" and request code 20.
     */
    private void EnterVerifyOvertime(){
    	AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo(); 
    	mInfo.content =  getString(R.string.EnterVerifyOvertime);
    	mInfo.content =  getString(R.string.EnterVerifyContent);
		mInfo.negativeButton = getString(R.string.label_get_pincode_again);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 20;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	
       
    }

    /**
     * Shows the PIN error as a title with a single OK button; onActivityResult has no branch for
     * its request code 16.
     */
    private void EnterVerifyErrorDia(){
    	
    	AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
    	mInfo.title =  getString(R.string.msg_pincode_err);
		mInfo.negativeButton = getString(R.string.label_ok);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 16;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
        
        
    }

    /**
     * Reads the "pdus" array of an incoming SMS broadcast and decodes each entry as a message;
     * only bodies that contain the text in start are searched.
     */
    private class PinCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
			if (data != null && data.getExtras() != null) {
				Object[] objs = (Object[]) data.getExtras().get("pdus"); //receive sms message
				String start = "OChat";
				if (objs != null) {
					for (Object o : objs) {
						byte[] pdu = (byte[]) o;
						SmsMessage message = SmsMessage.createFromPdu(pdu);
						String content = message.getMessageBody();
						if (!TextUtils.isEmpty(content) && content.contains(start)) {
							// Takes the first run of four digits, so a body with "code 582931"
							// yields "5829".
							String reg = "\\d{4}"; //Regular expression
							Pattern p = Pattern.compile(reg);
							Matcher m = p.matcher(content);
							if (m != null && m.find()) {
								String code = m.group();
								// Fills the field and submits at once, taking the same path as
								// tapping the header's right view; return stops after the first
								// match.
								pinCode(code);
								verifyPinCode();
								return;
							}
						}
					}
				}
			}
		}
        
    	/**
    	 * Copies the first four characters one by one; the regex guarantees four digits, so
    	 * charAt(3) is in range and the field receives the same four digits.
    	 */
    	private void pinCode(String pinCode){
    		if(!TextUtils.isEmpty(pinCode)){
    			pinCode1.setText(new StringBuilder().append(String.valueOf(pinCode.charAt(0)))
    					.append(String.valueOf(pinCode.charAt(1))).append(String.valueOf(pinCode.charAt(2))).append(String.valueOf(pinCode.charAt(3))).toString());
    	
    		}
    	}
      
    }
}
