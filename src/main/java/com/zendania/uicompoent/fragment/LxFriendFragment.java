/*
 * Shows the signed-in user's friend list, either all own friends or the private "close friend"
 * list, chosen by the FRAGMENT_TYPE argument that getInstance stores. Friends are read from the
 * local FriendDao on a worker thread and handed to mHandler, which fills friendsList and the
 * adapter on the UI thread. friendsList holds everything loaded, and filtedList holds what the
 * adapter shows after a search. The adapter also supplies sticky letter headers and SideBar
 * indexing. Long-press, header-row taps and FriendListActivity callbacks lead to ban, delete,
 * close-friend removal and chat. A connectivity receiver and FriendNetworkStatusManager keep the
 * offline hint and per-friend status icons current.
 */
package com.zendania.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.AddFrdActivity;
import com.zendania.activity.AlertDialogManager;
import com.zendania.activity.AlertDialogManager.DialogInfo;
import com.zendania.activity.ContactFragment;
import com.zendania.activity.FriendListActivity;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.PersonalInformation;
import com.zendania.activity.RecommondFriActivity;
import com.zendania.activity.RequestFriend;
import com.zendania.activity.ShareFriendPromptActivity;
import com.zendania.activity.ShieldListActivity;
import com.zendania.activity.ShieldListDialog;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.BlackListDao;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.db.dao.FriendDao.OnFriendInfoChangedListener;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.StickyListHeadersAdapter;
import com.zendania.uicompoent.view.StickyListHeadersListView;
import com.zendania.uicompoent.view.customwidget.SideBar;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.FriendNetworkStatusManager;
import com.zendania.util.FriendNetworkStatusManager.OnFriendNetworkStatusChangedListener;
import com.zendania.util.LinxunUtil;
import com.zendania.util.PinYinUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.UserSmallAvatar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.linphone.LinphoneUtils;

import roboguice.inject.InjectView;

