/*
 * Shows the friend-related user list in one of three modes, picked from the launching Intent:
 * pending friend requests loaded from the local request table, a keyword user search, or a
 * password-retrieval lookup by account. initViews decides the mode and setupViewByType sets up the
 * title bar for it. The list is then filled either from the database on a background thread or
 * from the "searchUserByKeyword" network call. Every path writes into the shared mFriendsList that
 * RequestAdapter draws from. Row buttons send friend requests, ignore requests or ask for a PIN
 * code. Results from the screens they open come back through onActivityResult under request codes
 * 12, 90 and 91.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendania.Application;
import com.zendania.activity.AlertDialogManager.DialogInfo;
import com.zendania.api.MOTTManager;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.Friend;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.SipMessageVO;
import com.zendania.dataprovider.SipMessageVO.Body;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.BlackListDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.db.dao.RequestFriendDao;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.dataprovider.xmpp.android.VICMessageNotification;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.UserSmallAvatar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatMessage.StateListener;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

import roboguice.inject.InjectView;

/**
 * Fields written by a background Runnable (shieldFriends, isShieldListLoaded) are read on the UI
 * thread while rows are drawn; every other field is touched only from UI callbacks.
 */
public class RequestFriend extends LxBaseActivity {

    public static final int REQUEST_SELECT_COUNTRY = 0x000;
	/**
	 * Backing list for RequestAdapter. requestRecommandFriend replaces this reference with the
	 * DAO's list, while search, ignore and clear mutate it in place, so it must only be changed on
	 * the UI thread and followed by notifyDataSetChanged.
	 */
	private List<FriendVO> mFriendsList = new ArrayList<FriendVO>();

	private RequestAdapter adapter;

	private ListView listView;;

	private View loadingDlg;

	@InjectView(R.id.top_layout_right_view) private View rightFunctionView;

	@InjectView(R.id.top_layout_left_view) private View leftFunctionView;

	@InjectView(R.id.whisper_mainactivity_top_center_tv) private TextView centerTitleTv;

	@InjectView(R.id.whisper_mainactivity_top_right_tv) private TextView mTvTopRight;
	@InjectView(R.id.whisper_mainactivity_top_left_iv) private ImageView topLeftIv;
	@InjectView(R.id.whisper_mainactivity_top_right_iv) private ImageView topRightIv;
	@InjectView(R.id.pass_search_pic) private ImageView passSearch;
	private View mEmptyView;
	private View mSearchContainer;
	private EditText mSearchEdit;
	@InjectView(R.id.top_tips_layout) private View topTipsLayout;
	@InjectView(R.id.top_tips_tv) private TextView topTipsTv;

	public static final String WHICH_TYPE = "which";
	public static final String ACTIVITY_TYPE_SEARCH = "search";
	public static final String ACTIVITY_TYPE_RETRIEVE_PASS = "pass";

	/**
	 * uesr's id
	 */
	private String ID;
	/**
	 * Set from the "retrievePass" extra; when non-null it forces retrieve-pass mode, becomes the
	 * title text and is forwarded to PersonalInformation on row or avatar taps.
	 */
	private String mRetrievePass;
	// 区别找回密码和搜索
	private String type = "";
	
	/**
	 *   黑名单数据库数据操作类
	 */
	private BlackListDao mBlackListDao;
	/**
	 * Stays null until loadShieldListFromDb's Runnable assigns it; isFriendInBlackList iterates
	 * it, so it must not be read before isShieldListLoaded is true.
	 */
	private List<BlackListModel> shieldFriends;  // 用于在显示加好友列表时，标识出已经屏蔽的对象
	/**
	 * Volatile because it is set on the background thread and polled on the UI thread in
	 * initViewItemStatus.
	 */
	private volatile boolean isShieldListLoaded = false;  //  用于标识屏蔽列表是否已经从数据库中加载完毕
	
	
	/**
	 * Must run before loadShieldListFromDb, whose Runnable skips loading entirely when
	 * mBlackListDao is still null.
	 */
	private void initDao(){
		mBlackListDao = (BlackListDao)DaoFactory.createInstance(this, DaoFactory.DaoType.BLACK_LIST_DAO);
	}
	
