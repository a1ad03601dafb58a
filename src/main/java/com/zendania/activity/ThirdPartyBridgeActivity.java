/*
 * Entry point for requests from other apps: it reads an action from the launching intent and
 * routes it to binding, calling or messaging. Binding is handled at once in onCreate. The call and
 * message actions need the app service, so when it is not ready the activity starts it and a
 * background thread polls until it is, then hands control back to the main thread. Routing reads
 * the static ThirdPartAppUtil.S_ACTION_INFO, and every path finishes this activity.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.securecall.R;
import com.zendania.util.ThirdPartAppUtil;
import com.zendania.util.UserInfoUtil;

/**
 * 第三方应用入口：绑定用户、拨打电话或发送消息。
 * 服务未就绪时先启动服务并等待其就绪。
 */
public class ThirdPartyBridgeActivity extends LxBaseActivity {
    /**
     * Created on the main thread during construction, so posts from the wait thread run
     * onServiceReady on the UI thread.
     */
    private Handler mHandler = new Handler();
    private ServiceWaitThread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_stuff_view);
        
        Intent intent = getIntent();
        ThirdPartAppUtil.Actioninfo data = ThirdPartAppUtil.buildBindInfo(intent);
        // The bind action skips the service check entirely and finishes right after starting the
        // next screen.
        if("com.hottalk.BIND_USER".equals(data.action)){//绑定用户
            doBindUser();
            finish();
            return;
        }
        
        if (ZendaNiaService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(Application.getContext(), ZendaNiaService.class));
            mThread = new ServiceWaitThread();
            mThread.start();
        }
    }
    
    private void doBindUser(){
        if(UserInfoUtil.isLogin(getBaseContext())){
            bindUserDirect();
        }else{
            doActionAfterLogin();
        }
    }
    
    private void doActionAfterLogin(){
        Intent intent = new Intent(Application.getContext(), StartupActivity.class);
        startActivity(intent);
    }
    
    /**
     * Copies all extras of the launching intent into the bind screen, which reads the pending
     * request from S_ACTION_INFO.
     */
    private void bindUserDirect(){
        Intent intent = new Intent(getBaseContext(), ThirdpartAppBindStuffActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }
    
    /**
     * There are three outcomes: not logged in opens the startup screen, logged in but not bound
     * for this appuserid opens the bind screen, and bound places the call. doSendMsg follows the
     * same order.
     */
    private void doCall(){
        if(UserInfoUtil.isLogin(getBaseContext())){
            if(UserInfoUtil.getThirdPartAppBindStatus(getBaseContext(), ThirdPartAppUtil.S_ACTION_INFO.appuserid)){
                ThirdPartAppUtil.makeCall(this, ThirdPartAppUtil.S_ACTION_INFO);
            }else{
                bindUserDirect();
            }
        }else{
            doActionAfterLogin();
        }
    }
    
    private void doSendMsg(){
        if(UserInfoUtil.isLogin(getBaseContext())){
            if(UserInfoUtil.getThirdPartAppBindStatus(getBaseContext(), ThirdPartAppUtil.S_ACTION_INFO.appuserid)){
                ThirdPartAppUtil.sendMessage(this, ThirdPartAppUtil.S_ACTION_INFO);
            }else{
                bindUserDirect();
            }
        }else{
            doActionAfterLogin();
        }
    }
    
    private boolean checkParam(){
        return true;
    }

   private class ServiceWaitThread extends Thread {
       @Override
       public void run() {
           // Polls once per second with no timeout, so the loop ends only when the service reports
           // ready or the sleep is interrupted.
           while (!ZendaNiaService.isReady()) {
               try {
                   sleep(1000);
               } catch (InterruptedException e) {
                   throw new RuntimeException("waiting thread sleep() has been interrupted");
               }
           }

           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   onServiceReady();
               }
           });

           mThread = null;
       }
   };
   
   /**
    * An action other than the three known strings does nothing but finish.
    */
   protected void onServiceReady(){
    if(checkParam()){
        if("com.hottalk.BIND_USER".equals(ThirdPartAppUtil.S_ACTION_INFO.action)){
            doBindUser();
        }else if("com.hottalk.CALL".equals(ThirdPartAppUtil.S_ACTION_INFO.action)){
            doCall();
        }else if("com.hottalk.SEND_MSG".equals(ThirdPartAppUtil.S_ACTION_INFO.action)){
            doSendMsg();
        }
    }
        
        finish();
    }
}
