/*
 * Shows one saved chat message (audio, text or picture) taken from the launching Intent under
 * MESSAGE, making the section for its type visible and filling it. onCreate builds three edit
 * popups up front, and all of them share popupWindowClickListener. The top-right button shows the
 * popup for the message type through showCreatePopWindow, which stores the window in
 * createPopupWindow so the listener can dismiss it before acting. Tapping a picture opens a
 * preview, and tapping an audio bubble starts playback; SensorListener then moves sound to the
 * earpiece while the proximity sensor reports near and restores the earlier volume and mode when
 * far. Deleting goes through CollectionMessageManager and ends the screen with RESULT_OK, while
 * sending packs the message into a ShareObject for ChoiceFriendShareActivity.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.CollectMsgResult.MsgIdItem;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.ShareObject;
import com.zendania.securecall.R;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.CollectionMessageManager.OnMsgDeleteListener;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunCoreUiHelper;
import com.zendania.util.LinxunUtil;
import com.zendania.util.ProximitySensorManager;
import com.zendania.util.TimeRender;
import com.zendania.util.UriUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as the click listener for the top bar's left, center and right views; rows inside the
 * popups use popupWindowClickListener instead.
 */
public class FavoriteDetailsActivity extends LxBaseFragmentActivity implements View.OnClickListener{
	
	
	View groupView;
	/********************为顶部布局和左右功能*******************/
	@InjectView(R.id.topLayout)
	private View topLayout;
	@InjectView(R.id.top_layout_left_view)
	private View			leftFunctionView;
	@InjectView(R.id.top_layout_center_view)
	private View			topCenterView;
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView topCenterTitleTv;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView topRightIv;
	@InjectView(R.id.whisper_mainactivity_top_center_img)
	private ImageView topCenterIv;
	/******************************/
	public static final String MESSAGE = "message";
	
	//对于收藏的消息分为 文本，图片，音频
	@InjectView(R.id.icLayoutImage)
	View icLayoutImage;
	@InjectView(R.id.icLayoutAudio)
	View icLayoutAudio;
	@InjectView(R.id.icLayoutText)
	View icLayoutText;
	@InjectView(R.id.iv_favotite_audio_avatar)
	ImageView iv_favotite_audio_avatar;
	@InjectView(R.id.iv_favotite_text_avatar)
	ImageView iv_favotite_text_avatar;
	@InjectView(R.id.iv_favotite_image_avatar)
	ImageView iv_favotite_image_avatar;
	@InjectView(R.id.iv_favotite_image_content)
	ImageView iv_favotite_image_content;
	@InjectView(R.id.tv_text_content)
	TextView tv_text_content;
	@InjectView(R.id.tv_audio_user_name)
	TextView tv_audio_user_name;
	@InjectView(R.id.tv_text_user_name)
	TextView tv_text_user_name;
	@InjectView(R.id.tv_image_user_name)
	TextView tv_image_user_name;
	@InjectView(R.id.tv_audio_send_time)
	TextView tv_audio_send_time;
	@InjectView(R.id.tv_audio_time)
	TextView tv_audio_time;
	@InjectView(R.id.tv_audio_collection_time)
	TextView tv_audio_collection_time;
	@InjectView(R.id.tv_text_send_time)
	TextView tv_text_send_time;
	@InjectView(R.id.tv_text_collection_time)
	TextView tv_text_collection_time;
	@InjectView(R.id.tv_image_send_time)
	TextView tv_image_send_time;
	@InjectView(R.id.tv_image_collection_time)
	TextView tv_timage_collection_time;
	/**
	 * Popup content for picture messages, with save to phone, send to friend, share, delete and
	 * cancel rows. It is assigned in onCreate and again in initEditFavoriteDetailsView; the second
	 * assignment is the view that gets listeners and is later shown.
	 */
	View favoriteVieweEditForImage;
	@InjectView(R.id.flFavoriteDetails)
	private FrameLayout flFavorite;
	
