/*
 * Plays a "burn after reading" voice message and hands it back to the caller. The message item and
 * its list position come from the intent extras. Tapping the voice area starts playback through
 * LinxunCoreUiHelper and marks the message read. The burn button returns the item with RESULT_OK,
 * stops playback and reports the read. As the proximity sensor listener, the activity switches
 * audio to in-call mode and replays the clip when the phone is near, and restores the saved music
 * volume and normal mode when it is far.
 */
package com.zendania.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.securecall.R;
import com.zendania.util.LinxunCoreUiHelper;
import com.zendania.util.ProximitySensorManager;
import com.zendania.util.TimeRender;

import roboguice.inject.InjectView;

public class ReadBurnVoiceActivity extends LxBaseActivity implements ProximitySensorManager.Listener {

    private Button burn_voice_bt;
    private Conversation.MsgItem item;
    private ImageView first_voice;
    private LinearLayout voice_ll;
    private ImageView voice_Im;
    /**
     * Passed to LinxunCoreUiHelper when playback starts, with this activity as its listener for
     * onNear and onFar.
     */
    public ProximitySensorManager mProximitySensorManager;
    private int postion;
    @InjectView(R.id.icon_burnafterreading_voice)
    private ImageView headImg;
    private TextView time;
    private AudioManager mAudioManager;
    /**
     * Music-stream volume saved in onNear and restored in onFar.
     */
    int currentVolume;
    /**
     * Remembers the last clip played so onNear can restart it; it is set only in the voice area's
     * click handler.
     */
    RecordInfo mRecordInfo;
    class RecordInfo {
        ImageView mImageView;
        String currentfilePath;
        boolean isFriend;
        int currentPosition;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.burn_voice);
        // initView must run first: initData writes to the time view and the burn button that
        // initView looks up.
        initView();
        initData();
        // Fetched after initData; it is first needed in the sensor callbacks.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void initData() {
        mProximitySensorManager = new ProximitySensorManager(
                getApplicationContext(), this);
        
    
        item = new Conversation.MsgItem();
        Bundle bundle = getIntent().getExtras();
        // Assumes the extras and the "item" extra are present; there is no null check here.
        item = (Conversation.MsgItem) bundle.get("item");
        postion = bundle.getInt("positon");
        // The item's property holds the recording length as a decimal number string, which
        // TimeRender formats for the time label.
        long recordTime = Long.valueOf(item.getProperty());
        time.setText(TimeRender.getTime(recordTime));
        // State "3" messages get the yellow icon and the yellow button.
        if ("3".equals(item.getMsgState())) {
            headImg.setImageResource(R.drawable.icon_burnafterreading_voice_yellow);
            burn_voice_bt.setBackground(getResources().getDrawable(
                    R.drawable.lx_button_yellow_selector));
        }
    }

    private void initView() {
        first_voice = (ImageView) findViewById(R.id.first_voice);
        burn_voice_bt = (Button) findViewById(R.id.burn_voice_bt);
        voice_Im = (ImageView) findViewById(R.id.voice_Im);
        voice_ll = (LinearLayout) findViewById(R.id.voice_ll);
        time = (TextView) findViewById(R.id.time_voice);
        burn_voice_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("item", item);
                intent.putExtra("positon", postion);
                // The result is set before finish() so the caller receives the item and position.
                setResult(RESULT_OK, intent);
                finish();
                // Stops playback that may still be running, then reports the read for the
                // message's package id and user.
                LinxunCoreUiHelper.stopRecord();
                VICMessageUtil.notifyMsgRead(
                        item.getPackageId(),item.userId);
            }
        });
        voice_ll.setOnClickListener(new View.OnClickListener() {

       

            @Override
            public void onClick(View v) {
                // Swaps the static first icon for the playback image view, which is passed to
                // playRecord.
                first_voice.setVisibility(View.GONE);
                voice_Im.setVisibility(View.VISIBLE);
                LinxunCoreUiHelper.setSensorManager(mProximitySensorManager);
                // Global flag that onNear checks before replaying mRecordInfo.
                GlobalVar.canRecordPlay = true;
                String path = VICMessageUtil.getAudioLoacalPathForPlay(item);
                mRecordInfo = new RecordInfo();
                mRecordInfo.currentfilePath = path;
                mRecordInfo.mImageView = voice_Im;
                mRecordInfo.isFriend = true;
                mRecordInfo.currentPosition = postion;
                // The item is marked read before playback starts, so the burn button returns it
                // already flagged.
                item.isRead = true;
                onPlay(path, voice_Im, true, postion);
                VICMessageUtil.notifyMsgRead(
                        item.getPackageId(),item.userId);
            }
        });
    }

    private void onPlay(String filePath, ImageView imageView,
            boolean isFirend, int currentPostion) {
        LinxunCoreUiHelper.playRecord(getApplicationContext(), filePath, imageView,
                isFirend, currentPostion);
       
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed without calling the superclass, so the burn button is the only
        // way to leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNear() {

        // Saved on every near event, even when nothing is playing; onFar restores this value.
        currentVolume  = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (LinxunCoreUiHelper.getsMediaManager() != null
                && LinxunCoreUiHelper.getsMediaManager().isPlaying()) {
            // While a clip is playing, audio switches to in-call mode and music volume is set to
            // three quarters of the maximum in integer math. For example, a maximum of 15 gives
            // 45/4 = 11.
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
              
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
                 
                // 媒体音量设为最大值的 3/4
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (streamMaxVolume*3)/4,  
                        12);  
            
             
        }
        // Restarts the remembered clip from the beginning after the mode change, using the data
        // saved in the voice area's click handler.
        if(GlobalVar.canRecordPlay){
            LinxunCoreUiHelper.stopRecord();
            onPlay(mRecordInfo.currentfilePath, mRecordInfo.mImageView, mRecordInfo.isFriend,
                    mRecordInfo.currentPosition);
        }

    }

    @Override
    public void onFar() {
    
        // Puts back the volume captured by the last onNear, then returns audio to normal mode.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                12);  
        
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
       
    }
}
