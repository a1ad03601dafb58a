/*
 * Renders a one-to-one chat as a list adapter over MsgItem records, using three row layouts:
 * outgoing rows whose user id equals the logged-in id, incoming rows from the friend, and
 * time-line rows. getView inflates a row or reuses one and takes its holder from the tag. A
 * visibility pass then picks the sub-views to show for the message type and state string. A
 * message pass fills those views and attaches click handlers that open preview, read-once,
 * profile, web or resend screens. Pictures are decoded off the UI thread and shown only while the
 * view's tag still names the same URL. Proximity callbacks switch the audio mode and restart the
 * last voice clip.
 */
package com.zendania.uicompoent.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.AlertDialogManager;
import com.zendania.activity.ImagePreviewActivity;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.PersonalInformation;
import com.zendania.activity.PreviewChatContent;
import com.zendania.activity.ReadBurnTextActivity;
import com.zendania.activity.ReadBurnVoiceActivity;
import com.zendania.activity.WebViewActivity;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.CommunityMessageResultVO;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.component.Expression;
import com.zendania.util.AESCrypt;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunCoreUiHelper;
import com.zendania.util.LinxunUtil;
import com.zendania.util.LxDateUtils;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.ProximitySensorManager;
import com.zendania.util.ProximitySensorManager.Listener;
import com.zendania.util.RoundedDrawable;
import com.zendania.util.TimeRender;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.UserSmallAvatar;
import com.zendania.util.XmlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: Xmpp聊天
 */
public class NewSingleChatAdpter extends BaseAdapter implements Listener {

	/**
	 * System audio service, fetched once in the constructor; onNear and onFar change its mode and
	 * music-stream volume around proximity events.
	 */
	private AudioManager mAudioManager;
	/**
	 * Music-stream volume saved by onNear and written back by onFar; it holds the Java default 0
	 * until onNear has run once.
	 */
	int currentVolume;
	/**
	 * Backing list for every position lookup. The constructor stores the caller's reference rather
	 * than a copy, so items the caller adds appear after notifyDataSetChanged, and positions must
	 * stay within this same list.
	 */
	private List<MsgItem> arrayList = new ArrayList<MsgItem>();
	private Activity context = null;
	/**
	 * Logged-in user's id; getItemViewType compares each item's user id with it to tell outgoing
	 * rows from incoming ones.
	 */
	private String myId = "";
	/**
	 * Starts as the constructor's avatar argument and is replaced by the friend's first usable
	 * small, middle or big avatar value.
	 */
	private String avatar = "";
	private LayoutInflater mInflater;
	/**
	 * Recomputed on every getView call as whether the row's message state, read as an integer, is
	 * greater than 1.
	 */
	private Boolean issec;
	/**
	 * Mode value passed in by the caller and kept exactly as given.
	 */
	private int currentsecmode;
	/**
	 * Messages keyed by id for addToUploadMap and removeFromUploadMap; an id already present keeps
	 * its first MsgItem.
	 */
	private HashMap<String, MsgItem> uploadMap = new HashMap<String, MsgItem>();

	/**
	 * Working holders for the row being bound. getView assigns fresh instances on every call and
	 * swaps in the one stored on a recycled view, so their contents only describe the current
	 * call.
	 */
	ViewHolderIn holderIn = null;
	ViewHolderOut holderOut = null;
	ViewHolderTimeLine holderTimeLine = null;
	/**
	 * Friend table access used by the constructor to load the friend record; later lazy reloads go
	 * through DaoFactory.getFriendDao instead.
	 */
	public FriendDao dao = (FriendDao) DaoFactory.createInstance(context,
			DaoType.FRIEND_DAO);
	private String mFriendId;
	/**
	 * Friend record shared by all rows. Its avatar feeds incoming rows, its private flag picks the
	 * time and voice-length text colours, and it is passed to sendMsgReadStatus. The set*Views
	 * helpers reload it whenever it is still null.
	 */
	private FriendVO friendVO;
	// 好友在线状态颜色
	private int statusColor = Color.BLACK;
	/**
	 * Records which avatar size the constructor picked, in step with the value chosen for avatar.
	 */
	private IOUtils.ImageCacheType imageType = IOUtils.ImageCacheType.USER_HEAD_SMALL_ICON;

	private CommunityMessageResultVO.MessageVO msgItem;

	/**
	 * Image-loader options for stickers fetched by URL: the same default sticker drawable shows
	 * while loading, for an empty URI and on failure.
	 */
	DisplayImageOptions defaultOptions = null;
	/**
	 * Key under which getView stores each row's package id, next to the holder kept in the plain
	 * tag. An existing view id is reused as the key because keyed tags on a View require a
	 * resource id.
	 */
	public static final int KEY_ID_TAG = R.id.about_relaLayout;

	/**
	 * 距离传感器
	 */
	public ProximitySensorManager mProximitySensorManager;

	/**
	 * Needs an Activity, because click handlers call startActivityForResult and the resend dialog
	 * casts the context to NewSingleChatActivity. freindId selects the friend row in the database,
	 * and currentsecMode is stored unchanged.
	 */
	public NewSingleChatAdpter(Activity context, List<MsgItem> arrayList,
			String avatar, String freindId, int currentsecMode) {
		// The adapter registers itself as the sensor listener, so proximity changes arrive in
		// onNear and onFar.
		mProximitySensorManager = new ProximitySensorManager(context, this);
		this.currentsecmode = currentsecMode;
		this.context = context;
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		this.arrayList = arrayList;
		this.avatar = avatar;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myId = UserInfoUtil.getUserId(context);
		mFriendId = freindId;
		// The friend lookup may return null, in which case the avatar argument and the small-icon
		// cache type stay as they are.
		friendVO = dao.getFriendInfo(mFriendId);
		if (friendVO != null) {

			String avatarSamll = friendVO.getAvatarSmall();
			// The literal string "null" counts as empty, so the next avatar size is tried.
			// Example: small "null" and middle "m.png" select the middle avatar with
			// USER_HEAD_ICON.
			if (!TextUtils.isEmpty(avatarSamll) && !"null".equals(avatarSamll)) {
				this.avatar = avatarSamll;
				imageType = IOUtils.ImageCacheType.USER_HEAD_SMALL_ICON;
			} else if (!TextUtils.isEmpty(friendVO.getAvatarMiddle())
					&& !"null".equals(friendVO.getAvatarMiddle())) {

				this.avatar = friendVO.getAvatarMiddle();
				imageType = IOUtils.ImageCacheType.USER_HEAD_ICON;
			} else if (!TextUtils.isEmpty(friendVO.getAvatar())
					&& !"null".equals(friendVO.getAvatar())) {

				this.avatar = friendVO.getAvatar();
				imageType = IOUtils.ImageCacheType.USER_HEAD_BIG_ICON;
			}
		}
		// Text colour for time-line rows when the friend is not marked private.
		statusColor = context.getResources().getColor(
				R.color.single_chat_status_color);

		// The placeholder options are built once, so every sticker row reuses the same
		// DisplayImageOptions instance.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		builder.showImageOnLoading(R.drawable.sticker_default)
				.showImageForEmptyUri(R.drawable.sticker_default)
				.showImageOnFail(R.drawable.sticker_default);

		defaultOptions = builder.build();

	}

	@Override
	public int getCount() {

		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted ahead of a row.
		return position;
	}

	/**
	 * Returns 3 for time-line items, 1 when the item's user id equals myId and 2 otherwise.
	 * Example: a TEXT item from myId gives 1, and the same item from the friend gives 2. A null
	 * user id on a non-time-line item throws here.
	 */
	@Override
	public int getItemViewType(int position) {
		return MsgType.TIME_LINE == arrayList.get(position).getType() ? 3
				: arrayList.get(position).getUserId().equals(myId) ? 1 : 2;
	}

	/**
	 * The framework expects every value from getItemViewType to be below this count, so 4 leaves
	 * room for 3, the largest value returned; 0 is never returned.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * True only for state "2" or "3" when the item's own expired flag is also set. Example: state
	 * "3" with the flag gives true; state "1" with the flag gives false.
	 */
	private boolean isExpiredMsg(MsgItem msgItem) {
		// 如果是加密消息并且已经超期的话才显示过期消息
		return ("2".equals(msgItem.getMsgState()) || "3".equals(msgItem
				.getMsgState())) && msgItem.isEncExpiredMsg();
	}

	/**
	 * Resolves the row kind, inflates or reuses the matching layout, runs the visibility pass and
	 * then the message pass, and finally tags the row with its package id. The visibility pass
	 * runs first so the message pass fills views already chosen for this type.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fresh holders are created on every call; on a recycled view the tag's holder replaces
		// the matching one below.
		holderIn = new ViewHolderIn();
		holderOut = new ViewHolderOut();
		holderTimeLine = new ViewHolderTimeLine();
		int inOrOut = getItemViewType(position);
		final MsgType type = arrayList.get(position).getType();
		// The state string must parse as an integer; a non-numeric state throws
		// NumberFormatException out of getView.
		issec = Integer.parseInt(arrayList.get(position).getMsgState()) > 1;

		// Rows are inflated with a null parent, so no parent applies the root layout's own layout
		// parameters.
		if (convertView == null) {

			if (inOrOut == 1) {
				convertView = mInflater.inflate(
						R.layout.newsinglechatactivity_chat_out, null);
				findOutViews(convertView, holderOut);
				convertView.setTag(holderOut);
			} else if (inOrOut == 2) {
				convertView = mInflater.inflate(
						R.layout.newsinglechatactivity_chat_in, null);
				// Views are looked up once per inflation. The friend's avatar is also set only
				// here, which is enough for recycled incoming rows because they all show the same
				// friend.
				findInViews(convertView, holderIn);
				// 加载好友头像
				UserSmallAvatar.setUserSmallAvatar(holderIn.new_chat_in_iv_icon,
						friendVO);
				convertView.setTag(holderIn);
			} else {
				// 只有时间显示行
				convertView = mInflater.inflate(
						R.layout.newsinglechatactivity_chat_timeline, null);

				holderTimeLine.new_chat_timeline_tv_time = (TextView) convertView
						.findViewById(R.id.new_chat_timeline_tv_time);
				convertView.setTag(holderTimeLine);
			}

		} else {
			// Recycled views come back only for the same view type, so the holder class found in
			// the tag matches inOrOut.
			Object viewHolder = convertView.getTag();
			if (viewHolder instanceof ViewHolderOut) {
				holderOut = (ViewHolderOut) viewHolder;
			} else if (viewHolder instanceof ViewHolderIn) {
				holderIn = (ViewHolderIn) viewHolder;
			} else if (viewHolder instanceof ViewHolderTimeLine) {
				holderTimeLine = (ViewHolderTimeLine) viewHolder;
			}
		}

		if (inOrOut == 1) {
			setOutViews(holderOut);
			setOutViewVisibility(holderOut, type, arrayList.get(position));
			setOutMessage(holderOut, type, arrayList.get(position), position);
		} else if (inOrOut == 2) {
			setInViews(holderIn);

			// Expired encrypted items are laid out as TEXT whatever their real type and filled
			// through the MSG_TYPE_EXPIRED branch, so an expired picture or voice clip shows the
			// same expired bar as text.
			if (isExpiredMsg(arrayList.get(position))) {
				// 加密信显示过期界面
				setInViewVisibility(holderIn, MsgType.TEXT,
						arrayList.get(position));
				setInMessage(holderIn, MsgType.MSG_TYPE_EXPIRED,
						arrayList.get(position), position);
			} else {
				// 对方发来的消息哪
				setInViewVisibility(holderIn, type, arrayList.get(position));
				setInMessage(holderIn, type, arrayList.get(position), position);
			}

		} else {
			setTimeLineViews(holderTimeLine);
			// Time-line items carry epoch milliseconds as a string in getDate; the value 20 is
			// passed through to LxDateUtils.getFormatTime unchanged.
			holderTimeLine.new_chat_timeline_tv_time.setText(LxDateUtils
					.getFormatTime(
							Long.valueOf(Long.parseLong(arrayList
									.get(position).getDate())),
							20));

		}

		// Set after binding, so the key holds the current item's package id even on a recycled
		// view.
		convertView.setTag(KEY_ID_TAG, arrayList.get(position).getPackageId());

		return convertView;
	}

	/**
	 * 加载好友信息
	 * 
	 * @param holder
	 */
	private void setOutViews(ViewHolderOut holder) {
		// Reloads the friend record while it is still null, so later rows and read receipts can
		// use it.
		if (this.friendVO == null) {
			this.friendVO = DaoFactory.getFriendDao().getFriendInfo(mFriendId);
		}
		if (friendVO != null) {
			PrivateSettingUtils.isFrdPrivate(friendVO);
		}

	}

