/*
 * Shows the user's friend list, or a close-friend list, in a pull-to-refresh list with sticky
 * letter headers, a side index bar and a search box. Friends are read from the friend DAO on a
 * background thread and handed to the main thread through mHandler; onFriendsLoaded stores them in
 * friendsList and gives them to the adapter, which shows filtedList, the copy that search narrows.
 * Header rows open friend requests, recommendations, add-friend and the block list, and the
 * hosting WhisperMainActivity calls back here to ban, delete, drop a close friend or open a chat.
 * Connectivity broadcasts and FriendNetworkStatusManager update the network banners and per-row
 * status icons. Listeners added in onViewCreated and initViews are removed in onDestroyView, and
 * lazyLoad, a base-fragment hook, starts the first database load.
 */
package com.zendania.activity;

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
import android.view.View.OnTouchListener;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.AlertDialogManager.DialogInfo;
import com.zendania.activity.WhisperMainActivity.AllowToChatListener;
import com.zendania.activity.WhisperMainActivity.ChangeFriendRelationListener;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.BlackListDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.db.dao.FriendDao.OnFriendInfoChangedListener;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.StickyListHeadersAdapter;
import com.zendania.uicompoent.fragment.LxOptimizationedBaseFragment;
import com.zendania.uicompoent.view.PullListHeadersListView;
import com.zendania.uicompoent.view.PullListHeadersListView.IXListViewListener;
import com.zendania.uicompoent.view.customwidget.SideBarForPull;
import com.zendania.uicompoent.view.customwidget.XListViewHeader;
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

/**
 * Implements several callback interfaces so one object receives network status changes, header
 * clicks, scroll positions, friend DAO change events and pull-to-refresh events.
 */
