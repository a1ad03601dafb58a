/*
 * Lets the user type, or receive by SMS, the numeric code sent to the number given in the intent
 * extras, then submits it to bind that number to the current user. onCreate reads the country
 * code, number and change-number flag, starts a 60-second countdown and wires the views. While the
 * countdown runs, the resend button is hidden; when it ends, the button reappears with the
 * request-again text. The header's right item calls verifyPinCode and the resend button calls
 * requestPinCode, which restarts the countdown on success. An SMS receiver, registered only
 * between onResume and onPause, fills the field and verifies automatically, and dialog results
 * return through onActivityResult with request codes 19 (start over) and 20 (request a new code).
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
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手機號的驗證碼輸入界面
 */
public class BindPhoneVerifyPinCodeActivity extends LxBaseActivity {
    private LinearLayout headrelaleft;
    private LinearLayout headrelaRight;
    
    private EditText pinCode1;
    private String mCurrentCountryCode;
    private String mCurrentTelNum;
    /**
     * Set from the key_modify_num extra; when true, requestPinCode calls the change-number code
     * API instead of the plain one.
     */
    private boolean isModifyTelNum = false;
    private View mLoadingView;
    private String mRetrievePass;
    private String mAutoLogin;
    private TextView mTimerView;
    private Button mNextBtn;
    private TextView title ;
    private PinCodeReceiver pinCodeReceiver;
    private int text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_verification_code);
        // Extras may be absent; then the country code and number stay null.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("key_curr_country")) {
                // The country code arrives as an int and is kept as its decimal string for the
                // request params, e.g. 86 becomes "86".
                int countrtCode = data.getInt("key_curr_country");
                mCurrentCountryCode = String.valueOf(countrtCode);
            }

            if (data.containsKey("key_curr_telnum")) {
                mCurrentTelNum = data.getString("key_curr_telnum");
            }
            
            if (data.containsKey("key_modify_num")) {
                isModifyTelNum = data.getBoolean("key_modify_num", false);
            }
        }
        // The countdown starts before initViews looks up the button and timer views;
        // CountDownTimer delivers its first tick through a posted message, so that tick runs after
        // onCreate has finished.
        setCountDownStatus();
        initViews();
    }

    /**
     * Called from onResume, so a new receiver is registered each time the screen comes to the
     * front, and onPause must unregister it to keep registrations paired.
     */
    private void initReceiver() {
        pinCodeReceiver = new PinCodeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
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
    	// Stopping the timer keeps onTick and onFinish from touching views after the screen is
    	// gone.
    	time.cancel();
    	headrelaleft.setOnClickListener(null);
    	headrelaleft = null;
        super.onDestroy();
    }

    private void initViews() {
    	title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
    	title.setText(R.string.title_verify_pincode);
        TextView tips = (TextView) findViewById(R.id.verify_pincode_tips);
        // The phone number fills the format placeholder in the tips string.
        tips.setText(String.format(getString(R.string.verify_pincode_tips), mCurrentTelNum));
        mLoadingView = findViewById(R.id.loading_view);
        //---封裝標頭左邊返回按鈕
        mRetrievePass=getIntent().getStringExtra("retrievePass");
        mAutoLogin=getIntent().getStringExtra("mAutoLogin");
        if(mRetrievePass!=null){
        	title.setText(mRetrievePass);
        }
		ImageView leftIV = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		// Both header sides route to this activity's onClick, which dispatches on the view id.
		headrelaleft.setOnClickListener(this);
		//右邊
		headrelaRight=(LinearLayout) findViewById(R.id.top_layout_right_view);
        TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setBackgroundResource(0);
        mRightTv.setText(getString(R.string.label_next));
        headrelaRight.setOnClickListener(this);
        //---
        mNextBtn = (Button) findViewById(R.id.next_step);
        pinCode1 = (EditText) findViewById(R.id.verify_code1);
        mTimerView = (TextView) findViewById(R.id.timer);
       // The button below the field requests a new code; it only becomes visible once the
       // countdown finishes.
       mNextBtn.setOnClickListener( new Button.OnClickListener() {
			public void onClick(View v) {	
				requestPinCode();
			}
		});
       //---添加驗證碼數字輸入框控制
       pinCode1.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps focus on the code field whenever its text is about to change.
			pinCode1.requestFocus();
		}	
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
       pinCode1.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves the delete key unconsumed, so it still removes a
				// character after focus is requested.
				if(keyCode==KeyEvent.KEYCODE_DEL){
					pinCode1.requestFocus();
				}
				return false;
			}
		});
    }
    
    private TimeCount time;
    /**
     * Creates the 60 000 ms timer with 1 000 ms ticks only once; later calls, e.g. after a
     * successful resend, restart the same instance from the full minute.
     */
    private void setCountDownStatus() {
        if (time == null) {
            time = new TimeCount(60 * 1000, 1000);
        }
        time.start();
    }
    
    private void verifyPinCode() {
        // Empty or non-digit input stops here with a toast, so nothing is sent and the loading
        // view stays hidden.
        if (!checkPinCodeNum()) {
            return;
        }
        
        mLoadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams(getBaseContext());
        params.put("countrycode", mCurrentCountryCode);
        params.put("tel", mCurrentTelNum);
        params.put("verificode", getPinCode());
        params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
        String api="bindMobilephoneForUser";
        WhisperDataPrivoder.executeNetworkApi(api,params ,new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				 mLoadingView.setVisibility(View.GONE);
	                // Each outcome first hides the loading view. On success the number is stored
	                // locally, the bound-number screen is opened with CLEAR_TOP so activities
	                // above an existing instance of it in the task are removed, and this screen
	                // closes.
	                if (result.status == ResponseResult.ResultStatus.OK) {
	                	//绑定手机号码成功。
	                    UserInfoUtil.setTelNum(Application.getContext(), mCurrentTelNum);
	                    Toast.makeText(getApplicationContext(), R.string.bind_success, Toast.LENGTH_LONG).show();
	                    //绑定成功之后跳转到 Bound phone number
						 Intent intentRetrieve = new Intent(Application.getContext(),
								 BoundPhoneShowActivity.class);
						 intentRetrieve.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//堆栈清除原理
						 startActivity(intentRetrieve);    
	                 	  finish(); 	
	                } else if (result.status == ResponseResult.ResultStatus.ENTER_PIN_CODE_ERROR) { 
	                	AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
						mInfo.title = "";
						mInfo.content = getString(R.string.msg_verify_pincode_err);
						mInfo.negativeButton = getString(R.string.confirm);
						mInfo.callBackclass = getClass();
						AlertDialogManager.showConfirmOrCancelDialog(
								BindPhoneVerifyPinCodeActivity.this, mInfo);
	                    
	                } else if (result.status == ResponseResult.ResultStatus.ENTER_VERIFY_OVERTIME) {
		                	AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
							mInfo.title = "";
							mInfo.content = getString(R.string.EnterVerifyContent);
							mInfo.negativeButton = getString(R.string.confirm);
							mInfo.callBackclass = getClass();
							AlertDialogManager.showConfirmOrCancelDialog(
									BindPhoneVerifyPinCodeActivity.this, mInfo);
						 
	                } else if (result.status == ResponseResult.ResultStatus.PIN_CODE_MORE_TIMES) {
	                    Toast.makeText(getApplicationContext(), R.string.label_get_pincode_again, Toast.LENGTH_LONG).show();
	                    
	                } else {
	                    Toast.makeText(getApplicationContext(), R.string.failed_to_bind_phone_number, Toast.LENGTH_LONG).show();
	                }
				
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				mLoadingView.setVisibility(View.GONE);
				EnterVerifyErrorDia();
			}
		});

    }    

    private String getPinCode() {
        // Surrounding whitespace is trimmed, so " 1234 " is sent as "1234".
        return pinCode1.getText().toString().trim();
    }

    private boolean checkPinCodeNum() {
        String pinCode = getPinCode();
        if (TextUtils.isEmpty(pinCode)) {
            Toast.makeText(getApplicationContext(), R.string.msg_pincode_empty, Toast.LENGTH_LONG).show();
            return false;
        } else if (!TextUtils.isDigitsOnly(pinCode)) {
            Toast.makeText(getApplicationContext(), R.string.msg_pincode_err, Toast.LENGTH_LONG).show();
            return false;
        } 
        return true;
    }
    
    private void requestPinCode() {    
    	// The countdown stops while the request runs and is only restarted on an OK status, so
    	// after any other outcome the timer stays stopped.
    	time.cancel();
        mLoadingView.setVisibility(View.VISIBLE);
        
        RequestParams  params = new RequestParams(getBaseContext());
        
        params.put("countrycode", mCurrentCountryCode);
        params.put("tel", mCurrentTelNum);
        // Unlike verification, this request also sends the device IMEI.
        params.put("imei", GloableConfig.getIMEI(Application.getContext()));
        params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
        //---判断是否为换绑手机号
        String pin="getPIN";
        // The change-number flag read from the extras selects the API name.
        if(isModifyTelNum){
        	pin="getPINForChangingNumber";
        }
		WhisperDataPrivoder.executeNetworkApi(pin,
				params, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						 mLoadingView.setVisibility(View.GONE);
	                    if (result.status == ResponseResult.ResultStatus.OK) {
	                        toast(R.string.msg_get_pin_sucess);
	                        setCountDownStatus();
	                    }
	                    // The raw status 3009 gets its own toast; statuses other than OK and 3009
	                    // produce no message.
	                    if(3009 == result.status)
	                    {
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

	/**封裝頁頭*/
	@Override
	public void onClick(View v) {
		// The right header item submits the typed code and the left one asks whether to start
		// over; the click is then passed on to the base class.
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
	//---彈出左邊
	private void EnterVerifyLeftshowDialog() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.content = getString(R.string.entershowdialog_content);
		mInfo.positiveButton = getString(R.string.afreshStart);
		mInfo.negativeButton = getString(R.string.endCancel);
		mInfo.callBackclass = getClass();
		// Request code 19 makes a positive answer restart at BindPhoneActivity through
		// onActivityResult.
		mInfo.requestCode = 19;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	/**确定按钮*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 19 or 20 is handled here; everything else just reaches
		// the base class.
		if (RESULT_OK == resultCode) {
			if (19 == requestCode) {
				//重新开始
				Intent intent = new Intent(Application.getContext(), BindPhoneActivity.class);
				startActivity(intent);
				// The timer is cancelled before finishing; the later cancel in onDestroy then has
				// no further effect.
				time.cancel();
				finish();
			}else if (20 == requestCode) {	
				//重新获取验证码
				requestPinCode();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//---發送驗證碼超時
	private void EnterVerifyOvertime() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		 mInfo.content = getString(R.string.EnterVerifyOvertime);
		 mInfo.content = getString(R.string.EnterVerifyContent);
		 mInfo.negativeButton = getString(R.string.label_get_pincode_again);
		 mInfo.callBackclass = getClass();
		 mInfo.requestCode = 20;
		 AlertDialogManager.showConfirmOrCancelDialog(BindPhoneVerifyPinCodeActivity.this, mInfo);
	}
	//---彈出右边错误
	private void EnterVerifyErrorDia() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		 mInfo.title = getString(R.string.msg_pincode_err);
		 mInfo.negativeButton = getString(R.string.label_ok);
		 mInfo.callBackclass = getClass();
		 mInfo.requestCode = 16;
		 AlertDialogManager.showConfirmOrCancelDialog(BindPhoneVerifyPinCodeActivity.this, mInfo);
	}
	
    /**
     * Created in onResume and dropped in onPause, so codes are only picked up while the screen is
     * in front.
     */
    private class PinCodeReceiver extends BroadcastReceiver {
			
			/**
			 * Copies exactly the first four characters into the field. The only caller passes
			 * four-digit regex matches such as "4821", so charAt(3) stays in range.
			 */
			private void pinCode(String pinCode) {
				String code=pinCode;
				if(!TextUtils.isEmpty(code)){
					pinCode1.setText(new StringBuilder().append(String.valueOf(code.charAt(0)))
					.append(String.valueOf(code.charAt(1))).append(String.valueOf(code.charAt(2)))
					.append(String.valueOf(code.charAt(3))).toString());
				}
			}
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && intent.getExtras() != null) {
	                // The SMS_RECEIVED broadcast carries raw PDUs under "pdus", and each one is
	                // parsed on its own.
	                Object[] objs = (Object[]) intent.getExtras().get("pdus");
	                String prefix = "OChat";
	                if (objs == null || objs.length <= 0) {
	                    return;
	                }

	                for (Object obj : objs) {
	                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
	                    String body = sms.getMessageBody();
	                    // Only bodies containing the fixed prefix are searched, and the first run
	                    // of four digits wins, e.g. "code 4821, valid 5 min" yields "4821".
	                    if (!TextUtils.isEmpty(body) && body.contains(prefix)) {                    	
	                        String reg = "\\d{4}";
	                        Pattern pattern = Pattern.compile(reg);
	                        Matcher matcher = pattern.matcher(body);                  
	                        if (matcher != null && matcher.find()) {
	                            String code = matcher.group();
	                            pinCode(code);
	                            // Verification is sent at once, and break stops after the first
	                            // matching message, so one broadcast triggers at most one request.
	                            verifyPinCode();
	                            break;
	                        }
	                    }
	                }
	            }
			}
    }
    /**
     * Switches between the countdown label and the resend button.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, the label is hidden and the button is shown with the
            // request-again text.
            mNextBtn.setVisibility(View.VISIBLE);
            mTimerView.setVisibility(View.GONE);
            mNextBtn.setText(R.string.label_get_pincode_again);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTimerView.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.GONE);
            // Shows whole seconds left, truncated by integer division, e.g. 42 750 ms displays
            // (42).
            mTimerView.setText(getString(R.string.Again_input_code) + "(" + millisUntilFinished / 1000 
                    + ")");
        }
    }
}