	/**
	 * 时间条颜色
	 * 
	 * @param holder
	 */
	private void setTimeLineViews(ViewHolderTimeLine holder) {
		// Time-line text turns white for a friend marked private and takes statusColor otherwise;
		// because both branches set a colour, a recycled time-line row gets a fresh one each bind.
		if (this.friendVO == null) {
			this.friendVO = DaoFactory.getFriendDao().getFriendInfo(mFriendId);
		}
		if (friendVO != null && PrivateSettingUtils.isFrdPrivate(friendVO)) {
			holderTimeLine.new_chat_timeline_tv_time.setTextColor(Color.WHITE);
		} else {
			holderTimeLine.new_chat_timeline_tv_time
					.setTextColor(statusColor);
		}

	}

	/**
	 * 初始化时根据是否隐私好友改变字体颜色
	 * 
	 * @param holderIn
	 */
	private void setInViews(ViewHolderIn holderIn) {
		// Turns the voice-length text white for a private friend; there is no else branch, so for
		// other friends the colour is left unchanged.
		if (this.friendVO == null) {
			this.friendVO = DaoFactory.getFriendDao().getFriendInfo(mFriendId);
		}
		if (friendVO != null) {

			if (PrivateSettingUtils.isFrdPrivate(friendVO)) {
				holderIn.new_chat_in_record_time_tv.setTextColor(Color.WHITE);
			}
		}

	}