	private boolean getIsShieldListLoaded(){
		return isShieldListLoaded;
	}
	
	private void setIsShieldListLoaded(boolean b){
		isShieldListLoaded = b;
	}
	
	/**
	 * Reads the block list off the UI thread and sets the flag only after shieldFriends is
	 * assigned, so a reader that sees true also sees the list.
	 */
	private void loadShieldListFromDb(){
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				if (mBlackListDao != null) {
					shieldFriends = mBlackListDao.getBlackListData();
					setIsShieldListLoaded(true);
				}
			} 
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The block list load starts first so that it is likely done before the adapter draws its
		// first rows.
		initDao();
		loadShieldListFromDb();
		
		setContentView(R.layout.recommond_friend_list);
		// initViews must precede the calls below, because it sets type and ID, which
		// requestRecommandFriend and the auto-search check depend on.
		initViews();
		addListeners();
		requestRecommandFriend();
		// ID is only assigned in retrieve-pass mode, so an automatic search on open happens only
		// there, using the account placed in the search box by setupViewByType.
		if (!TextUtils.isEmpty(ID)) {
			if (!LinxunUtil.isNetworkAvailable(this)) {
	            showNetWorkErrHintView(); 
	        }else{
	        	searchFriendByKeyWords();
	        }
		}
		UserInfoUtil.setShowTotalNewFriendFlag(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the loading view on every return to the screen, because tapping an add button
		// shows it before leaving for RequestAddFriendActivity.
		loadingDlg.setVisibility(View.GONE);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
	    mNotificationManager.cancel(VICMessageNotification.REQUEST_FRIEND_NOTIFICATION_ID); 
	    
	}