	/**
	 * Popup content for audio messages, offering only delete and cancel.
	 */
	View favoriteVieweEditForAudio;
	@InjectView(R.id.iv_audio_anim)
	ImageView iv_audio_anim;
	/**
	 * Playback counter that each tap on the audio bubble increments before passing it as the
	 * position to both SensorListener and playRecord; the first tap uses 1, the second 2.
	 */
	int i=0;
	@InjectView(R.id.ll_audio_bg)
	View ll_audio_bg;
	/**
	 * Set once in onCreate from the MESSAGE extra; every display branch, popup action, share and
	 * delete reads this one object.
	 */
	private CollectionMessage collectionMessage=null;
	/**
	 * onClick shows this popup for every type other than picture and audio; it offers send, share,
	 * delete and cancel.
	 */
	View favoriteVieweEditForOther;//除了图片之外的，音频和文本
	// 录音部分
	
	public ProximitySensorManager mProximitySensorManager;
	/**
	 * Used by SensorListener to switch between earpiece and normal mode and to change the music
	 * stream volume.
	 */
	private AudioManager mAudioManager;
	/**
	 * Music stream volume saved by onNear before it changes anything, and written back by onFar.
	 */
	private int currentVolume;
	/**
	 * Path of the audio last started by a tap; onNear plays this file again after stopping
	 * playback.
	 */
	private String currentAudioLocalPath;
	
