/*
 * Shows the user's blacklist and lets them unblock or delete each entry. On create it reads the
 * blacklist from the local database on a background thread and falls back to the
 * `/rest/3.3/friend/blacklist` API when the database gives nothing; a successful download is
 * written back to the database. Tapping a row's edit text opens `ShieldListDialog` with the row
 * index. The index comes back in `onActivityResult` and drives either an unblock request or a
 * delete request. `shieldFriends` and the adapter's list are normally the same object, so removing
 * from one also removes from the other.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.BlackListResultVO;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.BlackListDao;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.XListView;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Pull-to-refresh on the `XListView` calls back into `onRefresh`, which always reloads from the
 * network.
 */
public class ShieldListActivity extends LxBaseActivity implements
		XListView.IXListViewListener {

	public static final String FRIENDVO_TAG = "friendVo";
	/**
	 * Extra key for the row index: it is sent to the dialog and read back from its result to find
	 * the model in `shieldFriends`.
	 */
	public static final String CANCEL_SHIELD_POSITION = "cancel_position";
	private LinearLayout network_error_hint_friend_layout;
	
	@InjectView(R.id.contactLv)
	private XListView mListView;

    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;


	@InjectView(R.id.loading_view)
	private ProgressBar loadingView;

	@InjectView(R.id.emptyLayout)
	private View emptyLayout;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;

	/**
	 * Replaced wholesale by each load; after `setmBlackListModels` the adapter holds this same
	 * list object.
	 */
	private List<BlackListModel> shieldFriends;
	private ShieldAdapter mAdapter;

	private ChatRecordDao mChatRecordDao;
	private FriendDao mFriendDao;

	private BlackListDao mBlackListDao;
	private String TAG = getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_layout);
		// `initData` runs first because it creates the adapter that `setupViews` attaches to the
		// list view again.
		initData();
		setupViews();
		setupListeners();
	}

	private void setupListeners() {
        leftFunctionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
	}

	private void initData() {
		shieldFriends = new ArrayList<BlackListModel>();
		initDao();
		// Only starts an asynchronous read; the list stays empty until the UI-thread callback
		// fills the adapter.
		loadShieldListFromDb();
		configureAdapter();
	}

	private void configureAdapter() {
		mAdapter = new ShieldAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void initDao() {
		mFriendDao = (FriendDao) DaoFactory
				.createInstance(this, DaoFactory.DaoType.FRIEND_DAO);
		mChatRecordDao = (ChatRecordDao) DaoFactory.createInstance(this,
				DaoFactory.DaoType.CHAT_RECORD_DAO);
		mBlackListDao = (BlackListDao) DaoFactory.createInstance(this,
				DaoFactory.DaoType.BLACK_LIST_DAO);
	}

	/**
	 * Reads the blacklist off the UI thread, then switches back to the UI thread to touch views.
	 */
	private void loadShieldListFromDb() {

		Application.getInstance().runInBackground(
				new Runnable() {
					@Override
					public void run() {
						// If the DAO is missing, `shieldFriends` keeps the empty list from
						// `initData`, which sends the UI step to the network.
						if (mBlackListDao != null) {
							shieldFriends = mBlackListDao.getBlackListData();
						}
						Application.getInstance().runOnUiThread(
								new Runnable() {

									@Override
									public void run() {
										// A null or empty database result counts as "not cached",
										// so the network is tried.
										if (shieldFriends != null
												&& shieldFriends.size() > 0) {
											loadingView
													.setVisibility(View.GONE);
											emptyLayout
													.setVisibility(View.GONE);
											mAdapter.setmBlackListModels(shieldFriends);
											mAdapter.notifyDataSetChanged();
										} else {
											loadBlackListFromWeb();
										}
									}
								});
					}
				});
	}

	protected void loadBlackListFromWeb() {

		// With no network only a toast is shown; the loading and empty views keep their current
		// state.
		if (!LinxunUtil.isNetworkAvailable(this)) {
			toast(R.string.network_unwork);
		} else {
			RequestParams mParam = new RequestParams(this);
			WhisperDataPrivoder.executeNetworkApi(
					"/rest/3.3/friend/blacklist", mParam,
					new ResponseListener() {

						@Override
						public void onResponse(ResponseResult result) {
							loadingView.setVisibility(View.GONE);
							// Any non-OK status shows the empty layout; a transport failure in
							// `onFailure` is only logged.
							if (result.status == ResponseResult.ResultStatus.OK) {
								BlackListResultVO mBlackListResultVO = (BlackListResultVO) result;
								shieldFriends = mBlackListResultVO.getData();
								emptyLayout.setVisibility(View.GONE);
								mAdapter.setmBlackListModels(shieldFriends);
								mAdapter.notifyDataSetChanged();
								// 存入数据库
								saveBlackListToDb(shieldFriends);
							} else {
								emptyLayout.setVisibility(View.VISIBLE);
							}

						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							LxLog.e("err", detailMessage);
						}

					});
		}
	}

	/**
	 * Inserts each model with `addFriToBlackList` on a background thread; the list passed in is
	 * the one the adapter is showing.
	 */
	private void saveBlackListToDb(final List<BlackListModel> shieldFriends) {

		Application.getInstance().runInBackground(
				new Runnable() {
					@Override
					public void run() {
						for (BlackListModel blackListModel : shieldFriends) {
							mBlackListDao.addFriToBlackList(blackListModel);
						}
					}
				});
	}

	private void setupViews() {
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv))
				.setText(getString(R.string.shield_list));

		network_error_hint_friend_layout=(LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
		// With no network the hint is shown and hidden again after 2000 ms, and the spinner is
		// hidden because no load can succeed.
		if (AppInfoUtil.isNetworkAvailable(this)) {	
			network_error_hint_friend_layout.setVisibility(View.GONE);
		}else{
			network_error_hint_friend_layout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);		
			LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);		
		}
		
		findViewById(R.id.top_layout_right_view).setVisibility(View.GONE);
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh is on and load-more is off, so `onLoadMore` is never needed.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

	}

	private void initImageLoader() {
		if (!ImageLoader.getInstance().isInited()) {
			LinxunUtil.initImageLoader(this, null);
		}
	}

	class ViewHolder {
		ImageView avatarIv;
		TextView editTv;
		TextView nameTv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// `requestCode` is not checked, so any `RESULT_OK` result with data is handled here.
		if (resultCode == RESULT_OK && data != null) {
			int action = data.getIntExtra(ShieldListDialog.ACTION, -1);
			int position = data.getIntExtra(CANCEL_SHIELD_POSITION, -1);
			BlackListModel mBlackListModel = null;
			// A missing index (-1) or one past the end leaves the model null. Both handlers below
			// then skip the request, and only the spinner and hint state change. For example,
			// index 2 with three entries picks the third model.
			if (position != -1 && shieldFriends.size() > position) {
				mBlackListModel = shieldFriends.get(position);
			}
			switch (action) {
			case ShieldListDialog.ACTION_CANCEL_SHIELD:
				if(AppInfoUtil.isNetworkAvailable(this)){
					loadingView.setVisibility(View.VISIBLE);
					network_error_hint_friend_layout.setVisibility(View.GONE);
				}else{
					network_error_hint_friend_layout.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);		
					LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);		
				}
				
				// Unblocks on the server and then locally; see `cancelBanFriend`.
				cancelBanFriend(mBlackListModel);
				break;
			case ShieldListDialog.ACTION_DEL_FRIEND:
				if(AppInfoUtil.isNetworkAvailable(this)){
					loadingView.setVisibility(View.VISIBLE);
					network_error_hint_friend_layout.setVisibility(View.GONE);
				}else{
					network_error_hint_friend_layout.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);	
					LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);			
				}
				// Asks the server to remove the friend entirely.
				deleteFriendById(mBlackListModel);
			default:
				break;
			}
		}

	}

	/**
	 * Sends the friend id as `frdId` to the permit API. Only an OK response clears the local
	 * blacklist flag. Only a successful local update removes the row. The spinner stays visible on
	 * non-OK or failed responses.
	 */
	private void cancelBanFriend(final BlackListModel mBlackListModel) {
		if (mBlackListModel != null) {

			RequestParams mParams = new RequestParams(this);
			mParams.put("frdId", mBlackListModel.getFrdId());
			WhisperDataPrivoder.executeNetworkApi(
					"/rest/3.3/friend/permit", mParams,
					new ResponseListener() {

						@Override
						public void onResponse(ResponseResult result) {
							if (result.getStatus() == ResponseResult.ResultStatus.OK) {
								loadingView.setVisibility(View.GONE);
								boolean cancelBanResult = DaoFactory
										.getFriendDao().updateFriendBlankStatus(
												mBlackListModel, false);
								if (cancelBanResult) {
									// This removes from the list shared with `shieldFriends`, so
									// both stay in step. The empty layout appears once the last
									// row is gone.
									mAdapter.getmBlackListModels().remove(
											mBlackListModel);
									mAdapter.notifyDataSetChanged();
									if (mAdapter.getmBlackListModels().size() == 0) {
										emptyLayout.setVisibility(View.VISIBLE);
									}
								}
							}

						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							LxLog.e(TAG, detailMessage);
						}

					});
		}
	}

	/**
	 * Sends the friend id as `frdid` to the `deleteFriend` API. On OK the response is treated as a
	 * `FriendVO`.
	 */
	private void deleteFriendById(final BlackListModel mBlackListModel) {
		if (mBlackListModel != null) {

			RequestParams params = new RequestParams(this);
			params.put("frdid",
					mBlackListModel.getFrdId());
			WhisperDataPrivoder.executeNetworkApi(
					"deleteFriend", params,
					new ResponseListener() {

						@Override
						public void onResponse(ResponseResult result) {
							if (ResponseResult.ResultStatus.OK == result.status) {
								FriendResultVO.FriendVO res = (FriendResultVO.FriendVO) result;
								String relation = res.getRelationStatus();
								// A non-empty relation status counts as success: local friend data
								// and the chat are deleted and a success toast is shown. An empty
								// status only toasts failure.
								if (!TextUtils.isEmpty(relation)) {
									updateFrienndRelAndDelChatRecord(
											mBlackListModel, relation);
									loadingView.setVisibility(View.GONE);
									toast(R.string.delete_friend_success);
								} else {
									toast(getString(R.string.delete_friend_false));
								}
								// Whether or not the relation status was present, an OK response
								// clears the blacklist flag and drops the row.
								DaoFactory.getFriendDao().updateFriendBlankStatus(mBlackListModel,false);
								shieldFriends.remove(mBlackListModel);
								mAdapter.setmBlackListModels(shieldFriends);
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							loadingView.setVisibility(View.GONE);
							toast(getString(R.string.delete_friend_false));
						}
					});
		}
	}

	/**
	 * Deletes the friend row and its conversation. The `relation` argument is not read.
	 */
	protected void updateFrienndRelAndDelChatRecord(BlackListModel mBlackListModel,
			String relation) {
		mFriendDao.deleteFriend(mBlackListModel.getFrdId());
		long conversationId = mChatRecordDao
				.getConversationIdByFriendId(mBlackListModel.getFrdId());
		mChatRecordDao.deleteConversation(conversationId);
		// The refresh broadcast is sent only for a positive conversation id; `deleteConversation`
		// is called either way.
		if (conversationId > 0) {
			Intent intent = new Intent();
			intent.setAction("action.refreshFriend");
			intent.putExtra("conversationId", conversationId);
			sendBroadcast(intent);
		}
	}

	/**
	 * List adapter over the blacklist models. Each row shows the avatar, the nickname and an edit
	 * control that opens the dialog for that row.
	 */
	private class ShieldAdapter extends BaseAdapter {

		private List<BlackListModel> mBlackListModels = new ArrayList<BlackListModel>();

		@Override
		public int getCount() {

			return mBlackListModels.size();
		}

		@Override
		public Object getItem(int position) {

			return mBlackListModels.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The id comes from the model's `hashCode`, not from its position.
			return mBlackListModels.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			final BlackListModel mCurrentFriVo = mBlackListModels.get(position);
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// `ViewHolder` stored in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shield_list_item_layout, null);
				vh = new ViewHolder();
				vh.avatarIv = (ImageView) convertView
						.findViewById(R.id.contact_avatar_iv);
				vh.nameTv = (TextView) convertView
						.findViewById(R.id.contact_name_tv);
				vh.editTv = (TextView) convertView
						.findViewById(R.id.edit_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final int posi = position;
			// 加载图片
			ImageLoader.getInstance().displayImage(
					mCurrentFriVo.getAvatarSmall(), vh.avatarIv);
			// 加载名字
			vh.nameTv.setText(mCurrentFriVo.getNickName());
			vh.editTv
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(
									ShieldListActivity.this,
									ShieldListDialog.class);
							// The row index is captured at bind time and sent to the dialog, then
							// returned in the result to pick the model.
							mIntent.putExtra(CANCEL_SHIELD_POSITION, posi);
							mIntent.putExtra(ShieldListDialog.DIALOG_TYPE,
									ShieldListDialog.DIALOG_TYPE_SHIELD_LIST);
							startActivityForResult(mIntent, 1);

						}
					});

			return convertView;
		}

		/**
		 * Null becomes a fresh empty list so `getCount` never fails. A non-null list is kept by
		 * reference, not copied.
		 */
		public void setmBlackListModels(List<BlackListModel> mBlackListModels) {
			if (mBlackListModels != null) {
				this.mBlackListModels = mBlackListModels;
			} else {
				this.mBlackListModels = new ArrayList<BlackListModel>();
			}
		}

		public List<BlackListModel> getmBlackListModels() {
			return mBlackListModels;
		}
	}

	/**
	 * Reloads from the network only; the database is not read again.
	 */
	@Override
	public void onRefresh() {
		
		loadBlackListFromWeb();
	}

	@Override
	public void onLoadMore() {
		
	}
}