	/**
	 * Wires row taps, the keyboard search action and the three title-bar buttons; must run after
	 * initViews has looked up listView and mSearchEdit.
	 */
	private void addListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RequestFriend.this, PersonalInformation.class);
				// Subtracts header rows so the ListView position maps to the list index, e.g.
				// position 3 with one header reads mFriendsList index 2.
				intent.putExtra("uid", mFriendsList.get(position - listView.getHeaderViewsCount()).getUserid());
				if (ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
					intent.putExtra("retrievePass",mRetrievePass);
				}
				startActivityForResult(intent, 91);
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search action with no network shows the tip and returns true to consume the
				// event; otherwise the method returns false even after searching.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
		        	if (!LinxunUtil.isNetworkAvailable(RequestFriend.this)) {
			            showNetWorkErrHintView();
			            return true;
		        	}
		        	if (checkSearchKey()) {
		        	    searchFriendByKeyWords();
		        	} 
		        }
				return false;
			}
		});
		leftFunctionView.setOnClickListener(mClickListener);
		rightFunctionView.setOnClickListener(mClickListener);
		passSearch.setOnClickListener(mClickListener);
	}


	/**
	 * Reads the mode extras, binds the adapter to the shared list and looks up views not injected
	 * by annotation, then applies the mode's title-bar layout.
	 */
	private void initViews() {
		UserInfoUtil.setRequestCountTvVisible(false);
		// A missing extra leaves type null; the mode checks compare constant.equals(type), so null
		// falls through to request-list mode without an exception.
		type = getIntent().getStringExtra(WHICH_TYPE);
		adapter = new RequestAdapter();
		listView = (ListView) findViewById(R.id.recommond_list);
		listView.setAdapter(adapter);
		LinxunUtil.setOnScrollListener(listView);
		loadingDlg = findViewById(R.id.loading_view);
		mEmptyView = findViewById(R.id.rlEmpty_request_friend_view);
		loadingDlg.setVisibility(View.GONE);
		mSearchContainer = findViewById(R.id.search_contaoiner);
		mSearchEdit = (EditText) findViewById(R.id.enter_tel);
		// A present "retrievePass" extra overrides whatever WHICH_TYPE said.
		mRetrievePass = getIntent().getStringExtra("retrievePass");
		if (mRetrievePass != null) {
			type = ACTIVITY_TYPE_RETRIEVE_PASS;
			ID = getIntent().getStringExtra("ID");
		}
		setupViewByType(type);
	}

	/**
	 * Retrieve-pass mode shows the search box and uses the passSearch icon as its trigger. Search
	 * mode uses the top-right icon instead. The default request mode hides the search box and
	 * labels the right view with the delete text that opens the clear dialog.
	 */
	private void setupViewByType(String type){
		if (ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
			mSearchContainer.setVisibility(View.VISIBLE);
			centerTitleTv.setText(mRetrievePass);
			mTvTopRight.setVisibility(View.GONE);
			topRightIv.setVisibility(View.GONE);
			topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
			// Wraps the search field's width and reserves a 100-pixel right margin next to the
			// passSearch icon that becomes visible below.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 100, 0);
			mSearchEdit.setLayoutParams(lp);
			passSearch.setImageResource(0);
			passSearch.setVisibility(View.VISIBLE);
			passSearch.setImageResource(R.drawable.lx_icon_search);
			// Pre-fills the search box and places the cursor at the end, so the search started
			// from onCreate reads this account as its keyword.
			if (!TextUtils.isEmpty(ID)) {
				mSearchEdit.setText(ID);
				mSearchEdit.setSelection(ID.length());
			}
		}else if (ACTIVITY_TYPE_SEARCH.equals(type)) {
			mSearchContainer.setVisibility(View.VISIBLE);
			centerTitleTv.setText(R.string.label_search_frd);
			mTvTopRight.setVisibility(View.GONE);
			topRightIv.setImageResource(0);
			topRightIv.setVisibility(View.VISIBLE);
			topRightIv.setImageResource(R.drawable.lx_icon_search);
			topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		}else {
			mSearchContainer.setVisibility(View.GONE);
			centerTitleTv.setText(R.string.label_request_fri);
			topRightIv.setVisibility(View.GONE);
			mTvTopRight.setText(getString(R.string.delete));
			topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		} 
	}
	
	/**
	 * Shared by the right title view, the passSearch icon and the return from PersonalInformation.
	 * Both search modes check the network, then a non-empty keyword, before searching; request
	 * mode opens the clear-all confirmation instead.
	 */
	protected void setClickByType(String type) {
		if (ACTIVITY_TYPE_SEARCH.equals(type) || ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
			if (!LinxunUtil.isNetworkAvailable(this)) {
				showNetWorkErrHintView();
			} else {
				if (checkSearchKey()) {
					searchFriendByKeyWords();
				} 
			}
		}else {
			dialog();
		}
	}
	
	/**
	 * The tip layout is hidden again by LinxunUtil after 2000 ms.
	 */
	private void showNetWorkErrHintView() {
	    topTipsLayout.setVisibility(View.VISIBLE);
	    topTipsTv.setText(getString(R.string.network_error_hint_text));
	    LinxunUtil.dismissHintAfterTime(topTipsLayout, 2000);
	}
	
	
	/**
	 * Opens a confirm/cancel dialog whose result comes back to onActivityResult under request code
	 * 12 and, when confirmed, deletes all stored friend requests.
	 */
	protected void dialog() {
		AlertDialogManager.DialogInfo mInfo = new DialogInfo();
		mInfo.title = getString(R.string.clear_frd_req_title);
		mInfo.content = getString(R.string.clear_frd_req_tips);
		mInfo.positiveButton = getString(R.string.ok);
		mInfo.negativeButton = getString(R.string.cancel);
		mInfo.requestCode = 12;
		mInfo.callBackclass = getClass();
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	/**
	 * Runs only in request mode. It shows the loading view, reads the stored requests on a
	 * background thread and posts the result to the UI thread.
	 */
	private void requestRecommandFriend() {
		if (!ACTIVITY_TYPE_SEARCH.equals(type) && ! ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
			loadingDlg.setVisibility(View.VISIBLE);
			Application.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					RequestFriendDao requestFriendDao = (RequestFriendDao) DaoFactory
							.createInstance(getBaseContext(),
									DaoFactory.DaoType.REQUEST_FRIEND_DAO);
					// Loads the list on the background thread; the reference is replaced on the
					// UI thread, where the adapter reads mFriendsList, before
					// notifyDataSetChanged so the ListView picks up the new list there.
					final List<FriendVO> loadedList = requestFriendDao.getRequestFriendList();
					Application.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mFriendsList = loadedList;
							loadingDlg.setVisibility(View.GONE);
							// An empty result hides the right "delete" view as well as the list,
							// since there is nothing to clear.
							if (mFriendsList.size() == 0) {
								rightFunctionView.setVisibility(View.GONE);
								mEmptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								mEmptyView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Dispatches title-bar and search-icon clicks by view id; ids not listed are ignored.
	 */
	OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                break;

            case R.id.top_layout_right_view:
            	setClickByType(type);
            	break;
            case R.id.pass_search_pic:
            	setClickByType(type);
            	break;
            default:
                break;
            }
        }
    };
	/**
	 * Results other than RESULT_OK are ignored for all three request codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Code 12 is the clear-all confirmation from dialog(). The table and the in-memory
			// list are cleared on the UI thread, and the delete view is hidden.
			if (requestCode == 12) {
				loadingDlg.setVisibility(View.VISIBLE);
				RequestFriendDao requestFriendDao = (RequestFriendDao) DaoFactory
						.createInstance(getBaseContext(),
								DaoFactory.DaoType.REQUEST_FRIEND_DAO);
				requestFriendDao.clearRequestFriend();
				mFriendsList.clear();
				adapter.notifyDataSetChanged();
				rightFunctionView.setVisibility(View.GONE);
				loadingDlg.setVisibility(View.GONE);
			}else if (requestCode == 90) {
				loadingDlg.setVisibility(View.GONE);
				FriendVO mFriendVO = (FriendVO)data.getSerializableExtra("friendvo_tag");
				// Removal matches by FriendVO.equals against the returned extra.
				mFriendsList.remove(mFriendVO);
				adapter.notifyDataSetChanged();
				int requestCount = data.getIntExtra("testInt", 0);
				// Sets ADD_FRIEND_FLAG only when the new count exceeds the last stored
				// FriendDao.size, then stores the new count. For example, going from size 2 to
				// requestCount 3 sets the flag, while 3 to 3 clears it.
				if (FriendDao.size < requestCount) {
					FriendDao.ADD_FRIEND_FLAG = true;
				}else {
					FriendDao.ADD_FRIEND_FLAG = false;
				}
				FriendDao.size = requestCount;
			}else if ((requestCode == 91) && ACTIVITY_TYPE_SEARCH.equals(type)) {
				// Code 91 comes back from PersonalInformation; in search mode the search is re-run
				// with the current box text to refresh each row's status, which does nothing if
				// the box is empty.
				setClickByType(type);
			}
		}
	}

	/**
	 * 通过关键字查找好友
	 */
	private void searchFriendByKeyWords() {
		// Clears the list before the request so stale rows vanish while loading. The response
		// callback fills the same list and toggles the empty view, the list or the error prompts.
		loadingDlg.setVisibility(View.VISIBLE);
		if (mFriendsList != null) {
			mFriendsList.clear();
			adapter.notifyDataSetChanged();
		}

		String searchKey = mSearchEdit.getText().toString().trim();

		RequestParams params = new RequestParams(getBaseContext());
		params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
		params.put("keyword", searchKey);
		// The extra "type" parameter with value "1" is sent only for retrieve-pass lookups.
		if (ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
			params.put("type","1");
		}
		String requestApi = "searchUserByKeyword";
		WhisperDataPrivoder.executeNetworkApi(requestApi, params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				loadingDlg.setVisibility(View.GONE);
				if ((ResponseResult.ResultStatus.OK == result.status)) {
					FriendResultVO res = (FriendResultVO) result;
					// When total is 0 the list stays empty from the clear above, so the else
					// branch below shows the empty view and the not-found toast.
					if (res.total > 0) {
						List<FriendVO> mFriendVOs = res.items.getItems();
						mFriendsList.clear();
						mFriendsList.addAll(mFriendVOs);
					}
					
					if((mFriendsList != null) && (mFriendsList.size()!= 0)){
						mEmptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.INVISIBLE);
						// 未找到好友提醒
						toast(R.string.label_fri_not_found);
					}
					adapter.notifyDataSetChanged();
				}else {
					// A non-OK status shows only a toast in retrieve-pass mode; search mode gets
					// the not-found dialog from buildDialogInfo.
					if (ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
						toast(R.string.account_not_exist);
					}else {
						DialogInfo mDialogInfo = buildDialogInfo();
						AlertDialogManager.showConfirmOrCancelDialog(RequestFriend.this,mDialogInfo);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, String detailMessage) {
				loadingDlg.setVisibility(View.GONE);
				// 搜索失败提示
				toast(R.string.label_search_fri_err);
			}
		});
	}

	/**
	 * Builds a dialog with a single negative "OK" button and no request code, used when a keyword
	 * search returns a non-OK status.
	 */
	private DialogInfo buildDialogInfo() {
		DialogInfo mDialogInfo = new DialogInfo();
		mDialogInfo.title = getString(R.string.label_fri_not_found);
		mDialogInfo.content = getString(R.string.not_found_user_tip);
		mDialogInfo.negativeButton = getString(R.string.label_ok);
		mDialogInfo.callBackclass = getClass();
		return mDialogInfo;
	}
	
	/**
	 * Trims before testing, so a keyword of only spaces counts as empty and triggers the hint
	 * toast.
	 */
	private boolean checkSearchKey() {
		String searchKey = mSearchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(searchKey)) {
			toast(R.string.search_frd_edit_hint);
			return false;
		}
		return true;
	}
	
	/**
	 * Sends "addFriend" with the given source tag ("2" from the row button). On success it updates
	 * local state, then may send a chat notice to the new friend over SIP. The loading view it
	 * hides was shown by the row click listener.
	 */
	private void requestAddFri(final FriendVO mFriendVO,final String sourceFrom) {
		RequestParams params = new RequestParams(getBaseContext());
		params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
		params.put("frdid", mFriendVO.getUserid());
		params.put("sourcefrom", sourceFrom);
		String requestApi = "addFriend";
	
		WhisperDataPrivoder.executeNetworkApi(requestApi, params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				loadingDlg.setVisibility(View.GONE);
				if ((ResponseResult.ResultStatus.OK == result.status)) { 
					toast(R.string.msg_add_fri_ok);
					FriendVO friendVo = (FriendVO)result;
					// Copies the server's relation status into the list item so the next redraw
					// shows the "already friend" state for that row.
					mFriendVO.setRelationStatus(friendVo.getRelationStatus());
					FriendDao friendDao = (FriendDao) DaoFactory.createInstance(getBaseContext(), DaoFactory.DaoType.FRIEND_DAO);
					friendDao.addFriend(friendVo);
					DaoFactory.getRequestFriendDao().deleteFriend(mFriendVO.getUserid());
					UserInfoUtil.setFriendStatusChanged(true, getBaseContext());
					// Recomputes the pending-request count from FriendDao and sets ADD_FRIEND_FLAG
					// only if it rose above the stored FriendDao.size, e.g. 1 to 2 sets it, 2 to 1
					// clears it; the new count is then stored.
					int requestCount = friendDao.getRequestFriend().size();
					if (FriendDao.size < requestCount) {
						FriendDao.ADD_FRIEND_FLAG = true;
					}else {
						FriendDao.ADD_FRIEND_FLAG = false;
					}
					FriendDao.size = requestCount;
					adapter.notifyDataSetChanged();
					// The SIP notice is attempted only when the Linphone core exists and reports
					// the network reachable; otherwise the add still succeeds with no message.
					LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
					if (lc != null) {
						boolean isNetworkReachable = lc.isNetworkReachable();
						if (isNetworkReachable) {
							String sipdomain = friendVo.getSipDomain();
							StringBuilder sipStringBuilder = new StringBuilder();
							// Builds an address such as sip:<userid>@<sipdomain>:443 from the
							// server's reply, not from the list item.
							sipStringBuilder.append("sip:").append(friendVo.getUserid()).append("@").append(sipdomain).append(":443"); 
							SipMessageVO messageVO = new SipMessageVO();
							messageVO.setEtype("chat");
							// The current time in milliseconds serves as the message id.
							messageVO.setMid(String.valueOf(System.currentTimeMillis()));
							
							String content = UserInfoUtil.getUserName(getApplicationContext()) + " added you as friend \n 加你为好友了  ";
							String base64Content = "";
							try {
								// The text is Base64-encoded from UTF-8 bytes.
								base64Content = Base64.encodeToString(content.getBytes("utf-8"),Base64.DEFAULT);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							JsonObject josnObject = new JsonObject();
							josnObject.addProperty("content", base64Content);
							josnObject.addProperty("type", MsgType.TEXT.toString());
							josnObject.addProperty("url", "");
							josnObject.addProperty("property", "");
							josnObject.addProperty("mStatus", "0");
							
							// The hand-built JSON object is parsed by Gson into the Body type and
							// then serialized again with the rest of SipMessageVO by toJosnString.
							String jsonString = josnObject.toString();
							Gson gson = new Gson();
							Body body = gson.fromJson(jsonString, Body.class);
							messageVO.setBody(body);
							String jsonMsg = messageVO.toJosnString();
							
							LinphoneChatRoom chatRoom = lc.getOrCreateChatRoom(sipStringBuilder.toString());
							LinphoneChatMessage meaaage = chatRoom.createLinphoneChatMessage(jsonMsg);
							// Every friend-added notice carries the custom header "XIAOV" with
							// value "yes".
							meaaage.addCustomHeader("XIAOV", "yes");
							chatRoom.sendMessage(meaaage,msgStatusListener);
						}
					} 
				}  	
			}
			@Override
			public void onFailure(int statusCode, String detailMessage) {
				loadingDlg.setVisibility(View.GONE);
				toast(R.string.msg_add_fri_err);
			}
		});
	}

	private static StateListener msgStatusListener = new StateListener() {
		
		@Override
		public void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
		}
	};
	
	/**
	 * 内部适配器
	 */
	class RequestAdapter extends BaseAdapter {

		/**
		 * Inflates rows in the activity's context.
		 */
		private LayoutInflater inflater = LayoutInflater.from(RequestFriend.this);

		/**
		 * Holds the current row's views between getView and initViewItemStatus; it is reassigned
		 * on every getView call, so initViewItemStatus must only run right after it.
		 */
		private ViewHolder holder;

		public RequestAdapter() {
		}

		@Override
		public int getCount() {
			return mFriendsList.size();
		}
		@Override
		public FriendVO getItem(int position) {
			return mFriendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id; the adapter declares no stable ids.
			return position;
		}

		public void setList(List<Friend> list) {
			notifyDataSetChanged();
		}
		
		/**
		 * 作用：判断指定的好友是否已经被屏蔽
		 */
		private boolean isFriendInBlackList(FriendVO fv) {
			// Compares by user id string, returning true on the first match; callers must first
			// wait for shieldFriends to be loaded.
			for(BlackListModel blm : shieldFriends){
				if(blm.getFrdId().equals(fv.getUserid())){
					return true;
				}
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their views cached in a ViewHolder tag; recycled rows
			// reuse the tag, so every state must be reset in initViewItemStatus.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.recommond_friend_item,null);
				holder.thum = (ImageView) convertView.findViewById(R.id.fd_header);
				holder.nickNameTextview = (TextView) convertView.findViewById(R.id.fd_nick);
				holder.addfriend = (TextView) convertView.findViewById(R.id.add_btn);
				holder.addFrdLayout = convertView.findViewById(R.id.add_frd_layout);
				holder.ignoreTv = (TextView)convertView.findViewById(R.id.ignore_btn);
				holder.requestMsgTv = (TextView) convertView.findViewById(R.id.fd_relation);
				holder.retrievePassLayout = convertView.findViewById(R.id.retrieve_pass_layout);
				// Saves the add button's original background so a recycled row that was shown as
				// blocked or already-friend, and had its background removed, can get it back.
				holder.addFrdBackground = holder.addFrdLayout.getBackground();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			initViewItemStatus(getItem(position));
			return convertView;
		}
		
		/**
		 * Sets text, avatar and button state for one row, in order: retrieve-pass rows show only
		 * the retrieve layout, the current user gets no buttons, blocked users and existing
		 * friends get a disabled label, and anyone else gets add and ignore buttons. It then
		 * attaches click handlers bound to this row's friend.
		 */
		@SuppressLint("ResourceAsColor") private void initViewItemStatus(final FriendVO friend) {

			holder.nickNameTextview.setText(friend.getNickname());
			if (!TextUtils.isEmpty(friend.getMessage())) {
				holder.requestMsgTv.setText(friend.getMessage());
			} else {
				holder.requestMsgTv.setText("");
			}
			UserSmallAvatar.setUserSmallAvatar(holder.thum, friend);
			
			if (!TextUtils.isEmpty(mSearchEdit.getText().toString().trim())
					&& UserInfoUtil.getTelNum(getBaseContext()).equals(mSearchEdit.getText().toString().trim())) {
				holder.addFrdLayout.setVisibility(View.INVISIBLE);
			}else {
				holder.addFrdLayout.setVisibility(View.VISIBLE);
			}
			
			String ralation = friend.getRelationStatus();
			if (ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
				holder.addFrdLayout.setVisibility(View.GONE);
				holder.ignoreTv.setVisibility(View.GONE);
				holder.addfriend.setVisibility(View.GONE);
				holder.retrievePassLayout.setVisibility(View.VISIBLE);
			} else if (PrivateSettingUtils.isTheCurrentUser(friend.getUserid(),RequestFriend.this)) {
				holder.addFrdLayout.setVisibility(View.GONE);
				holder.ignoreTv.setVisibility(View.GONE);
			}else {
				// Blocks the UI thread, spinning until the background load sets
				// isShieldListLoaded.
				while (!getIsShieldListLoaded()) {
					//一直循环等待，直到屏蔽列表数据从数据库加载完成
				}
				
				// Blocked status is checked before friend status, so a blocked existing friend
				// shows the blocked label.
				if (isFriendInBlackList(friend)) {
					holder.addFrdLayout.setVisibility(View.VISIBLE);
					holder.addfriend.setText(R.string.label_already_shielded);
					holder.addfriend.setTextColor(getResources().getColor(R.color.TopinvitedColor));
					holder.addFrdLayout.setBackgroundDrawable(null);
					holder.addFrdLayout.setEnabled(false);
					holder.ignoreTv.setVisibility(View.GONE);
				} else if(AddFriendUtil.isFriend(ralation)){
					holder.addFrdLayout.setVisibility(View.VISIBLE);
					holder.addfriend.setText(R.string.label_already_fri);
					holder.addfriend.setTextColor(getResources().getColor(R.color.TopinvitedColor));
					holder.addFrdLayout.setBackgroundDrawable(null);
					holder.addFrdLayout.setEnabled(false);
					holder.ignoreTv.setVisibility(View.GONE);
				}else {
					holder.addFrdLayout.setVisibility(View.VISIBLE);
					holder.addfriend.setText(R.string.label_add_friss);
					// Restores the saved background and enables the button, undoing what the two
					// branches above do to a recycled row.
					holder.addFrdLayout.setBackgroundDrawable(holder.addFrdBackground);
					holder.ignoreTv.setVisibility(View.VISIBLE);
					holder.addFrdLayout.setEnabled(true);
					holder.addfriend.setTextColor(getResources().getColor(R.color.text_white));
				}
			}
			
			// The avatar opens the profile with startActivity, so unlike a row tap it does not
			// trigger the code 91 refresh.
			holder.thum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent mIntent = new Intent(RequestFriend.this, PersonalInformation.class);
					mIntent.putExtra("uid", friend.getUserid());
					if (ACTIVITY_TYPE_RETRIEVE_PASS.equals(type)) {
						mIntent.putExtra("retrievePass",mRetrievePass);
					}
					startActivity(mIntent);
				}
			});
			
			// Ignoring a request deletes it from the request table and removes it from the list on
			// the UI thread.
			holder.ignoreTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DaoFactory.getRequestFriendDao().deleteFriend(friend.getUserid());
					mFriendsList.remove(friend);
					adapter.notifyDataSetChanged();
				}
			});
			
			// In search mode the add button defers to RequestAddFriendActivity with result code
			// 90; in the other modes the friend request is sent directly from here.
			holder.addFrdLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadingDlg.setVisibility(View.VISIBLE);
					if (ACTIVITY_TYPE_SEARCH.equals(type)) {
						Intent mIntent = new Intent(RequestFriend.this, RequestAddFriendActivity.class);
						mIntent.putExtra("friendvo_tag", friend);
						startActivityForResult(mIntent, 90);
					}else {
						requestAddFri(friend, "2");
					}
					
				}
			});
		
			holder.retrievePassLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// An empty phone number or the literal "00000" shows a toast instead of
						// requesting a PIN.
						if (TextUtils.isEmpty(friend.getMobilephone())
								|| "00000".equals(friend.getMobilephone())) {
							// 用户无手机号时提示用户
							toast(R.string.account_no_phonenumber);
						}else {
							requestPinCode(friend);
						}
				}
			});
		}
		
		/**
		 * Sends "getPIN" for the friend's phone number. On OK it opens EnterVerifyPinCodeActivity
		 * with the parsed country code and number; each other listed status shows its own toast,
		 * except 30005, which shows nothing.
		 */
		void requestPinCode(FriendVO friend) {
			boolean connected = AppInfoUtil.isNetworkAvailable(Application.getContext());
			if (!connected) {
				toast(R.string.netWordNo);
			} else {
				String phone = friend.getMobilephone();
				RequestParams params = new RequestParams(Application.getContext());
				// getCountrycode is passed through String.valueOf here and parsed with
				// Integer.parseInt below.
				params.put("countrycode",String.valueOf(friend.getCountrycode()));
				params.put("tel", phone);
				params.put("imei",GloableConfig.getIMEI(Application.getContext()));
				params.put("userid", UserInfoUtil.getUserId(Application.getContext()));
				String requestApi = "getPIN";
				WhisperDataPrivoder.executeNetworkApi(requestApi,params, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
					   if (result.status== ResponseResult.ResultStatus.OK) {
							toast(R.string.msg_get_pin_sucess);
							Intent intent = new Intent(Application.getContext(),EnterVerifyPinCodeActivity.class);
							intent.putExtra("retrievePass", getString(R.string.title_verify_pincode));
								try {
									// A country code that fails to parse skips opening the verify
									// screen, after the success toast has already been shown.
									int count = Integer.parseInt(friend.getCountrycode());
									intent.putExtra("key_curr_country",count);
									intent.putExtra("key_curr_telnum",friend.getMobilephone());
									startActivity(intent);
								} catch (NumberFormatException e) {
								}
							} else if (3009 == result.status) {
								toast(R.string.msg_tel_already_register);
							} else if (3001 == result.status) {
								toast(R.string.msg_request_pincode_frequently);
							} else if (30005 == result.status) {
							} else {
								toast(R.string.msg_req_pincode_err);
							}
						}

					@Override
					public void onFailure(int statusCode,String detailMessage) {
						toast(R.string.msg_req_pincode_err);
					}
				});
			}
		}
		
	/**
	 * Per-row view cache stored in each row's tag by getView; addFrdBackground keeps the layout's
	 * original background so it can be restored.
	 */
	private class ViewHolder {
			ImageView thum;
			TextView nickNameTextview;
			TextView addfriend;
			View addFrdLayout;
			TextView ignoreTv;
			TextView requestMsgTv;
			View retrievePassLayout;
			Drawable addFrdBackground;
		}
	}
}