	/**
	 * Inflates and wires all three popups before reading the Intent, then branches on getMsgType
	 * to fill one of three sections. Only AUDIO, TEXT and PICTURE get a section.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		favoriteVieweEditForImage=((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        .inflate(R.layout.favorite_edit_for_image_popup_window_layout, null);
		setContentView(R.layout.favorite_details_activity);
		// The @InjectView fields refer to views of favorite_details_activity, so they are used
		// only after setContentView.
		rightFunctionView.setOnClickListener(this);
		leftFunctionView.setOnClickListener(this);
		topCenterView.setOnClickListener(this);
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setVisibility(View.GONE);
		topCenterTitleTv.setText(getString(R.string.favoriteDetails));
		// Looks up the same view that topRightIv holds, which undoes the GONE set above and turns
		// it into the Edit label that opens the popup.
		TextView mRightTv = (TextView) this.findViewById(R.id.whisper_mainactivity_top_right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(getString(R.string.label_edit));
		mAudioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
		initEditFavoriteDetailsView();
		initEditForOtherFavoriteDetailsView();
		initEditForAudioFavoriteDetailsView();
		// 从Intent获取收藏的消息
		if (getIntent().hasExtra(MESSAGE)) {
			// The message is read from a Serializable extra, so the object here is a deserialized
			// copy made for this screen.
			collectionMessage = (CollectionMessage) getIntent().getSerializableExtra(MESSAGE);
			if (MsgType.AUDIO == collectionMessage.getMsgType()) {
				icLayoutAudio.setVisibility(View.VISIBLE);
				// 初始化数据收藏的是音频消息, 这里操作音频消息
				if (collectionMessage != null) {
					if (!TextUtils.isEmpty(collectionMessage
							.getFriSmallAvatarSnapshot())) {
						ImageLoader.getInstance().displayImage(
								collectionMessage.getFriSmallAvatarSnapshot(),
								iv_favotite_audio_avatar);
					}
					if (collectionMessage.getFriNameSnapshot() != null
							&& !TextUtils.isEmpty(collectionMessage
									.getFriNameSnapshot())) {
						tv_audio_user_name.setText(collectionMessage
								.getFriNameSnapshot());
					}
					// Each time line is the prompt string followed by LinxunUtil.getTime of the
					// stored value; the collection line below uses the same format.
					tv_audio_send_time.setText(new StringBuilder(
							getString(R.string.sendPrompt)).append(
							LinxunUtil.getTime(Long.valueOf(collectionMessage.getMsgTime())))
							.toString());
					tv_audio_collection_time.setText(new StringBuilder(
							getString(R.string.collectPrompt)).append(
							LinxunUtil.getTime(Long.valueOf(collectionMessage
									.getMsgCollectionTime()))).toString());
					// 获取音频录制时长
					if (collectionMessage.getProperty() != null
							&& !TextUtils.isEmpty(collectionMessage
									.getProperty())) {
						// The property string holds the recording length; Long.valueOf parses it,
						// and a non-numeric value throws NumberFormatException before TimeRender
						// formats it.
						long recordTime = Long.valueOf(collectionMessage
								.getProperty());
						tv_audio_time.setText(TimeRender.getTime(recordTime));
					}
					
					// 播放声音
					ll_audio_bg.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// Reads the local path at tap time, and plays only when the path is
							// non-empty.
							String audioPath = collectionMessage.getResLocalPath();
							
							if (audioPath != null && !TextUtils.isEmpty(audioPath)) {
								i++;
								// A new ProximitySensorManager is built on every tap, bound to a
								// SensorListener that carries this tap's counter, the animation
								// view and true for isFrd.
								mProximitySensorManager = new ProximitySensorManager(Application.getContext(), new SensorListener(i, iv_audio_anim, true));
								currentAudioLocalPath = audioPath;
								// The sensor manager is handed to LinxunCoreUiHelper, and
								// canRecordPlay is set, before playRecord starts; onNear depends
								// on both to restart playback.
								LinxunCoreUiHelper.setSensorManager(mProximitySensorManager);
								GlobalVar.canRecordPlay = true;
								LinxunCoreUiHelper.playRecord(Application.getContext(), audioPath, iv_audio_anim, true, i);
							}
						}
					});
				}
				
			} else if (MsgType.TEXT == collectionMessage.getMsgType()) {// 收藏的消息是文本消息
				icLayoutText.setVisibility(View.VISIBLE);
				// 初始化数据收藏的是文本消息，这里操作文本消息
				if (collectionMessage != null) {
					if (!TextUtils.isEmpty(collectionMessage.getFriSmallAvatarSnapshot())) {
						ImageLoader.getInstance().displayImage(collectionMessage.getFriSmallAvatarSnapshot(),iv_favotite_text_avatar);
					}
					if (collectionMessage.getFriNameSnapshot() != null
							&& !TextUtils.isEmpty(collectionMessage.getFriNameSnapshot())) {
						tv_text_user_name.setText(collectionMessage.getFriNameSnapshot());
					}
					if (collectionMessage.getContent() != null && !TextUtils.isEmpty(collectionMessage.getContent())) {
						// The content passes through replaceWithNumber first. getExpressionsString
						// then works on that result with a pattern that matches f000 to f099 and
						// f100 to f107.
						String replaceString = ExpressionUtil.getExpressionUtil().replaceWithNumber(collectionMessage.getContent(),Application.getContext());
						tv_text_content.setText(ExpressionUtil.getExpressionUtil().getExpressionsString(Application.getContext(), replaceString,
										"f0[0-9]{2}|f10[0-7]"));
					}
					// Same prompt-plus-time format as the audio section, applied to the text
					// section's views.
					tv_text_send_time.setText(new StringBuilder(getString(R.string.sendPrompt)).append(LinxunUtil.getTime(Long.valueOf(collectionMessage.getMsgTime()))).toString());
					tv_text_collection_time.setText(new StringBuilder(getString(R.string.collectPrompt)).append(LinxunUtil.getTime(Long.valueOf(collectionMessage.getMsgCollectionTime()))).toString());
				}
			} else if (MsgType.PICTURE == collectionMessage.getMsgType()) {// 收藏的图片消息
				icLayoutImage.setVisibility(View.VISIBLE);
				// 初始化数据收藏的是图片消息，这里操作图片消息
				if (collectionMessage != null) {
					if (!TextUtils.isEmpty(collectionMessage.getFriSmallAvatarSnapshot())) {
						ImageLoader.getInstance().displayImage(collectionMessage.getFriSmallAvatarSnapshot(),
								iv_favotite_image_avatar);
					}
					if (collectionMessage.getFriNameSnapshot() != null
							&& !TextUtils.isEmpty(collectionMessage.getFriNameSnapshot())) {
						tv_image_user_name.setText(collectionMessage.getFriNameSnapshot());
					}
					tv_image_send_time.setText(new StringBuilder(
							getString(R.string.sendPrompt)).append(
							LinxunUtil.getTime(Long.valueOf(collectionMessage.getMsgTime())))
							.toString());
					tv_timage_collection_time.setText(new StringBuilder(
							getString(R.string.collectPrompt)).append(
							LinxunUtil.getTime(Long.valueOf(collectionMessage
									.getMsgCollectionTime()))).toString());
					
					// A placeholder is set before loading, so it stays in view until the loader
					// delivers, or for good when the message has neither a URL nor a local path.
					iv_favotite_image_content
							.setImageResource(R.drawable.big_default_pic);
					// 优先显示网络图片，否则显示本地图片
					if (collectionMessage.getUrl() != null
							&& !TextUtils.isEmpty(collectionMessage.getUrl())) {
						// Kept in the disc cache, where getShareObject finds the file to send.
						ImageLoader.getInstance().displayImage(
								collectionMessage.getUrl(),
								iv_favotite_image_content,
								new DisplayImageOptions.Builder().cacheOnDisc(true).build());
					} else if (collectionMessage.getResLocalPath() != null
							&& !TextUtils.isEmpty(collectionMessage
									.getResLocalPath())) {
						// The local path goes through UriUtil.CheckUri before it is given to the
						// image loader.
						ImageLoader.getInstance().displayImage(
								UriUtil.CheckUri(collectionMessage
										.getResLocalPath()),
								iv_favotite_image_content);
					}
					
					iv_favotite_image_content
							.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Picks the URL first and the local path second, the same
									// order used for display. When both are empty, msgUri stays
									// empty and nothing is launched.
									String msgUri = "";
									if (collectionMessage.getUrl() != null
											&& !TextUtils
													.isEmpty(collectionMessage
															.getUrl())) {
										msgUri = collectionMessage.getUrl();
									} else if (collectionMessage.getResLocalPath() != null
											&& !TextUtils
													.isEmpty(collectionMessage
															.getResLocalPath())) {
										msgUri = collectionMessage
												.getResLocalPath();
									}
									
									if (!TextUtils.isEmpty(msgUri)) {
										Intent mIntent = new Intent(
												Application.getContext(),
												ImagePreviewActivity.class);
										Bundle mBundle = new Bundle();
										mBundle.putString(
												ImagePreviewActivity.KEY_RES_URI,
												msgUri);
										mIntent.putExtras(mBundle);
										// The preview gets the URI under KEY_RES_URI and the value
										// 2 under key_dlg_type.
										mIntent.putExtra(
												"key_dlg_type",
												2);
										// The preview is started from the application context
										// rather than this activity, and that context needs
										// FLAG_ACTIVITY_NEW_TASK to start an activity.
										mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Application.getContext().startActivity(
												mIntent);
									}
								}
							});
				}
			}
		}
		
	}
	
	/**
	 * 初始化音频收藏的编辑弹窗
	 */
	private void initEditForAudioFavoriteDetailsView()
	{
		// Wires only the delete and cancel rows of the audio popup to the shared listener.
		favoriteVieweEditForAudio = ((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        .inflate(R.layout.favorite_edit_for_audio_popup_window_layout, null);
		/**
		 * 查找控件
		 */
		View rlFavoriteEditePopupWindowDelete = favoriteVieweEditForAudio.findViewById(R.id.rlFavoriteEditePopupWindowDelete);
		Button bnFavoriteEditCancel = (Button) favoriteVieweEditForAudio.findViewById(R.id.bnFavoriteEditCancel);
		
		/**
		 * 设置监听器
		 */
		rlFavoriteEditePopupWindowDelete.setOnClickListener(popupWindowClickListener);
		bnFavoriteEditCancel.setOnClickListener(popupWindowClickListener);
	}
	
	
	private void initEditFavoriteDetailsView()
	{
		// Inflates the picture popup and connects its five rows to the shared listener.
		favoriteVieweEditForImage = ((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        .inflate(R.layout.favorite_edit_for_image_popup_window_layout, null);
		/**
		 * 查找控件
		 */
		View rlFavoriteEditSaveToMobile = favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditSaveToMobile);
		View rlFavoriteEditSendToFriend = favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditSendToFriend);
		View rlFavoriteEditShareToCommunity = favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditShareToCommunity);
		View rlFavoriteEditePopupWindowDelete = favoriteVieweEditForImage.findViewById(R.id.rlFavoriteEditePopupWindowDelete);
		Button bnFavoriteEditCancel = (Button) favoriteVieweEditForImage.findViewById(R.id.bnFavoriteEditCancel);
		
		/**
		 * 设置监听器
		 */
		rlFavoriteEditSaveToMobile.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditSendToFriend.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditShareToCommunity.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditePopupWindowDelete.setOnClickListener(popupWindowClickListener);
		bnFavoriteEditCancel.setOnClickListener(popupWindowClickListener);
	}
	
	/**
	 * 初始化除了图片的布局*/
	private void initEditForOtherFavoriteDetailsView()
	{
		// Inflates the popup used for non-picture, non-audio messages and wires its four rows.
		favoriteVieweEditForOther = ((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        .inflate(R.layout.favorite_edit_for_other_popup_window_layout, null);
		/**
		 * 查找控件
		 */
		View rlFavoriteEditSendToFriend = favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditSendToFriend);
		View rlFavoriteEditShareToCommunity = favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditShareToCommunity);
		View rlFavoriteEditePopupWindowDelete = favoriteVieweEditForOther.findViewById(R.id.rlFavoriteEditePopupWindowDelete);
		Button bnFavoriteEditCancel = (Button) favoriteVieweEditForOther.findViewById(R.id.bnFavoriteEditCancel);
		
		/**
		 * 设置监听器
		 */
		rlFavoriteEditSendToFriend.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditShareToCommunity.setOnClickListener(popupWindowClickListener);
		rlFavoriteEditePopupWindowDelete.setOnClickListener(popupWindowClickListener);
		bnFavoriteEditCancel.setOnClickListener(popupWindowClickListener);
	}
	
	/**
	 * Shared by the rows of all three popups. It dismisses the popup first and then acts on the
	 * row id; cancel, and any id without a case here, only dismisses.
	 */
	View.OnClickListener popupWindowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// createPopupWindow is set by showCreatePopWindow, which is the only way these rows
			// come onto the screen, so it is set by the time a row is clicked.
			createPopupWindow.dismiss();
			switch (v.getId()) {
			
			case R.id.rlFavoriteEditSaveToMobile:// 保存到手机
				// Saves from the network URL when one exists; otherwise copies the image from its
				// local path. With neither, nothing is saved.
				if (collectionMessage.getUrl() != null
						&& !TextUtils.isEmpty(collectionMessage.getUrl())) {
					IOUtils.savaImageLocalStorage(collectionMessage.getUrl());
				} else if (collectionMessage.getResLocalPath() != null
						&& !TextUtils.isEmpty(collectionMessage
								.getResLocalPath())) {
					IOUtils.savaImageLocalStorageFromLocal(collectionMessage
							.getResLocalPath());
				}
				break;
			
			case R.id.rlFavoriteEditSendToFriend:// 发送给朋友
				// Started from this activity itself, so it needs no NEW_TASK flag. The extras
				// carry the ShareObject and sharetofriend set to true.
				Intent intent = new Intent(Application.getContext(), ChoiceFriendShareActivity.class);
				intent.putExtra(GlobalVar.SHARE_OBJ_KEY,
						getShareObject(collectionMessage));
				intent.putExtra("sharetofriend", true);
				FavoriteDetailsActivity.this.startActivity(intent);
				break;
			
			case R.id.rlFavoriteEditePopupWindowDelete:// 删除
				// Deletion takes the single message on this screen and finishes the activity when
				// the request calls back.
				if (collectionMessage != null) {
					doDelChatRecord(collectionMessage);
				}
				break;
			
			default:
				break;
			}
		}
	};

	
	/**
	 * Text messages fill content. Picture messages fill a one-element file list holding the local
	 * path, or the image loader's disc cache file of the URL when no local path exists. Other
	 * types return an empty ShareObject.
	 */
	private ShareObject getShareObject(CollectionMessage message){
		ShareObject obj = new ShareObject();
		if(MsgType.TEXT == message.getMsgType()){
			obj.content = message.getContent();
		}
		else if(MsgType.PICTURE == message.getMsgType()){
			List<String> list = new ArrayList<String>();
			// The local path wins here, unlike display and preview, which try the URL first.
			if (!TextUtils.isEmpty(message.getResLocalPath())) {
				list.add(message.getResLocalPath());
			} else if (!TextUtils.isEmpty(message.getUrl())) {
				// The disc cache get returns the cache File for the URL key, and its absolute path
				// is what gets shared; the display call above caches the picture on disc.
				list.add(ImageLoader.getInstance().getDiscCache().get(message.getUrl()).getAbsolutePath());
			}
			obj.files = list;
		}
		return obj;
	}
	
	
	/**
	 * Adds nothing beyond the superclass handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The left view closes the screen; the right view opens the edit popup for the message
		// type.
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			finish();
			break;
		
		case R.id.top_layout_right_view:
			// A picture gets the five-row popup and audio gets the delete-only popup; every other
			// type gets the send, share and delete popup.
			if (MsgType.PICTURE == collectionMessage.getMsgType()) {
				showCreatePopWindow(favoriteVieweEditForImage, flFavorite);
			}else if(MsgType.AUDIO == collectionMessage.getMsgType()){
				showCreatePopWindow(favoriteVieweEditForAudio,flFavorite);
			} else {
				showCreatePopWindow(favoriteVieweEditForOther, flFavorite);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The most recently shown edit popup. Each showCreatePopWindow call replaces it, and
	 * popupWindowClickListener dismisses it.
	 */
	private PopupWindow createPopupWindow;
	
	/**
	 * 显示编辑收藏的PopupWindow
	 */
	private void showCreatePopWindow(View popView, View asDropView)
	{
		// A new window is built on every call, full width, height wrapped to the content, and
		// focusable.
		createPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// On older Android versions a PopupWindow needs a background drawable before outside
		// touches can dismiss it, and setOutsideTouchable works together with it.
		createPopupWindow.setBackgroundDrawable(new ColorDrawable());
		createPopupWindow.setOutsideTouchable(true);
		createPopupWindow.setFocusable(true);
		if (!createPopupWindow.isShowing()) {
			// Anchored to the bottom of the window that holds flFavorite, with no offset.
			createPopupWindow.showAtLocation(asDropView, Gravity.BOTTOM, 0, 0);
		} else {
			createPopupWindow.dismiss();
		}
		// Sets the popup background to 230 of 255, about 90% opaque. Each popup layout's root must
		// have a background, because getBackground returns null otherwise.
		popView.getBackground().setAlpha(230);
		createPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss()
			{
			}
		});
	}
	
	/** 删除一个图片或者其他格式的收藏 */
	protected void doDelChatRecord(CollectionMessage msgItem) {
		// Builds a one-item id list from the message and asks CollectionMessageManager to delete
		// it.
		List<MsgIdItem> idItems = buildDelItemList(msgItem);
		CollectionMessageManager.requestDeleteMsg(idItems,
				new OnMsgDeleteListener() {
					
					@Override
					public void onDeleted(boolean result,
							List<MsgIdItem> idItems) {

						// Runs on every callback, whatever result holds: the launching activity
						// gets RESULT_OK and this screen closes.
						FavoriteDetailsActivity.this.setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}
	
	/** 分析消息筛选出指定的消息进行删除 */
	protected List<MsgIdItem> buildDelItemList(CollectionMessage toDelMsg) {
		List<MsgIdItem> msgIdItems = new ArrayList<MsgIdItem>();
		// The id list holds exactly one item, built from the local id turned into a string plus
		// the message id.
		MsgIdItem msgIdItem = CollectionMessageManager.buildMsgItem(
				String.valueOf(toDelMsg.getId()),
				toDelMsg.getMessageid());
		msgIdItems.add(msgIdItem);
		return msgIdItems;
	}
	/**
	 * Proximity callbacks for one playback. It keeps the tap counter, animation view and isFrd
	 * flag so onNear can restart playback with the same arguments.
	 */
	class SensorListener implements ProximitySensorManager.Listener
	{
		int position;
		ImageView animIv;
		boolean isFrd;
		
		public SensorListener(int position, ImageView animIv, boolean isFrd)
		{
			super();
			this.position = position;
			this.animIv = animIv;
			this.isFrd = isFrd;
		}
		
		@Override
		public void onNear()
		{
			// 如果音频在播放中，修改播放声音
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Only while a media manager exists and is playing: switches to in-call mode for the
			// earpiece and sets music volume to three quarters of its maximum, so a maximum of 15
			// gives 15*3/4 = 11 with integer division.
			if (LinxunCoreUiHelper.getsMediaManager() != null && LinxunCoreUiHelper.getsMediaManager().isPlaying()) {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL); // 设置成听筒模式
				// These locals shadow the fields, so the field currentVolume keeps the level saved
				// above for onFar, while the local one holds the maximum.
				AudioManager mAudioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
				int currentVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume * 3 / 4,
				        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			// While canRecordPlay is true, stops the current playback and starts
			// currentAudioLocalPath again with this listener's animation view, flag and position.
			if (GlobalVar.canRecordPlay) {
				LinxunCoreUiHelper.stopRecord();
				LinxunCoreUiHelper.playRecord(Application.getContext(), currentAudioLocalPath, animIv, isFrd, position);
			}
		}
		
		@Override
		public void onFar()
		{
			// Restores the volume saved in onNear, then returns the audio mode to normal.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
}
