/*
 * A touch listener on the record view starts the recorder on press, stops it on release and
 * cancels it on a cancelled gesture. The recording flag is shared by the touch listener, onPause
 * and the timeout callback, so each recording is started and ended once. The recorder reports back
 * through the AudioRecorderStatusListener methods. They update the elapsed-time label, and
 * onStopRecorder either throws a too-short clip away or stores it through
 * CollectionMessageManager. The store callback is moved to the UI thread, where the result is set
 * before the screen closes.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.CollectionMessage.CollectionSource;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.securecall.R;
import com.zendania.util.AudioRecorderManager;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.CollectionMessageManager.OnCollectMessageListener;
import com.zendania.util.IOUtils;
import com.zendania.util.TimeRender;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * Records a new audio favourite while the record button is held. Started by FavoriteActivity for
 * result; once the recording is stored it returns RESULT_OK with the stored message under
 * "collectionAudioMsg". The message property is the length in seconds.
 */
public class CreateFavoriteAudioMessageActivity extends LxBaseActivity implements
		AudioRecorderManager.AudioRecorderStatusListener {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.llRecordingContainer)
	private LinearLayout recordingLayout;
	@InjectView(R.id.tvRecordingTime)
	private TextView recordingTimeTV;
	@InjectView(R.id.ivRecordingView)
	private ImageView recordView;

	/**
	 * The recorder is given this activity as the listener that receives its status callbacks.
	 */
	private final AudioRecorderManager recorder = new AudioRecorderManager(this);
	/**
	 * True from startRecorder until a stop, cancel or timeout. It keeps a repeated press from
	 * starting twice and a release from stopping a recorder that never started.
	 */
	private boolean recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_favorite_audio_message_layout);
		centerTV.setText(R.string.favorite_create_audio_title);
		leftIV.setOnClickListener(this);
		recordView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN && !recording) {
					recording = true;
					recorder.startRecorder();
				} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && recording) {
					recording = false;
					// A normal release keeps the audio. ACTION_CANCEL, which comes when the
					// gesture is taken away, discards it.
					if (action == MotionEvent.ACTION_UP) {
						recorder.stopRecorder();
					} else {
						recorder.cancelRecorder();
					}
				}
				// Returning true consumes the press, so the matching UP or CANCEL is delivered to
				// this listener.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		// Leaving the screen mid-recording drops the recording.
		if (recording) {
			recording = false;
			// The recorder is cancelled, not stopped, so nothing is stored while the screen is not
			// visible.
			recorder.cancelRecorder();
		}
		super.onPause();
	}

	@Override
	public void onStartRecord() {
		// The label is reset to zero before it is shown, so the previous recording's length does
		// not flash up.
		recordingTimeTV.setText(TimeRender.getTime(0));
		recordingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRecording(long time) {
		recordingTimeTV.setText(TimeRender.getTime(time));
	}

	@Override
	public void onCancelRecorder() {
		recordingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRecorderTimeOut(String audioPath, long audioTime) {
		// The recorder ended the recording by itself. The flag is cleared so the later finger
		// release does not call stopRecorder again.
		recording = false;
		onStopRecorder(audioPath, audioTime);
	}

	@Override
	public void onStopRecorder(String audioPath, long audioTime) {
		recordingLayout.setVisibility(View.GONE);
		// An audioTime of 0 counts as too short. The file is deleted so no unused recording is
		// left on disk.
		if (audioTime < 1) {
			toast(R.string.toast_record_small);
			IOUtils.deleteFile(audioPath);
			return;
		}
		// The length becomes the message property as text, so 5 is stored as "5". Each favourite
		// gets a fresh package id.
		CollectionMessageManager.collectAudio(String.valueOf(audioTime), audioPath,
				UserInfoUtil.getUserId(Application.getContext()), VICMessageUtil.nextPackageId(),
				CollectionSource.CREATE, false, new OnCollectMessageListener() {
					@Override
					public void onChangeCollectMessageListener(final CollectionMessage collectionMsg) {
						// Posting makes setResult and finish run on the main thread, whichever
						// thread calls the listener.
						Application.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK, new Intent().putExtra("collectionAudioMsg", collectionMsg));
								finish();
							}
						});
					}
				});
	}
}
