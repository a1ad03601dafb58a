/*
 * Records microphone audio to an AMR narrow-band file and counts elapsed whole seconds with a
 * runnable reposted on the UI thread every second. startRecorder builds a recorder when none
 * exists, then starts it and the timer. stopRecorder, cancelRecorder and the tick limit all go
 * through releaseRecorder, which cancels the pending tick and drops the recorder, so the next
 * start builds a fresh one with a new file path. The caller learns of progress and of the end of
 * recording through the status listener.
 */
package com.zendania.util;

import android.media.MediaRecorder;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.securecall.R;

public class AudioRecorderManager implements MediaRecorder.OnInfoListener,MediaRecorder.OnErrorListener
{

    //最大的录音时长
    private static long MAX_AUDIO_TIME = 60;
    private MediaRecorder mMediaRecorder;
    /**
     * Seconds counted by the timer; reset to 0 each time a recorder is built.
     */
    private long mCurrrentAudioTime = 0;
    private String mAudioPath = "";
    private AudioRecorderStatusListener mRecordStatusListener;
    
    public interface AudioRecorderStatusListener {
        void onStartRecord();

        void onStopRecorder(String audioPath, long audioTime);

        void onCancelRecorder();

        void onRecording(long time);

        void onRecorderTimeOut(String audioPath, long audioTime);
        
    }

    public AudioRecorderManager(AudioRecorderStatusListener recorderStatusListener)
    {
        mRecordStatusListener = recorderStatusListener;
    }
    
    private void initRecorder()
    {
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, and the output
        // file before prepare, so these calls must keep this order.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setAudioEncodingBitRate(4000);
        mMediaRecorder.setAudioSamplingRate(8000);
        // Each new recorder gets its own path, which stop later reports and cancel deletes.
        mAudioPath = IOUtils.getAudioRecordFilePath();
        mMediaRecorder.setOutputFile(mAudioPath);
        mCurrrentAudioTime = 0;
    }


    public void startRecorder() {
        try
        {
        	if(mRecordStatusListener != null){
        		// The listener is told of the start before prepare runs, so it hears it even when
        		// recording then fails.
        		mRecordStatusListener.onStartRecord();
        	}
            if(mMediaRecorder == null){
            	initRecorder();
            }
            
            
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnInfoListener(this);
            startTimer();
        } 
        catch (Exception e)
        {
            // On failure the recorder is released and a toast is shown; no stop or cancel callback
            // follows.
            releaseRecorder();
            Toast.makeText(Application.getContext(), R.string.has_no_right_to_record_tips, Toast.LENGTH_SHORT).show();
        }
        
    }

    /**
     * 停止录制
     */
    public void stopRecorder() {
        releaseRecorder();
        if (mRecordStatusListener != null) {
            mRecordStatusListener.onStopRecorder(mAudioPath, mCurrrentAudioTime);
        }
    }

    /**
     * 释放MediaRecorder的资源，与mMediaRecorder = new MediaRecorder()成对的。
     */
    public void releaseRecorder()
    {
        // The pending tick is removed first so the timer cannot fire after release.
        Application.getInstance().removeOnUiThreadRunable(mRecorderTimer);
        if(mMediaRecorder != null) {
            try
            {
                // stop can throw, for example when called right after start; the catch still
                // releases and clears the recorder.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            catch (Exception e)
            {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    /**
     * 取消，放弃这个语音段的录制。
     */
    public void cancelRecorder()
    {
        releaseRecorder();
        // Deletes the file at the last path, after release has closed the recorder.
        IOUtils.deleteFile(mAudioPath);
        if (mRecordStatusListener != null)
        {
            mRecordStatusListener.onCancelRecorder();
        }
    }
    
    
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra)
    {

    }
    
    private void startTimer()
    {
        Application.getInstance().runOnUiThreadDelay(mRecorderTimer, 1000);
    }
    
    private Runnable mRecorderTimer = new Runnable()
    {
        
        @Override
        public void run()
        {
            // Each tick adds one second. At the limit the recorder is released first, then
            // onRecording and onRecorderTimeOut both report 60. Otherwise the tick reports and
            // reposts itself. With no listener nothing is reposted, so counting stops after the
            // first tick.
            mCurrrentAudioTime ++;
            if(mRecordStatusListener!= null) {
                if(mCurrrentAudioTime == MAX_AUDIO_TIME) {
                    releaseRecorder();
                    mRecordStatusListener.onRecording(mCurrrentAudioTime);
                    mRecordStatusListener.onRecorderTimeOut(mAudioPath, mCurrrentAudioTime);
                }
                else {
                    mRecordStatusListener.onRecording(mCurrrentAudioTime);
                    startTimer();
                }
            }
        }
    };

    @Override
    public void onError(MediaRecorder mr, int what, int extra)
    {
    }
}
