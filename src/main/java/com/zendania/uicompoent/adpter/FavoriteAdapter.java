/*
 * Binds a list of saved favorite messages to rows whose layout depends on each message's type:
 * text, audio, picture, location, a few placeholder layouts, and a time-line row for any other
 * type. getView asks getItemViewType for the row's type, reuses or inflates the matching layout
 * with a holder, resets its widgets to defaults, and fills them from the message. Audio rows start
 * playback through LinxunCoreUiHelper when tapped and register a proximity sensor listener. That
 * listener uses the adapter's shared audio fields to move playback to the earpiece while the phone
 * is near and to restore the saved volume when it moves away.
 */
package com.zendania.uicompoent.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.ImagePreviewActivity;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunCoreUiHelper;
import com.zendania.util.LinxunUtil;
import com.zendania.util.LxDateUtils;
import com.zendania.util.ProximitySensorManager;
import com.zendania.util.ProximitySensorManager.Listener;
import com.zendania.util.TimeRender;
import com.zendania.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The item list mList comes from BaseListAdapter. Each row is a CollectionMessage whose message
 * type picks one of the ITEM_VIEW_TYPE layouts below.
 */
public class FavoriteAdapter extends BaseListAdapter<CollectionMessage> {
	private LayoutInflater mInflater;
	private Activity mContext;