	/**
	 * Fills an incoming row for the given type, which is MSG_TYPE_EXPIRED for expired encrypted
	 * items. postion is forwarded to the read-once and preview screens as the "positon" extra.
	 */
	private void setInMessage(ViewHolderIn holderIn, MsgType type,
			final MsgItem item, final int postion) {
		// Tapping the friend's avatar opens PersonalInformation with the item's user id under
		// "uid".
		holderIn.new_chat_in_iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PersonalInformation.class);
				intent.putExtra("uid", item.getUserId());
				context.startActivity(intent);
			}
		});
		String itemMsg = item.getContent();
		// Formats the epoch-millisecond date string in the device time zone as 24-hour hours and
		// minutes; a message sent at 9:05 pm shows 21:05.
		SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
		String timeStamp = formatBuilder.format(new Date(Long
				.parseLong(item.getDate())));
		holderIn.mTimeStamp.setText(timeStamp);
		// The receive error and progress views are hidden first because a recycled row may still
		// show them; only the voice branch turns the error view back on.
		holderIn.receiveErrView.setVisibility(View.GONE);
		holderIn.receiveprogress.setVisibility(View.GONE);
		switch (type) {
		// For text, states "1" and "3" use the read-once container, with "3" picking the yellow
		// drawables; every other state falls through to the normal text bubble.
		case TEXT:

			// 文本消息和阅后即焚消息
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
				if (item.getMsgState().equals("3")) {
					holderIn.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_text_in_yellow);
				} else {
					holderIn.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_text_in);
				}

				// burn_view's image is treated as a frame animation. While it runs, the background
				// is cleared so only the animation shows; otherwise a static icon matching the
				// state is set.
				AnimationDrawable frameAnimation = (AnimationDrawable) holderIn.burn_view
						.getDrawable();
				if (frameAnimation != null && frameAnimation.isRunning()) {
					holderIn.burn_view.setBackgroundResource(0);
				} else if (item.getMsgState().equals("3")) {
					holderIn.burn_view.setBackgroundResource(R.drawable.ochat_content_letter_text_left);
				} else {
					holderIn.burn_view
							.setBackgroundResource(R.drawable.lx_icon_burn_text_in);
				}
				// Opens ReadBurnTextActivity for a result with request code 444, then reports the
				// message as read to the friend on a background thread.
				holderIn.burn_Container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intents = new Intent(context,
								ReadBurnTextActivity.class);
						intents.putExtra("positon", postion);
						intents.putExtra("item", item);
						((Activity) context).startActivityForResult(intents,
								444);
						// The friend-read flag is set before the receipt is sent, so if
						// sendMsgReadStatus returns false the database is not updated and later
						// taps do not send the receipt again for this item.
						Application.getInstance().runInBackground(new Runnable() {

							@Override
							public void run() {
								// 如果消息没有被未读过，且是阅后即焚消息才发送已读回执
								if (!item.isReadFriendMsg()) {
									item.setReadFriendMsg(true);

									List<String> packageIds = new ArrayList<String>();

									packageIds.add(item.getPackageId());
									boolean sucess = VICMessageUtil
											.sendMsgReadStatus(packageIds,
													friendVO);
									if (sucess) {
										DaoFactory
												.getChatRecordDao()
												.updateFriendMessageReadStatus(
														packageIds, true);
									}
								}
							}
						});
					}
				});
			} else {
				// State "2" shows the encrypted marker over a normal text bubble; any other
				// non-read-once state hides it.
				if (item.getMsgState().equals("2")) {
					holderIn.chat_in_normal_msg_enc_text
							.setVisibility(View.VISIBLE);
				} else {
					holderIn.chat_in_normal_msg_enc_text.setVisibility(View.GONE);
				}
				// Text first goes through replaceWithNumber, then tokens matching f0 plus two
				// digits, or f100 to f107, become expression images. Example: "f012" and "f107"
				// match, while "f108" and "f1" do not.
				String replaceString = ExpressionUtil.getExpressionUtil()
						.replaceWithNumber(itemMsg, context);
				holderIn.new_chat_in_tv_msg.setText(ExpressionUtil
						.getExpressionUtil().getExpressionsString(context,
								replaceString, "f0[0-9]{2}|f10[0-7]"));

				Pattern p = Pattern.compile("f0[0-9]{2}|f10[0-7]");
				Matcher m = p.matcher(replaceString);

				// Links become clickable only when no expression token is found, so a message that
				// mixes an expression with a URL keeps its images and leaves the URL as plain
				// text.
				if (!m.find()) {

					// Html.fromHtml runs on the displayed text, so markup typed into a plain
					// message is interpreted as HTML here.
					holderIn.new_chat_in_tv_msg.setText(getClickableHtml(holderIn.new_chat_in_tv_msg
							.getText().toString()));
				}

				// 双击查看消息内容
				holderIn.new_chat_in_ll_location_video_msg
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// Double-tap check over the last two tap times. The array shifts
								// left and the newest uptime goes last, and the preview opens when
								// the older tap is under 500 ms old. Example: taps at 1000 and
								// 1300 give 1000 > 800, so it opens; taps at 1000 and 1600 give
								// 1000 > 1100, which is false. The array is one field shared by
								// the whole adapter.
								System.arraycopy(myHits, 1, myHits, 0,
										myHits.length - 1);
								myHits[myHits.length - 1] = SystemClock
										.uptimeMillis();
								if (myHits[0] > SystemClock.uptimeMillis() - 500
										&& item.getType().equals(MsgType.TEXT)) {

									Intent intents = new Intent(context,
											PreviewChatContent.class);
									intents.putExtra("content",
											item.getContent());
									intents.putExtra("friendUserID",
											item.getUserId());
									context.startActivity(intents);

								}

							}
						});
				// Returning false leaves the long press unconsumed, so the list or a parent view
				// can still handle it.
				holderIn.new_chat_in_ll_location_video_msg
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {

								return false;
							}
						});

			}

			break;
		// Voice items use the same state split as text: "1" and "3" show the read-once container,
		// and other states show the playable bubble.
		case AUDIO:
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
				if (item.getMsgState().equals("3")) {
					holderIn.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_voice_in_yellow);
				} else {
					holderIn.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_voice_in);
				}
				AnimationDrawable frameAnimation = (AnimationDrawable) holderIn.burn_view
						.getDrawable();
				if (frameAnimation != null && frameAnimation.isRunning()) {
					holderIn.burn_view.setBackgroundResource(0);
				} else if (item.getMsgState().equals("3")) {
					holderIn.burn_view.setBackgroundResource(R.drawable.ochat_content_letter_voice_left);
				} else {
					holderIn.burn_view
							.setBackgroundResource(R.drawable.lx_icon_burn_in);
				}
				// Opens ReadBurnVoiceActivity for a result. If the item is not yet marked read,
				// the local read status is written on a new thread, using the conversation and
				// package ids copied into finals before the thread starts.
				holderIn.burn_Container
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intents = new Intent(context,
										ReadBurnVoiceActivity.class);
								intents.putExtra("positon", postion);
								intents.putExtra("item", item);

								((Activity) context).startActivityForResult(
										intents, 444);
								// 未读过的消息更新本地已读状态
								if (!item.isRead()) {
									final long conversationId = item.conversionId;
									final String msgItemId = item
											.getPackageId();
									new Thread() {
										public void run() {
											ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory
													.createInstance(
															context,
															DaoType.CHAT_RECORD_DAO);
											chatRecordDao
													.updateChatRecordReadStatus(
															conversationId,
															msgItemId, true);

										};
									}.start();
								}

							}
						});
			} else {
				// State "2" shows the encrypted marker on the voice bubble; other states hide it.
				if (item.getMsgState().equals("2")) {
					holderIn.chat_in_normal_msg_enc_IV.setVisibility(View.VISIBLE);
				} else {
					holderIn.chat_in_normal_msg_enc_IV.setVisibility(View.GONE);
				}
				// 非阅后即焚消息
				//语音资源已存在
				if (VICMessageUtil.isResourceExist(item)) {
					// The audio file is on disk: the unread marker stays visible until the
					// in-memory isRead flag becomes true.
					holderIn.receiveErrView.setVisibility(View.GONE);
					holderIn.receiveprogress.setVisibility(View.GONE);
					if (item.isRead) {
						holderIn.new_chat_in_record_time_iv
								.setVisibility(View.GONE);
					} else {
						holderIn.new_chat_in_record_time_iv
								.setVisibility(View.VISIBLE);
					}
				//语音文件不存在
				} else {
					holderIn.new_chat_in_record_time_iv.setVisibility(View.GONE);
					//正在接收
					if (2 == item.getReceiveState()) {
						// Receive state values used here are 2 while downloading, 1 after a
						// successful download and 0 after a failure; only 2 keeps the retry view
						// hidden when the file is missing.
						holderIn.receiveErrView.setVisibility(View.GONE);
					//接收失败
					} else {
						holderIn.receiveErrView.setVisibility(View.VISIBLE);
						holderIn.receiveprogress.setVisibility(View.GONE);
					}
				}

				// Tapping the retry view asks for confirmation, then hides the view, marks the
				// item as receiving and downloads its URL to the local path. Either callback
				// updates the receive state and triggers a rebind, which repeats the file-exists
				// check.
				holderIn.receiveErrView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialogManager
										.createRedownloadMSGDlg(
												context,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														holderIn.receiveErrView
																.setVisibility(View.GONE);
														// State 2 is set before the download starts, so a
														// rebind during the download keeps the retry view
														// hidden.
														item.setReceiveState(2);

														String localpath = item
																.getResLocalPath();

														VICFileStorage
																.downloadResouse(
																		item.getUrl(),
																		localpath,
																		"",
																		0,
																		new ResponseListener() {

																			@Override
																			public void onResponse(
																					ResponseResult result) {

																				item.setReceiveState(1);
																				notifyDataSetChanged();
																			}

																			@Override
																			public void onFailure(
																					int statusCode,
																					String detailMessage) {

																				item.setReceiveState(0);
																				notifyDataSetChanged();
																			}
																		});

													}
												}).show();
							}
						});

				// For voice items the property string holds the clip length as a number; a
				// non-numeric property throws NumberFormatException while binding.
				long recordTime = Long.valueOf(item.getProperty());
				holderIn.new_chat_in_record_time_tv.setText(TimeRender
						.getTime(recordTime));

				// The read flag is captured at bind time, so a tap before the next rebind still
				// sees the old value.
				boolean isRead = false;
				if (item.getType() == MsgType.AUDIO) {
					isRead = item.isReadFriendMsg();
				} else {
					isRead = item.isRead;
				}

				final boolean isRead2 = isRead;

				// A tap hides the unread marker, marks the local record read on a new thread if
				// needed, and sends a read receipt if none was sent yet. It then registers the
				// sensor manager, stores the clip in mRecordInfo and starts playback.
				holderIn.new_chat_in_ll_recoard
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holderIn.new_chat_in_record_time_iv
										.setVisibility(View.GONE);

								String path = "";

								if (!isRead2) {

									final long conversationId = item.conversionId;

									final String msgItemId = item
											.getPackageId();

									new Thread() {

										@Override
										public void run() {
											ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory
													.createInstance(
															context,
															DaoType.CHAT_RECORD_DAO);
											chatRecordDao
													.updateChatRecordReadStatus(
															conversationId,
															msgItemId, true);
											GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
										}
									}.start();

								}

								// Unlike the read-once text path, the friend-read flag is set only
								// after sendMsgReadStatus succeeds, so a failed receipt is sent
								// again on the next tap.
								if (!item.isReadFriendMsg()) {

									Application.getInstance()
											.runInBackground(new Runnable() {

												@Override
												public void run() {

													List<String> packageIds = new ArrayList<String>();

													packageIds.add(item
															.getPackageId());
													boolean sucess = VICMessageUtil
															.sendMsgReadStatus(
																	packageIds,
																	friendVO);
													if (sucess) {
														item.setReadFriendMsg(true);
														DaoFactory
																.getChatRecordDao()
																.updateFriendMessageReadStatus(
																		packageIds,
																		true);

													}
												}
											});
								}

								// The sensor manager is handed over before playback, so proximity
								// changes during this clip reach onNear and onFar.
								LinxunCoreUiHelper
										.setSensorManager(mProximitySensorManager);

								// canRecordPlay lets onNear restart the clip stored in
								// mRecordInfo.
								GlobalVar.canRecordPlay = true;
								path = VICMessageUtil
										.getAudioLoacalPathForPlay(item);

								// mRecordInfo keeps the path, animation view, direction and
								// position of the clip being started, so onNear can replay it.
								mRecordInfo = new RecordInfo();
								mRecordInfo.currentfilePath = path;
								mRecordInfo.mImageView = holderIn.mSoundRecordAnimation;
								mRecordInfo.isFriend = true;
								mRecordInfo.currentPosition = postion;
								// isRead changes in memory right away; the database update runs
								// separately on its own thread.
								item.isRead = true;
								onPlay(path, holderIn.mSoundRecordAnimation,
										true, postion);
							}
						});

				holderIn.new_chat_in_ll_recoard
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {

								return false;
							}
						});
			}

			break;
		// Call records only set label text, plus the icon for missed and declined calls.
		case DIALED_CALL:// 呼出的电话
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_dialed_call));
			break;
		case RECEIVED_CALL:// 本地的接听来电
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_received_call));
			// For received calls the content holds the call duration, which must parse as a long;
			// the label ends up as call_time followed by the formatted duration.
			String duration = item.getContent();
			String timeString = TimeRender.formatTime(Long.valueOf(duration));
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.call_time)
					+ " " + timeString);
			break;

		case MISSED_CALL:// 本地的未接来电
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_missed_call));
			holderIn.new_chat_in_call_iv
					.setBackgroundResource(R.drawable.lx_icon_missedcall);
			break;
		case CALL_IN_DECLINED:// 拒接来电
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.cancelCall));
			holderIn.new_chat_in_call_iv
					.setBackgroundResource(R.drawable.lx_icon_declined_callincoming);
			break;

		case PICTURE:
			try {
				// Read-once pictures get the yellow container for state "3". Tapping opens
				// ImagePreviewActivity for result 444, with key_dlg_type 3, the item, its position
				// and the password extra.
				if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
					if (item.getMsgState().equals("3")) {
						holderIn.burn_Container
								.setBackgroundResource(R.drawable.lx_burn_letter_left_yellow);
					} else {
						holderIn.burn_Container
								.setBackgroundResource(R.drawable.lx_burn_letter_left);
					}
					AnimationDrawable frameAnimation = (AnimationDrawable) holderIn.burn_view
							.getDrawable();
					if (frameAnimation != null && frameAnimation.isRunning()) {
						holderIn.burn_view.setBackgroundResource(0);
					} else if (item.getMsgState().equals("3")) {
						holderIn.burn_view.setBackgroundResource(R.drawable.ochat_content_letter_photo_left);
					} else {
						holderIn.burn_view
								.setBackgroundResource(R.drawable.lx_burn_photo_left);
					}
					holderIn.burn_Container
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent it = new Intent(context,
											ImagePreviewActivity.class);
									it.putExtra(ImagePreviewActivity.KEY_RES_DATA,
											item.getContent());
									it.putExtra(ImagePreviewActivity.KEY_RES_URL,
											item.getUrl());
									it.putExtra(ImagePreviewActivity.KEY_RES_URI,
											item.getResLocalPath());
									it.putExtra(ImagePreviewActivity.KEY_USER_ID,
											item.getUserId());
									it.putExtra("key_dlg_type", 3);
									it.putExtra(ImagePreviewActivity.KEY_SEND_TIME,
											item.getDate());
									it.putExtra("positon", postion);
									it.putExtra("item", item);
									it.putExtra(ImagePreviewActivity.KEY_IS_SEC,
											item.getMsgState());
									it.putExtra(ImagePreviewActivity.KEY_RES_RS1,
											item.getEncPWD());
									((Activity) context).startActivityForResult(it,
											444);
								}
							});
					// This break leaves the switch from inside the try, so the mInPicture click
					// and long-click handlers set after the try are not attached to read-once
					// pictures.
					break;
				} else {
					if (item.getMsgState().equals("2")) {
						holderIn.chat_in_normal_msg_enc_pic
								.setVisibility(View.VISIBLE);
					} else {
						holderIn.chat_in_normal_msg_enc_pic
								.setVisibility(View.GONE);
					}

					holderIn.receiveErrView.setVisibility(View.GONE);
					holderIn.receiveprogress.setVisibility(View.GONE);

					// The URL becomes the image view's tag before decoding, so the UI-thread
					// callback can tell whether the view has since been rebound to another
					// message.
					final String url = item.getUrl();
					holderIn.mInPicture.setTag(url);

					final String content = item.getContent();
					// Content holds the picture as Base64; when it is empty no decode is started.
					if (!TextUtils.isEmpty(content)) {

						Application.getInstance().runInBackground(new Runnable() {

							@Override
							public void run() {
								// scaleBitmap runs on a background thread, and only the finished
								// bitmap is posted to the UI thread.
								final Bitmap bitmap = scaleBitmap(content);
								Application.getInstance().runOnUiThread(
										new Runnable() {

											@Override
											public void run() {
												Object tag = holderIn.mInPicture.getTag();
												// Compares the current tag with the URL captured at
												// bind time, treating two nulls as equal; a mismatch
												// means the row now shows another item, and the
												// bitmap is dropped.
												if (url != null ? !url.equals(tag) : tag != null) {
													return;
												}
												RoundedDrawable roundedDrawable = RoundedDrawable
														.fromBitmap(bitmap)
														.setCornerRadius(10f);
												holderIn.mInPicture
														.setImageDrawable(roundedDrawable);

											}
										});
							}
						});
					}
				}
			} catch (Exception e) {

				// Exceptions while binding a normal picture are only printed; the listeners below
				// are still attached.
				e.printStackTrace();
			}

			// Opens the preview without waiting for a result. It passes the same keys as the
			// read-once path except the dialog type, position and item.
			holderIn.mInPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, ImagePreviewActivity.class);
					it.putExtra(ImagePreviewActivity.KEY_RES_DATA, item.getContent());
					it.putExtra(ImagePreviewActivity.KEY_RES_URL, item.getUrl());
					it.putExtra(ImagePreviewActivity.KEY_RES_URI,
							item.getResLocalPath());
					it.putExtra(ImagePreviewActivity.KEY_USER_ID, item.getUserId());
					it.putExtra(ImagePreviewActivity.KEY_SEND_TIME, item.getDate());
					it.putExtra(ImagePreviewActivity.KEY_IS_SEC, item.getMsgState());
					it.putExtra(ImagePreviewActivity.KEY_RES_RS1, item.getEncPWD());
					context.startActivity(it);
				}
			});
			holderIn.mInPicture
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {
							return false;
						}
					});
			holderIn.new_chat_in_ll_location_video_msg
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {

							return false;
						}
					});
			break;
		case VIDEO:
			// The thumbnail is built synchronously on the UI thread, from the content used as a
			// video file path; when no thumbnail can be made the background is not changed.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					item.getContent(), MediaStore.Video.Thumbnails.MINI_KIND);

			if (bitmap != null) {
				holderIn.new_chat_in_iv_play
						.setBackgroundDrawable(LinxunUtil
								.getRoundedDrawable(bitmap));
			}
			holderIn.new_chat_in_ll_location_video_msg
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the file with an ACTION_VIEW intent typed as video/mp4.
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(new File(item.getContent()));
							it.setDataAndType(uri, "video/mp4");
							context.startActivity(it);
						}
					});
			break;
		case LOCATION:
			try {
				holderIn.new_chat_in_tv_location.setText(item.getProperty());

				holderIn.new_chat_in_iv_play
						.setBackgroundResource(R.drawable.lx_location);
				holderIn.new_chat_in_iv_play.setImageBitmap(null);

				// An empty listener replaces any listener left by a recycled row, so tapping a
				// location does nothing.
				holderIn.locationViewContainer
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});

			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case CARD:
			try {

				// Card content is a JSON object. nickName is read before headurl in one try: a
				// missing headurl keeps the nickname with an empty head URL, and a missing
				// nickName leaves both empty.
				final JSONObject jsonObject = new JSONObject(item.getContent());

				String nickName = "";
				String headUrl = "";
				try {
					nickName = jsonObject.getString("nickName");

					headUrl = jsonObject.getString("headurl");
				} catch (Exception e) {

				}

				holderIn.new_chat_in_card_tv_name.setText(nickName);
				// The default avatar is set before loading, so a recycled row does not keep the
				// previous card's head image while the URL loads.
				holderIn.new_chat_in_card_iv_headicon
						.setImageResource(R.drawable.default_avatar_small);

				if (!TextUtils.isEmpty(headUrl)) {
					ImageLoader.getInstance().displayImage(headUrl,
							holderIn.new_chat_in_card_iv_headicon,
							LinxunUtil.getDisplayOptionsForSmallIcon());
				}

				holderIn.new_chat_in_card_ll
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The user id is read from the JSON only at click time; a card
								// without userId just prints the exception.
								try {
									Intent intent = new Intent(context,
											PersonalInformation.class);
									intent.putExtra("uid",
											jsonObject.getString("userId"));
									context.startActivity(intent);
								} catch (JSONException e) {

									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case STICKER:

			// The sticker number is looked up through XmlUtil. An unknown number falls back to the
			// item URL through ImageLoader, or to the default sticker when there is no URL. Known
			// non-local stickers are read from disk by their pic_m path, and local ones by
			// resource id.
			String stickerNo = item.getContent();

			XmlUtil xmlUtil = XmlUtil.getXmlUtil();

			Expression expression = xmlUtil.getSticker(stickerNo);
			if (expression == null) {
				if (!TextUtils.isEmpty(item.getUrl())) {
					ImageLoader.getInstance().displayImage(item.getUrl(),
							holderIn.stickerView, defaultOptions);
				} else {
					holderIn.stickerView.setImageResource(R.drawable.sticker_default);
				}

			} else {
				if (!expression.isLocal()) {
					Bitmap stickerMap = LinxunUtil.getDiskBitmap(expression
							.getPic_m());
					holderIn.stickerView.setImageBitmap(stickerMap);
				} else {
					holderIn.stickerView.setImageResource(expression
							.getResourceId());
				}
			}

			break;
		case UNKNOW_CALL:
			// Shows the sender's user name followed by the not_frd_call_tips text.
			holderIn.new_chat_in_tv_msg.setText(item.getUserName()
					+ Application.getContext().getString(
							R.string.not_frd_call_tips));

			holderIn.new_chat_in_ll_location_video_msg
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							System.arraycopy(myHits, 1, myHits, 0,
									myHits.length - 1);
							myHits[myHits.length - 1] = SystemClock
									.uptimeMillis();
							if (myHits[0] > SystemClock.uptimeMillis() - 500
									&& item.getType().equals(MsgType.TEXT)) {

								Intent intents = new Intent(context,
										PreviewChatContent.class);
								intents.putExtra("content", item.getContent());
								intents.putExtra("friendUserID",
										item.getUserId());
								context.startActivity(intents);
							}

						}
					});
			holderIn.new_chat_in_ll_location_video_msg
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {

							return false;
						}
					});

			break;
		// Expired encrypted items get the encrypted background for state "2" and the bar
		// background for "3", and the burn_view background is cleared.
		case MSG_TYPE_EXPIRED:
			if (item.getMsgState().equals("2")) {
				holderIn.burn_Container
						.setBackgroundResource(R.drawable.lx_bg_burn_text_in_enc);
			} else if (item.getMsgState().equals("3")) {
				holderIn.burn_Container
						.setBackgroundResource(R.drawable.lx_bg_burn_text_in_bar);
			}

			holderIn.burn_view.setBackgroundResource(0);

			holderIn.burn_Container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent expiredEncMsgIntents = new Intent(context,
							ReadBurnTextActivity.class);
					expiredEncMsgIntents.putExtra("positon", postion);
					expiredEncMsgIntents.putExtra("item", item);
					expiredEncMsgIntents.putExtra("isExpiredMsg",true);
					// ReadBurnTextActivity always receives isExpiredMsg true; only state "3"
					// starts it for result 444.
					if (item.getMsgState().equals("3")) {
						((Activity) context).startActivityForResult(
								expiredEncMsgIntents, 444);
					}else {
						context.startActivity(expiredEncMsgIntents);
					}
				}
			});
			break;
		}

	}

	/**
	 * Adds a ClickableSpan over the same range, with the same flags, as one URLSpan; tapping it
	 * opens WebViewActivity with the span's URL under "url".
	 */
	private void setLinkClickable(SpannableStringBuilder clickableHtmlBuilder,
			final URLSpan urlSpan) {
		int start = clickableHtmlBuilder.getSpanStart(urlSpan);
		int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
		int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View view) {
				Intent intents = new Intent(context, WebViewActivity.class);
				intents.putExtra("url", urlSpan.getURL());
				context.startActivity(intents);
			}
		};
		clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
	}

	/**
	 * Parses the text as HTML, copies it into an editable builder and wraps every URLSpan found;
	 * text without links comes back as parsed HTML with no extra spans.
	 */
	private CharSequence getClickableHtml(String html) {
		Spanned spannedHtml = Html.fromHtml(html);
		SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(
				spannedHtml);
		URLSpan[] urls = clickableHtmlBuilder.getSpans(0,
				spannedHtml.length(), URLSpan.class);
		for (final URLSpan span : urls) {
			setLinkClickable(clickableHtmlBuilder, span);
		}
		return clickableHtmlBuilder;
	}

	/**
	 * Fills an outgoing row: first the send-state widgets, then the HH:mm time, then the per-type
	 * content. Unlike incoming rows, read-once text and voice get no click handler here.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setOutMessage(ViewHolderOut holderOut, MsgType type,
			final MsgItem item, final int postion) {
		final String itemMsg = item.getContent();
		// 自己发出的消息
		// 发送成功显示时间戳
		int sentState = item.getSentState();
		// 如果发送或者发送成功状态则显示消息成功图标，并且待发送的文本也显示成功图标
		if (sentState == 1 || sentState == 0 || MsgType.TEXT_DRAFT == item.getType()) {
			// Reached for send state 1 or 0 and for every draft. State 1 shows the time and the
			// read or unread label; state 0 shows the time and the resend icon unless the item is
			// a draft. Any other state, such as 2, takes the else branch below and shows only the
			// progress view.
			holderOut.new_chat_out_send_progress.setVisibility(View.GONE);
			if (item.sentState == 1) {
				holderOut.new_chat_out_sent_error.setVisibility(View.GONE);
				holderOut.mTimeStamp.setVisibility(View.VISIBLE);
				holderOut.stateRelativeyout.setVisibility(View.VISIBLE);
				holderOut.message_state.setVisibility(View.VISIBLE);
				
				// The message shows as read when the friend-read flag is set or the recipient id
				// equals "10000".
				if(item.isFriendReadMyMsg() || "10000".equals(item.getRecipienttUId())){
					holderOut.message_state
							.setText(context.getResources().getString(
									R.string.alread_read));
				}else{
					holderOut.message_state
							.setText(context.getResources().getString(
									R.string.not_read));
				}
			} else {
				// 如果不是待发状态，即发送失败，则显示重发图标和时间戳
				if (MsgType.TEXT_DRAFT != item.getType()) {
					holderOut.mTimeStamp.setVisibility(View.VISIBLE);
					holderOut.message_state.setVisibility(View.GONE);
					holderOut.stateRelativeyout.setVisibility(View.VISIBLE);
					holderOut.new_chat_out_sent_error.setVisibility(View.VISIBLE);
					// The resend listener is attached only for failed sends and hands this row's
					// error, progress and time views to the confirmation dialog.
					holderOut.new_chat_out_sent_error
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog(item, holderOut.new_chat_out_sent_error,
											holderOut.new_chat_out_send_progress,
											holderOut.mTimeStamp);
								}
							});
				}
			}
		} else {
			holderOut.new_chat_out_sent_error.setVisibility(View.GONE);
			holderOut.mTimeStamp.setVisibility(View.GONE);
			holderOut.stateRelativeyout.setVisibility(View.GONE);
			holderOut.new_chat_out_send_progress.setVisibility(View.VISIBLE);
		}
		SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
		String timeStamp = formatBuilder.format(new Date(Long
				.parseLong(item.getDate())));

		holderOut.mTimeStamp.setText(timeStamp);
		switch (type) {
		case TEXT:
			// 文本消息和阅后即焚消息
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
				// Outgoing read-once text mirrors the incoming background and icon choice, using
				// right-side drawables.
				if (item.getMsgState().equals("3")) {
					holderOut.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_text_out_yellow);
				} else {
					holderOut.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_text_out);
				}
				AnimationDrawable frameAnimation = (AnimationDrawable) holderOut.burn_view
						.getDrawable();
				if (frameAnimation != null && frameAnimation.isRunning()) {
					holderOut.burn_view.setBackgroundResource(0);
				} else if (item.getMsgState().equals("3")) {
					holderOut.burn_view
							.setBackgroundResource(R.drawable.ochat_content_letter_text_right);
				} else {
					holderOut.burn_view
							.setBackgroundResource(R.drawable.lx_icon_burn_text_out);
				}
			} else {
				if (item.getMsgState().equals("2")) {
					holderOut.chat_out_normal_msg_enc_text
							.setVisibility(View.VISIBLE);
				} else {
					holderOut.chat_out_normal_msg_enc_text
							.setVisibility(View.GONE);
				}

				// Same expression and link handling as incoming text, including the double-tap
				// preview that uses the shared myHits array.
				String replaceString = ExpressionUtil.getExpressionUtil()
						.replaceWithNumber(itemMsg, context);
				holderOut.new_chat_out_tv_msg.setText(ExpressionUtil
						.getExpressionUtil().getExpressionsString(context,
								replaceString, "f0[0-9]{2}|f10[0-7]"));
				Pattern p = Pattern.compile("f0[0-9]{2}|f10[0-7]");
				Matcher m = p.matcher(replaceString);

				if (!m.find()) {
					holderOut.new_chat_out_tv_msg
							.setText(getClickableHtml(holderOut.new_chat_out_tv_msg
									.getText().toString()));
				}

				holderOut.new_chat_out_ll_location_video_msg
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								System.arraycopy(myHits, 1, myHits, 0,
										myHits.length - 1);
								myHits[myHits.length - 1] = SystemClock
										.uptimeMillis();
								if (myHits[0] > SystemClock.uptimeMillis() - 500
										&& item.getType().equals(MsgType.TEXT)) {
									Intent intents = new Intent(context,
											PreviewChatContent.class);
									intents.putExtra("content",
											item.getContent());
									intents.putExtra("friendUserID",
											item.getUserId());
									context.startActivity(intents);
								}

							}
						});
				holderOut.new_chat_out_ll_location_video_msg
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								return false;
							}
						});
			}
			break;
		case AUDIO:
			// 发出消息录音时间
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
				if (item.getMsgState().equals("3")) {
					holderOut.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_voice_out_yellow);
				} else {
					holderOut.burn_Container
							.setBackgroundResource(R.drawable.lx_bg_burn_voice_out);
				}
				AnimationDrawable frameAnimation = (AnimationDrawable) holderOut.burn_view
						.getDrawable();
				if (frameAnimation != null && frameAnimation.isRunning()) {
					holderOut.burn_view.setBackgroundResource(0);
				} else if (item.getMsgState().equals("3")) {
					holderOut.burn_view
							.setBackgroundResource(R.drawable.ochat_content_letter_voice_right);
				} else {
					holderOut.burn_view
							.setBackgroundResource(R.drawable.lx_icon_burn_voice_out);
				}
			} else {
				if (item.getMsgState().equals("2")) {
					holderOut.chat_out_normal_msg_enc_IV
							.setVisibility(View.VISIBLE);
				} else {
					holderOut.chat_out_normal_msg_enc_IV
							.setVisibility(View.GONE);
				}
				// The clip length comes from the property string, as for incoming voice.
				long recordTime = Long.valueOf(item.getProperty());
				holderOut.new_chat_out_record_time_tv_time.setText(TimeRender
						.getTime(recordTime));
				LinxunUtil.getScreenResolutionWidth(context);
				holderOut.new_chat_out_record_ll
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// A tap sets the green voice icon, hides the record marker,
								// registers the sensor manager and records the clip in mRecordInfo
								// with isFriend false before playing.
								holderOut.mSoundRecordAnimation
										.setImageResource(R.drawable.lx_icon_voice_green);
								holderOut.new_chat_out_record_time_iv_time
										.setVisibility(View.GONE);

								LinxunCoreUiHelper
										.setSensorManager(mProximitySensorManager);

								GlobalVar.canRecordPlay = true;

								mRecordInfo = new RecordInfo();
								mRecordInfo.currentfilePath = item
										.getResLocalPath();
								mRecordInfo.mImageView = holderOut.mSoundRecordAnimation;
								mRecordInfo.isFriend = false;
								mRecordInfo.currentPosition = postion;

								String lluri = item.getResLocalPath();
								// With a state above 1 and content shorter than two characters,
								// the stored file is decrypted with the private-space password and
								// written to a new amr file, whose path is played. If decryption
								// throws, the original stored path is played.
								if (Integer.parseInt(item.getMsgState()) > 1
										&& item.content.length() < 2) {
									byte[] bcrypt = IOUtils.getBytes(lluri);
									String privateSpacePwd = UserInfoUtil
											.getPrivateSpacePwd(Application
													.getContext());
									byte[] bAudio;
									try {
										bAudio = AESCrypt.decryptbb(
												privateSpacePwd, bcrypt);
										lluri = LinxunUtil.writeBytesToFile(
												bAudio, "amr");
									} catch (Exception e) {

									}
								}
								onPlay(lluri, holderOut.mSoundRecordAnimation,
										false, postion);
							}
						});
				holderOut.new_chat_out_record_ll
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								return false;
							}
						});
			}
			break;
		case DIALED_CALL:// 呼出的电话
			// Outgoing call records hide the read label before setting their text and icon.
			holderOut.message_state.setVisibility(View.GONE);

			holderOut.new_chat_out_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_dialed_call));
			holderOut.new_chat_out_call_iv
					.setBackgroundResource(R.drawable.lx_icon_callingoff);
			break;
		case RECEIVED_CALL:// 本地的接听来电
			holderOut.message_state.setVisibility(View.GONE);

			String durationOut = item.getContent();
			String timeStringOut = TimeRender.formatTime(Long
					.valueOf(durationOut));
			holderOut.new_chat_out_call_tv.setText(context.getResources()
					.getString(R.string.call_time)
					+ " " + timeStringOut);
			holderOut.new_chat_out_call_iv
					.setBackgroundResource(R.drawable.lx_icon_green_phone_nomal);
			break;
		case CALL_OUT_DECLINED:// 呼出的电话被拒接
			holderOut.message_state.setVisibility(View.GONE);

			holderOut.new_chat_out_call_tv.setText(context.getResources()
					.getString(R.string.cancelCall));
			holderOut.new_chat_out_call_iv
					.setBackgroundResource(R.drawable.lx_icon_callingoff);
			break;
		case MISSED_CALL:// 本地的未接来电
			holderOut.new_chat_out_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_missed_call));
			holderOut.new_chat_out_call_iv
					.setBackgroundResource(R.drawable.lx_icon_missedcall);
			break;
		// Outgoing pictures use the read-once drawables for states "1" and "3" and the normal
		// image path otherwise.
		case PICTURE:
			// 显示图像——正常显示图片
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
				if (item.getMsgState().equals("3")) {
					holderOut.burn_Container
							.setBackgroundResource(R.drawable.lx_burn_letter_right_yellow);
				} else {
					holderOut.burn_Container
							.setBackgroundResource(R.drawable.lx_burn_letter_right);
				}
				AnimationDrawable frameAnimation = (AnimationDrawable) holderOut.burn_view
						.getDrawable();
				if (frameAnimation != null && frameAnimation.isRunning()) {
					holderOut.burn_view.setBackgroundResource(0);
				} else if (item.getMsgState().equals("3")) {
					holderOut.burn_view
							.setBackgroundResource(R.drawable.ochat_content_letter_photo_right);
				} else {
					holderOut.burn_view
							.setBackgroundResource(R.drawable.lx_burn_photo_right);
				}
			} else {
				if (item.getMsgState().equals("2")) {
					holderOut.chat_out_normal_msg_enc_pic
							.setVisibility(View.VISIBLE);
				} else {
					holderOut.chat_out_normal_msg_enc_pic
							.setVisibility(View.GONE);
				}

				// The memory cache is checked first by URL. On a miss, the Base64 content is
				// decoded in the background and setImageData is called again on the UI thread. The
				// direct call below runs in both cases, with a null bitmap on a miss, so the click
				// handler and background are set at once.
				Bitmap imagebitmap = ImageLoader.getInstance()
						.getMemoryCache().get(item.getUrl());
				// The tag is set before any background work, matching the URL check in
				// setImageData.
				holderOut.new_chat_out_iv_picture.setTag(item.getUrl());
				if (imagebitmap == null) {
					Application.getInstance().runInBackground(new Runnable() {

						@Override
						public void run() {
							final Bitmap bitmap;

							String content = item.getContent();
							if (!TextUtils.isEmpty(content)) {
								final String finalContent = content;
								bitmap = scaleBitmap(finalContent);

								Application.getInstance().runOnUiThread(
										new Runnable() {

											@Override
											public void run() {
												setImageData(bitmap, item,
														holderOut);
											}
										});

							}
						}
					});
				}
				setImageData(imagebitmap, item, holderOut);
			}
			break;
		case VIDEO:
			// As for incoming video, the thumbnail is built on the UI thread from the content
			// path, here on the location image view.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					item.getContent(), MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				holderOut.new_chat_out_iv_location
						.setBackgroundDrawable(LinxunUtil
								.getRoundedDrawable(bitmap));
			}

			holderOut.new_chat_out_ll_location_video_msg
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(new File(item.getContent()));
							it.setDataAndType(uri, "video/mp4");
							context.startActivity(it);
						}
					});
			break;
		case LOCATION:
			try {
				holderOut.new_chat_out_tv_location.setText(item.getProperty());
				holderOut.new_chat_out_iv_location
						.setBackgroundResource(R.drawable.lx_location);
				holderOut.new_chat_out_iv_location
						.setImageResource(R.drawable.common_transparent);

				holderOut.new_chat_out_ll_location_video_msg
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case CARD:
			try {

				// Unlike the incoming card branch, a missing nickName or headurl key throws here
				// and skips the rest of this branch, including the click handler.
				final JSONObject jsonObject = new JSONObject(item.getContent());
				holderOut.new_chat_out_card_tv_name.setText(jsonObject
						.getString("nickName"));
				// Logs the card's nickname and head URL under the tag "PIC".
				LxLog.d("PIC",
						"out---------->" + jsonObject.getString("nickName")
								+ ",    " + jsonObject.getString("headurl"));
				holderOut.new_chat_out_card_iv_headicon
						.setImageResource(R.drawable.default_avatar_small);

				if (!TextUtils.isEmpty(jsonObject.getString("headurl"))) {
					ImageLoader.getInstance().displayImage(
							jsonObject.getString("headurl"),
							holderOut.new_chat_out_card_iv_headicon,
							LinxunUtil.getDisplayOptionsForSmallIcon());
				}

				holderOut.new_chat_out_card_ll
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(context,
											PersonalInformation.class);
									intent.putExtra("uid",
											jsonObject.getString("userId"));
									context.startActivity(intent);
								} catch (JSONException e) {

									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case STICKER:

			// Same sticker lookup order as the incoming branch.
			String stickerNo = item.getContent();

			XmlUtil xmlUtil = XmlUtil.getXmlUtil();

			Expression expression = xmlUtil.getSticker(stickerNo);
			if (expression == null) {
				if (!TextUtils.isEmpty(item.getUrl())) {
					ImageLoader.getInstance().displayImage(item.getUrl(),
							holderOut.stickerView, defaultOptions);
				} else {
					holderOut.stickerView.setImageResource(R.drawable.sticker_default);
				}
			} else {

				if (!expression.isLocal()) {
					Bitmap stickerMap = LinxunUtil.getDiskBitmap(expression
							.getPic_m());
					holderOut.stickerView.setImageBitmap(stickerMap);
				} else {
					holderOut.stickerView.setImageResource(expression
							.getResourceId());

				}

			}
			break;

		}

	}

	/**
	 * 将Base64图片数据解码，并缩放裁剪到聊天内容的尺寸范围内
	 * 
	 * @param content
	 */

	private Bitmap scaleBitmap(String content) {
		// Decodes the Base64 string into a bitmap before any resizing; the size limits below come
		// from dimension resources in pixels.
		byte[] bitmapBytes = Base64.decode(content, Base64.DEFAULT);

		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
				bitmapBytes.length);
		// 小于最小宽度时，将其放大为最小宽度

		int minwidth = context.getResources().getDimensionPixelSize(
				R.dimen.chat_content_min_width);
		int minHeght = context.getResources().getDimensionPixelSize(
				R.dimen.chat_content_min_height);
		int maxHeight = context.getResources().getDimensionPixelSize(
				R.dimen.chat_content_max_height);
		int maxWidth = context.getResources().getDimensionPixelSize(
				R.dimen.chat_content_max_width);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Runs when a side is at or beyond a limit. Width is scaled to the min or max width
		// keeping the aspect ratio; a short image is then stretched to the min height and cropped
		// to the max width; a tall one is cropped to the max height. Example with limits of 100 to
		// 400 px both ways: 50x40 becomes 100x80, then 125x100; 800x1200 becomes 400x600, then
		// 400x400.
		if (width <= minwidth || width >= maxWidth || height <= minHeght
				|| height >= maxHeight) {
			int scaleWidth = width;
			int scaleHeight = height;
			// Strict comparisons here mean a width exactly at a limit is not rescaled, though the
			// height checks below still apply.
			if (width < minwidth) {
				scaleWidth = minwidth;
				// Height scales by the same factor; float division keeps the ratio's fraction, and
				// the cast truncates the result. Example: 50x45 with min width 100 gives 100 / 50
				// * 45 = 90.
				scaleHeight = (int) ((float) minwidth / width * height);
			} else if (width > maxWidth) {
				scaleWidth = maxWidth;

				// 大于最大宽度时，将其缩小为最大宽度
				scaleHeight = (int) ((float) maxWidth / width * height);
			}

			if (width != scaleWidth) {
				Bitmap temBitmap = Bitmap.createScaledBitmap(bitmap,
						scaleWidth, scaleHeight, false);
				// Each intermediate bitmap is recycled once its replacement exists, so only the
				// returned bitmap keeps pixel memory.
				bitmap.recycle();
				bitmap = temBitmap;
			}

			if (bitmap.getHeight() < minHeght) {
				scaleHeight = minHeght;
				scaleWidth = (int) ((float) bitmap.getWidth()
						/ bitmap.getHeight() * minHeght);

				Bitmap temBitmap = Bitmap.createScaledBitmap(bitmap,
						scaleWidth, scaleHeight, false);
				bitmap.recycle();
				bitmap = temBitmap;

				// Stretching to the min height can push the width past the maximum, so the extra
				// width is cropped from the right.
				if (bitmap.getWidth() > maxWidth) {
					Bitmap bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0,
							maxWidth, bitmap.getHeight());
					bitmap.recycle();
					bitmap = bitmapTemClip;
				}

			}

			// Cropping starts at the top, so only the top maxHeight rows are kept.
			if (bitmap.getHeight() > maxHeight) {
				Bitmap bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), maxHeight);
				bitmap.recycle();
				bitmap = bitmapTemClip;
			}

		}
		return bitmap;
	}

	/**
	 * Applies a picture to an outgoing row only while the image view's tag still equals the item's
	 * URL. A null bitmap keeps the current drawable but still sets the transparent background and
	 * the click handler, which opens ImagePreviewActivity without waiting for a result.
	 */
	private void setImageData(Bitmap bitmap, final MsgItem msgItem,
			ViewHolderOut holderOut) {
		if (msgItem.getUrl().equals(holderOut.new_chat_out_iv_picture.getTag())) {
			if (bitmap != null) {
				RoundedDrawable roundedDrawable = RoundedDrawable
						.fromBitmap(bitmap).setCornerRadius(10f);
				holderOut.new_chat_out_iv_picture.setImageDrawable(roundedDrawable);
			}
			holderOut.new_chat_out_iv_picture.setBackgroundResource(R.drawable.common_transparent);

			holderOut.imageContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, ImagePreviewActivity.class);
					it.putExtra(ImagePreviewActivity.KEY_RES_URI,
							msgItem.getResLocalPath());
					it.putExtra(ImagePreviewActivity.KEY_RES_URL,
							msgItem.getUrl());
					it.putExtra(ImagePreviewActivity.KEY_USER_ID,
							msgItem.getUserId());
					it.putExtra(ImagePreviewActivity.KEY_SEND_TIME,
							msgItem.getDate());
					it.putExtra(ImagePreviewActivity.KEY_IS_SEC,
							msgItem.getMsgState());
					it.putExtra(ImagePreviewActivity.KEY_RES_RS1,
							msgItem.getEncPWD());
					context.startActivity(it);
				}
			});
			holderOut.imageContainer
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View arg0) {
							return false;
						}
					});
		}
	}

	/**
	 * Looks up every outgoing sub-view once per inflation and stores it in the holder; an id
	 * missing from the inflated layout leaves that field null.
	 */
	private void findOutViews(View convertView, ViewHolderOut holderOut) {
		// ===============阅后即焚======
		holderOut.burn_view = (ImageView) convertView
				.findViewById(R.id.burn_view);
		holderOut.burn_Container = convertView
				.findViewById(R.id.burn_affter_container);
		// ===============阅后即焚======
		holderOut.new_chat_out_content = (LinearLayout) convertView.findViewById(R.id.new_chat_out_content);
		holderOut.burnTypeIcon = convertView.findViewById(R.id.burn_type_icon);
		holderOut.stateRelativeyout = (RelativeLayout) convertView.findViewById(R.id.stateRelativeyout);
		// 待发送文本消息，语音消息，位置消息，视频消息
		holderOut.new_chat_out_record_ll = (FrameLayout) convertView
				.findViewById(R.id.new_chat_out_record_ll);
		holderOut.new_chat_out_card_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_card_ll);
		holderOut.new_chat_out_ll_location_video_msg = (FrameLayout) convertView
				.findViewById(R.id.new_chat_out_ll_location_video_msg);

		// 录音时间条
		holderOut.new_chat_out_record_time_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_record_time_ll);
		// 电话通话记录
		holderOut.new_chat_out_call_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_call_ll);

		holderOut.new_chat_out_call_tv = (TextView) convertView
				.findViewById(R.id.new_chat_out_call_tv);
		// 消息记录录音显示阅读时间
		holderOut.new_chat_out_record_time_tv_time = (TextView) convertView
				.findViewById(R.id.new_chat_out_record_time_tv_time);
		// 显示位置
		holderOut.new_chat_out_tv_location = (TextView) convertView
				.findViewById(R.id.new_chat_out_tv_location);
		// 显示文本消息
		holderOut.new_chat_out_tv_msg = (TextView) convertView
				.findViewById(R.id.new_chat_out_tv_msg);
		// 显示地图位置
		holderOut.new_chat_out_iv_location = (ImageView) convertView
				.findViewById(R.id.new_chat_out_iv_location);

		holderOut.new_chat_out_card_tv_name = (TextView) convertView
				.findViewById(R.id.new_chat_out_card_tv_name);
		holderOut.new_chat_out_card_iv_headicon = (ImageView) convertView
				.findViewById(R.id.new_chat_out_card_iv_headicon);

		// 显示聊天框上是否还能继续录音
		holderOut.new_chat_out_record_time_iv_time = (ImageView) convertView
				.findViewById(R.id.new_chat_out_record_time_iv_time);
		// 显示发出的图片消息
		holderOut.new_chat_out_iv_picture = (ImageView) convertView
				.findViewById(R.id.new_chat_out_iv_picture);
		// 显示电话通话记录消息
		holderOut.new_chat_out_call_iv = (ImageView) convertView
				.findViewById(R.id.new_chat_out_call_iv);

		holderOut.new_chat_out_send_progress = convertView.findViewById(R.id.new_chat_out_sent_progress);
		holderOut.new_chat_out_sent_error = convertView.findViewById(R.id.new_chat_out_sent_error);
		holderOut.mTimeStamp = (TextView) convertView.findViewById(R.id.timeStamp);
		holderOut.message_state = (TextView) convertView.findViewById(R.id.message_state);

		holderOut.mSoundRecordAnimation = (ImageView) convertView.findViewById(R.id.chat_broadcast_me);

		holderOut.locationContainer = convertView.findViewById(R.id.location_container);
		holderOut.stickerView = (ImageView) convertView
				.findViewById(R.id.sticker_view);
		holderOut.imageContainer = convertView
				.findViewById(R.id.image_container);

		/**
		 * 隐私标识
		 */
		holderOut.chat_out_normal_msg_enc_IV = (ImageView) convertView
				.findViewById(R.id.chat_out_normal_msg_enc_IV);
		holderOut.chat_out_normal_msg_enc_text = (ImageView) convertView
				.findViewById(R.id.chat_out_normal_msg_enc_text);
		holderOut.chat_out_normal_msg_enc_pic = (ImageView) convertView
				.findViewById(R.id.chat_out_normal_msg_enc_pic);

	}

	// 显示发出的信息
	private void setOutViewVisibility(ViewHolderOut holderOut, MsgType type,
			final MsgItem item) {
		// Shared containers are hidden first so a recycled row starts clean, and each case then
		// shows its own views. Text and voice use states "0" and "2" for the normal bubble, and
		// any other state for the read-once container.
		holderOut.locationContainer.setVisibility(View.GONE);
		holderOut.stickerView.setVisibility(View.GONE);
		holderOut.imageContainer.setVisibility(View.GONE);
		holderOut.burn_view.setVisibility(View.GONE);
		holderOut.burn_Container.setVisibility(View.GONE);
		holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
		switch (type) {
		case TEXT:
			if (item.getMsgState().equals("0") || item.getMsgState().equals("2")) {
				// 显示文字消息
				holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.VISIBLE);
				holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_tv_msg.setVisibility(View.VISIBLE);
				holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
				holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
				holderOut.burn_view.setVisibility(View.GONE);
				holderOut.burn_Container.setVisibility(View.GONE);
			} else {
				// 如果是阅后即焚消息才显示消失的图标
				holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.GONE);
				holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

				holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
				holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
				holderOut.stickerView.setVisibility(View.GONE);
				holderOut.burn_view.setVisibility(View.VISIBLE);
				holderOut.burn_Container.setVisibility(View.VISIBLE);
			}
			break;
		case AUDIO:// 语音
			// 非阅后即焚消息
			if (item.getMsgState().equals("0") || item.getMsgState().equals("2")) {
				// 显示录音,显示阅读时间
				holderOut.new_chat_out_record_ll.setVisibility(View.VISIBLE);
				holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.GONE);
				holderOut.new_chat_out_record_time_ll.setVisibility(View.VISIBLE);
				holderOut.new_chat_out_record_time_iv_time
						.setVisibility(View.GONE);
				holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
				holderOut.burn_view.setVisibility(View.GONE);
				holderOut.burn_Container.setVisibility(View.GONE);
			} else {
				// 如果是阅后即焚消息才显示消失的图标
				holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.GONE);
				holderOut.new_chat_out_record_ll.setVisibility(View.GONE);

				holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
				holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
				holderOut.stickerView.setVisibility(View.GONE);
				holderOut.burn_view.setVisibility(View.VISIBLE);
				holderOut.burn_Container.setVisibility(View.VISIBLE);
			}
			break;
		// All call-record kinds share the call layout; the text and icon are filled in
		// setOutMessage.
		case DIALED_CALL:// 呼出的电话
		case RECEIVED_CALL:// 本地的接听来电
		case MISSED_CALL:// 本地的未接来电
		case CALL_OUT_DECLINED:
			// 显示通话、录音等icon
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

			holderOut.new_chat_out_call_ll.setVisibility(View.VISIBLE);
			break;

		case PICTURE:// 图片(静止,动态显示)
			// For pictures, any state other than "0" and "2" shows the read-once container and
			// hides the image container.
			if (!item.getMsgState().equals("0") && !item.getMsgState().equals("2")) {
				holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.VISIBLE);
				holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

				holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.GONE);
				holderOut.imageContainer.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
				holderOut.burn_view.setVisibility(View.VISIBLE);
				holderOut.burn_Container.setVisibility(View.VISIBLE);
			} else {
				holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.VISIBLE);
				holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

				holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
				holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
				holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
				holderOut.new_chat_out_ll_location_video_msg
						.setVisibility(View.GONE);
				holderOut.imageContainer.setVisibility(View.VISIBLE);
				holderOut.new_chat_out_iv_picture.setVisibility(View.VISIBLE);

				holderOut.burn_view.setVisibility(View.GONE);
				holderOut.burn_Container.setVisibility(View.GONE);
			}
			break;
		case VIDEO:// 视频消息
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

			holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_location.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			holderOut.burn_view.setVisibility(View.GONE);
			holderOut.burn_Container.setVisibility(View.GONE);
			break;
		case LOCATION:// 位置消息
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

			holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_location.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_iv_location.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
			holderOut.locationContainer.setVisibility(View.VISIBLE);
			holderOut.burn_view.setVisibility(View.GONE);
			holderOut.burn_Container.setVisibility(View.GONE);
			break;
		case CARD:// 名片
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			holderOut.burn_view.setVisibility(View.GONE);
			holderOut.burn_Container.setVisibility(View.GONE);
			break;
		case STICKER:
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

			holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			holderOut.stickerView.setVisibility(View.VISIBLE);
			holderOut.burn_view.setVisibility(View.GONE);
			holderOut.burn_Container.setVisibility(View.GONE);
			break;

		// Unlisted types hide the content, progress and time; setOutMessage runs afterwards and
		// may show the time again, depending on the send state.
		default:
			// 如果是其他消息,隐藏聊天内容,只显示时间条
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_send_progress.setVisibility(View.GONE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);

			holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			holderOut.burn_view.setVisibility(View.GONE);
			holderOut.burn_Container.setVisibility(View.GONE);
			holderOut.mTimeStamp.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Looks up every incoming sub-view once per inflation; the caller sets the avatar right after
	 * this.
	 */
	private void findInViews(final View convertView, ViewHolderIn holderIn) {
		// ===============阅后即焚======
		holderIn.burn_view = (ImageView) convertView
				.findViewById(R.id.burn_view);
		holderIn.burn_Container = convertView
				.findViewById(R.id.burn_affter_container);
		// ===============阅后即焚======
		holderIn.new_chat_in_all = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_all);
		holderIn.burnTypeIcon = convertView.findViewById(R.id.burn_type_icon);
		// 显示好友头像
		holderIn.new_chat_in_iv_icon = (ImageView) convertView
				.findViewById(R.id.new_chat_in_iv_icon);
		// 点击监听可以开始播放语音，录音时间显示已读否
		holderIn.new_chat_in_ll_recoard = (FrameLayout) convertView
				.findViewById(R.id.new_chat_in_ll_recoard);
		// 点击监听可以查看发送的地址（按钮），发送的视频（按钮）一个界面显示不了就互换
		holderIn.new_chat_in_ll_location_video_msg = (FrameLayout) convertView
				.findViewById(R.id.new_chat_in_ll_location_video_msg);
        // 点击名片界面可以跳至名片，添加好友
        holderIn.new_chat_in_card_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_card_ll);
		// 录音的时间条（framlayout布局）
		holderIn.new_chat_in_record_time_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_record_time_ll);
		// 接收图片（按钮），视频（按钮），显示位置预览图片
		holderIn.new_chat_in_iv_play = (ImageView) convertView
				.findViewById(R.id.new_chat_in_iv_play);
		// 显示位置
		holderIn.new_chat_in_tv_location = (TextView) convertView
				.findViewById(R.id.new_chat_in_tv_location);
		// 显示文本消息
		holderIn.new_chat_in_tv_msg = (TextView) convertView
				.findViewById(R.id.new_chat_in_tv_msg);

		holderIn.new_chat_in_card_tv_name = (TextView) convertView
				.findViewById(R.id.new_chat_in_card_tv_name);
		holderIn.new_chat_in_card_iv_headicon = (ImageView) convertView
				.findViewById(R.id.new_chat_in_card_iv_headicon);
		// 显示录音时间
		holderIn.new_chat_in_record_time_tv = (TextView) convertView
				.findViewById(R.id.new_chat_in_record_time_tv);
		// 显示录音的消息记录是否已读
		holderIn.new_chat_in_record_time_iv = convertView
				.findViewById(R.id.new_chat_in_record_time_ll);
		// 显示和禁止通话记录
		holderIn.new_chat_in_call_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_call_ll);
		holderIn.new_chat_in_call_tv = (TextView) convertView
				.findViewById(R.id.new_chat_in_call_tv);
		holderIn.new_chat_in_call_iv = (ImageView) convertView
				.findViewById(R.id.new_chat_in_call_iv);

		holderIn.mTimeStamp = (TextView) convertView.findViewById(R.id.timeStamp);
		holderIn.mSoundRecordAnimation = (ImageView) convertView.findViewById(R.id.chat_broadcast_friend);

		holderIn.receiveErrView = convertView.findViewById(R.id.new_chat_in_receive_error);
		holderIn.receiveprogress = (ProgressBar) convertView.findViewById(R.id.new_chat_in_receive_progress);

		holderIn.mInPicture = (ImageView) convertView.findViewById(R.id.new_chat_in_iv_picture);

		holderIn.locationViewContainer = convertView
				.findViewById(R.id.location_view_container);
		holderIn.stickerView = (ImageView) convertView
				.findViewById(R.id.sticker_view);
		holderIn.imageContainer = convertView
				.findViewById(R.id.image_container);
		/**
		 * 隐私标识
		 */
		holderIn.chat_in_normal_msg_enc_IV = (ImageView) convertView
				.findViewById(R.id.chat_in_normal_msg_enc_IV);
		holderIn.chat_in_normal_msg_enc_text = (ImageView) convertView
				.findViewById(R.id.chat_in_normal_msg_enc_text);
		holderIn.chat_in_normal_msg_enc_pic = (ImageView) convertView
				.findViewById(R.id.chat_in_normal_msg_enc_pic);
	}

	/**
	 * Same reset-then-show approach as the outgoing pass. Here states "1" and "3" select the
	 * read-once container, and expired items always arrive as TEXT.
	 */
	private void setInViewVisibility(ViewHolderIn holderIn, MsgType type,
			final MsgItem item) {
		holderIn.locationViewContainer.setVisibility(View.GONE);
		holderIn.stickerView.setVisibility(View.GONE);
		holderIn.imageContainer.setVisibility(View.GONE);
		holderIn.burn_Container.setVisibility(View.GONE);
		switch (type) {
		case TEXT:
			// isExpiredMsg routes expired items to the read-once container, like states "1" and
			// "3".
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")|| this.isExpiredMsg(item)) {
				// 如果是阅后即焚消息才显示消失的图标
				holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
				holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
				holderIn.new_chat_in_ll_location_video_msg
						.setVisibility(View.GONE);
				holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);

				holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
				holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
				holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
				holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
				holderIn.imageContainer.setVisibility(View.GONE);
				holderIn.locationViewContainer.setVisibility(View.GONE);

				holderIn.burn_view.setVisibility(View.VISIBLE);
				holderIn.burn_Container.setVisibility(View.VISIBLE);
			} else {
				holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
				holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
				holderIn.new_chat_in_ll_location_video_msg
						.setVisibility(View.VISIBLE);
				holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);

				holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
				holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
				holderIn.new_chat_in_tv_msg.setVisibility(View.VISIBLE);
				holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
				holderIn.burn_view.setVisibility(View.GONE);
			}
			break;
		case AUDIO:// 语音
			// Read-once voice hides the playable bubble and shows the record-time bar together
			// with the read-once container.
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
				holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
				holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
				holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
				holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
				// 显示录音,显示阅读时间
				holderIn.new_chat_in_record_time_ll.setVisibility(View.VISIBLE);

				holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
				holderIn.burn_Container.setVisibility(View.VISIBLE);
				holderIn.burn_view.setVisibility(View.VISIBLE);
			} else {
				holderIn.new_chat_in_ll_recoard.setVisibility(View.VISIBLE);
				holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
				holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);

				holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
				holderIn.burn_view.setVisibility(View.GONE);
			}
			break;
		case DIALED_CALL:// 呼出的电话
		case RECEIVED_CALL:// 本地的接听来电
		case MISSED_CALL:// 本地的未接来电
		case CALL_IN_DECLINED:// 拒接来电
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);

			holderIn.new_chat_in_call_ll.setVisibility(View.VISIBLE);
			break;

		case PICTURE:// 图片
			if (item.getMsgState().equals("1") || item.getMsgState().equals("3")) {
				holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
				holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
				holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
				holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);

				// Both picture branches show new_chat_in_iv_play; they differ only in whether the
				// image container or the read-once container is visible.
				holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
				holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
				holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
				holderIn.new_chat_in_call_ll.setVisibility(View.GONE);

				holderIn.imageContainer.setVisibility(View.GONE);
				holderIn.locationViewContainer.setVisibility(View.GONE);

				holderIn.burn_Container.setVisibility(View.VISIBLE);
				holderIn.burn_view.setVisibility(View.VISIBLE);
			}else{
				holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
				holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
				holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
				holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);

				holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
				holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
				holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
				holderIn.new_chat_in_call_ll.setVisibility(View.GONE);

				holderIn.imageContainer.setVisibility(View.VISIBLE);
				holderIn.locationViewContainer.setVisibility(View.GONE);
				holderIn.burn_Container.setVisibility(View.GONE);
				holderIn.burn_view.setVisibility(View.GONE);
			}
			break;
		case VIDEO:// 视频消息
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		case LOCATION:// 位置消息
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_location.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			// The location icon is set here and again in setInMessage.
			holderIn.new_chat_in_iv_play
					.setBackgroundResource(R.drawable.lx_location);
			holderIn.new_chat_in_iv_play.setImageBitmap(null);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);

			holderIn.locationViewContainer.setVisibility(View.VISIBLE);
			break;
		case CARD:// 名片
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		case STICKER:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			// Stickers also make mInPicture visible, alongside the sticker view.
			holderIn.mInPicture.setVisibility(View.VISIBLE);
			holderIn.locationViewContainer.setVisibility(View.GONE);
			holderIn.stickerView.setVisibility(View.VISIBLE);
			break;
		case UNKNOW_CALL:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		default:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			holderIn.imageContainer.setVisibility(View.GONE);
			holderIn.locationViewContainer.setVisibility(View.GONE);
			holderIn.burn_view.setVisibility(View.GONE);
			holderIn.burn_Container.setVisibility(View.GONE);
			// receiveprogress is null-checked only in this branch.
			if (holderIn.receiveprogress != null)
				holderIn.receiveprogress.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The last clip started from any row; onNear reads it whenever canRecordPlay is set.
	 */
	RecordInfo mRecordInfo;

	/**
	 * Uptimes of the last two taps for double-tap detection, shared by every row's text bubble.
	 */
	long[] myHits = new long[2];

	/**
	 * Views of an outgoing row, filled once by findOutViews and kept in the row's tag so a rebind
	 * skips the lookups.
	 */
	class ViewHolderOut {

		View burn_Container;

		LinearLayout new_chat_out_content;
		// 启动阅后即焚
		ImageView burn_view;
		View burnTypeIcon;
		RelativeLayout stateRelativeyout;
		// 待发送文本消息，语音消息，位置消息，视频消息
		FrameLayout new_chat_out_record_ll;
		FrameLayout new_chat_out_ll_location_video_msg;
        // 名片
		LinearLayout new_chat_out_card_ll;
		// 录音聊天框上是否还能继续录音
		LinearLayout new_chat_out_record_time_ll;
		// 电话通话 记录
		LinearLayout new_chat_out_call_ll;

		TextView new_chat_out_call_tv;
		TextView new_chat_out_tv_msg;
		// 发出的录音记录的时间消息
		TextView new_chat_out_record_time_tv_time;
		// 发出的消息记录地址
		TextView new_chat_out_tv_location;
		// 显示地图
		ImageView new_chat_out_iv_location;
		// 显示聊天框上是否还能继续录音
		ImageView new_chat_out_record_time_iv_time;
		// 显示图片消息
		ImageView new_chat_out_iv_picture;
		// 显示电话图标
		ImageView new_chat_out_call_iv;
		View new_chat_out_send_progress;
		View new_chat_out_sent_error;

		TextView mTimeStamp;
		// =========消息状态=========//
		TextView message_state;
		// =========消息状态=========//
		ImageView mSoundRecordAnimation;

		// 隐私
		ImageView chat_out_normal_msg_enc_IV;

		ImageView chat_out_normal_msg_enc_text;

		ImageView chat_out_normal_msg_enc_pic;

		TextView new_chat_out_card_tv_name;
		ImageView new_chat_out_card_iv_headicon;

		View locationContainer;
		ImageView stickerView;
		View imageContainer;
	}

	/**
	 * Views of an incoming row, filled once by findInViews and kept in the row's tag.
	 */
	class ViewHolderIn {
		View burn_Container;
		// 好友头像
		ImageView new_chat_in_iv_icon;
		// 点击监听可以开始播放语音，录音时间显示已读否
		FrameLayout new_chat_in_ll_recoard;
		// 点击监听可以查看发送的地址（按钮），发送的视频（按钮）一个界面显示不了就互换
		// 1、当发送的文本消息时(标志可以显示消息内容）
		// 2、当发送的是视觉信息时（录音图标）
		FrameLayout new_chat_in_ll_location_video_msg;
        // 点击名片界面可以跳至名片，添加好友
        LinearLayout new_chat_in_card_ll;
		// 录音的时间条（framlayout布局）
		LinearLayout new_chat_in_record_time_ll;
		// 阅后即焚
		ImageView burn_view;
		View burnTypeIcon;
		// 接收图片（按钮），视频（按钮），显示位置预览图片
		ImageView new_chat_in_iv_play;
		// 显示位置
		TextView new_chat_in_tv_location;
		// 显示文本消息
		TextView new_chat_in_tv_msg;

		TextView new_chat_in_card_tv_name;
		ImageView new_chat_in_card_iv_headicon;
		// 显示录音时间
		TextView new_chat_in_record_time_tv;
		// 显示录音的消息记录是否已读
		View new_chat_in_record_time_iv;
		// 显示和禁止通话记录
		LinearLayout new_chat_in_call_ll;
		TextView new_chat_in_call_tv;
		ImageView new_chat_in_call_iv;
		// 消息内容
		LinearLayout new_chat_in_all;

		TextView mTimeStamp;
		// 录音
		ImageView mSoundRecordAnimation;

		View receiveErrView;
		ProgressBar receiveprogress;

		/**
		 * 显示的图片消息
		 */
		ImageView mInPicture;

		/**
		 * 隐私
		 */
		ImageView chat_in_normal_msg_enc_IV;

		ImageView chat_in_normal_msg_enc_text;

		ImageView chat_in_normal_msg_enc_pic;

		View locationViewContainer;
		ImageView stickerView;
		View imageContainer;

	}

	/**
	 * The only view a time-line row needs.
	 */
	class ViewHolderTimeLine {
		TextView new_chat_timeline_tv_time;// 消息记录的时间
	}

	/******************************************************* 播放语音 ****************************************************************/
	class RecordInfo {
		/**
		 * Snapshot of the clip last started: its file path, the animation view, whether it came
		 * from the friend and its list position.
		 */
		String currentfilePath;
		ImageView mImageView;
		boolean isFriend;
		int currentPosition;
	}

	/**
	 * Plays through LinxunCoreUiHelper.playRecord; callers pass true for incoming clips and false
	 * for outgoing ones.
	 */
	private void onPlay(String filePath, ImageView imageView,
			boolean isFirend, int currentPostion) {
		LinxunCoreUiHelper.playRecord(context, filePath, imageView,
				isFirend, currentPostion);
	}

	/******************************************************* 播放语音**************************************************************/
	/**
	 * 再次重新发信息
	 */
	private void dialog(final MsgItem item, final View error,
			final View progress, final View mTimeStamp) {
		// Builds the resend confirmation. OK hides the error and time, shows progress for every
		// type except pictures, calls sendMessageAgain on the host (which must be a
		// NewSingleChatActivity, or the cast throws) and dismisses; Cancel only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.resend));
		builder.setNegativeButton(
				context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(
				context.getResources().getString(R.string.label_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						error.setVisibility(View.GONE);
						mTimeStamp.setVisibility(View.GONE);
						MsgType type = item.getType();
						switch (type) {
						case PICTURE:
							progress.setVisibility(View.GONE);
							break;

						default:
							progress.setVisibility(View.VISIBLE);
							break;
						}
						((NewSingleChatActivity)context).sendMessageAgain(item);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * While a clip is playing, switches to in-call mode and sets music volume to three quarters of
	 * the maximum, having saved the current volume for onFar. Example: a maximum of 15 gives 15 *
	 * 3 / 4 = 11 with integer division.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onNear() {
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (LinxunCoreUiHelper.getsMediaManager() != null && LinxunCoreUiHelper.getsMediaManager().isPlaying()) {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			// This local variable shadows the field; both hold the same system audio service.
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * 3 / 4, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);	
		}
		// When canRecordPlay is set, the current clip stops and the clip stored in mRecordInfo is
		// started again.
		if (GlobalVar.canRecordPlay) {
			LinxunCoreUiHelper.stopRecord();
			onPlay(mRecordInfo.currentfilePath, mRecordInfo.mImageView,
					mRecordInfo.isFriend, mRecordInfo.currentPosition);
		}
	}

	/**
	 * Restores the saved volume and normal mode whether or not onNear changed them first.
	 */
	@Override
	public void onFar() {
		// 离开感应之后，播放声音至免提
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
				AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * 修改隐私好友状态
	 * 
	 * @param isPrivate
	 *            true-隐私 false-非隐私
	 */
	public void modifyPrivateFriendStatus(boolean isPrivate) {
		// Only the in-memory friend record changes; the next bind reads the new private flag for
		// the time-line and voice-length colours.
		if (friendVO != null)
			friendVO.setPrivatefriend(isPrivate ? 1 : 0);
	}

	/**
	 * 添加msgItem到上传缓存
	 * 
	 * @param msgItemID
	 * @param msgItem
	 */
	public void addToUploadMap(String msgItemID, MsgItem msgItem) {

		// A second add with the same id is ignored, so the first MsgItem stays in the map.
		if (!uploadMap.containsKey(msgItemID)) {
			uploadMap.put(msgItemID, msgItem);
		}

	}

	/**
	 * 将消息移出上传缓存
	 * 
	 * @param msgItemID
	 */
	public void removeFromUploadMap(String msgItemID) {
		// Removing an id that is not present does nothing.
		if (uploadMap.containsKey(msgItemID)) {
			uploadMap.remove(msgItemID);
		}
	}

}
