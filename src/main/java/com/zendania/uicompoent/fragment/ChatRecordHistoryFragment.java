/*
 * Shows the user's recent conversations in a pull-down list, with a banner that reflects the
 * current network state. Conversation summaries are read from ChatRecordDao off the main thread,
 * either by LoadConversationThread or by the LoadData task, and are then handed to mHandler. The
 * handler replaces mRecentChats on the main thread and redraws through ConversationSummaryAdapter,
 * which reads that list directly. Reloads start from lazyLoad, the host activity's message-change
 * callback, friend DAO callbacks and a broadcast, while a connectivity receiver keeps the header
 * banner current. Receivers and listeners are registered in onCreateView and onViewCreated, and
 * onDestroyView removes them, so those calls must stay paired.
 */
package com.zendania.uicompoent.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.AlertDialogManager;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.OutGoingCallActivity;
import com.zendania.activity.PersonalInformation;
import com.zendania.activity.WhisperMainActivity;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.XListView;
import com.zendania.uicompoent.view.customwidget.XListViewHeader;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.FriendNetworkStatusManager;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.LxDateUtils;
import com.zendania.util.TimeRender;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneUtils;

import roboguice.inject.InjectView;

public class ChatRecordHistoryFragment extends LxOptimizationedBaseFragment implements
		View.OnClickListener, FriendNetworkStatusManager.OnFriendNetworkStatusChangedListener,
		FriendDao.OnFriendInfoChangedListener, XListView.IXListViewListener {

	/**
	 * Assigned in onCreate, so it holds the fragment instance created most recently.
	 */
	private static ChatRecordHistoryFragment instance;

	/**
	 * Bundle key under which getInstance stores the conversation type argument.
	 */
	private static String CONVERSATION_TYPE = "conversation_type";

	/* Recent conversations shown in the list */
	private List<Conversation> mRecentChats = new ArrayList<Conversation>();

	private Conversation currentMsgItem;
	/**
	 * True until the first load starts; only that first load shows the loading view.
	 */
	private boolean isFirstLoading = true;
	private View mainLayout;
	private WhisperMainActivity mActivity;
	private ConversationSummaryAdapter mConversationAdapter;
	/**
	 * Created in onCreate. The fragment listens on it for friend changes from onViewCreated until
	 * onDestroyView.
	 */
	public FriendDao dao;
	private LinearLayout lvHeaderIv;
	private TextView mTextNotword;
	private ImageView mImgNotWord;
	private XListView listView;
	private View loadingView;
	/**
	 * Makes lazyLoad trigger loadRecordHistory once per fragment instance.
	 */
	private boolean isFirstInit;
	/**
	 * True between onCreateView and onDestroyView; refreshViews and loadRecordHistory skip view
	 * work while it is false.
	 */
	private boolean isViewCreate = false;
	/**
	 * Filled by RoboGuice view injection and toggled by setNetWorkHintVisibility.
	 */
	@InjectView(R.id.top_tips_layout)
	private View mNetworkErrHint;
	private RefreshBroadcastReceiver mRefreshBroadcastReceiver;
	private ChatRecordDao chatRecordDao;

	public ChatRecordHistoryFragment() {
	}

	/**
	 * Each call builds a new fragment and stores the type under CONVERSATION_TYPE in its
	 * arguments.
	 */
	public static ChatRecordHistoryFragment getInstance(Conversation.ConversationType conversationType) {
		ChatRecordHistoryFragment mFragment = new ChatRecordHistoryFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(CONVERSATION_TYPE, conversationType);
		mFragment.setArguments(mBundle);
		return mFragment;

	}

	/**
	 * Callback for FriendNetworkStatusManager.refreshNetWorkStatus; onRefresh shows the error hint
	 * when the result is false.
	 */
	public interface onUpdateNetStatusListener {
		public void onUpdateFinished(boolean result);
	}

	/**
	 * RECORDHISTORY_LOADED messages carry a List<Conversation> in obj. DEFAULT_CODE messages carry
	 * nothing and only redraw the list.
	 */
	private final int RECORDHISTORY_LOADED = 2;
	private final int DEFAULT_CODE = 3;

	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, which is the
	 * main thread. Background results therefore change mRecentChats and the adapter only on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECORDHISTORY_LOADED:
				onChatRecordLoaded(msg);
				break;
			case DEFAULT_CODE:
				if (mConversationAdapter != null) {
					mConversationAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Applies a result from LoadConversationThread. An empty result leaves the current rows in
	 * place, unlike LoadData, which clears them. The redraw is posted as a new DEFAULT_CODE
	 * message rather than called directly.
	 */
	private void onChatRecordLoaded(Message msg) {
		List<Conversation> temRecentChats = (List<Conversation>) msg.obj;
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		if (temRecentChats.size() > 0) {
			mRecentChats.clear();
			mRecentChats.addAll(0, temRecentChats);
			Message message = Message.obtain();
			message.what = DEFAULT_CODE;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Removes the first conversation with a matching id. Ids of zero or less are ignored, which
	 * covers the -1 default used by the refresh broadcast.
	 */
	private void deleteConversation(long conversationId) {
		if (conversationId > 0) {
			for (Conversation conversation : mRecentChats) {
				if (conversation.conversationId == conversationId) {
					mRecentChats.remove(conversation);
					// The loop must stop right after the removal, because continuing a for-each
					// over a list that was just modified throws ConcurrentModificationException.
					break;
				}
			}
		}
	}

	/**
	 * Callbacks are wired only when the host is a WhisperMainActivity. One deletes a row by list
	 * index, and the other reloads all conversations.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof WhisperMainActivity) {
			mActivity = (WhisperMainActivity) activity;
			mActivity
					.setmDeleteChatRecListener(new WhisperMainActivity.DeleteChatRecListener() {

						@Override
						public void onChatDelete(int toDelChatPos) {
							// Indexes at or beyond the list size are ignored. For example, with 3
							// rows an index of 3 does nothing.
							if (mRecentChats.size() > toDelChatPos) {
								delete_chat(toDelChatPos);
							}

						}

					});
			mActivity
					.addChatDataChangeListener(new WhisperMainActivity.MessagesDataChangeListener() {

						@Override
						public void onMessageDataChanged() {
							// Every change starts a new thread, and its result arrives later as a
							// RECORDHISTORY_LOADED message.
							new LoadConversationThread().start();

						}
					});
		}
		setDelCloChatListener(activity);
	}

	private void setDelCloChatListener(Activity activity) {
	}

	/**
	 * The DAOs are created here because onViewCreated, onDestroyView and delete_chat use them
	 * without null checks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = (FriendDao) DaoFactory.createInstance(getActivity(),
				DaoFactory.DaoType.FRIEND_DAO);
		chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(
				getActivity(), DaoFactory.DaoType.CHAT_RECORD_DAO);
		instance = this;
	}

	/**
	 * initViews registers the connectivity receiver and initReceiver registers the refresh
	 * receiver, and onDestroyView unregisters both. isViewCreate is set only after the views
	 * exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chathistory_view, container,
				false);
		initViews(view);
		initReceiver();
		isViewCreate = true;
		setupListeners();
		return view;
	}

	private void setupListeners() {
	}

	/**
	 * The refreshFriend action removes one conversation by id and redraws. The insertCharRecord
	 * action reloads everything through LoadData.
	 */
	private void initReceiver() {
		mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshFriend");
		intentFilter.addAction("xmpp.qxun.org.insertCharRecord");
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	/**
	 * Registers for friend-info and friend network-status callbacks, then asks the manager to
	 * synchronize statuses right away.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		dao.setOnFriendsChangeList(this);
		FriendNetworkStatusManager.addNetworkStatusChangedListener(this);
		FriendNetworkStatusManager.synchronizedNetworkStatus(
				Application.getInstance(), true);

	}

	/**
	 * Clears the global history-changed flag and updates the network banner. The list itself is
	 * not reloaded here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestChatRecord();
		checkAndSyncNetworkState();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reverses the registrations made in onCreateView and onViewCreated. The refresh receiver is
	 * unregistered without a try block, so initReceiver must have run first.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreate = false;
		unregisterNetowrkStateListener();
		dao.removeOnFriendsChangeList(this);
		FriendNetworkStatusManager
				.removeNetworkStatusChangedListener(ChatRecordHistoryFragment.this);
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}

	/**
	 * The header is added as a non-selectable header view, so adapter positions are shifted by
	 * getHeaderViewsCount(); the click handlers subtract that count.
	 */
	private void initViews(View view) {
		mainLayout = view.findViewById(R.id.chat_main_layout);
		listView = (XListView) view.findViewById(R.id.chathistory_listview);
		listView.setHeaderType(XListViewHeader.HeaderType.CHAT_RECORD);
		listView.setXListViewListener(this);
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.chat_history_lv_header_layout, null);
		initHeaderView(headerView);
		listView.addHeaderView(headerView, null, false);

		listView.setPullLoadEnable(false);
		listView.setTopViewGone();
		LinxunUtil.setOnScrollListener(listView);

		loadingView = view.findViewById(R.id.loading_view);
		mConversationAdapter = new ConversationSummaryAdapter();
		listView.setAdapter(mConversationAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps a list position to a list index. For example, with 2 header views, position
				// 3 becomes index 1. A position greater than the row count is clamped to the last
				// index, so 6 rows and position 7 give index 5.
				int index = position;
				if (index > (mRecentChats.size())) {
					index = mRecentChats.size() - 1;
				} else {
					index = position - listView.getHeaderViewsCount();
				}
				deleteConversion(index);
				return true;
			}
		});

		registerNetowrkStateListener();
	}

	/**
	 * Offers a single delete item. Choosing it opens a confirm dialog through AlertDialogManager,
	 * passing the index, request code 111 and the host activity's class. Nothing is deleted in
	 * this method.
	 */
	private void deleteConversion(final int index) {
		final CharSequence[] items = { getResources().getString(
				R.string.msg_delete) };
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
					mInfo.title = "";
					mInfo.content = getString(R.string.delete_tip);
					mInfo.negativeButton = getString(R.string.cancel);
					mInfo.positiveButton = getString(R.string.confirm);
					mInfo.callBackclass = getActivity().getClass();
					mInfo.operateItemPosition = index;
					mInfo.requestCode = 111;
					AlertDialogManager.showConfirmOrCancelDialog(
							getActivity(), mInfo);
					break;

				}
				}
			}
		}).create().show();
	}

	private void initEmptyView(View emptyView) {

	}

	/**
	 * The views found here form the banner that checkAndSyncNetworkState fills for no-network and
	 * weak-network states.
	 */
	private void initHeaderView(View headerView) {
		lvHeaderIv = ((LinearLayout) headerView
				.findViewById(R.id.chat_historey_header_iv));
		mImgNotWord = (ImageView) headerView.findViewById(R.id.imageView);
		mTextNotword = ((TextView) headerView
				.findViewById(R.id.chat_historey_header_tv));
	}

	/**
	 * Picks one of three states. With no network, the no-network banner shows and the top view
	 * hides. On a high-bandwidth connection, the top sticker view shows and the banner is gone. On
	 * any other connection, the weak-network banner shows. The banner views must already exist
	 * from initViews.
	 */
	private void checkAndSyncNetworkState() {
		if (getActivity() != null) {
			boolean connected = AppInfoUtil
					.isNetworkAvailable(getActivity());
			if (!connected) {
				lvHeaderIv.setVisibility(View.VISIBLE);
				mImgNotWord.setImageResource(R.drawable.no_netword_prompt);
				mTextNotword.setText(getString(R.string.netWork_no));
				listView.setTopViewGone();
			} else {
				boolean isWifi = LinphoneUtils
						.isHighBandwidthConnection(getActivity());
				if (isWifi) {
					listView.setTopViewVisible();
					listView.setTopPic(R.drawable.lx_sticker);
					lvHeaderIv.setVisibility(View.GONE);
				} else {
					lvHeaderIv.setVisibility(View.VISIBLE);
					mImgNotWord.setImageResource(R.drawable.lx_icon_net_weak);
					mTextNotword.setText(getString(R.string.netWork_noNet));
					listView.setTopViewGone();
				}
			}
		}
	}

	/**
	 * True only when the given network's type is TYPE_MOBILE.
	 */
	private boolean isMobileNetWork(NetworkInfo netWorkInfo) {
		return netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * A failed registration is logged instead of thrown, so building the view carries on.
	 */
	private void registerNetowrkStateListener() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			getActivity().registerReceiver(mNetworkStateReceiver, filter);
		} catch (Exception e) {
			LxLog.d("NetworkState", "cannot register network state receiver: " + e);
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException. Catching it
	 * lets onDestroyView continue.
	 */
	private void unregisterNetowrkStateListener() {
		try {
			getActivity().unregisterReceiver(mNetworkStateReceiver);
		} catch (Exception e) {
			LxLog.d("NetworkState", "cannot unregister network state receiver: " + e);
		}
	}

	/**
	 * Public entry point that does something only while the fragment's view exists.
	 */
	public void refreshViews() {
		if (isViewCreate) {
			requestChatRecord();
		}
	}

	/**
	 * Only clears the global chat-history-changed flag; no data is loaded.
	 */
	private void requestChatRecord() {
		GlobalVar.IS_CHAT_HISTORY_CHANGED = false;
	}

	/**
	 * The loading view is shown only on the first call while the view exists. The load thread
	 * starts either way, and its result comes back through mHandler.
	 */
	private void loadRecordHistory() {
		if (isViewCreate) {
			if (isFirstLoading) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				loadingView.setVisibility(View.INVISIBLE);
			}
			isFirstLoading = false;
		}
		LoadConversationThread mLoadConversationThread = new LoadConversationThread();
		mLoadConversationThread.start();
	}

	/**
	 * Reload path used by the insertCharRecord broadcast. It collects rows in its own list and
	 * applies them on the main thread in onPostExecute.
	 */
	class LoadData extends AsyncTask<Void, Void, Void> {
		private List<Conversation> mTempRecentChats = new ArrayList<Conversation>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstLoading) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				loadingView.setVisibility(View.INVISIBLE);
			}
			isFirstLoading = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mTempRecentChats.clear();
			long lastestConversationId = -1;
			// Replaces the shared chatRecordDao field from the background thread before querying.
			chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(
					getActivity(), DaoFactory.DaoType.CHAT_RECORD_DAO);
			List<Conversation> tempConversations = chatRecordDao
					.getConversationsSummary(lastestConversationId, null);
			// A null or empty query result leaves mTempRecentChats empty, which onPostExecute
			// turns into an empty list.
			if (tempConversations != null && tempConversations.size() > 0) {
				mTempRecentChats.addAll(0, tempConversations);

			} else {
				mTempRecentChats.clear();
			}
			return null;
		}

		/**
		 * Runs on the main thread. Both branches replace the shared list, and an empty result
		 * clears it. Both then post a redraw.
		 */
		@Override
		protected void onPostExecute(Void result) {
			loadingView.setVisibility(View.INVISIBLE);
			if (mTempRecentChats.size() > 0) {
				mRecentChats.clear();
				mRecentChats.addAll(0, mTempRecentChats);
				Message msg = Message.obtain();
				msg.what = DEFAULT_CODE;
				mHandler.sendMessage(msg);
			} else {
				mRecentChats.clear();
				Message msg = Message.obtain();
				msg.what = DEFAULT_CODE;
				mHandler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds its own DAO and never touches mRecentChats. The raw query result is passed to the
	 * handler, which decides whether to apply it.
	 */
	class LoadConversationThread extends Thread {
		@Override
		public void run() {
			super.run();
			long lastestConversationId = -1;
			List<Conversation> tempConversations = ((ChatRecordDao) DaoFactory
					.createInstance(getActivity(), DaoFactory.DaoType.CHAT_RECORD_DAO))
					.getConversationsSummary(lastestConversationId, null);
			Message msg = Message.obtain();
			msg.what = RECORDHISTORY_LOADED;
			msg.obj = tempConversations;
			mHandler.sendMessage(msg);
		}
	}

	private class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.refreshFriend")) {
				Bundle date = intent.getExtras();
				if (date != null) {
					// A missing conversationId extra reads as -1, which deleteConversation
					// ignores, so only the redraw happens.
					long conversationId = date.getLong("conversationId", -1);
					deleteConversation(conversationId);
				}
				Message message = Message.obtain();
				message.what = DEFAULT_CODE;
				mHandler.sendMessage(message);
			} else if (action.equals("xmpp.qxun.org.insertCharRecord")) {
				Log.e("===", "onReceive");
				new LoadData().execute();
			}
		}
	}

	/**
	 * Every connectivity change re-runs checkAndSyncNetworkState to update the banner.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		private final String TAG = "NetworkState";

		@Override
		public void onReceive(Context context, Intent intent) {
			checkAndSyncNetworkState();
		}
	};

	/**
	 * Reads mRecentChats live, so any change to the list must be followed by notifyDataSetChanged,
	 * which DEFAULT_CODE does.
	 */
	private class ConversationSummaryAdapter extends BaseAdapter {

		public ConversationSummaryAdapter() {

		}

		@Override
		public int getCount() {

			return mRecentChats.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecentChats.get(position);
		}

		/**
		 * Uses the position as the id, so ids are not stable across list changes.
		 */
		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Inflates a row and caches its child views in a ViewHolder on first use, and reuses the
		 * holder from the tag afterwards. Because rows are recycled, each visibility, text and
		 * listener below is set on every call.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.chathistory_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.ivMessageFlag = (ImageView) convertView
						.findViewById(R.id.ivMessageFlag);
				viewHolder.ivIsMute = (ImageView) convertView.findViewById(R.id.ivIsMute);
				viewHolder.userPic = (ImageView) convertView
						.findViewById(R.id.userAvatar);
				viewHolder.telBtn = convertView.findViewById(R.id.callButton);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.userName);
				viewHolder.messageSnippet = (TextView) convertView
						.findViewById(R.id.message_snippet);
				viewHolder.msgTime = (TextView) convertView
						.findViewById(R.id.msg_time);
				viewHolder.unreadMsgView = (TextView) convertView
						.findViewById(R.id.unreadCountText);
				viewHolder.userAvatarContainer = convertView
						.findViewById(R.id.userAvatarContainer);
				viewHolder.mNetworkStatus = (ImageView) convertView
						.findViewById(R.id.network_status_img);
				viewHolder.chathistory_item_divider = convertView
						.findViewById(R.id.chathistory_item_divider);
				viewHolder.chathistory_item_divider_two = convertView
						.findViewById(R.id.chathistory_item_divider_two);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.chathistory_item_divider_two.setVisibility(View.VISIBLE);
			// The first conversation row hides its top divider, and all other rows show it.
			if (position == 0) {
				viewHolder.chathistory_item_divider.setVisibility(View.GONE);
			} else {
				viewHolder.chathistory_item_divider.setVisibility(View.VISIBLE);
			}

			final Conversation conversion = mRecentChats.get(position);
			final FriendResultVO.FriendVO friendVo = conversion
					.getFriendModel();
			// The listener reads the list again at click time by the captured position, so it
			// calls whoever occupies that row when tapped.
			viewHolder.telBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Conversation conversion = mRecentChats.get(position);
					final FriendResultVO.FriendVO friendVo = conversion
							.getFriendModel();
					startCalling(friendVo);
				}
			});
			// When a friend model exists, the row shows its avatar and nickname, and tapping the
			// avatar opens PersonalInformation with the friend's uid.
			if (friendVo != null) {
				setUserAvatarIv(viewHolder.userPic, friendVo);
				LxLog.d("XMPP", "--------> history name : "
						+ friendVo.getNickname());
				viewHolder.userName.setText(friendVo.getNickname());

				viewHolder.userAvatarContainer
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final Conversation conversion = mRecentChats
										.get(position);
								final FriendResultVO.FriendVO friendVo = conversion
										.getFriendModel();
								Intent intent = new Intent(getActivity(),
										PersonalInformation.class);
								intent.putExtra("uid", friendVo.getUserid());
								getActivity().startActivity(intent);
							}
						});
			} else {
				// Cancels any pending image load so a recycled view does not later receive a
				// previous row's avatar.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.userPic);
				viewHolder.userPic.setImageResource(R.drawable.default_avatar_small);
				viewHolder.userName.setText("");
				viewHolder.userAvatarContainer.setOnClickListener(null);
			}
			// The item click listener is reinstalled on every getView call. It receives raw list
			// positions, including headers, and enterChatView maps them.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					enterChatView(position);
				}
			});

			conversion.getCurrentMsgType();
			setViewByMsgType(conversion, viewHolder.ivMessageFlag,
					viewHolder.messageSnippet);
			// getDate must hold a decimal long, because Long.parseLong throws
			// NumberFormatException otherwise.
			viewHolder.msgTime.setText(LxDateUtils.getFormatTime(
					Long.valueOf((Long.parseLong(conversion.getDate()))),
					18));

			// The unread badge appears only for counts above zero, and counts above 99 show as
			// "99+". For example, 7 shows "7" and 150 shows "99+".
			int num = conversion.getMsgCount();
			if (num > 0) {
				viewHolder.unreadMsgView.setVisibility(View.VISIBLE);
				if (num == 0)
					viewHolder.unreadMsgView.setVisibility(View.INVISIBLE);
				else {
					viewHolder.unreadMsgView.setVisibility(View.VISIBLE);
					viewHolder.unreadMsgView.setText(num > 99 ? "99+"
							: String.valueOf(num));
				}
			} else {
				viewHolder.unreadMsgView.setVisibility(View.INVISIBLE);
			}

			// Reset first because the view may be recycled. Only rows whose friend has a relation
			// status get the call button and status icon back.
			viewHolder.telBtn.setVisibility(View.GONE);
			viewHolder.mNetworkStatus.setImageDrawable(null);
			if (friendVo != null) {
				// The call button and network icon are shown only for contacts with a relation
				// status; for other rows they are cleared above.
				if (friendVo.getRelationStatus() != null) {
					friendVo.getRelationStatus();
					viewHolder.telBtn.setVisibility(View.VISIBLE);
					FriendNetworkStatusManager.getUserNetworkStatus(
							getActivity(), friendVo.userid);
					setNetStutusByType(viewHolder, friendVo);
				}
			}
			return convertView;

		}

		/**
		 * The icon resource comes from FriendNetworkStatusManager, looked up by the friend's user
		 * id.
		 */
		private void setNetStutusByType(ViewHolder viewHolder,
				FriendResultVO.FriendVO mFriendVO) {
			viewHolder.mNetworkStatus
					.setImageResource(FriendNetworkStatusManager
							.getChatNetworkStatus(mFriendVO.getUserid(),
									getActivity()));
		}

		/**
		 * An empty small-avatar URL shows the bundled default bitmap. Otherwise ImageLoader loads
		 * the URL asynchronously with small-icon options.
		 */
		private void setUserAvatarIv(ImageView imgAvatar,
				FriendResultVO.FriendVO mFriendVO) {
			LinxunUtil.getDisplayOptionsForSmallIcon();
			String url = IOUtils.getSmallAvatar(mFriendVO);
			if (TextUtils.isEmpty(url)) {
				Bitmap defaultBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.default_avatar_small);
				imgAvatar.setImageBitmap(defaultBitmap);
			} else {
				ImageLoader.getInstance().displayImage(url, imgAvatar,
						LinxunUtil.getDisplayOptionsForSmallIcon());
			}
		}

		/**
		 * A null friend does nothing. Otherwise it starts OutGoingCallActivity with the friend's
		 * name, uid and mobile number.
		 */
		private void startCalling(FriendResultVO.FriendVO firendInfo) {
			if (firendInfo != null) {
				Intent intent = new Intent(getActivity(),
						OutGoingCallActivity.class);
				intent.putExtra("name", firendInfo.getNickname());
				intent.putExtra("uid", firendInfo.getUserid());
				intent.putExtra("tel", firendInfo.getMobilephone());
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Uses the same position mapping as the long press. Marks the conversation read in memory and
	 * opens NewSingleChatActivity with the recipient uid, plus the nickname when a friend model
	 * exists.
	 */
	private void enterChatView(int pos) {
		int i = 0;

		if (pos > (mRecentChats.size())) {
			i = mRecentChats.size() - 1;
		} else {
			i = pos - listView.getHeaderViewsCount();
		}
		Conversation con = mRecentChats.get(i);
		con.readStatus = true;

		Intent intent = new Intent(getActivity(), NewSingleChatActivity.class);
		intent.putExtra("fragment2userid", con.getRecipentUid());
		FriendResultVO.FriendVO firendinfo = con.getFriendModel();
		if (firendinfo != null) {
			intent.putExtra("friendusername", firendinfo.getNickname());
		}
		getActivity().startActivity(intent);
	}

	/**
	 * The redraw goes through mHandler, so this callback can be delivered on any thread.
	 */
	@Override
	public void onFriendNetworkStatusChanged() {
		Message msg = Message.obtain();
		msg.what = DEFAULT_CODE;
		mHandler.sendMessage(msg);
	}

	/**
	 * For text, audio and picture messages, status "0" shows the normal preview. Any other status
	 * shows the burn-after-reading label, or blank text if the snippet is null or empty. Call
	 * entries treat the snippet as a duration and parse it with Long.parseLong before formatting.
	 */
	public void setViewByMsgType(Conversation mConversation,
			ImageView ivMessageFlag, TextView messageSnippet) {
		MsgType type = mConversation.getCurrentMsgType();
		switch (type) {
		case TEXT:
			if (mConversation.getMsgStatus().equals("0")) {
				// The snippet goes through replaceWithNumber and then getExpressionsString, using
				// a pattern that matches f000 to f099 and f100 to f107.
				String replaceString = ExpressionUtil.getExpressionUtil()
						.replaceWithNumber(mConversation.getSnippet(),
								Application.getContext());
				messageSnippet.setText(ExpressionUtil.getExpressionUtil()
						.getExpressionsString(Application.getContext(),
								replaceString,
								"f0[0-9]{2}|f10[0-7]"));
			} else {
				if (null == mConversation.getSnippet()
						|| mConversation.getSnippet().equals("")) {
					messageSnippet.setText("");
				} else {
					messageSnippet
							.setText(getActivity().getString(
									R.string.burn_after_reading));
				}
			}
			break;
		case AUDIO:
			if (mConversation.getMsgStatus().equals("0")) {
				messageSnippet.setText(getActivity().getString(
						R.string.frd_send_audio_msg));
			} else {
				if (null == mConversation.getSnippet()
						|| mConversation.getSnippet().equals("")) {
					messageSnippet.setText("");
				} else {
					messageSnippet
							.setText(getActivity().getString(
									R.string.burn_after_reading));
				}
			}
			break;
		case DIALED_CALL:
			messageSnippet.setText(getActivity().getString(
						R.string.call_time)
						+ " "
						+ TimeRender.formatTime(Long
								.parseLong(mConversation.getSnippet())));
			break;
		case RECEIVED_CALL:
			messageSnippet
					.setText(getActivity().getString(
							R.string.call_time)
							+ " "
							+ TimeRender.formatTime(Long
									.parseLong(mConversation.getSnippet())));
			break;
		case MISSED_CALL:
			messageSnippet.setText(getString(R.string.un_receive_call));
			break;
		case PICTURE:
			if (mConversation.getMsgStatus().equals("0")) {
				messageSnippet.setText(getActivity().getString(
						R.string.frd_send_pic_msg));
			} else {
				if (null == mConversation.getSnippet()
						|| mConversation.getSnippet().equals("")) {
					messageSnippet.setText("");
				} else {
					messageSnippet
							.setText(getActivity().getString(
									R.string.burn_after_reading));
				}
			}
			break;
		case VIDEO:
			messageSnippet.setText(getActivity().getString(
					R.string.frd_send_video_msg));
			break;
		case LOCATION:
			messageSnippet.setText(getActivity().getString(
					R.string.frd_send_location_msg));
			break;
		case CARD:
			messageSnippet.setText(getString(R.string.frd_send_card_msg));
			break;
		case STICKER:
			messageSnippet.setText(R.string.label_sticker_type);
			break;
		case UNKNOW_CALL:
			// Reads getFriendModel without a null check, so this case needs the conversation to
			// carry a friend model.
			messageSnippet.setText(mConversation.getFriendModel().getNickname()
					+ getString(R.string.not_frd_call_tips));
			break;
		case TEXT_DRAFT:
			messageSnippet.setText(mConversation.getSnippet());
			break;
		case CALL_IN_DECLINED:
		case CALL_OUT_DECLINED:
			messageSnippet.setText(getActivity().getString(R.string.cancelCall));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Friend data changed, so all summaries are reloaded through a background thread.
	 */
	@Override
	public void onChange() {
		LoadConversationThread mLoadConversationThread = new LoadConversationThread();
		mLoadConversationThread.start();
	}

	/**
	 * Replaces the friend model on the first conversation with the same user id. It then posts to
	 * the list view, which in turn sends a redraw message.
	 */
	@Override
	public void onFriendInfoChanged(final FriendResultVO.FriendVO friendVO) {
		if (friendVO == null) {
			return;
		}
		for (Conversation conversation : mRecentChats) {
			if (conversation == null) {
				continue;
			}
			FriendResultVO.FriendVO friendInfo = conversation.getFriendModel();
			if (friendInfo != null
					&& friendInfo.getUserid().equals(friendVO.getUserid())) {
				conversation.setFriendModel(friendVO);
				if (listView != null) {
					listView.post(new Runnable() {
						public void run() {
							Message msg = Message.obtain();
							msg.what = DEFAULT_CODE;
							mHandler.sendMessage(msg);
						}
					});
				}
				break;
			}
		}

	}

	/**
	 * Deletes the conversation from the database by id, then drops it from the list and redraws.
	 * toDelPosition must be a valid list index, which the activity callback checks against the
	 * size.
	 */
	private void delete_chat(int toDelPosition) {
		Conversation mConversation = mRecentChats.get(toDelPosition);
		chatRecordDao
				.deleteConversation(mConversation.getConversationId());
		mRecentChats.remove(toDelPosition);
		Message msg = Message.obtain();
		msg.what = DEFAULT_CODE;
		mHandler.sendMessage(msg);
	}

	private class ViewHolder {
		ImageView ivIsMute;
		ImageView ivMessageFlag;
		ImageView userPic;
		View telBtn;
		TextView userName;
		TextView messageSnippet;
		TextView msgTime;
		View userAvatarContainer;
		TextView unreadMsgView;
		ImageView mNetworkStatus;
		View chathistory_item_divider;
		View chathistory_item_divider_two;
	}

	/**
	 * Pull-to-refresh updates friend network statuses. A failed update shows the error hint, which
	 * dismissHintAfterTime hides after 2000 ms.
	 */
	@Override
	public void onRefresh() {
		FriendNetworkStatusManager.refreshNetWorkStatus(getActivity(),
				new onUpdateNetStatusListener() {
					@Override
					public void onUpdateFinished(boolean result) {
						if (!result) {
							setNetWorkHintVisibility(true);
						}
					}
				});
	}

	private void setNetWorkHintVisibility(boolean visibility) {
		if (visibility) {
			mNetworkErrHint.setVisibility(View.VISIBLE);
			LinxunUtil.dismissHintAfterTime(mNetworkErrHint, 2000);
		} else {
			mNetworkErrHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onPrivateStatusChange() {
		LoadConversationThread mLoadConversationThread = new LoadConversationThread();
		mLoadConversationThread.start();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Sends the addPrivateFriend request with the current user's id under both uid and userid, the
	 * friend's id under both frdid and fid, and type "1". On OK it clears the friend's private
	 * status in the DAO, removes the row and shows a success toast. Any other result shows a
	 * failure toast.
	 */
	protected void doDelCloFrd(final int itemPosition) {
		if (mRecentChats.size() >= itemPosition) {
			final String frienduid = mRecentChats.get(itemPosition)
					.getRecipentUid();
			loadingView.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams(getActivity());
			params.put("uid", UserInfoUtil.getUserId(getActivity()));
			params.put("userid", UserInfoUtil.getUserId(getActivity()));
			params.put("frdid", frienduid);
			params.put("fid", frienduid);
			params.put("type", "1");
			WhisperDataPrivoder.executeNetworkApi("addPrivateFriend",
					params, new ResponseListener() {
						@Override
						public void onResponse(ResponseResult result) {
							loadingView.setVisibility(View.GONE);
							if (result.status == ResponseResult.ResultStatus.OK) {
								FriendDao friendDao = DaoFactory.getFriendDao();
								friendDao.updateFriendPrivateStatus(frienduid,
										false);
								mRecentChats.remove(itemPosition);
								Message msg = Message.obtain();
								msg.what = DEFAULT_CODE;
								mHandler.sendMessage(msg);
								Toast.makeText(
										getActivity(),
										R.string.msg_delete_close_fri_sucess,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(),
										R.string.msg_delete_close_fri_failed,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode,
								String detailMessage) {
							loadingView.setVisibility(View.GONE);
							Toast.makeText(getActivity(),
									R.string.msg_delete_close_fri_failed,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * The first lazy-load call performs the initial load, and later calls do nothing.
	 */
	@Override
	protected void lazyLoad() {
		if (!isFirstInit) {
			isFirstInit = true;
			loadRecordHistory();
		}
	}

}