public class LxFriendFragment extends LxBaseFragment implements
		OnFriendNetworkStatusChangedListener, OnClickListener,
		OnScrollListener, OnFriendInfoChangedListener {
	/**
	 * Index of the first visible row, updated from onScroll and written to the saved-state bundle
	 * under KEY_LIST_POSITION.
	 */
	private int firstVisible;
	private StickyListHeadersListView listView;
	private SideBar indexBar;
	private EditText mSearchEdit;
	TextView mDialogText;
	public static boolean change = false;
	private ChatRecordDao chatRecordDao;
	public static boolean isRefresh = true;
	private BlackListDao mBlackListDao;
	/**
	 * Argument key read in onCreate, so the fragment must be built through getInstance or given
	 * arguments containing this key.
	 */
	public static final String FRAGMENT_TYPE = "fragment_type";
	/**
	 * One of the two fragmentType values. It selects private friends, no header row, a visible
	 * close-friend icon and a delete-confirm dialog on long-press.
	 */
	public static final int TYPE_CLO_FRD_LIST = 0x111;

	public static final int TYPE_NORMAL_FRD_LIST = 0x121;

	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";

	/**
	 * Looked up as R.id.empty_view in initViews, separate from the injected emptyView, which
	 * onFriendsLoaded toggles only for the close-friend list.
	 */
	private View mEmptyView;
	// 好友数据集合
	private List<FriendVO> friendsList = new ArrayList<FriendVO>();

	/**
	 * Filled by view injection. It is only toggled when fragmentType is TYPE_CLO_FRD_LIST.
	 */
	@InjectView(R.id.emptyView)
	private View emptyView;

	private View shieldView;

	/**
	 * Controls whether requestFriFromDB shows the spinner. It is true only for the load started
	 * from onViewCreated, before the first onResume clears it.
	 */
	private boolean isFirstResume = true;

	/**
	 * Set by casting the host in onAttach, so this fragment can only be attached to a
	 * FriendListActivity.
	 */
	public FriendListActivity mActivity;

	private final int FRIEND_LOADED = 1;
	private final String LOG_TAG = "LxFriendFragment";

	// 好友本地数据库操作类
	public FriendDao mFriendDao;
	// 分组集合
	private List<String> sections;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The Handler is built at field initialisation with no looper argument, so it posts to the
		// thread that constructs the fragment. requestFriFromDB's worker thread relies on this to
		// return results to that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FRIEND_LOADED:
				onFriendsLoaded(msg);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Latest text from the search box, passed to the adapter's filter.
	 */
	private CharSequence searchKey;

	private View addFriendView;

	private View friendRequestView;

	private View recommendFriendView;

	/**
	 * Replaced in onCreate by the value in the arguments. The default only applies before onCreate
	 * runs.
	 */
	private int fragmentType = TYPE_NORMAL_FRD_LIST;

	private ProgressBar mLoadingView;

	private FriendListAdapter friendListAdapter;

	/** 过滤后的好友列表，供adapter显示 **/
	private List<FriendResultVO.FriendVO> filtedList = new ArrayList<FriendResultVO.FriendVO>();

	private View mNetworkErrHint;
	private TextView netWorkMsgTv;

	private ImageView frdRequestIv;

	private TextView frdRequestTv;

	private ImageView frdRecmdIv;

	private TextView frdRecmdTv;

	private ImageView addFrdIv;

	private TextView addFrdTv;
	private TextView requestCountTv;
	/** 推荐朋友更新数量 **/
	private ImageView recommendCountTv;

	private View headerView;

	private View friend_about_container;

	private ImageView searchFrdIv;

	private TextView searchFrdTv;

	/**
	 * Declared here but not used by this class, which calls ContactFragment.FriendLoadedListener
	 * instead.
	 */
	public static interface FriendLoadedListener {
		public void onFriendLoaded(int frdNum);
	}

	/**
	 * Receives the friend count from setTitleFrdCount for the normal list.
	 */
	private ContactFragment.FriendLoadedListener mFriendLoadedListener;

	// 按下头部各项时跳转到对应界面
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		// Starts the matching screen on ACTION_DOWN only. It returns true for every event, so the
		// touched view never sees the later events of that gesture.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			Intent mIntent = null;
			switch (v.getId()) {
			case R.id.friend_request_layout:
				if (action == MotionEvent.ACTION_DOWN) {
					FriendDao.ADD_FRIEND_FLAG = false;
					mIntent = new Intent(getActivity(), RequestFriend.class);
					mIntent.putExtra("which", "recommond");
				}
				break;
			case R.id.friend_recommend_layout:
				if (action == MotionEvent.ACTION_DOWN) {
					mIntent = new Intent(getActivity(),
							RecommondFriActivity.class);
				}
				break;
			case R.id.friend_add_layout:
				if (action == MotionEvent.ACTION_DOWN) {
					mIntent = new Intent(getActivity(), AddFrdActivity.class);
				}
				break;
			default:
				break;
			}
			if (mIntent != null) {
				startActivity(mIntent);
			}
			return true;
		}
	};

	/**
	 * 好友加载完成回调
	 * 
	 * @param msg
	 */
	private void onFriendsLoaded(Message msg) {
		// The list built by requestFriFromDB's worker thread becomes the full, unfiltered data
		// set.
		friendsList = (List<FriendVO>) msg.obj;

		// The normal list reports its size to the listener. The close-friend list instead swaps
		// the side bar and list for the injected empty view when there are no friends.
		if (fragmentType != 0x111) {
			setTitleFrdCount();
		} else {
			if (friendsList != null && friendsList.size() != 0) {
				indexBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				indexBar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		// Sections are reloaded on every load, so getSectionForPosition sees the current string
		// array.
		initSections();
		mLoadingView.setVisibility(View.GONE);
		if (friendsList != null && friendsList.size() > 0) {
			// 异步网络请求时，在侧边栏显示时，如果不隐藏 会出现也界面
			mEmptyView.setVisibility(View.GONE);
			// setData makes filtedList the same list object as friendsList, so any active search
			// result is replaced by the full list until the search text changes again.
			friendListAdapter.setData(friendsList);
			friendListAdapter.notifyDataSetChanged();
			if (friendsList == null && friendsList.size() < 0) {
				toast(R.string.msg_no_fri);
				mEmptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.INVISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.INVISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
		} else {
			// Empty or null result: the empty view is shown and the adapter is still given the
			// list so it shows zero rows.
			mEmptyView.setVisibility(View.VISIBLE);
			friendListAdapter.setData(friendsList);
			friendListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing for a null or empty list, so the listener never hears a count of zero.
	 */
	private void setTitleFrdCount() {
		if (friendsList == null || friendsList.size() == 0) {
			return;
		}
		if (mFriendLoadedListener != null) {
			int frdNum = friendsList.size();
			mFriendLoadedListener.onFriendLoaded(frdNum);
		}
	}

	/**
	 * 从默认的资源文件里初始化数据
	 */
	private void initSections() {
		// Starts as an empty list so getSectionForPosition sees no sections, not null, when the
		// fragment is detached.
		sections = new ArrayList<String>();
		if (getActivity() != null) {
			String[] sectionArray = getActivity().getResources()
					.getStringArray(R.array.section_array);
			// Arrays.asList wraps the resource array as a fixed-size list, and indexOf on it gives
			// a section index.
			sections = Arrays.asList(sectionArray);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the first visible position is saved. Nothing in this class reads it back.
		outState.putInt(KEY_LIST_POSITION, firstVisible);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FriendListActivity) activity;
		setBroadCastListener();
		// Registers the activity-level callbacks for ban, close-friend removal and delete. They
		// run only after the activity invokes them, for example when a dialog result comes back.
		mActivity
				.setmChangeFrdRelationListener(new FriendListActivity.ChangeFrdRelationListener() {
					@Override
					public void onFriendBan(BlackListModel mBlackListModel,
							int position) {
						if (!AppInfoUtil.isNetworkAvailable(getActivity())) {
							showNetworkHit();
						} else {
							mLoadingView.setVisibility(View.VISIBLE);
							doBanFriend(mBlackListModel, position);
						}
					}

					@Override
					public void onDelCloFrd(int itemPosition) {
						doDelCloFrd(itemPosition);
					}

					@Override
					public void onDeleteFriend(final String uid) {
						deleteFriend(uid);
					}
				});

		mActivity
				.setmAgreeToChatListener(new FriendListActivity.AgreeToChatListener() {
					@Override
					public void onAgreeToChat(int position) {
						// position is an index into filtedList, the rows currently shown, not into
						// the full friend list.
						FriendResultVO.FriendVO mFriendVO = filtedList
								.get(position);
						enterChatView(mFriendVO);
					}
				});
	}

	protected void doDelCloFrd(final int itemPosition) {
		// Out-of-range positions are ignored, so a stale index from a dialog cannot throw here.
		if (filtedList.size() > itemPosition) {
			RequestParams params = new RequestParams(getActivity());
			// The current user id is sent as both uid and userid, and the friend id as both frdid
			// and fid. type "1" goes to addPrivateFriend.
			params.put("uid",
					UserInfoUtil.getUserId(getActivity()));
			params.put("userid",
					UserInfoUtil.getUserId(getActivity()));
			params.put("frdid",
					filtedList.get(itemPosition).getUserid());
			params.put("fid",
					filtedList.get(itemPosition).getUserid());
			LxLog.i(
					LOG_TAG,
					itemPosition
							+ filtedList.get(itemPosition).getUserid() + "");
			params.put("type", "1");
			WhisperDataPrivoder.executeNetworkApi(
					"addPrivateFriend", params,
					new ResponseListener() {
						@Override
						public void onResponse(ResponseResult result) {
							if (result.status == ResponseResult.ResultStatus.OK) {
								// The bounds are checked again because filtedList may have been
								// replaced, for example by a search or a reload, while the request
								// was in flight. The friend is re-read at itemPosition when the
								// response arrives.
								if (filtedList.size() > itemPosition) {
									mFriendDao = (FriendDao) DaoFactory
											.getFriendDao();
									// On success the local private flag is cleared with false. The
									// FriendDao change listeners then reload the list through
									// onPrivateStatusChange or onChange.
									mFriendDao
											.updateFriendPrivateStatus(
													filtedList
															.get(itemPosition)
															.getUserid(), false);
								}
							}
						}

						@Override
						public void onFailure(int statusCode,
								String detailMessage) {
							LxLog.e(LOG_TAG, detailMessage);
						}
					});
		}

	}

	protected void doBanFriend(final BlackListModel mBlackListModel,
			final int position) {
		// Only the friend id is sent. The rest of the BlackListModel from createBlackListModel is
		// stored locally on success.
		RequestParams mParams = new RequestParams(getActivity());
		mParams.put("frdId", mBlackListModel.getFrdId());
		WhisperDataPrivoder.executeNetworkApi(
				"/rest/3.3/friend/ban", mParams,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == ResponseResult.ResultStatus.OK) {
							mLoadingView.setVisibility(View.GONE);
							boolean banResult = mBlackListDao
									.addFriToBlackList(mBlackListModel);
							// The friend row is marked banned only when the blacklist insert
							// reports success, which keeps the two tables in step.
							if (banResult) {
								mFriendDao.updateFriendBlankStatus(
										mBlackListModel, true);
							}
							Toast.makeText(getActivity(),
									R.string.msg_operation_sucess,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									R.string.msg_operation_failed,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						mLoadingView.setVisibility(View.GONE);
						Toast.makeText(getActivity(),
								R.string.msg_operation_failed,
								Toast.LENGTH_SHORT).show();
						LxLog.d("banErr", detailMessage);
					}

				});
	}

	private void deleteFriend(final String uid) {
		// An empty or null uid sends no request and shows no spinner.
		if (!TextUtils.isEmpty(uid)) {
			mLoadingView.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams(
					Application.getContext());
			params.put("frdid", uid);
			WhisperDataPrivoder.executeNetworkApi(
					"deleteFriend", params,
					new ResponseListener() {
						@Override
						public void onResponse(ResponseResult result) {
							mLoadingView.setVisibility(View.GONE);
							// The local row is deleted only after the server confirms. A non-OK
							// status just hides the spinner.
							if (ResponseResult.ResultStatus.OK == result.status) {
								FriendDao dao = (FriendDao) DaoFactory
										.getFriendDao();
								boolean isSucess = dao.deleteFriend(uid);
								if (isSucess) {
									toast(R.string.delete_friend_success);
									// The conversation for that friend is removed on a background
									// thread after the friend row is gone. It looks up the
									// conversation id first and then deletes it.
									Application.getInstance().runInBackground(
											new Runnable() {
												@Override
												public void run() {
													ChatRecordDao dao = DaoFactory
															.getChatRecordDao();
													long conversationId = dao
															.getConversationIdByFriendId(uid);
													dao.deleteConversation(conversationId);
												}
											});
								} else {
									toast(getString(R.string.delete_friend_false));
								}

							}
						}

						@Override
						public void onFailure(int statusCode,
								String detailMessage) {
							mLoadingView.setVisibility(View.GONE);
							toast(getString(R.string.delete_friend_false));
						}
					});
		}
	}

	private void setBroadCastListener() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here. getInstance guarantees this.
		fragmentType = getArguments().getInt(FRAGMENT_TYPE);
		initDao();
	}

	private void initDao() {
		// The three DAOs are created once here. requestFriFromDB creates its own FriendDao on its
		// worker thread.
		mFriendDao = (FriendDao) DaoFactory.createInstance(getActivity(),
				DaoType.FRIEND_DAO);
		chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(
				getActivity(), DaoType.CHAT_RECORD_DAO);
		mBlackListDao = (BlackListDao) DaoFactory.createInstance(getActivity(),
				DaoType.BLACK_LIST_DAO);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared before any later load, so reloads after the first resume refresh silently
		// without the spinner.
		isFirstResume = false;
		FriendNetworkStatusManager
				.addNetworkStatusChangedListener(LxFriendFragment.this);
		// The listener is added again on every resume and removed in onPause, so status icons
		// update only while the fragment is resumed.
		FriendNetworkStatusManager.synchronizedNetworkStatus(getActivity(),
				true);
		// Badges are refreshed on every resume, so counts changed on other screens show when the
		// user returns.
		setRecAndReqViews();

	}

	private void setRecAndReqViews() {
		setRecommendViewVisible();
		// The request badge is counted only when the stored flag allows it. Otherwise the badge
		// keeps whatever loadRequestFrd or onClick last set.
		boolean isShowRequestFriend = UserInfoUtil.getRequestCountTvVisible();
		if (isShowRequestFriend) {
			// The count query runs off the UI thread, and the view updates are posted back to it.
			Application.getInstance().runInBackground(new Runnable() {

				@Override
				public void run() {
					final int requestFrdCount = DaoFactory.getRequestFriendDao()
							.getRequestFriendCount();
					Application.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setRequestViewVisible(requestFrdCount);
							// For example, a count of 150 displays "99+" and a count of 7 displays
							// "7".
							requestCountTv.setText(formatRequestCount(requestFrdCount));
						}
					});
				}
			});
		}

	}

	private void setRecommendViewVisible() {
		int recommendVisibleType;
		boolean isShow = UserInfoUtil.getRecommendCountIvVisible(getActivity());
		// The recommend badge follows a stored flag, which onClick clears when the recommend row
		// is opened.
		recommendVisibleType = isShow ? View.VISIBLE : View.GONE;
		recommendCountTv.setVisibility(recommendVisibleType);
	}

	private void setRequestViewVisible(int requestFrdCount) {
		// Both conditions must hold, so a zero count hides the badge even when the flag is set.
		requestCountTv
				.setVisibility(UserInfoUtil.getRequestCountTvVisible()
						&& requestFrdCount > 0 ? View.VISIBLE : View.GONE);
	}
	
	private String formatRequestCount(int requestFrdCount){
		// Caps the displayed text: any count above 99 becomes "99+", and 99 itself stays "99".
		return requestFrdCount > 99 ? "99+" : String.valueOf(requestFrdCount) ;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the add in onResume. The listener added in onViewCreated is removed again in
		// onDestroyView.
		FriendNetworkStatusManager
				.removeNetworkStatusChangedListener(LxFriendFragment.this);

	}

	public static void refreshView() {
	}

	/**
	 * 重新加载好友列表
	 */
	private void refreshViewData() {
		// Both branches end in requestFriFromDB, because requestFriends only delegates to it.
		boolean freiendStatusChanged = UserInfoUtil
				.getFriendStatusChanged(getActivity());
		if (freiendStatusChanged) {
			requestFriends();
		} else {
			requestFriFromDB();
		}
	}

	/**
	 * 加载好友列表数据
	 */
	private void requestFriends() {
		// Every reload path, including the DAO change callbacks, comes through here.
		requestFriFromDB();
	}

	/**
	 * 在数据库中查询好友列表数据
	 */
	private void requestFriFromDB() {
		// The spinner is shown only before the first onResume. Later reloads replace the list
		// without it.
		if (isFirstResume)
			mLoadingView.setVisibility(View.VISIBLE);
		// A plain thread is started per call. Overlapping reloads each post their own
		// FRIEND_LOADED message, and the last one handled wins.
		new Thread() {
			@Override
			public void run() {
				super.run();
				FriendDao friendDao = (FriendDao) DaoFactory.createInstance(
						getActivity(), DaoType.FRIEND_DAO);
				List<FriendVO> tempFriendsVO;
				// The normal list reads own friends. Any other type, including TYPE_CLO_FRD_LIST,
				// reads private friends.
				if (fragmentType == TYPE_NORMAL_FRD_LIST) {
					tempFriendsVO = friendDao.getOwnFriends();
				} else {
					tempFriendsVO = friendDao.getPrivateFriends();
				}
				LxLog.d(LOG_TAG, "请求" + tempFriendsVO.size());
				Message msg = Message.obtain();
				msg.what = FRIEND_LOADED;
				msg.obj = tempFriendsVO;
				// The result is handed to mHandler so onFriendsLoaded touches views on that
				// handler's thread.
				mHandler.sendMessage(msg);
			}
		}.start();

	}

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the adapter's getView and getHeaderView, which inflate rows with it.
		this.inflater = inflater;
		return inflater.inflate(R.layout.friend_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views, the adapter and listeners must exist before requestFriends, because
		// onFriendsLoaded uses mLoadingView, listView and friendListAdapter.
		initViews(view);
		requestFriends();
		// Registers for DAO changes. onChange, onPrivateStatusChange and onFriendInfoChanged then
		// reload or redraw. It is removed in onDestroyView.
		mFriendDao.setOnFriendsChangeList(this);
		FriendNetworkStatusManager
				.addNetworkStatusChangedListener(LxFriendFragment.this);
		addListeners();
	}
	
	private void addListeners(){
		friendRequestView.setOnClickListener(this);
		recommendFriendView.setOnClickListener(this);
		addFriendView.setOnClickListener(this);
		shieldView.setOnClickListener(this);
	}

	private void initViews(View view) {
		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.friend_list_header_view, null);
		// The header must be inflated and bound first, because setupViews writes to requestCountTv
		// and recommendCountTv, which live in it.
		initHeaderView(headerView);
		setupViews();
		mNetworkErrHint = view
				.findViewById(R.id.network_error_hint_friend_layout);
		netWorkMsgTv = (TextView) view.findViewById(R.id.network_error_hint_text);
		listView = (StickyListHeadersListView) view.findViewById(R.id.pinnedListView);
		listView.setHeaderDividersEnabled(true);
		// Only the normal list gets the header row. Row positions in its listeners are therefore
		// one greater than adapter indices.
		if (fragmentType != TYPE_CLO_FRD_LIST) {
			listView.addHeaderView(headerView, null, true);
			if (mActivity.isfromChoiceShareToFriend) {
				friend_about_container.setVisibility(View.GONE);
			}
		}
		// The SideBar is bound to the list and to the floating letter view, which starts
		// invisible.
		listView.setSelection(0);
		mLoadingView = (ProgressBar) view.findViewById(R.id.loading_view);
		mEmptyView = view.findViewById(R.id.empty_view);
		mLoadingView.setVisibility(View.VISIBLE);
		indexBar = (SideBar) view.findViewById(R.id.friendlist_sideBar);
		indexBar.setListView(listView);

		mDialogText = (TextView) view.findViewById(R.id.indexCharTv);
		mDialogText.setVisibility(View.INVISIBLE);
		indexBar.setTextView(mDialogText);

		// 设置adapter
		friendListAdapter = new FriendListAdapter();
		listView.setAdapter(friendListAdapter);
		LinxunUtil.setOnScrollListener(listView);
		// The listeners set here and in the click listener below are replaced by those getView
		// installs each time a row is drawn.
		setLvItemLongClick();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				FriendVO friend = null;
				if (fragmentType == TYPE_NORMAL_FRD_LIST) {
					// Position 0 is the header row in the normal list, so taps on it are ignored.
					if (arg2 - 1 < 0) {
						return;
					}
					arg2 = (arg2 >= filtedList.size()) ? (filtedList.size() - 1)
							: arg2 - 1;
					friend = friendsList.get(arg2 - 1);
				} else {
					friend = friendsList.get(arg2);
				}
				// When the activity was opened to share something, a tap picks the share target
				// and returns to the activity with request code 0. Otherwise it opens the friend's
				// profile.
				if (mActivity.isfromChoiceShareToFriend) {
					Intent intent = new Intent(mActivity,
							ShareFriendPromptActivity.class);
					intent.putExtra(GlobalVar.SHARE_OBJ_KEY, mActivity.obj);
					intent.putExtra("frienduser", friend);
					mActivity.startActivityForResult(intent, 0);
				} else {
					String frdId = friend.getUserid();
					showFrdInfoCard(frdId);
				}
			}

		});
		// Every text change starts a filter pass, and the result replaces filtedList
		// asynchronously.
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				searchData(arg0);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});
		// The connectivity receiver is registered on the host activity and unregistered in
		// onDestroyView.
		registerNetowrkStateListener();

	}

	private void setupViews() {
		// Badge state is set from the database and the static recommend counter before any list
		// data arrives.
		loadRequestFrd();
		setupRecommendTv();
	}

	private void setupRecommendTv() {
		// The static counter decides visibility: zero gives INVISIBLE, which keeps the layout
		// space, and any other value gives VISIBLE.
		if (AddFriendUtil.muFriendCount == 0) {
			recommendCountTv.setVisibility(View.INVISIBLE);
		} else {
			recommendCountTv.setVisibility(View.VISIBLE);
			int newCount = AddFriendUtil.muFriendCount;
		}
	}

	private void loadRequestFrd() {

		new AsyncTask<Void, Void, List<FriendResultVO.FriendVO>>() {

			@Override
			protected List<FriendResultVO.FriendVO> doInBackground(
					Void... params) {
				// Runs on the AsyncTask worker. onPostExecute then updates the badge on the UI
				// thread.
				return mFriendDao
						.getRequestFriend();
			}

			@Override
			protected void onPostExecute(
					List<FriendResultVO.FriendVO> result) {
				super.onPostExecute(result);
				// An empty result hides the badge. A result of 99 or more shows "99". Any size in
				// between leaves the badge text as it was.
				if (result.size() == 0) {
					requestCountTv.setVisibility(View.GONE);

				} else if (result.size() >= 99) {
					requestCountTv.setText("99");
				}

			}

		}.execute();
	}

	private void initHeaderView(View headerView) {
		frdRequestIv = (ImageView) headerView
				.findViewById(R.id.frd_request_iv);
		frdRequestTv = (TextView) headerView.findViewById(R.id.frd_request_tv);
		frdRecmdIv = (ImageView) headerView.findViewById(R.id.frd_recmd_iv);
		frdRecmdTv = (TextView) headerView.findViewById(R.id.frd_recmd_tv);
		addFrdIv = (ImageView) headerView.findViewById(R.id.add_frd_iv);
		addFrdTv = (TextView) headerView.findViewById(R.id.add_frd_tv);
		friend_about_container = headerView
				.findViewById(R.id.friend_about_container);
		addFriendView = headerView.findViewById(R.id.friend_add_layout);
		friendRequestView = headerView.findViewById(R.id.friend_request_layout);
		recommendFriendView = headerView
				.findViewById(R.id.friend_recommend_layout);
		mSearchEdit = (EditText) headerView.findViewById(R.id.serarch_edit);
		// Long-press is disabled on the search box.
		mSearchEdit.setLongClickable(false);
		requestCountTv = (TextView) headerView
				.findViewById(R.id.friend_request_count_tv);
		recommendCountTv = (ImageView) headerView
				.findViewById(R.id.friend_recommend_count_tv);
		shieldView = headerView.findViewById(R.id.shield_list_layout);

	}

	private void setLvItemLongClick() {
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long-press so no click follows it.
				doByFragmentType(fragmentType, position);
				return true;
			}
		});
	}

	protected void doByFragmentType(int fragmentType, int position) {
		FriendVO friendVO;
		switch (fragmentType) {
		case TYPE_CLO_FRD_LIST:
			// The close-friend list asks for confirmation. The activity receives the answer
			// through requestCode 17 and calls onDelCloFrd.
			AlertDialogManager.DialogInfo mDialogInfo = new DialogInfo();
			mDialogInfo.content = getString(R.string.del_clo_frd);
			mDialogInfo.callBackclass = getActivity().getClass();
			mDialogInfo.positiveButton = getString(R.string.ok);
			mDialogInfo.requestCode = 17;
			// The close-friend list has no header row, so the position is the friend's index; it
			// comes back through requestCode 17 as operateItemPosition.
			mDialogInfo.operateItemPosition = position;
			AlertDialogManager.showConfirmOrCancelDialog(getActivity(),
					mDialogInfo);
			break;
		case TYPE_NORMAL_FRD_LIST:
			// The header row comes before the friends.
			int pos = position - listView.getHeaderViewsCount();
			if (pos < 0) {
				break;
			}
			// pos indexes filtedList, the visible rows.
			friendVO = filtedList.get(pos);
			Intent mIntent;
			BlackListModel mBlackListModel = createBlackListModel(friendVO);
			// The raw list position, header row included, goes into the intent as cancel_position,
			// not the adjusted pos.
			mIntent = buildIntent(mBlackListModel, position);
			startByType(mIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 封装要跳转的intent
	 * 
	 * @param mBlackListModel
	 * @param position
	 * @return
	 */
	protected Intent buildIntent(BlackListModel mBlackListModel, int position) {
		Intent mIntent;
		// The dialog receives the blacklist model and the position, and opens in contact mode.
		mIntent = new Intent(getActivity(), ShieldListDialog.class);
		mIntent.putExtra("friendVo", mBlackListModel);
		mIntent.putExtra("cancel_position", position);
		mIntent.putExtra("dialog_type", ShieldListDialog.DIALOG_TYPE_CONTACT);
		return mIntent;
	}

	/**
	 * 创建黑名单集合类
	 * 
	 * @param friendVO
	 * @return
	 */
	protected BlackListModel createBlackListModel(FriendVO friendVO) {
		// Builds the new status from the stored one: "1" followed by its last character. For
		// example "01" becomes "11", and a missing status becomes "10".
		String banStatus = mBlackListDao.getFrdBanStatus(friendVO.getUserid());
		if (!TextUtils.isEmpty(banStatus)) {
			banStatus = "1" + banStatus.charAt(banStatus.length() - 1);
		} else {
			banStatus = "10";
		}

		BlackListModel mBlackListModel = new BlackListModel();
		mBlackListModel.setFrdId(friendVO.getUserid());
		mBlackListModel.setAvatarSmall(friendVO.getAvatarSmall());
		mBlackListModel.setNickName(friendVO.getNickname());
		mBlackListModel.setBanStatus(banStatus);
		// The operation time is the current epoch milliseconds, stored as a string.
		mBlackListModel.setOpTime(System.currentTimeMillis() + "");
		return mBlackListModel;
	}

	/**
	 * 监听窗口状态改变，动态弹出软键盘
	 * 
	 * @param hasFocus
	 */
	public void inputMethond(boolean hasFocus) {
		// The search box's window token is used for both showing and hiding, so the keyboard
		// follows that field.
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hasFocus) {
			imm.showSoftInputFromInputMethod(mSearchEdit.getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 搜索数据
	 * 
	 * @param text
	 */
	private void searchData(CharSequence text) {
		// The key is kept in a field and filtering runs through a new Filter from getFilter each
		// time.
		searchKey = text;
		friendListAdapter.getFilter().filter(searchKey);
	}

	/**
	 * 呼叫好友
	 * 
	 * @param friend
	 * @param position
	 */
	private void startCallFrd(FriendVO friend, int position) {
		doCallFrd(friend);

	}

	private void sendTipsAndShowDialog(int position, FriendVO mFriendVO) {
		// Sends an UNKNOW_CALL message addressed to the friend, then asks the user through a
		// dialog returned as requestCode 19.
		Conversation.MsgItem msgItem = createMsgItem(mFriendVO);
		VICMessageUtil.sendMessage(msgItem, mFriendVO);
		AlertDialogManager.DialogInfo mInfo = buildTipDialogInfo(position);
		AlertDialogManager
				.showConfirmOrCancelDialog(getActivity(), mInfo);
	}

	private void doCallFrd(FriendVO friend) {
	}

	/**
	 * 构造对应的会话框的info
	 * 
	 * @param position
	 * @return
	 */
	private AlertDialogManager.DialogInfo buildTipDialogInfo(int position) {
		// operateItemPosition carries the list position back to the activity with the dialog
		// result.
		DialogInfo mInfo = new DialogInfo();
		mInfo.positiveButton = getString(R.string.label_call_ok);
		mInfo.negativeButton = getString(R.string.label_not_use);
		mInfo.callBackclass = getActivity().getClass();
		mInfo.content = getString(R.string.call_not_add_frd_tips);
		mInfo.requestCode = 19;
		mInfo.operateItemPosition = position;
		return mInfo;
	}

	/**
	 * 创建消息
	 * 
	 * @param mFriendVO
	 * @return
	 */
	private MsgItem createMsgItem(FriendVO mFriendVO) {
		// Only the type and recipient are set. Other MsgItem fields keep their defaults.
		MsgItem item = new MsgItem();
		item.setType(MsgType.UNKNOW_CALL);
		item.setRecipienttUId(mFriendVO.getUserid());
		return item;
	}

	/**
	 * 进入聊天界面
	 * 
	 * @param friend
	 */
	private void enterChatView(FriendVO friend) {
		Intent intent = new Intent(getActivity(), NewSingleChatActivity.class);
		intent.putExtra("fragment2userid", friend.getUserid());
		intent.putExtra("friendusername", friend.getNickname());
		startActivity(intent);
	}

	class ViewHolder {
		public TextView headerText;
		public ImageView imgAvatar;
		public TextView nickNameTv;
		public View callImage;
		public ImageView mNetworkStatus;
		public View UserNameContainer;
		public TextView contactName;
		ImageView cloFrdIv;
	}

	/**
	 * 获取昵称首字母
	 * 
	 * @param mFriendVO
	 * @return
	 */
	private String getNickNameFirstChar(FriendVO mFriendVO) {
		// Returns "" for a null friend or a name that yields no spelling. Otherwise it returns the
		// first letter, uppercased in the default locale.
		String result = "";
		if (mFriendVO != null) {
			// PinYinUtil turns the nickname into its first-letter spelling, and the first
			// character of that is taken below.
			String firstSpell = PinYinUtil
					.converterToFirstSpell(mFriendVO.getNickname());
			if (!TextUtils.isEmpty(firstSpell)) {
				String uppercase = firstSpell.toUpperCase(Locale.getDefault());
				if (!TextUtils.isEmpty(uppercase)) {
					result = uppercase.substring(0, 1);
				}
			}
		}
		return result;
	}

	/**
	 * 设置背景
	 */
	public void setViewBg(View view) {
		// Only the close-friend list clears the row background. Normal rows keep the layout's
		// background.
		if (fragmentType == TYPE_CLO_FRD_LIST) {
			view.setBackgroundDrawable(null);
		}
	}

	protected void startByType(Intent mIntent) {
		// The result goes to the host activity's onActivityResult with request code 21, not to
		// this fragment.
		getActivity().startActivityForResult(mIntent, 21);
	}

	/**
	 * 为lv设置适配器
	 * 
	 * 
	 */
	private class FriendListAdapter extends BaseAdapter implements Filterable,
			SectionIndexer, StickyListHeadersAdapter {

		@Override
		public int getCount() {
			// Counts only filtered rows. With the normal list's header, ListView positions run
			// from 0 to getCount().
			return filtedList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return filtedList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public void setData(List<FriendResultVO.FriendVO> friends) {
			// No copy is made, so filtedList then shares the caller's list. A later search
			// replaces the reference instead of changing that list.
			filtedList = friends;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			View returnView = convertView;

			final FriendVO mFriendVO = filtedList.get(arg0);

			ViewHolder viewHolder;
			// Standard holder reuse: views are looked up once per inflated row and kept in the
			// row's tag.
			if (returnView == null) {
				viewHolder = new ViewHolder();
				returnView = inflater.inflate(R.layout.section_list_item, null);
				viewHolder.imgAvatar = (ImageView) returnView
						.findViewById(R.id.userAvatar);
				viewHolder.nickNameTv = (TextView) returnView
						.findViewById(R.id.userName);
				viewHolder.callImage = returnView.findViewById(R.id.callButton);
				viewHolder.mNetworkStatus = (ImageView) returnView
						.findViewById(R.id.network_status_imgV);
				viewHolder.UserNameContainer = returnView
						.findViewById(R.id.user_name_container);
				viewHolder.contactName = (TextView) returnView
						.findViewById(R.id.contractName);
				viewHolder.cloFrdIv = (ImageView) returnView
						.findViewById(R.id.clo_frd_iv);
				returnView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) returnView.getTag();
			}

			// Called for every row, new or recycled, so the background matches the list type.
			setViewBg(returnView);

			// 设置好友昵称姓名
			if (mFriendVO != null) {
				String noteName = mFriendVO.getNoteName();
				String nickName = mFriendVO.getNickname();
				// A note name takes precedence over the nickname for the displayed name.
				if (!TextUtils.isEmpty(noteName)) {
					viewHolder.nickNameTv.setText(noteName);
				} else {
					if (!TextUtils.isEmpty(nickName)) {
						viewHolder.nickNameTv.setText(nickName);
					}
				}
				// 设置好友关系显示
				setRelationShow(mFriendVO, viewHolder);

				if (mFriendVO != null) {
					UserSmallAvatar.setUserSmallAvatar(viewHolder.imgAvatar,
							mFriendVO);

				}
				setContactNameTv(mFriendVO, viewHolder.contactName);

				// In share mode the call button is hidden. Otherwise the network status icon is
				// refreshed from FriendNetworkStatusManager.
				if (mActivity.isfromChoiceShareToFriend) {
					viewHolder.callImage.setVisibility(View.GONE);
				} else {
					setNetStutusByType(viewHolder, mFriendVO);
				}
			}

			// Tapping the avatar opens the profile directly, bypassing the row click handling
			// below.
			viewHolder.imgAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					final String frdId = mFriendVO.getUserid();
					showFrdInfoCard(frdId);
				}
			});

			// Each getView call installs new long-click and click listeners on the whole list,
			// replacing those from initViews and setLvItemLongClick.
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					doByFragmentType(fragmentType, position);
					return true;
				}
			});

			// This is the handler that takes effect once rows are drawn. For the normal list it
			// maps positions past the header to filtedList indices.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (fragmentType == TYPE_NORMAL_FRD_LIST) {
						if (arg2 < 1) {
							return;
						}
						// With 5 filtered rows, position 3 becomes index 2, and position 5 or
						// higher becomes 4, the last row.
						arg2 = (arg2 >= filtedList.size()) ? (filtedList
								.size() - 1) : arg2 - 1;
					}

					FriendVO friend = filtedList.get(arg2);
					if (mActivity.isfromChoiceShareToFriend) {
						Intent intent = new Intent(mActivity,
								ShareFriendPromptActivity.class);
						intent.putExtra(GlobalVar.SHARE_OBJ_KEY,
								mActivity.obj);
						intent.putExtra("frienduser", friend);
						mActivity.startActivityForResult(intent, 0);
					} else {
						String frdId = friend.getUserid();
						showFrdInfoCard(frdId);
					}
				}

			});

			return returnView;
		}

		/**
		 * 根据类型设置对应网络状态
		 * 
		 * @param viewHolder
		 * @param mFriendVO
		 */
		private void setNetStutusByType(ViewHolder viewHolder, FriendVO mFriendVO) {
			// The icon comes from the manager's per-user state, which onFriendNetworkStatusChanged
			// refreshes by notifying the adapter.
			viewHolder.mNetworkStatus
					.setImageResource(FriendNetworkStatusManager
							.getTelSingleDrawable(mFriendVO.getUserid(),
									getActivity()));
		}

		/**
		 * 设置好友关系显示
		 * 
		 * @param mFriendVO
		 * @param vh
		 */
		private void setRelationShow(FriendVO mFriendVO, ViewHolder vh) {

			// The close-friend icon is only ever made visible here, never hidden.
			if (fragmentType == TYPE_CLO_FRD_LIST) {
				vh.cloFrdIv.setVisibility(View.VISIBLE);
			}
		}

		private void setContactNameTv(FriendVO mFriendVO, TextView contactNameTv) {

			// Clears the text for empty names so a recycled row does not keep an old contact name.
			if (!TextUtils.isEmpty(mFriendVO.getContactName())) {
				contactNameTv.setText(mFriendVO.getContactName());
			} else {
				contactNameTv.setText("");
			}
		}

		// 获取过滤器，用于搜索
		@Override
		public Filter getFilter() {
			// A new Filter is created per call. Android's Filter runs performFiltering on a worker
			// thread and publishResults on the UI thread.
			Filter filterb = new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {

					// The filtered list becomes the adapter's data, and friendsList is left
					// unchanged.
					filtedList = (List<FriendVO>) results.values;
					FriendListAdapter.this.notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					List<FriendVO> searchResList = new ArrayList<FriendVO>();
					FilterResults results = new FilterResults();
					// Blank or whitespace-only input shows the full list, using the same list
					// object as friendsList.
					if (TextUtils.isEmpty(constraint.toString().trim())) {
						searchResList = friendsList;
					} else {
						String key = constraint.toString().trim();
						// The trimmed key is matched against a new empty list, so each search
						// starts from all loaded friends.
						searchResList = doSearch(searchResList, key);
					}
					results.values = searchResList;
					return results;
				}

				// A friend is added once when any of pinyin, nickname, first-letter string, mobile
				// number, contact name or note name contains the key.
				private List<FriendVO> doSearch(List<FriendVO> searchResList,
						String key) {
					if (friendsList != null) {
						for (FriendResultVO.FriendVO friend : friendsList) {
							if (isContains(key, friend.getNamePinyin())
									|| isContains(key, friend.getNickname())
									|| isContains(key,
											friend.getNameFirstCharStr())
									|| isContains(key, friend.getMobilephone())
									|| isContains(key,
											friend.getContactName())
									|| isContains(key, friend.getNoteName())) {
								searchResList.add(friend);
							}
						}
					}
					return searchResList;
				}

				private boolean isContains(String key, String content) {
					// Case-insensitive substring match using Locale.CHINA lowercasing. For
					// example, key "Li" matches nickname "xiao li". Empty or null content never
					// matches.
					return (!TextUtils.isEmpty(content))
							&& content.toLowerCase(Locale.CHINA).contains(
									key.toLowerCase(Locale.CHINA));
				}
			};

			return filterb;
		}

		@Override
		public String[] getSections() {
			// Returns null. The SideBar and this adapter work from the sections resource array.
			return null;
		}

		/**
		 * 通过组名获取所在组position
		 */
		@Override
		public int getPositionForSection(int section) {
			// Scans the full friendsList, not the filtered rows, and returns -1 when no friend
			// matches.
			int position = -1;
			for (int i = 0; i < friendsList.size(); i++) {
				FriendVO mFriendVO = friendsList.get(i);
				if (TextUtils.isEmpty(mFriendVO.getNickname())) {
					continue;
				}

				char firstChar;
				// The first letter comes from the uppercased pinyin when present, otherwise from
				// the nickname's first spelling.
				if (!TextUtils.isEmpty(mFriendVO.getNamePinyin())) {
					firstChar = mFriendVO.getNamePinyin()
							.toUpperCase(Locale.CHINA).charAt(0);
				} else {
					String nickNameFirstStr = getNickNameFirstChar(mFriendVO);
					firstChar = nickNameFirstStr.charAt(0);
				}
				// Section '#' maps to 0 as soon as a friend with a non-empty nickname is reached.
				if (section == "#".charAt(0)) {
					position = 0;
					break;
				}
				// The first friend whose first letter equals the section character wins, so
				// friends must be sorted by that letter for the jump to land at the group start.
				if (firstChar == section) {
					position = i;
					break;
				}
			}
			return position;
		}

		/**
		 * 通过position获取在哪个组
		 */
		@Override
		public int getSectionForPosition(int position) {
			// Clamps the position into the full list. With 5 friends, 10 becomes 4 and -3 becomes
			// 0. An empty list still fails at get(-1).
			position = position >= friendsList.size() ? friendsList.size() - 1
					: (position < 0) ? 0 : position;
			FriendVO mFriendVO = friendsList.get(position);
			// The stored first-letter string is preferred. The nickname's spelling is the
			// fallback.
			String nameFirstChar = mFriendVO.getNameFirstCharStr();
			if (TextUtils.isEmpty(nameFirstChar)) {
				nameFirstChar = getNickNameFirstChar(mFriendVO);
			}

			// Digits and letters outside A to Z use the "#" section. An empty letter or null
			// sections gives 0.
			return (!TextUtils.isEmpty(nameFirstChar) && sections != null) ? (isSpecialChar(nameFirstChar
					.substring(0, 1)) ? sections.indexOf("#") : sections
					.indexOf(nameFirstChar.substring(0, 1).toUpperCase(
							Locale.CHINA).charAt(0)))
					: 0;
		}

		/**
		 * 是否为特殊字体
		 * 
		 * @param str
		 * @return
		 */
		private boolean isSpecialChar(String str) {
			// True for digits and for any first character outside 'A' to 'Z'. Lowercase 'a' counts
			// as special, so callers uppercase first.
			return TextUtils.isDigitsOnly(str)
					|| str.charAt(0) > "Z".charAt(0)
					|| str.charAt(0) < "A".charAt(0);
		}

		/**
		 * ListView头部显示
		 */
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			// The holder is taken from the tag when a view is recycled, so header lookups happen
			// once per inflated header.
			HeaderViewHolder mHeaderViewHolder = new HeaderViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.friend_list_section_header, null);
				mHeaderViewHolder = new HeaderViewHolder();
				mHeaderViewHolder.headerNameTv = (TextView) convertView
						.findViewById(R.id.headerNameTv);

				convertView.setTag(mHeaderViewHolder);
			} else {
				mHeaderViewHolder = (HeaderViewHolder) convertView.getTag();
			}
			// Header text is the uppercased first pinyin letter, or the nickname's first letter,
			// shown as "#" when special.
			if (sections != null) {
				FriendVO mFriendVO = filtedList.get(position);
				String nickNameFirstStr = mFriendVO.getNamePinyin();

				if (!TextUtils.isEmpty(nickNameFirstStr)) {
					nickNameFirstStr = nickNameFirstStr.substring(0, 1)
							.toUpperCase(Locale.CHINA);
				} else {
					nickNameFirstStr = getNickNameFirstChar(mFriendVO);
				}
				if (!TextUtils.isEmpty(nickNameFirstStr)) {
					nickNameFirstStr = isSpecialChar(nickNameFirstStr) ? "#"
							: nickNameFirstStr;
					mHeaderViewHolder.headerNameTv
							.setText(nickNameFirstStr);
				}
			}
			// Headers are set neither clickable nor long-clickable.
			convertView.setClickable(false);
			convertView.setLongClickable(false);
			return convertView;
		}

		/**
		 * 头部Id
		 */
		@Override
		public long getHeaderId(int position) {
			// For indices inside the filtered list, the id is the header letter's character code.
			// Rows sharing a letter therefore share a header, and all special names share '#'.
			if (position <= (filtedList.size() - 1)) {
				FriendVO mFriendVO = filtedList.get(position);
				String nickNameFirstChar = mFriendVO.getNamePinyin();
				if (!TextUtils.isEmpty(nickNameFirstChar)) {
					nickNameFirstChar = nickNameFirstChar.toUpperCase(
							Locale.CHINA).substring(0, 1);
				} else {
					nickNameFirstChar = getNickNameFirstChar(mFriendVO);
				}
				if (!TextUtils.isEmpty(nickNameFirstChar)) {
					nickNameFirstChar = isSpecialChar(nickNameFirstChar) ? "#"
							: nickNameFirstChar;
					// An empty letter gives id 0.
					return nickNameFirstChar.charAt(0);
				} else {
					return 0;
				}
			} else {
				// Positions past the filtered list get the fixed id 12.
				return 12;
			}
		}
	}

	class HeaderViewHolder {
		TextView headerNameTv;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for onSaveInstanceState.
		firstVisible = firstVisibleItem;
	}

	@Override
	public void onFriendNetworkStatusChanged() {
		// The adapter may still be null if a status change arrives before initViews has run.
		if (friendListAdapter != null) {
			friendListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registrations made in initViews and onViewCreated while the host activity is
		// still reachable.
		unregisterNetowrkStateListener();
		FriendNetworkStatusManager
				.removeNetworkStatusChangedListener(LxFriendFragment.this);

		// Stops FriendDao change callbacks, which would otherwise reach views that are being torn
		// down.
		mFriendDao.removeOnFriendsChangeList(this);
	}

	/**
	 * 根据事件类型设置view显示风格
	 * 
	 * @param action
	 * @param view
	 * @param iv
	 * @param ivNormalResId
	 * @param ivPressResId
	 * @param tv
	 */
	private void setViewByAction(int action, View view, ImageView iv,
			int ivNormalResId, int ivPressResId, TextView tv) {
		// ACTION_DOWN switches to the pressed colours and image, ACTION_UP restores the normal
		// ones, and other actions leave the view unchanged.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundResource(R.color.vic_green_bg);
			iv.setImageResource(ivPressResId);
			tv.setTextColor(getResources().getColor(R.color.press_white));
			break;
		case MotionEvent.ACTION_UP:
			view.setBackgroundResource(R.color.app_white_bg);
			iv.setImageResource(ivNormalResId);
			tv.setTextColor(getResources().getColor(R.color.normal_black));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent mIntent  = null;
		switch (v.getId()) {
		case R.id.friend_request_layout:
			FriendDao.ADD_FRIEND_FLAG = false;
			mIntent = new Intent(getActivity(),
					RequestFriend.class);
			mIntent.putExtra("which", "recommond");
			// Opening the request screen hides the badge right away. setRecAndReqViews decides it
			// again on the next resume.
			int isVisibel = requestCountTv.getVisibility();
			if (isVisibel == View.VISIBLE) {
				requestCountTv.setVisibility(View.GONE);
			}

			break;
		case R.id.friend_recommend_layout:
			mIntent = new Intent(getActivity(),
					RecommondFriActivity.class);
			// Clears the stored flag so setRecommendViewVisible hides the recommend badge on the
			// next resume.
			UserInfoUtil.setShowRecommendCountIv(getActivity(), false);
			break;
		case R.id.friend_add_layout:
			mIntent = new Intent(getActivity(),
					AddFrdActivity.class);
			break;
		case R.id.shield_list_layout:
			mIntent = new Intent(getActivity(),
					ShieldListActivity.class);
			break;
		default:
			break;
		}

		if (mIntent != null) {
			startActivity(mIntent);
		}
	
	}

	/* 网络状态 */
	/**
	 * 检查并同步网络状态
	 */
	private void checkAndSyncNetworkState() {
		LxLog.d("NetworkState", "mNetworkErrHint:" + mNetworkErrHint);
		// Does nothing before initViews has found the hint view or after the fragment is detached.
		if (mNetworkErrHint != null && getActivity() != null) {
			// 检查是否有网
			boolean connected = AppInfoUtil.isNetworkAvailable(getActivity());
			LxLog.d("NetworkState", "connected:" + connected);
			if (connected) {
				hideNetworkHint();
			} else {
				netWorkMsgTv.setText(R.string.network_error_hint_text);
				showNetworkHit();
			}
			// 检查带宽
			NetworkInfo info = LinxunUtil.getNetworkInfo(getActivity());
			// A mobile connection judged low-bandwidth shows the weak-connection message instead
			// of hiding the hint.
			if (info != null
					&& LinxunUtil.getNetworkInfo(getActivity()).getType() == ConnectivityManager.TYPE_MOBILE) {
				boolean isSufficient = LinphoneUtils
						.isHighBandwidthConnection(getActivity());
				if (!isSufficient) {
					netWorkMsgTv.setText(getString(R.string.label_weak_connection_msg));
					showNetworkHit();
				} else {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						hideNetworkHint();
					}

				}
			}
		}
	}

	private void hideNetworkHint() {
		mNetworkErrHint.setVisibility(View.GONE);
	}

	private void showNetworkHit() {
		mNetworkErrHint.setVisibility(View.VISIBLE);
		// The hint is shown and handed to LinxunUtil.dismissHintAfterTime with 2000, so it does
		// not stay up.
		LinxunUtil.dismissHintAfterTime(mNetworkErrHint, 2000);
	}

	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		private final String TAG = "NetworkState";

		@Override
		public void onReceive(Context context, Intent intent) {
			LxLog.d(TAG, "Network connectivity change");
			// The extras are only used for logging. The state check below runs for every
			// broadcast.
			if (intent.getExtras() != null) {
				final ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo ni = connectivityManager
						.getActiveNetworkInfo();
				if (ni != null && ni.isConnectedOrConnecting() == true) {
					LxLog.i(TAG, "Network " + ni.getTypeName() + " connected");
				} else if (intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY,
						Boolean.FALSE)) {
					LxLog.d(TAG, "There's no network connectivity");
				}
			}
			checkAndSyncNetworkState();
		};
	};

	private void registerNetowrkStateListener() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration failures are logged and swallowed, so the list still works without the
		// network hint.
		try {
			getActivity().registerReceiver(mNetworkStateReceiver, filter);
		} catch (Exception e) {
			LxLog.d("NetworkState", "cannot register network state receiver: "
					+ e);
		}
	}

	private void unregisterNetowrkStateListener() {
		try {
			// Unregistering a receiver that was never registered throws. This is caught and
			// logged.
			getActivity().unregisterReceiver(mNetworkStateReceiver);
		} catch (Exception e) {
			LxLog.d("NetworkState", "cannot unregister network state receiver: "
					+ e);
		}
	}

	@Override
	public void onChange() {
		// A DAO change reloads the whole list from the database.
		requestFriends();
	}

	@Override
	public void onFriendInfoChanged(FriendVO friendVO) {
		if (mActivity != null) {
			// Posted to the UI thread so the adapter is only notified there. It redraws rows
			// without reloading data.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					friendListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void setmFriendLoadedListener(
			ContactFragment.FriendLoadedListener friendLoadedListener) {
		mFriendLoadedListener = friendLoadedListener;
	}
	
	protected void showFrdInfoCard(String frdId) {

		Intent intent = new Intent(mActivity, PersonalInformation.class);
		intent.putExtra("uid", frdId);
		// The list type is passed to the profile screen as clickFromWhere.
		intent.putExtra("clickFromWhere", fragmentType);
		mActivity.startActivity(intent);
	}

	public static  LxFriendFragment getInstance(int fragmentType) {
		LxFriendFragment mLxFriendFragment = new LxFriendFragment();
		Bundle mBundle = new Bundle();
		// The only shown way to supply the argument that onCreate requires.
		mBundle.putInt(FRAGMENT_TYPE, fragmentType);
		mLxFriendFragment.setArguments(mBundle);
		return mLxFriendFragment;
	}

	//隐私状态变化时重新加载
	@Override
	public void onPrivateStatusChange() {
		// A private-status change reloads the list, so the close-friend list drops or gains
		// entries.
		requestFriends();
	}
}