public class ContactFragment extends LxOptimizationedBaseFragment implements OnFriendNetworkStatusChangedListener,
        OnClickListener, OnScrollListener, OnFriendInfoChangedListener, IXListViewListener {

    /**
     * Bundle key under which onSaveInstanceState stores firstVisible, the first visible list row.
     */
    private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
    public static boolean change = false;
    /**
     * Cleared by the first onResume; while it is still true, requestFriFromDB also shows the
     * loading spinner before it reads the database.
     */
    private boolean isFirstResume = true;
    public static boolean isRefresh = true;
    /**
     * What codes for mHandler: FRIEND_LOADED carries the loaded List<FriendVO> in msg.obj, and
     * FRIEND_GETFRIEND only shows the spinner.
     */
    private final int FRIEND_LOADED = 1;
    private final int FRIEND_GETFRIEND = 2;
    private final String LOG_TAG = "LxFriendFragment";

    /**
     * Full list from the last database load, replaced as a whole by onFriendsLoaded; searching,
     * the section index methods and the item counts reported to listeners all read from it.
     */
    private List<FriendVO> friendsList = new ArrayList<FriendVO>();

    private View mNetworkErrHint;
    private TextView netWorkMsgTv;

    private View headerView;
    private EditText mSearchEdit;
    private TextView requestCountTv;
    private ImageView recommendCountTv;
    private View friendRequestView;
    private View recommendFriendView;
    private View addFriendView;
    private View shieldView;

    /**
     * Created when the fragment is constructed, normally on the main thread, so the loader's
     * background Runnable can post its result here and the views are only touched in
     * handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FRIEND_LOADED:
                    onFriendsLoaded(msg);
                    break;
                case FRIEND_GETFRIEND:
                    mLoadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };
    private LinearLayout lvHeaderIv;
    private TextView mTextNotword;
    private ImageView mImgNotWord;
    private PullListHeadersListView listView;
    /**
     * Last search text passed to the adapter filter.
     */
    private CharSequence searchKey;
    private SideBarForPull indexBar;
    private ProgressBar mLoadingView;
    private View mEmptyView;
    @InjectView(R.id.emptyView)
    private View emptyView;
    /**
     * Stays false until lazyLoad runs its first load; while false, initViews and onActivityCreated
     * show the loading spinner.
     */
    private boolean isFirstInit;
    /**
     * Updated by onScroll and saved by onSaveInstanceState.
     */
    private int firstVisible;
    TextView mDialogText;
    private FriendListAdapter friendListAdapter;
    /**
     * 用来建立与Activity数据交互的接口.
     */
    OnFriendLoadFinishListener mListener;
    private FriendLoadedListener mFriendLoadedListener;
    private LayoutInflater inflater;
    /**
     * 用来标识是哪个类型的fragment.
     */
    private int fragmentType = TYPE_NORMAL_FRD_LIST;
    /**
     * 用来代替原有的list，适配器显示的是过滤后的列表.
     */
    private List<FriendVO> filtedList = new ArrayList<FriendVO>();

    public WhisperMainActivity mActivity;
    public static final String FRAGMENT_TYPE = "fragment_type";
    /**
     * Values stored under FRAGMENT_TYPE and held in fragmentType; the close-friend value 0x111 and
     * the normal value 0x121 are only compared for equality.
     */
    public static final int TYPE_CLO_FRD_LIST = 0x111;
    public static final int TYPE_NORMAL_FRD_LIST = 0x121;
    private ImageView frdRequestIv;
    private TextView frdRequestTv;
    private ImageView frdRecmdIv;
    private TextView frdRecmdTv;
    private ImageView addFrdIv;
    private TextView addFrdTv;
    private ImageView searchFrdIv;
    private TextView searchFrdTv;
    private BlackListDao mBlackListDao;

    /**
     * Letters of R.array.section_array, filled by initSections; getSectionForPosition returns an
     * index into it, and getHeaderView only sets a label when it is non-null.
     */
    private List<String> sections;

    /**
     * Builds a new fragment whose arguments Bundle holds the given type under FRAGMENT_TYPE.
     */
    public static ContactFragment getInstance(int fragmentType){
        ContactFragment mLxFriendFragment = new ContactFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt(FRAGMENT_TYPE, fragmentType);
        mLxFriendFragment.setArguments(mBundle);
        return mLxFriendFragment;
    }

    /**
     * Opens the matching screen on ACTION_DOWN for the request, recommend and add-friend rows; it
     * returns true for every event, so the touched view gets no further touch handling from this
     * touch.
     */
    OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            Intent mIntent = null;
            switch(v.getId()){
                case R.id.friend_request_layout:
                  if(action == MotionEvent.ACTION_DOWN) {
                      FriendDao.ADD_FRIEND_FLAG = false;
                      mIntent = new Intent(getActivity(), RequestFriend.class);
                      mIntent.putExtra(WHICH_TYPE, "recommond");

                  }
                  break;
                  case  R.id.friend_recommend_layout:
                      if (action == MotionEvent.ACTION_DOWN) {
                          mIntent = new Intent(getActivity(), RecommondFriActivity.class);
                      }
                      break;
                case R.id.friend_add_layout:
                    if (action == MotionEvent.ACTION_DOWN) {
                        mIntent = new Intent(getActivity(), AddFrdActivity.class);
                    }
                    break;
            }
            if(mIntent != null) {
                startActivity(mIntent);
            }
            return true;
        }
    };

    /**
     * Intent extra key; both the request row and mTouchListener send "recommond" under it to
     * RequestFriend.
     */
    public static final String WHICH_TYPE = "which";

    /**
     * Optional second receiver of the friend count, set through setmFriendLoadedListener and told
     * only when the count is above zero.
     */
    public interface FriendLoadedListener {
        public void onFriendLoaded(int friendCount);
    }

    /**
     * Pull-to-refresh only re-registers the network listener, resyncs network status and refreshes
     * the request and recommend badges; the friend list is not reloaded from the database here.
     */
    @Override
    public void onRefresh() {
        FriendNetworkStatusManager.addNetworkStatusChangedListener(ContactFragment.this);
        FriendNetworkStatusManager.synchronizedNetworkStatus(getActivity(), true);
        setRecAndReqViews();
    }

    /**
     * Nothing to load, and initViews turns pull-to-load-more off.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * 好友加载后回调函数，异步线程把好友加载进来。然后在主线里面进行界面刷新操作.
     *
     * @param msg
     */
    private void onFriendsLoaded(Message msg) {
        friendsList = (List<FriendVO>) msg.obj;
        // In the normal list the count goes to the listeners; in the close-friend list an empty
        // result hides the index bar and list and shows emptyView instead.
        if(fragmentType != ContactFragment.TYPE_CLO_FRD_LIST) {
            setTitleFrdCount();
        }else {
            if (friendsList == null||friendsList.size() ==0) {
                indexBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                indexBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        initSections();
        mLoadingView.setVisibility(View.GONE);
        // With friends present the empty hint is hidden and the list shown. With none, the empty
        // hint is shown but the adapter still gets the new, possibly empty, list so stale rows
        // from an earlier load disappear.
        if (friendsList != null && friendsList.size() > 0 ) {
            mEmptyView.setVisibility(View.GONE);
            friendListAdapter.setData(friendsList);
            friendListAdapter.notifyDataSetChanged();
            if(friendsList == null && friendsList.size() < 0){
                toast(R.string.msg_no_fri);
                mEmptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.INVISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        }else {
            mEmptyView.setVisibility(View.VISIBLE);
            friendListAdapter.setData(friendsList);
            friendListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Reports the size to both listeners only for a non-empty list, so a drop to zero friends is
     * not reported from here; lazyLoad reports the current size even when it is zero.
     */
    private void setTitleFrdCount() {
        if(friendsList != null &&friendsList.size()!=0) {
            if(mListener !=null) {
                mListener.OnFriendLoadFinish(friendsList.size());
            }
            if(mFriendLoadedListener != null) {
                mFriendLoadedListener.onFriendLoaded(friendsList.size());
            }
        }
    }

    /**
     * Starts from an empty list so sections is non-null even when the fragment is detached and the
     * string array cannot be read; Arrays.asList then gives a fixed-size list backed by the array.
     */
    private void initSections() {
        sections = new ArrayList<String>();
        if(getActivity() != null) {
            String[] sectionArray = getActivity().getResources().getStringArray(R.array.section_array);
            sections = Arrays.asList(sectionArray);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LIST_POSITION, firstVisible);
    }

    /**
     * The cast to WhisperMainActivity throws ClassCastException for any other host; the second
     * cast requires the host to implement OnFriendLoadFinishListener and rethrows with a message.
     * Both callback objects are then installed on the activity, and their positions index
     * filtedList.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (WhisperMainActivity) activity;
        try {
            mListener = (OnFriendLoadFinishListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleClickedListener");
        }
        // onFriendBan checks connectivity first: offline it only shows the network hint and sends
        // nothing; online it shows the spinner, which doBanFriend hides in each outcome.
        mActivity.setChangeFrdRelationListener(new ChangeFriendRelationListener() {

            @Override
            public void onFriendBan(BlackListModel mBlackListModel, int position) {
                if(!AppInfoUtil.isNetworkAvailable(getActivity())) {
                    showNetworkHit();
                }else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    doBanFriend(mBlackListModel, position);
                }
            }

            @Override
            public void onDelCloFrd(int itemPosition) {
                doDelCloFrd(itemPosition);
            }

            @Override
            public void onDeleteFriend(String uid) {
                deleteFriend(uid);
            }
        });
        // The activity passes a filtedList index; the friend at that index is opened in the
        // single-chat screen.
        mActivity.setmAllowToChatListener(new AllowToChatListener() {
            @Override
            public void onAllowToChat(int position) {
                FriendVO mFriendVO = filtedList.get(position);
                enterChatView(mFriendVO);
            }
        });
    }

    /**
     * Indexes outside filtedList are ignored. The request sends the current user id as both uid
     * and userid and the friend id as both frdid and fid, with type "1"; only an OK status marks
     * the friend as not private in the local database, and failures are only logged.
     */
    protected void doDelCloFrd(int itemPosition) {
            if(filtedList.size() > itemPosition) {
                RequestParams params = new RequestParams(getActivity());
                params.put("uid", UserInfoUtil.getUserId(getActivity()));
                params.put("userid", UserInfoUtil.getUserId(getActivity()));
                params.put("frdid", filtedList.get(itemPosition).getUserid());
                params.put("fid", filtedList.get(itemPosition).getUserid());
                LxLog.i(LOG_TAG, itemPosition+filtedList.get(itemPosition).getUserid());
                params.put("type", "1");
                final int position = itemPosition;
                WhisperDataPrivoder.executeNetworkApi("addPrivateFriend", params, new ResponseListener() {
                    @Override
                    public void onResponse(ResponseResult result) {
                        if (result.status == ResponseResult.ResultStatus.OK) {
                            // The size is checked again because filtedList can be replaced by a
                            // reload or a search between the request and its response.
                            if(filtedList.size() > position) {
                                DaoFactory.getFriendDao().updateFriendPrivateStatus(filtedList.get(position).getUserid(), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final String detailMessage) {
                        LxLog.e(LOG_TAG, detailMessage);
                    }
                });
            }
    }


    /**
     * Spinner is hidden on OK, on a non-OK status and on failure. On OK the model is added to the
     * blacklist DAO, and the friend's blank status is updated only when that insert returns true;
     * the success toast is shown either way.
     */
    protected void doBanFriend(final BlackListModel mBlackListModel, final int position) {
        RequestParams mParams = new RequestParams(getActivity());
        mParams.put("frdId", mBlackListModel.getFrdId());
        WhisperDataPrivoder.executeNetworkApi("/rest/3.3/friend/ban", mParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                if(result.status == ResponseResult.ResultStatus.OK) {
                    mLoadingView.setVisibility(View.GONE);
                    boolean banResult = mBlackListDao.addFriToBlackList(mBlackListModel);
                    if(banResult) {
                        DaoFactory.getFriendDao().updateFriendBlankStatus(mBlackListModel, true);
                    }
                    Toast.makeText(getActivity(), R.string.msg_operation_sucess, Toast.LENGTH_SHORT).show();
                }else {
                    mLoadingView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, final String detailMessage) {
                mLoadingView.setVisibility(View.GONE);
                Toast.makeText(getActivity(),R.string.msg_operation_failed, Toast.LENGTH_SHORT).show();
                LxLog.d("banErr", detailMessage);
            }
        });
    }


    /**
     * 删除好友请求.
     *
     * @param uid
     */
    private void deleteFriend(final String uid) {
        if (!TextUtils.isEmpty(uid)) {
            mLoadingView.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams(Application.getContext());
            params.put("frdid", uid);

            WhisperDataPrivoder.executeNetworkApi("deleteFriend", params, new ResponseListener() {
                @Override
                public void onResponse(ResponseResult result) {
                    mLoadingView.setVisibility(View.GONE);
                    if (ResponseResult.ResultStatus.OK == result.status) {
                        boolean isSucess = DaoFactory.getFriendDao().deleteFriend(uid);
                        if (isSucess) {
                            toast(R.string.delete_friend_success);
                            Application.getInstance().runInBackground(new Runnable() {

                                @Override
                                public void run() {
                                    long conversationId = DaoFactory.getChatRecordDao()
                                            .getConversationIdByFriendId(uid);
                                    DaoFactory.getChatRecordDao().deleteConversation(conversationId);
                                }
                            });
                        } else {
                            toast(getString(R.string.delete_friend_false));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String detailMessage) {
                    mLoadingView.setVisibility(View.GONE);
                    toast(getString(R.string.delete_friend_false));
                }
            });
        }
    }

    /**
     * fragmentType is reset here; checkFriends starts server-side friend syncing, and initDao
     * creates the blacklist DAO that doBanFriend and createBlackListModel need.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentType = TYPE_NORMAL_FRD_LIST;
        checkFriends();
        initDao();
    }

    /**
     * requestFriends runs on a background thread; the recommend count check and syncFriends are
     * called on the current thread right after it is queued.
     */
    private void checkFriends() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                AddFriendUtil.requestFriends(Application.getContext());
            }
        });
        AddFriendUtil.checkRecommandFriCount();
        AddFriendUtil.syncFriends();
    }

    private void initDao() {
        mBlackListDao = (BlackListDao) DaoFactory.createInstance(getActivity(),
                DaoType.BLACK_LIST_DAO);
    }

    /**
     * Three states of the pull header: offline shows the no-network banner and hides the top view,
     * a high-bandwidth connection shows the sticker top view and hides the banner, and any other
     * connection shows the weak-network banner. Does nothing while detached.
     */
    private void checkAndSyncNetworkStateForRefresh() {
        if (getActivity() != null) {
            boolean connected = AppInfoUtil.isNetworkAvailable(getActivity());
            if (!connected) {
                lvHeaderIv.setVisibility(View.VISIBLE);
                mImgNotWord.setImageResource(R.drawable.no_netword_prompt);
                mTextNotword.setText(getString(R.string.netWork_no));
                listView.setTopViewGone();
            } else if (LinphoneUtils.isHighBandwidthConnection(getActivity())) {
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

    /**
     * isFirstResume is cleared before anything loads here, so later loads no longer post
     * FRIEND_GETFRIEND; the listener added here is removed again in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        isFirstResume = false;
        FriendNetworkStatusManager.addNetworkStatusChangedListener(ContactFragment.this);
        FriendNetworkStatusManager.synchronizedNetworkStatus(getActivity(), true);
        setRecAndReqViews();
        checkAndSyncNetworkStateForRefresh();
    }

    /**
     * The recommend icon is set at once; the request count is read from the database on a
     * background thread and applied on the UI thread. When the request-count flag is off the
     * request badge is left as it was.
     */
    void setRecAndReqViews() {
        setRecommendViewVisible();
        boolean isShowRequestFriend = UserInfoUtil.getRequestCountTvVisible();
        if(isShowRequestFriend) {
           Application.getInstance().runInBackground(new Runnable() {
               @Override
               public void run() {
                   final int requestFrdCount = DaoFactory.getRequestFriendDao().getRequestFriendCount();
                   Application.getInstance().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           setRequestViewVisible(requestFrdCount);
                           requestCountTv.setText(formatRequestCount(requestFrdCount));
                       }
                   });
               }
           });
        }
    }

    private void setRecommendViewVisible() {
        recommendCountTv.setVisibility(UserInfoUtil.getRecommendCountIvVisible(getActivity()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Visible only when the flag is on and the count is above zero, so a count of 0 hides the
     * badge even though formatRequestCount returns "0".
     */
    private void setRequestViewVisible(int requestFrdCount) {
        requestCountTv.setVisibility(UserInfoUtil.getRequestCountTvVisible() && requestFrdCount >0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Caps the badge text: 100 gives "99+", 99 gives "99", 5 gives "5".
     */
    private String formatRequestCount(int requestFrdCount) {
        return requestFrdCount > 99 ? "99+" : String.valueOf(requestFrdCount);
    }

    /**
     * Stops status callbacks while paused; onResume adds the listener back.
     */
    @Override
    public void onPause() {
        super.onPause();
        FriendNetworkStatusManager.removeNetworkStatusChangedListener(ContactFragment.this);
    }

    public static void refreshView() {
    }

    private void requestFriends(){
        requestFriFromDB();
    }

    /**
     * Runs the DAO query off the main thread: own friends for the normal list, private friends
     * otherwise. The result goes back as a FRIEND_LOADED message so onFriendsLoaded updates the
     * views on the handler's thread.
     */
    private void requestFriFromDB(){
        if(isFirstResume) {
            mHandler.sendEmptyMessage(FRIEND_GETFRIEND);
        }
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                List<FriendVO> tempFriendsVO = null;
                FriendDao friendDao = (FriendDao) DaoFactory.createInstance(getActivity(), DaoType.FRIEND_DAO);
                if(fragmentType == TYPE_NORMAL_FRD_LIST) {
                    tempFriendsVO = friendDao.getOwnFriends();
                } else {
                    tempFriendsVO = friendDao.getPrivateFriends();
                }
                LxLog.d(LOG_TAG, "请求"+tempFriendsVO.size());
                Message msg = Message.obtain();
                msg.what = FRIEND_LOADED;
                msg.obj = tempFriendsVO;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Keeps the inflater for the adapter, which inflates rows and section headers with it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater  = inflater;
        return inflater.inflate(R.layout.friend_layout, container, false);
    }

    /**
     * Registers for friend DAO events (onChange, onPrivateStatusChange, onFriendInfoChanged) and
     * network status changes; onDestroyView removes both.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        DaoFactory.getFriendDao().setOnFriendsChangeList(this);
        FriendNetworkStatusManager.addNetworkStatusChangedListener(ContactFragment.this);
        addListeners();
    }

    private void addListeners() {
        friendRequestView.setOnClickListener(this);
        recommendFriendView.setOnClickListener(this);
        addFriendView.setOnClickListener(this);
        shieldView.setOnClickListener(this);
    }

    /**
     * Shows the spinner until lazyLoad has started the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!isFirstInit) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the banner image and text that checkAndSyncNetworkStateForRefresh switches between
     * no-network and weak-network.
     */
    private void initPullHeaderView(View headerView) {
        lvHeaderIv = (LinearLayout) headerView.findViewById(R.id.chat_historey_header_iv);
        mImgNotWord = (ImageView) headerView.findViewById(R.id.imageView);
        mTextNotword = (TextView) headerView.findViewById(R.id.chat_historey_header_tv);
    }

    /**
     * Header views are found first because mSearchEdit and the header rows are used below. The
     * pull banner header is added as not selectable, the action header only outside the
     * close-friend list, and both before setAdapter, since older Android versions reject headers
     * added after an adapter is set. Item click handling later subtracts getHeaderViewsCount() for
     * these rows.
     */
    private void initViews(View view) {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.whisper_friend_list_header_view, null);
        initHeaderView(headerView);
        mNetworkErrHint = view.findViewById(R.id.network_error_hint_friend_layout);
        netWorkMsgTv = (TextView) view.findViewById(R.id.network_error_hint_text);
        listView = (PullListHeadersListView) view.findViewById(R.id.pinnedListView);
        listView.setHeaderDividersEnabled(true);
        listView.setHeaderType(XListViewHeader.HeaderType.CHAT_RECORD);
        listView.setXListViewListener(this);
        View PullHeaderView = getActivity().getLayoutInflater().inflate(R.layout.chat_history_lv_header_layout,null);
        initPullHeaderView(PullHeaderView);
        listView.addHeaderView(PullHeaderView, null, false);
           listView.setPullLoadEnable(false);
        if(fragmentType != TYPE_CLO_FRD_LIST) {
            listView.addHeaderView(headerView, null, true);
        }
        listView.setSelection(0);
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_view);
        mEmptyView = view.findViewById(R.id.empty_view);
        if(!isFirstInit) {
            mLoadingView.setVisibility(View.VISIBLE);
        }else {
            mLoadingView.setVisibility(View.GONE);
        }
        indexBar = (SideBarForPull) view.findViewById(R.id.friendlist_sideBar);
        indexBar.setListView(listView);
        mDialogText = (TextView) view.findViewById(R.id.indexCharTv);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar.setTextView(mDialogText);
        friendListAdapter = new FriendListAdapter();
        listView.setAdapter(friendListAdapter);
        // Scroll handling is delegated to LinxunUtil; the onScroll method of this class is not
        // what is passed here.
        LinxunUtil.setOnScrollListener(listView);
        setLvItemLongClick();
        // Once any row is bound, getView installs its own click and long-click listeners on
        // listView, replacing this one and the one from setLvItemLongClick.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendVO friend;
                if(fragmentType == TYPE_NORMAL_FRD_LIST) {
                    if(position -1 < 0) {
                       return;
                    }
                    if(position >= filtedList.size()) {
                        position =filtedList.size()-1;
                    }else {
                        position = position-1;
                    }
                    friend = friendsList.get(position-1);
                }else {
                    friend = friendsList.get(position);
                }
                String frdId = friend.getUserid();
                showFrdInfoCard(frdId);
            }
        });
        // Every text change runs the adapter filter, so each keystroke starts a new filtering
        // pass.
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchData(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        registerNetowrkStateListener();
    }

    /**
     * Refreshes the request badge from the database and the recommend icon from AddFriendUtil's
     * count.
     */
    public void loadRquestAndupdateUi() {
        loadRequestFrd();
        setupRecommendTv();
    }

    /**
     * A count of zero makes the icon INVISIBLE, keeping its space, rather than GONE; both branches
     * check for null because this can run before initHeaderView.
     */
    private void setupRecommendTv() {
        if(AddFriendUtil.muFriendCount == 0) {
            if(recommendCountTv != null) {
                recommendCountTv.setVisibility(View.INVISIBLE);
            }
        }else if(recommendCountTv != null) {
            recommendCountTv.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reads request friends in an AsyncTask. An empty result hides the badge; a result of 99 or
     * more sets the text "99", so 150 shows "99", and smaller counts leave the text as set
     * elsewhere.
     */
    private void loadRequestFrd() {
       new AsyncTask<Void, Void, List<FriendVO>>() {
            @Override
            protected List<FriendVO> doInBackground(Void... params) {
                return DaoFactory.getFriendDao().getRequestFriend();
            }
            @Override
            protected void onPostExecute(List<FriendVO> result) {
                 super.onPostExecute(result);
                 if(result.size() == 0) {
                     if(requestCountTv!=null){
                         requestCountTv.setVisibility(View.GONE);
                     }
                 } else {
                     if(requestCountTv != null && result.size() >= 99) {
                         requestCountTv.setText("99");
                     }
                 }
            }
        }.execute();
    }
    
    /**
     * Binds the header row views; mSearchEdit and the badge views found here are used by the
     * search watcher, setRecAndReqViews and onClick.
     */
    private void initHeaderView(View headerView) {
        frdRequestIv = (ImageView) headerView.findViewById(R.id.frd_request_iv);
        frdRequestTv = (TextView) headerView.findViewById(R.id.frd_request_tv);
        frdRecmdIv = (ImageView) headerView.findViewById(R.id.frd_recmd_iv);
        frdRecmdTv = (TextView) headerView.findViewById(R.id.frd_recmd_tv);
        addFrdIv = (ImageView) headerView.findViewById(R.id.add_frd_iv);
        addFrdTv = (TextView) headerView.findViewById(R.id.add_frd_tv);
        addFriendView = headerView.findViewById(R.id.friend_add_layout);
        friendRequestView = headerView.findViewById(R.id.friend_request_layout);
        recommendFriendView = headerView.findViewById(R.id.friend_recommend_layout);
        mSearchEdit = (EditText) headerView.findViewById(R.id.serarch_edit);
        // Turns off long-press on the search box, so its long-press text menu does not open.
        mSearchEdit.setLongClickable(false);
        requestCountTv = (TextView) headerView.findViewById(R.id.friend_request_count_tv);
        recommendCountTv = (ImageView) headerView.findViewById(R.id.friend_recommend_count_tv);
        shieldView = headerView.findViewById(R.id.shield_list_layout);
    }

    private void setLvItemLongClick() {
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                doByFragmentType(fragmentType, position);
                return true;
            }
        });
    }

    /**
     * Close list: opens a confirm dialog with request code 17 whose result is delivered to the
     * activity class, storing half the position, so position 6 becomes item 3. Normal list: builds
     * a blacklist model for filtedList at that position and opens ShieldListDialog for a result
     * with code 21.
     */
    protected void doByFragmentType(int fragmentType, int position) {
        switch (fragmentType) {
        case TYPE_CLO_FRD_LIST:
            AlertDialogManager.DialogInfo mDialogInfo = new DialogInfo();
            mDialogInfo.content = getString(R.string.del_clo_frd);
            mDialogInfo.callBackclass = getActivity().getClass();
            mDialogInfo.positiveButton = getString(R.string.ok);
            mDialogInfo.requestCode = 17;
            int pos = position/2;
            mDialogInfo.operateItemPosition = pos ;
            AlertDialogManager.showConfirmOrCancelDialog(getActivity(), mDialogInfo);
            break;
        case TYPE_NORMAL_FRD_LIST:
            int pos1 = position;
            FriendVO friendVO = filtedList.get(pos1);
            BlackListModel mBlackListModel = createBlackListModel(friendVO);
            Intent mIntent = buildIntent(mBlackListModel, position);
            startByType(mIntent);
            break;
    }
    }

    /**
     * Extras read by ShieldListDialog: the blacklist model under "friendVo", the list position
     * under "cancel_position" and the contact dialog type.
     */
    protected Intent buildIntent(BlackListModel mBlackListModel, int position) {
        Intent mIntent = new Intent(getActivity(), ShieldListDialog.class);
        mIntent.putExtra("friendVo", mBlackListModel);
        mIntent.putExtra("cancel_position", position);
        mIntent.putExtra("dialog_type", ShieldListDialog.DIALOG_TYPE_CONTACT);
        return mIntent;
    }
    
    /**
     * Ban status string: an existing status becomes "1" followed by its last character, so "03"
     * gives "13", and no stored status gives "10". opTime is the current epoch milliseconds as a
     * decimal string.
     */
    protected BlackListModel createBlackListModel(FriendVO friendVO) {
        String  banStatus = mBlackListDao.getFrdBanStatus(friendVO.getUserid());
        if(!TextUtils.isEmpty(banStatus)) {
            banStatus = "1"+banStatus.charAt(banStatus.length()-1);
        }else {
            banStatus = "10";
        }
        BlackListModel mBlackListModel = new BlackListModel();
        mBlackListModel.setFrdId(friendVO.getUserid());
        mBlackListModel.setAvatarSmall(friendVO.getAvatarSmall());
        mBlackListModel.setNickName(friendVO.getNickname());
        mBlackListModel.setBanStatus(banStatus);
        mBlackListModel.setOpTime(System.currentTimeMillis()+"");
        return mBlackListModel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes what onViewCreated and initViews registered; unregisterReceiver throws for a receiver
     * that is not registered, which the helper catches and logs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterNetowrkStateListener();
        FriendNetworkStatusManager.removeNetworkStatusChangedListener(ContactFragment.this);
        DaoFactory.getFriendDao().removeOnFriendsChangeList(this);
    }


    /**
     * Shows or hides the soft keyboard for the search box; it uses mActivity, so the fragment must
     * be attached.
     */
    public void inputMethond(final boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            imm.showSoftInputFromInputMethod(mSearchEdit.getWindowToken(), 0);
        } else {
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        }
    }

    /**
     * getFilter builds a new Filter on each call; Android's Filter runs performFiltering on a
     * worker thread and publishResults on the UI thread, and a newer request replaces a pending
     * one.
     */
    private void searchData(CharSequence text) {
        searchKey = text;
        friendListAdapter.getFilter().filter(searchKey);
    }

    private void startCallFrd(FriendVO friend, int position) {
        doCallFrd(friend);
    }

    /**
     * Sends an UNKNOW_CALL message to the friend, then shows a confirm dialog with request code 19
     * whose result goes to the activity class.
     */
    private void sendTipsAndShowDialog(int position, FriendVO mFriendVO) {
        MsgItem msgItem = createMsgItem(mFriendVO);
        VICMessageUtil.sendMessage(msgItem, mFriendVO);
        DialogInfo mInfo = buildTipDialogInfo(position);
        AlertDialogManager.showConfirmOrCancelDialog(getActivity(), mInfo);
    }

    private void doCallFrd(FriendVO friend) {
    }



    private MsgItem createMsgItem(FriendVO mFriendVO) {
        MsgItem item = new MsgItem();
        item.setType(MsgType.UNKNOW_CALL);
        item.setRecipienttUId(mFriendVO.getUserid());

        return item;
    }

    private DialogInfo buildTipDialogInfo(int position) {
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
     * Opens the single-chat screen keyed by the friend's user id, with the nickname for display.
     */
    private void enterChatView(FriendVO friend) {
        Intent intent = new Intent(getActivity(),
                NewSingleChatActivity.class);
        intent.putExtra("fragment2userid", friend.getUserid());
        intent.putExtra("friendusername", friend.getNickname());
        startActivity(intent);
    }

    /**
     * Returns "" for a null friend or an empty first spelling; otherwise the first character of
     * the uppercased first spelling, so a spelling "abc" gives "A". Uppercasing uses the default
     * locale.
     */
    private String getNickNameFirstChar(FriendVO mFriendVO) {
        String result = "";
        if(mFriendVO != null) {
            String firstSpell = PinYinUtil.converterToFirstSpell(mFriendVO.getNickname());
            if(!TextUtils.isEmpty(firstSpell)) {
                String uppercase = firstSpell.toUpperCase(Locale.getDefault());
                if(!TextUtils.isEmpty(uppercase)) {
                    result = uppercase.substring(0, 1);
                }
            }
        }
        return result;
    }

    /**
     * Only close-friend rows lose their background; normal rows keep whatever the layout gives
     * them.
     */
    public void setViewBg(View convertView) {
        if(fragmentType == TYPE_CLO_FRD_LIST) {
            convertView.setBackgroundDrawable(null);
        }
    }

    /**
     * Started from the activity rather than the fragment, so the result with request code 21
     * arrives in the activity's onActivityResult.
     */
    protected void startByType(Intent mIntent) {
        getActivity().startActivityForResult(mIntent, 21);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Keeps the first visible row for onSaveInstanceState.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
    }

    /**
     * Rebinds visible rows so setNetStutusByType redraws each status icon; before initViews the
     * adapter is null and nothing happens.
     */
    @Override
    public void onFriendNetworkStatusChanged() {
        if (friendListAdapter != null) {
            friendListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ACTION_DOWN switches the row to pressed colours and ACTION_UP restores the normal ones;
     * other actions, including ACTION_CANCEL, change nothing.
     */
    private void setViewByAction(int action, View view, ImageView iv, int ivNormalResId, int ivPressResId, TextView tv) {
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
        }
    }

    /**
     * Row views cached in the row's tag so a recycled row skips findViewById.
     */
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
     * Cached label view of a section header.
     */
    class HeaderViewHolder {
        TextView headerNameTv;
    }

    /**
     * Rows, headers and header ids come from filtedList; getPositionForSection and
     * getSectionForPosition read friendsList instead, so they use the unfiltered order.
     */
    private class FriendListAdapter extends BaseAdapter implements Filterable, SectionIndexer, StickyListHeadersAdapter {

        @Override
        public int getCount() {
            return filtedList.size();
        }

        @Override
        public Object getItem(int position) {
            return filtedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the caller's list reference without copying, so later changes to that list show
         * up in the adapter.
         */
        public void setData(List<FriendVO> friends) {
            filtedList = friends;
        }

        /**
         * Reuses the recycled row's holder when there is one. A note name is shown as the main
         * name with the nickname beneath; without a note name the nickname is shown and the second
         * line cleared; when both are empty the recycled row keeps its old text.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View returnView;
            final ViewHolder viewHolder;
            returnView = convertView;
            final FriendVO mFriendVO = filtedList.get(position);
            if (returnView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.section_list_item, null);
                viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
                viewHolder.nickNameTv = (TextView) convertView.findViewById(R.id.userName);
                viewHolder.callImage = convertView.findViewById(R.id.callButton);
                viewHolder.mNetworkStatus = (ImageView) convertView.findViewById(R.id.network_status_imgV);
                viewHolder.UserNameContainer = convertView.findViewById(R.id.user_name_container);
                viewHolder.contactName = (TextView) convertView.findViewById(R.id.contractName);
                viewHolder.cloFrdIv = (ImageView) convertView.findViewById(R.id.clo_frd_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            setViewBg(convertView);
            if (mFriendVO != null) {
                String noteName = mFriendVO.getNoteName();
                String nickName = mFriendVO.getNickname();
                if (!TextUtils.isEmpty(noteName)) {
                    viewHolder.nickNameTv.setText(noteName);
                    viewHolder.contactName.setText(nickName);
                } else if(!TextUtils.isEmpty(nickName)){
                    viewHolder.nickNameTv.setText(nickName);
                    viewHolder.contactName.setText("");
                }
                setRelationShow(mFriendVO, viewHolder);
                if(mFriendVO != null) {
                    UserSmallAvatar.setUserSmallAvatar(viewHolder.imgAvatar, mFriendVO);
                }
                setNetStutusByType(viewHolder, mFriendVO);
            }
            // Each bind sets a new click listener that opens the info card of the friend bound to
            // this row.
            viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String frdId = mFriendVO.getUserid();
                    showFrdInfoCard(frdId);
                }
            });
            // listView.getPosition maps the raw list position to a data index; a negative result,
            // such as a header row, returns false so the long press is not consumed.
            listView.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    int pos = listView.getPosition(position);
                    if(pos < 0) {
                        return false;
                    }
                    doByFragmentType(fragmentType, pos);
                    return true;
                }
            });
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Converts a list position into a filtedList index by removing header rows. In
                    // the normal list an index past the end is clamped to the last friend. A
                    // negative index, from a header tap, is ignored.
                    int i = position-listView.getHeaderViewsCount();
                    if(i < 0) {
                        return;
                    }
                    if(fragmentType == TYPE_NORMAL_FRD_LIST) {
                        if(i >= filtedList.size()) {
                            i = filtedList.size()-1;
                        }
                    }
                    FriendVO friend;
                    friend = filtedList.get(i);
                    String frdId = friend.getUserid();
                    showFrdInfoCard(frdId);
                }
            });
            return convertView;
        }

        /**
         * The icon comes from FriendNetworkStatusManager for this friend's user id.
         */
        private void setNetStutusByType(ViewHolder viewHolder,FriendVO mFriendVO) {
            viewHolder.mNetworkStatus.setImageResource(FriendNetworkStatusManager.getTelSingleDrawable(mFriendVO.getUserid(), getActivity()));
        }
        
        /**
         * Only sets VISIBLE, in the close-friend list; normal rows keep the icon's layout
         * visibility.
         */
        private void setRelationShow(FriendVO mFriendVO, ViewHolder vh) {
            if(fragmentType == TYPE_CLO_FRD_LIST) {
                vh.cloFrdIv.setVisibility(View.VISIBLE);
            }
        }

        private void setContactNameTv(FriendVO mFriendVO,TextView contactNameTv) {
            if (!TextUtils.isEmpty(mFriendVO.getContactName())) {
                contactNameTv.setText(mFriendVO.getContactName());
            } else {
                contactNameTv.setText("");
            }
        }
        
        
        /**
         * An empty or whitespace-only search gives friendsList itself, so "  " shows every friend;
         * any other text gives a new list from doSearch.
         */
        @Override
        public Filter getFilter() {
            Filter filterb = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filtedList = (List<FriendVO>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<FriendVO> searchResList = new ArrayList<FriendVO>();
                    FilterResults results = new FilterResults();
                    if (TextUtils.isEmpty(constraint.toString().trim())) {
                        searchResList = friendsList;
                    } else {
                        String key = constraint.toString().trim();
                        searchResList = doSearch(searchResList, key);
                    }
                    results.values = searchResList;
                    return results;
                }
            };
            return filterb;
        }

        /**
         * Keeps friendsList order and adds each friend at most once, because the || chain stops at
         * the first matching field. A null friendsList gives the empty list passed in.
         */
        private List<FriendVO> doSearch(List<FriendVO> searchResList, String key) {
            if (friendsList != null) {
                for (FriendVO friend : friendsList) {
                    if (isContains(key, friend.getNamePinyin()) || isContains(key, friend.getNickname())
                            || isContains(key, friend.getNameFirstCharStr()) || isContains(key, friend.getMobilephone())||
                            isContains(key, friend.getContactName())||isContains(key, friend.getNoteName())) {
                        searchResList.add(friend);
                    }
                }
                return searchResList;
            }
            return searchResList;
        }

        /**
         * Case-insensitive substring test using the Chinese locale: key "Li" matches "alice".
         * Empty or null content is never a match.
         */
        private boolean isContains(String key, String content) {
            return !TextUtils.isEmpty(content) ? content.toLowerCase(Locale.CHINA).contains(key.toLowerCase(Locale.CHINA)) : false;
        }

        @Override
        public String[] getSections() {
            return null;
        }

        /**
         * section is a character code. Scans friendsList for the first friend with a nickname
         * whose first letter, from the uppercased pinyin or else the nickname's first spelling,
         * equals it; for Anna and Bob, 'B' gives 1. '#' returns 0 at the first friend with a
         * nickname, and no match returns -1.
         */
        @Override
        public int getPositionForSection(int section) {
            int position = -1;

            for (int i = 0; i < friendsList.size(); i++) {
                FriendVO mFriendVO = friendsList.get(i);
                if (!TextUtils.isEmpty(mFriendVO.getNickname())) {
                    char firstChar;
                    if (!TextUtils.isEmpty(mFriendVO.getNamePinyin())) {
                        firstChar = mFriendVO.getNamePinyin().toUpperCase(Locale.CHINA).charAt(0);
                    } else {
                        String nickNameFirstStr = getNickNameFirstChar(mFriendVO);
                        firstChar = nickNameFirstStr.charAt(0);
                    }
                    if (section == "#".charAt(0)) {
                        position = 0;
                        break;
                    }
                    if (firstChar == section) {
                        position = i;
                        break;
                    }
                }
            }
            return position;
        }

        /**
         * Clamps the position into the list, so with 5 friends position 9 becomes 4 and -2 becomes
         * 0. The friend's first character, or its nickname's first spelling, is looked up in
         * sections: digits and non A-Z characters map to "#", and a letter not in sections gives
         * -1. No first character gives 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position >= friendsList.size()) {
                position = friendsList.size() - 1;
            } else if (position < 0) {
                position = 0;
            }
            int i = 0;
            FriendVO mFriendVO = friendsList.get(position);
            String nameFirstChar = mFriendVO.getNameFirstCharStr();
            if (TextUtils.isEmpty(nameFirstChar)) {
                nameFirstChar = getNickNameFirstChar(mFriendVO);
            }
            if (!TextUtils.isEmpty(nameFirstChar) && sections != null) {
                i = isSpecialChar(nameFirstChar.substring(0, 1)) ? sections.indexOf("#") : sections.indexOf(nameFirstChar
                        .substring(0, 1).toUpperCase(Locale.CHINA));
            }
            return i;
        }

        /**
         * Only the first character is tested: digits and anything outside 'A' to 'Z' count as
         * special, so a lowercase 'a' does too, which is why callers uppercase first.
         */
        private boolean isSpecialChar(String str) {
            return TextUtils.isDigitsOnly(str) || str.charAt(0) > "Z".charAt(0) || str.charAt(0) < "A".charAt(0);
        }

        /**
         * Label is the first pinyin letter, uppercased, or else the nickname's first spelling;
         * special characters become "#". Nothing is written until initSections has run, and the
         * header is made neither clickable nor long-clickable.
         */
        @Override
        public View getHeaderView(final int position, View convertView, ViewGroup parent) {
            HeaderViewHolder mHeaderViewHolder = new HeaderViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.friend_list_section_header, null);
                mHeaderViewHolder = new HeaderViewHolder();
                mHeaderViewHolder.headerNameTv = (TextView) convertView.findViewById(R.id.headerNameTv);
                convertView.setTag(mHeaderViewHolder);
            } else {
                mHeaderViewHolder = (HeaderViewHolder) convertView.getTag();
            }
            if (sections != null) {
                FriendVO mFriendVO = filtedList.get(position);
                String nickNameFirstStr = mFriendVO.getNamePinyin();
                if (!TextUtils.isEmpty(nickNameFirstStr)) {
                    nickNameFirstStr = nickNameFirstStr.substring(0, 1).toUpperCase(Locale.CHINA);
                } else {
                    nickNameFirstStr = getNickNameFirstChar(mFriendVO);
                }
                if(!TextUtils.isEmpty(nickNameFirstStr)) {
                    if(isSpecialChar(nickNameFirstStr)) {
                        nickNameFirstStr = "#";
                    }
                    mHeaderViewHolder.headerNameTv.setText(nickNameFirstStr);
                }
            }
            convertView.setClickable(false);
            convertView.setLongClickable(false);
            return convertView;
        }

        /**
         * Rows with the same group letter share a header because the id is that letter's character
         * code: 'W' gives 87 and "#" gives 35. A position past the end gives 12, and a friend with
         * no first character gives 0.
         */
        @Override
        public long getHeaderId(int position) {
            String nickNameFirstChar = "";
            long headerId = 0;
            if(position > filtedList.size()-1) {
                headerId = 12;
            }else {
            FriendVO mFriendVO = filtedList.get(position);
            nickNameFirstChar = mFriendVO.getNamePinyin();
            if(!TextUtils.isEmpty(nickNameFirstChar)) {
                nickNameFirstChar = nickNameFirstChar.toUpperCase(Locale.CHINA).substring(0, 1);
            }else {
                nickNameFirstChar = getNickNameFirstChar(mFriendVO);
            }
            if (!TextUtils.isEmpty(nickNameFirstChar)) {
                if(isSpecialChar(nickNameFirstChar)) {
                    nickNameFirstChar = "#";
                }
                headerId = nickNameFirstChar.charAt(0);
            }
            }
            return headerId;
        }
    }

    /**
     * The first call sets isFirstInit and loads friends from the database; every call refreshes
     * the request badge and recommend icon and reports the current count, which is 0 if the load
     * has not finished yet.
     */
    @Override
    protected void lazyLoad() {
        if(!isFirstInit) {
            isFirstInit = true;
            requestFriends();
        }
        loadRquestAndupdateUi();
        if(mListener != null && friendsList != null) {
            int count = friendsList.size();
            mListener.OnFriendLoadFinish(count);
        }
    }

    /**
     * Both receivers listen for CONNECTIVITY_ACTION; a registration failure is only logged, so the
     * banners then stay as they are.
     */
    private void registerNetowrkStateListener() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            getActivity().registerReceiver(mNetworkStateReceiver, filter);
            getActivity().registerReceiver(mNetworkStateReceiverForPullRefresh, filter);
        } catch (Exception e) {
            LxLog.d("NetworkState", "cannot register network state receiver: " + e);
        }
    }

    private void unregisterNetowrkStateListener() {
        try {
            getActivity().unregisterReceiver(mNetworkStateReceiver);
            getActivity().unregisterReceiver(mNetworkStateReceiverForPullRefresh);
        } catch (Exception e) {
            LxLog.d("NetworkState", "cannot unregister network state receiver: " + e);
        }
    }

    /**
     * Keeps the pull header banner in step with connectivity changes.
     */
    private BroadcastReceiver mNetworkStateReceiverForPullRefresh = new BroadcastReceiver() {
        private final String TAG = "NetworkState";
        @Override
        public void onReceive(Context context, Intent intent) {
            checkAndSyncNetworkStateForRefresh();
        }
    };

    /**
     * Logs the new connectivity state from the broadcast, then updates the error hint bar through
     * checkAndSyncNetworkState.
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        private final String TAG = "NetworkState";

        @Override
        public void onReceive(Context context, Intent intent) {
            LxLog.d(TAG, "Network connectivity change");
            if (intent.getExtras() != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null && ni.isConnectedOrConnecting()) {
                    LxLog.i(TAG, "Network " + ni.getTypeName() + " connected");
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    LxLog.d(TAG, "There's no network connectivity");
                }
            }
            checkAndSyncNetworkState();
        }
    };

    /**
     * Passes fragmentType as "clickFromWhere" so the info screen knows which list it came from.
     */
    protected void showFrdInfoCard(String frdId) {
        Intent intent = new Intent(mActivity, PersonalInformation.class);
        intent.putExtra("uid", frdId);
        intent.putExtra("clickFromWhere", fragmentType);
        mActivity.startActivity(intent);
    }

    /**
     * Needs the hint view and an attached activity. Online hides the hint and offline shows the
     * generic error text; then, on mobile data, a low-bandwidth connection shows the
     * weak-connection text, overriding the result above.
     */
    private void checkAndSyncNetworkState() {
        LxLog.d("NetworkState", "mNetworkErrHint:" + mNetworkErrHint);
        if (mNetworkErrHint != null && getActivity() != null) {
            boolean connected = AppInfoUtil.isNetworkAvailable(getActivity());
            LxLog.d("NetworkState", "connected:" + connected);
            if (connected) {
                hideNetworkHint();
            } else {
                netWorkMsgTv.setText(R.string.network_error_hint_text);
                showNetworkHit();
            }
            NetworkInfo info = LinxunUtil.getNetworkInfo(getActivity());
            if (null != info && LinxunUtil.getNetworkInfo(getActivity()).getType() == ConnectivityManager.TYPE_MOBILE) {
                if (!LinphoneUtils.isHighBandwidthConnection(getActivity())) {
                    netWorkMsgTv.setText(getString(R.string.label_weak_connection_msg));
                    showNetworkHit();
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    hideNetworkHint();
                }
            }
        }
    }


    private void hideNetworkHint() {
        mNetworkErrHint.setVisibility(View.GONE);
    }

    /**
     * Shows the hint and hands it to LinxunUtil.dismissHintAfterTime with 2000 milliseconds.
     */
    private void showNetworkHit() {
        mNetworkErrHint.setVisibility(View.VISIBLE);
        LinxunUtil.dismissHintAfterTime(mNetworkErrHint, 2000);
    }


    /**
     * Friend DAO change event: reloads the whole list from the database.
     */
    @Override
    public void onChange() {
        requestFriends();
    }

    /**
     * The event can arrive off the main thread, so the rebind is posted to the UI thread; only the
     * current rows are redrawn, nothing is reloaded.
     */
    @Override
    public void onFriendInfoChanged(final FriendVO friendVO) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    friendListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setmFriendLoadedListener(FriendLoadedListener mFriendLoadedListener) {
        this.mFriendLoadedListener = mFriendLoadedListener;
    }

    /**
     * Activity 与Fragment 进行沟通.
     *
     */
    public interface OnFriendLoadFinishListener{
        void OnFriendLoadFinish(int frdCount);
    }

    /**
     * A private-status change alters the private-friend query result, so the list is reloaded.
     */
    @Override
    public void onPrivateStatusChange() {
        requestFriends();
    }

    /**
     * The request row clears FriendDao.ADD_FRIEND_FLAG and hides its badge at once; the recommend
     * row clears the stored recommend flag, so setRecommendViewVisible hides the icon on the next
     * resume; the shield row opens the block list.
     */
    @Override
    public void onClick(View v) {
        Intent mIntent = null;
        switch(v.getId()){
            case R.id.friend_request_layout:
                FriendDao.ADD_FRIEND_FLAG = false;
                mIntent = new Intent(getActivity(), RequestFriend.class);
                mIntent.putExtra(WHICH_TYPE, "recommond");
                int isVisibel = requestCountTv.getVisibility();
                if(isVisibel == View.VISIBLE) {
                        requestCountTv.setVisibility(View.GONE);
                }
                break;
            case R.id.friend_recommend_layout:
                mIntent = new Intent(getActivity(), RecommondFriActivity.class);
                UserInfoUtil.setShowRecommendCountIv(getActivity(), false);
                break;
            case R.id.friend_add_layout:
                mIntent = new Intent(getActivity(), AddFrdActivity.class);
                break;
            case R.id.shield_list_layout:
                mIntent = new Intent(getActivity(), ShieldListActivity.class);
                break;
        }
        if (mIntent != null) {
            startActivity(mIntent);
        }
    }
}
