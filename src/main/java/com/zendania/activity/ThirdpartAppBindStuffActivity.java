/*
 * Binds the pending third-party request to the logged-in user and reports the result. It reads
 * ThirdPartAppUtil.S_ACTION_INFO and calls the bind API asynchronously. It then broadcasts the
 * status, stores it per appuserid and, on success, carries on with a pending call or message.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zendania.dataprovider.ResponseResult;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.ThirdPartAppUtil;
import com.zendania.util.UserInfoUtil;

public class ThirdpartAppBindStuffActivity extends LxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_stuff_view);
        bindUser();
    }
    
    private void bindUser(){
        ThirdPartAppUtil.Actioninfo data = ThirdPartAppUtil.S_ACTION_INFO;
        // With no pending request there is nothing to bind, so failure is reported straight away.
        if(data == null){
            doBindFinish(false);
        }else{
            ThirdPartAppUtil.bindUser(data, new ResponseListener() {
                @Override
                public void onResponse(ResponseResult result) {
                    // Only an OK status counts as bound. Any other status, and a failure in
                    // onFailure, both report false.
                    if (ResponseResult.ResultStatus.OK == result.status) {
                        Toast.makeText(getBaseContext(), R.string.msg_bind_sucess, Toast.LENGTH_LONG).show();
                        doBindFinish(true);
                    }else{
                        Toast.makeText(getBaseContext(), R.string.msg_bind_failed, Toast.LENGTH_LONG).show();
                        doBindFinish(false);
                    }
                }
                
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Toast.makeText(getBaseContext(), R.string.msg_bind_failed, Toast.LENGTH_LONG).show(); 
                    doBindFinish(false);
                }
            });
        }
    }
    
    private void doBindFinish(boolean sucess){
        Intent i = new Intent();
        // Other components can listen for this action and read the boolean extra bind_status.
        i.setAction("com.hottalk.action.BIND_STATUS");
        i.putExtra("bind_status", sucess);
        sendBroadcast(i);
        
        finish();
        
        final ThirdPartAppUtil.Actioninfo data = ThirdPartAppUtil.S_ACTION_INFO;

        if (data != null) {
            UserInfoUtil.setThirdPartAppBindStatus(getBaseContext(), data.appuserid, sucess);
        }
        // sucess is true only from the OK branch, which runs only when data was non-null, so data
        // is set here. A bind-only request clears S_ACTION_INFO, call and message requests keep
        // it, and a failed bind leaves it untouched.
        if(sucess){
            if("com.hottalk.CALL".equals(data.action)){
                ThirdPartAppUtil.makeCall(this, data);
            }else if("com.hottalk.SEND_MSG".equals(data.action)){
                ThirdPartAppUtil.sendMessage(this, data);
            }else{
                ThirdPartAppUtil.S_ACTION_INFO = null;
            }
        }
    }

}