	/**
	 * These ids are the values getItemViewType returns. ListView uses them to hand getView only a
	 * recycled view built for the same row kind.
	 */
	private final static int ITEM_VIEW_TYPE_TEXT = 1;
	private final static int ITEM_VIEW_TYPE_AUDIO = 2;
	private final static int ITEM_VIEW_TYPE_IMAGE = 3;
	private final static int ITEM_VIEW_TYPE_VIDEO = 4;
	private final static int ITEM_VIEW_TYPE_LOCATION = 5;
	private final static int ITEM_VIEW_TYPE_IMAGE_TEXT = 6;
	private final static int ITEM_VIEW_TYPE_NOTE = 7;
	private final static int ITEM_VIEW_TYPE_TIME_LINE = 8;
	private final int TYPE_COUNT = 9;
	private AudioManager mAudioManager; // 音量控制器
	/**
	 * Path of the audio most recently tapped. SensorListener.onNear replays this path, not the
	 * path of the row it was created for.
	 */
	private String currentAudioLocalPath;
	/**
	 * Music stream volume captured by onNear. onFar writes it back, so onFar depends on an earlier
	 * onNear to hold the volume from before the earpiece switch.
	 */
	private int currentVolume;
	/**
	 * The activity is kept both as the inflater source and as the context for getting system
	 * services, reading resources and starting activities.
	 */
	public FavoriteAdapter(Activity mContext) {
		super(mContext);
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Maps the message's MsgType to a layout id by checking the branches in order. A null item
	 * counts as audio, and any type no branch matches becomes a time-line row.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = ITEM_VIEW_TYPE_AUDIO;
		CollectionMessage currentMsg = mList.get(position);
		if (null == currentMsg) {
			return type;
		}

		if (MsgType.VIDEO == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_AUDIO;

		} else if (MsgType.TEXT == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_TEXT;
		} else if (MsgType.AUDIO == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_AUDIO;
		} else if (MsgType.PICTURE == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_IMAGE;
		} else if (MsgType.VIDEO == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_VIDEO;
		} else if (MsgType.IMAGE_TEXT == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_IMAGE_TEXT;
		} else if (MsgType.LOCATION == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_LOCATION;
		} else if (MsgType.NOTE == currentMsg.getMsgType()) {
			type = ITEM_VIEW_TYPE_NOTE;
		} else {
			// Every message type not listed above lands here and is drawn as a centred time stamp.
			type = ITEM_VIEW_TYPE_TIME_LINE;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Set at the start of each getView call and read only within that call to choose the branch.
	 */
	int type;

	/**
	 * Each branch follows the holder pattern: inflate and look up widgets once when convertView is
	 * null, or take the holder back from the view's tag. It then clears the widgets and binds the
	 * current message. The returned view is the same one ListView passed in whenever it could be
	 * reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionMessage currentMsgItem = mList.get(position);
		type = getItemViewType(position);

		if (ITEM_VIEW_TYPE_TEXT == type) {
			TextViewHolder textViewHolder;
			// A null convertView means there is no recycled row, so the layout is inflated with
			// attachToRoot false. ListView adds the returned view itself.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorite_text,
						parent, false);
				textViewHolder = new TextViewHolder();
				textViewHolder.iv_favotite_avatar = (ImageView) convertView
						.findViewById(R.id.iv_favotite_avatar);
				textViewHolder.tv_favotite_content = (TextView) convertView
						.findViewById(R.id.tv_favotite_content);
				textViewHolder.tv_favotite_text_time = (TextView) convertView
						.findViewById(R.id.tv_favotite_text_time);
				textViewHolder.tv_favotite_text_name = (TextView) convertView
						.findViewById(R.id.tv_favotite_text_name);
				convertView.setTag(textViewHolder);
			} else {
				textViewHolder = (TextViewHolder) convertView.getTag();
			}

			// 重置默认数据
			textViewHolder.iv_favotite_avatar.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.default_avatar_small));
			// A recycled row still shows the last message it held. Clearing every field first
			// keeps old text from showing when this message lacks a name, content or avatar.
			textViewHolder.tv_favotite_content.setText("");
			textViewHolder.tv_favotite_text_name.setText("");
			textViewHolder.tv_favotite_text_time.setText("");
			if (null != currentMsgItem) {
				if (!TextUtils.isEmpty(currentMsgItem
						.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(
							currentMsgItem.getFriSmallAvatarSnapshot(),
							textViewHolder.iv_favotite_avatar);
				}
				if (null != currentMsgItem.getContent()) {
					if (!TextUtils.isEmpty(currentMsgItem.getContent())) {
						// The content first goes through replaceWithNumber. getExpressionsString
						// then turns the tokens matching the pattern, f000 to f099 and f100 to
						// f107, into styled spans for the TextView.
						String replaceString = ExpressionUtil
								.getExpressionUtil().replaceWithNumber(
										currentMsgItem.getContent(), mContext);
						textViewHolder.tv_favotite_content.setText(ExpressionUtil
								.getExpressionUtil().getExpressionsString(
										mContext, replaceString,
										"f0[0-9]{2}|f10[0-7]"));
					}
				}
				if (null != currentMsgItem.getFriNameSnapshot()) {
					if (!TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
						textViewHolder.tv_favotite_text_name
								.setText(currentMsgItem.getFriNameSnapshot());
					}
				}
				// The collection time, meaning when the message was saved as a favorite, is shown
				// rather than the time it was sent.
				textViewHolder.tv_favotite_text_time.setText(LinxunUtil
						.getFormatTime(currentMsgItem.getMsgCollectionTime()));
			}

		} else if (ITEM_VIEW_TYPE_AUDIO == type) {
			AudioViewHolder audioViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorite_radio,
						parent, false);
				audioViewHolder = new AudioViewHolder();
				audioViewHolder.iv_favotite_audio_avatar = (ImageView) convertView
						.findViewById(R.id.iv_favotite_audio_avatar);
				audioViewHolder.ll_audio_bg = (LinearLayout) convertView
						.findViewById(R.id.ll_audio_bg);
				audioViewHolder.tv_audio_time = (TextView) convertView
						.findViewById(R.id.tv_audio_time);
				audioViewHolder.tv_audio_collection_time = (TextView) convertView
						.findViewById(R.id.tv_audio_collection_time);
				audioViewHolder.iv_audio_anim = (ImageView) convertView
						.findViewById(R.id.iv_audio_anim);
				audioViewHolder.iv_audio_err_iv = (ImageView) convertView
						.findViewById(R.id.iv_audio_err_iv);
				audioViewHolder.tv_audio_name = (TextView) convertView
						.findViewById(R.id.tv_audio_name);
				convertView.setTag(audioViewHolder);
			} else {
				audioViewHolder = (AudioViewHolder) convertView.getTag();
			}

			// 重置默认数据
			audioViewHolder.iv_favotite_audio_avatar
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.default_avatar_small));
			audioViewHolder.tv_audio_collection_time.setText("");
			audioViewHolder.tv_audio_time.setText("");
			audioViewHolder.tv_audio_name.setText("");
			if (null != currentMsgItem) {
				if (!TextUtils.isEmpty(currentMsgItem
						.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(
							currentMsgItem.getFriSmallAvatarSnapshot(),
							audioViewHolder.iv_favotite_audio_avatar);
				}
				if (null != currentMsgItem.getProperty()) {
					if (!TextUtils.isEmpty(currentMsgItem.getProperty())) {
						// For audio messages the property holds the recording length as a number,
						// which TimeRender formats. Text that is not numeric makes Long.valueOf
						// throw NumberFormatException.
						long recordTime = Long.valueOf(currentMsgItem
								.getProperty());
						audioViewHolder.tv_audio_time.setText(TimeRender
								.getTime(recordTime));
					}
				}
				if (null != currentMsgItem.getFriNameSnapshot()) {
					if (!TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
						audioViewHolder.tv_audio_name
								.setText(currentMsgItem.getFriNameSnapshot());
					}
				}
				audioViewHolder.tv_audio_collection_time
						.setText(LinxunUtil.getFormatTime(currentMsgItem
								.getMsgCollectionTime()));
				// A new listener is attached on every bind, so a recycled row always plays the
				// local file of the message now shown, not the one it held before.
				audioViewHolder.ll_audio_bg
						.setOnClickListener(new VoiceViewClickListener(
								position, audioViewHolder.iv_audio_anim,
								currentMsgItem.getResLocalPath(), true));
				// The error icon gets a listener that downloads the audio again into the message's
				// local path.
				audioViewHolder.iv_audio_err_iv
						.setOnClickListener(new VoiceErrClickListener(
								currentMsgItem,
								audioViewHolder.iv_audio_err_iv));
			}

		} else if (ITEM_VIEW_TYPE_IMAGE == type) {
			ImageViewHolder imageViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorite_image,
						parent, false);
				imageViewHolder = new ImageViewHolder();
				imageViewHolder.iv_favorite_image_avatar = (ImageView) convertView
						.findViewById(R.id.iv_favorite_image_avatar);
				imageViewHolder.iv_favorite_image_image = (ImageView) convertView
						.findViewById(R.id.iv_favorite_image_image);
				imageViewHolder.tv_favorite_image_time = (TextView) convertView
						.findViewById(R.id.tv_favorite_time);
				imageViewHolder.tv_favorite_image_name = (TextView) convertView
						.findViewById(R.id.tv_favorite_image_name);
				convertView.setTag(imageViewHolder);
			} else {
				imageViewHolder = (ImageViewHolder) convertView.getTag();
			}

			// 重置默认数据
			imageViewHolder.iv_favorite_image_avatar
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.default_avatar_small));
			imageViewHolder.iv_favorite_image_image
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.default_avatar_big));
			imageViewHolder.tv_favorite_image_time.setText("");
			if (null != currentMsgItem) {
				if (!TextUtils.isEmpty(currentMsgItem
						.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(
							currentMsgItem.getFriSmallAvatarSnapshot(),
							imageViewHolder.iv_favorite_image_avatar);
				}

				// A placeholder is shown while ImageLoader loads the real picture asynchronously
				// into the same view.
				imageViewHolder.iv_favorite_image_image
						.setImageResource(R.drawable.middle_default_pic);

				// If the message has a remote URL, the picture is loaded from it and tapping opens
				// a full preview. Otherwise the picture comes from the local resource path.
				if (null != currentMsgItem.getUrl() && !TextUtils.isEmpty(currentMsgItem.getUrl())) {
					final String url = currentMsgItem.getUrl();
					ImageLoader.getInstance().displayImage(url, imageViewHolder.iv_favorite_image_image);
					imageViewHolder.iv_favorite_image_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The preview is started from the application context rather than the
							// activity. Android requires FLAG_ACTIVITY_NEW_TASK when an activity
							// is started from a non-activity context.
							Intent mIntent = new Intent(Application.getContext(), ImagePreviewActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString(ImagePreviewActivity.KEY_RES_URI, url);
							mIntent.putExtras(mBundle);
							mIntent.putExtra("key_dlg_type", 2);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Application.getContext().startActivity(mIntent);
						}
					});
				}else{
					// The local path is stored as the view's tag, and UriUtil.CheckUri turns it
					// into a URI that ImageLoader can display.
					imageViewHolder.iv_favorite_image_image.setTag(currentMsgItem.getResLocalPath());
					ImageLoader.getInstance().displayImage(UriUtil.CheckUri(currentMsgItem.getResLocalPath()),imageViewHolder.iv_favorite_image_image);
				}
				if (null != currentMsgItem.getFriNameSnapshot()) {
					if (!TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
						imageViewHolder.tv_favorite_image_name
								.setText(currentMsgItem.getFriNameSnapshot());
					}
				}
				imageViewHolder.tv_favorite_image_time.setText(LinxunUtil
						.getFormatTime(currentMsgItem.getMsgCollectionTime()));
			}

		} else if (ITEM_VIEW_TYPE_VIDEO == type) {
			// Video, image-text and note rows all reuse one shared layout. They attach an empty
			// holder and bind no message data.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dynamic_layout_listview_systemmessage, parent,
						false);
				VideoViewHolder videoViewHolder = new VideoViewHolder();
				convertView.setTag(videoViewHolder);
			} else {
				VideoViewHolder videoViewHolder = (VideoViewHolder) convertView
						.getTag();
			}
		} else if (ITEM_VIEW_TYPE_LOCATION == type) {
			LocationViewHolder locationViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.favorite_location, parent, false);
				locationViewHolder = new LocationViewHolder();
				locationViewHolder.iv_favorite_location_avatar = (ImageView) convertView
						.findViewById(R.id.iv_favorite_location_avatar);
				locationViewHolder.iv_favorite_location_bg = (ImageView) convertView
						.findViewById(R.id.iv_favorite_location_bg);
				locationViewHolder.tv_favorite_location_text = (TextView) convertView
						.findViewById(R.id.tv_favorite_location_text);
				locationViewHolder.tv_favorite_location_name = (TextView) convertView
						.findViewById(R.id.tv_favorite_location_name);
				locationViewHolder.tv_favorite_location_time = (TextView) convertView
						.findViewById(R.id.tv_favorite_location_time);

				convertView.setTag(locationViewHolder);
			} else {
				locationViewHolder = (LocationViewHolder) convertView.getTag();
			}

			// 重置默认数据
			locationViewHolder.iv_favorite_location_avatar
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.default_avatar_small));
			locationViewHolder.tv_favorite_location_text.setText("");
			locationViewHolder.tv_favorite_location_time.setText("");
			locationViewHolder.tv_favorite_location_name.setText("");
			if (null != currentMsgItem) {
				if (!TextUtils.isEmpty(currentMsgItem
						.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(
							currentMsgItem.getFriSmallAvatarSnapshot(),
							locationViewHolder.iv_favorite_location_avatar);
				}
				if (null != currentMsgItem.getContent()) {
					if (!TextUtils.isEmpty(currentMsgItem.getContent())) {
						locationViewHolder.tv_favorite_location_text
								.setText(currentMsgItem.getProperty());
					}
				}
				if (null != currentMsgItem.getFriNameSnapshot()) {
					if (!TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
						locationViewHolder.tv_favorite_location_name
								.setText(currentMsgItem.getFriNameSnapshot());
					}
				}
				locationViewHolder.tv_favorite_location_time
						.setText(LinxunUtil.getFormatTime(currentMsgItem
								.getMsgCollectionTime()));
				locationViewHolder.iv_favorite_location_bg
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}

		} else if (ITEM_VIEW_TYPE_IMAGE_TEXT == type) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dynamic_layout_listview_systemmessage, parent,
						false);
				ImageTextViewHolder imageTextViewHolder = new ImageTextViewHolder();
				convertView.setTag(imageTextViewHolder);
			} else {
				ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder) convertView
						.getTag();
			}
		} else if (ITEM_VIEW_TYPE_NOTE == type) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dynamic_layout_listview_systemmessage, parent,
						false);
				NoteViewHolder noteViewHolder = new NoteViewHolder();
				convertView.setTag(noteViewHolder);
			} else {
				NoteViewHolder noteViewHolder = (NoteViewHolder) convertView
						.getTag();
			}
		} else if (ITEM_VIEW_TYPE_TIME_LINE == type) {
			TimeLineHolder timeLineHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.newsinglechatactivity_chat_timeline, parent,
						false);
				timeLineHolder = new TimeLineHolder();
				timeLineHolder.timeLineTv = (TextView) convertView
						.findViewById(R.id.new_chat_timeline_tv_time);
				convertView.setTag(timeLineHolder);
			} else {
				timeLineHolder = (TimeLineHolder) convertView.getTag();
			}
			// The time-line row reads the message's own time, not its collection time, and formats
			// it with LxDateUtils using format code 20.
			timeLineHolder.timeLineTv.setText(LxDateUtils.getFormatTime(
					currentMsgItem.getMsgTime(), 20));
			timeLineHolder.timeLineTv.setTextColor(Color.WHITE);
		}
		return convertView;
	}

	/**
	 * Caches the widget lookups of a text row, so findViewById runs only when the layout is first
	 * inflated.
	 */
	private class TextViewHolder {
		ImageView iv_favotite_avatar;
		TextView tv_favotite_content;
		TextView tv_favotite_text_time;
		TextView tv_favotite_text_name;
	}

	/**
	 * Holds the audio row widgets. The animation view is passed to playback, and the error icon is
	 * hidden once a download succeeds.
	 */
	private class AudioViewHolder {
		ImageView iv_favotite_audio_avatar;
		ImageView iv_audio_anim;
		ImageView iv_audio_err_iv;
		LinearLayout ll_audio_bg;
		TextView tv_audio_collection_time;
		TextView tv_audio_name;
		TextView tv_audio_time;
	}

	private class ImageViewHolder {
		ImageView iv_favorite_image_avatar;
		ImageView iv_favorite_image_image;
		TextView tv_favorite_image_time;
		TextView tv_favorite_image_name;
	}

	private class LocationViewHolder {
		ImageView iv_favorite_location_avatar;
		ImageView iv_favorite_location_bg;
		TextView tv_favorite_location_time;
		TextView tv_favorite_location_name;
		TextView tv_favorite_location_text;
	}

	private class VideoViewHolder {

	}

	private class ImageTextViewHolder {

	}

	private class NoteViewHolder {

	}
	
	private class TimeLineHolder {
		/** 时间轴 */
		TextView timeLineTv;
	}
	
	/**
	 * Opens ImagePreviewActivity for a URL from the activity context, so unlike the inline image
	 * listener it needs no NEW_TASK flag.
	 */
	class PictureClickListener implements OnClickListener {
		String url;
		public PictureClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(mContext, ImagePreviewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString(ImagePreviewActivity.KEY_RES_URI, url);
			mIntent.putExtras(mBundle);
			mIntent.putExtra("key_dlg_type", 2);
			mContext.startActivity(mIntent);
		}
	}

	/**
	 * Keeps the message and the error icon of one audio row so a tap can fetch the audio file
	 * again.
	 */
	class VoiceErrClickListener implements OnClickListener {
		private View errView;
		private CollectionMessage msgItem;

		public VoiceErrClickListener(CollectionMessage msgItem, View errView) {
			this.errView = errView;
			this.msgItem = msgItem;
		}

		@Override
		public void onClick(View v) {
			// Downloads from the message URL to its local path, the same path the row's play
			// listener uses. The empty string and 0 are passed unchanged to VICFileStorage.
			String webUrl = msgItem.getUrl();
			VICFileStorage.downloadResouse(webUrl, msgItem.getResLocalPath(),
					"", 0,
					new ResponseListener() {
						@Override
						public void onResponse(ResponseResult result) {
							// Only an OK status hides the error icon. Any other status, or
							// onFailure, leaves it visible so the user can tap again.
							if (result.status == ResponseResult.ResultStatus.OK) {
								errView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode,
								String detailMessage) {

						}
					});
		}
	}

	/**
	 * Replaced on each audio tap. The current instance is also handed to LinxunCoreUiHelper, so
	 * only the most recent listener set is registered there.
	 */
	public ProximitySensorManager mProximitySensorManager;

	/**
	 * Captures a row's position, animation view, audio path and isFrd flag when the row is bound,
	 * and hands them to playback when tapped.
	 */
	class VoiceViewClickListener implements OnClickListener {
		int position;
		ImageView voiceAnimationView;
		String audioPath;
		boolean isFrd;

		public VoiceViewClickListener(int position,
				ImageView voiceAnimationView, String audioPath, boolean isFrd) {
			this.position = position;
			this.voiceAnimationView = voiceAnimationView;
			this.audioPath = audioPath;
			this.isFrd = isFrd;
		}

		/**
		 * Changes the path only when IOUtils reports that a local file exists there. Otherwise the
		 * path from construction is kept.
		 */
		public void setAudioPath(String audioPath) {
			if (IOUtils.isLocFileExist(audioPath)) {
				this.audioPath = audioPath;
			}
		}

		@Override
		public void onClick(View v) {
			// The sensor listener gets the same row data as the playback call, so replaying on
			// onNear animates the same view.
			mProximitySensorManager = new ProximitySensorManager(mContext,
					new SensorListener(position, voiceAnimationView, isFrd));
			// Recorded before playback so a later proximity event replays this file.
			currentAudioLocalPath=audioPath;
			LinxunCoreUiHelper.setSensorManager(mProximitySensorManager);
			// Sets the flag that onNear checks before restarting playback.
			GlobalVar.canRecordPlay = true;
			LinxunCoreUiHelper.playRecord(mContext, audioPath,
					voiceAnimationView, isFrd, position);
		}
	}

	/**
	 * Reacts to the proximity sensor while a recording is played. Near moves playback to the
	 * earpiece and restarts it; far restores the speaker mode and the saved volume.
	 */
	class SensorListener implements Listener {
		int position;
		ImageView animIv;
		boolean isFrd;

		public SensorListener(int position, ImageView animIv, boolean isFrd) {
			this.position = position;
			this.animIv = animIv;
			this.isFrd = isFrd;
		}

		@Override
		public void onNear() {
			// The volume is saved before any change so that onFar can put it back.
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 距离感应关闭外放效果，声音到耳边
			if ((LinxunCoreUiHelper.getsMediaManager() != null)
					&& LinxunCoreUiHelper.getsMediaManager().isPlaying()) {
				// MODE_IN_CALL sends audio to the earpiece. The volume is then set to three
				// quarters of the stream maximum using integer division, for example a maximum of
				// 15 gives 15 * 3 / 4 = 11.
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				AudioManager atm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				int maxRingVolume = atm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				atm.setStreamVolume(AudioManager.STREAM_MUSIC,
						maxRingVolume * 3 / 4,
						AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
			}
			// Playback restarts from the beginning of the most recently tapped file, so it
			// continues through the newly chosen output.
			if (GlobalVar.canRecordPlay) { // 可以播放录音
				LinxunCoreUiHelper.stopRecord();
				LinxunCoreUiHelper.playRecord(mContext, currentAudioLocalPath,
						animIv, isFrd, position);
			}

		}

		@Override
		public void onFar() {
			// Restores the volume captured in onNear and returns the audio mode to normal speaker
			// output.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}

	}
}
