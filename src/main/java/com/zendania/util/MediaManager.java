/*
 * Wraps a MediaPlayer that plays one sound at a time, from a raw resource or a file path. Each
 * playSound sets this object as the prepared and completion listener and prepares asynchronously,
 * so playback begins in onPrepared. Completion, errors and stopSound all report to the one
 * OnPalyFinishListener. The pre* fields and the friend flag are only stored for callers, which use
 * them to remember the last played list item and its animation; stopSound resets that animation.
 */
package com.zendania.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zendania.common.LxLog;

public class MediaManager implements MediaPlayer.OnPreparedListener ,MediaPlayer.OnErrorListener,
								MediaPlayer.OnCompletionListener{
	private final static String TAG = "MediaManager";
	private MediaPlayer mMediaPlayer;
	
	private AnimationDrawable preAnimationDrable;
	private int prePostion = -1;
	private ImageView preImageView;
	private boolean isFriend = false;
	
	private OnPalyFinishListener onFinishListener;
	/**
	 * Applied to each player through setLooping; the no-argument constructor leaves it true, and a
	 * looping player does not reach onCompletion.
	 */
	private boolean mIsPlayLoop = true;
	
	public MediaManager(){
		super();
	}
	
	/**
	 * 设置Media是否循环播放，缺省值为true
	 * @param isLoopPaly 控制是否循环播放
	 * 
	 */
	public MediaManager(boolean isLoopPaly) {
		this.mIsPlayLoop = isLoopPaly;
	}
	
	
	
	/**
	 * 设置循环播放
	 * @param loop 控制是否循环播放
	 */
	public void setPlayLoop(boolean loop) {
		this.mIsPlayLoop = loop;
	}

	public void setOnPalyFinishListener(OnPalyFinishListener listener){
		
		this.onFinishListener = listener;
	}
	
	/**
	 * raw文件播放
	 * @param rawId raw文件的ID
	 * @param context
	 */
	public void playSound(int rawId,Context context){
		// Only acts when no player exists, so a call made while one is held does nothing.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			// 从RAW文件夹获取音乐文件
			AssetFileDescriptor afd;
			try {
				afd = context.getApplicationContext().getResources().openRawResourceFd(rawId);
				if (afd != null){
					LxLog.d(TAG,"AssetFileDescriptor is not null");
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd
							.getStartOffset(), afd.getLength());
					// Closed straight after setDataSource, which has already taken the
					// descriptor's offset and length.
					afd.close();
					mMediaPlayer.setOnPreparedListener(this);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setLooping(mIsPlayLoop);
					mMediaPlayer.prepareAsync();
				}
				
			} catch (Exception e) {
				// Any failure is only printed, leaving the new player unprepared.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 播放file音乐文件
	 * @param path file String path
	 * @param context
	 */
	public boolean playSound(String path,Context context) {
		// An empty path returns false without setting a source. True means preparation was queued,
		// not that playback started, so later failures arrive through onError.
		mMediaPlayer = new MediaPlayer();
		try {

			if (!TextUtils.isEmpty(path)){
				LxLog.d(TAG,"AssetFileDescriptor is not null");
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setLooping(mIsPlayLoop);
				mMediaPlayer.prepareAsync();
				return true;
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 停止音频播放
	 */
	public void stopSound() {
		if (mMediaPlayer != null) {
			// The previous animation is stopped and reset to its first frame before the listener
			// runs.
			if(preAnimationDrable !=null){
				preAnimationDrable.stop();
				preAnimationDrable.selectDrawable(0);
				
			}
			if(onFinishListener != null){
				// The listener gets the player before it is released; the field is set to null
				// even when no player was held.
				onFinishListener.onFinish(mMediaPlayer);
			}
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}
	
	public void setPreAnimationDrawble(AnimationDrawable drawable){
		preAnimationDrable = drawable;
	}
	
	public void setPrePostion(int postion){
		this.prePostion = postion;
	}
	
	public int getPrePostion(){
		return this.prePostion;
	}
	
	public void setPreImageView(ImageView view){
		this.preImageView = view;
	}
	
	public ImageView getPreImageView(){
		return this.preImageView;
	}
	
	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean isPlaying() {
		if(mMediaPlayer!=null){
			// Any exception from the player, such as one thrown in an unusable state, counts as
			// not playing.
			try{
				return mMediaPlayer.isPlaying();
			}catch(Exception e){
				return false;
			}
		}
		return false;
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		LxLog.d(TAG,"onCompletion called");
		if(onFinishListener != null){
			onFinishListener.onFinish(mp);
		}
		
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LxLog.d(TAG,"onPrepared called");
		// Playback starts only here, after asynchronous preparation finishes.
		mp.start();		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LxLog.d(TAG,"onError methord called"+what+ ","+extra);
		if(onFinishListener != null){
			onFinishListener.onFinish(mp);
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	public interface OnPalyFinishListener{
		void onFinish(MediaPlayer mp);
	}
	
	public MediaPlayer getmMediaPlayer(){
		return mMediaPlayer;
	}

}
