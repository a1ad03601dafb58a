/*
 * Shows a paged list of recommended friends, each with add and ignore actions and a grid of shared
 * friends that opens under one tapped row. initData fetches one page of ten into friendList, and
 * RequestAdapter draws its rows from that list; an idle scroll that reaches the last row requests
 * the next page. Tapping a row sets currItemPosition and calls getCommonFrdList, whose reply
 * builds a GridViewAdapter and gives it to RequestAdapter, so only the row at currItemPosition
 * shows the grid. Adding a friend runs RequestAddFriendActivity for a result, and onActivityResult
 * removes that user from the list and updates the static FriendDao counters. friendList,
 * currItemPosition and the shared grid adapter are the state that the listeners, callbacks and
 * adapters all read and change.
 */
package com.zendania.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.Friend;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.RecommendFrdResultVO;
import com.zendania.dataprovider.RecommendFrdResultVO.RecommendFrdVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.UserSmallAvatar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Network replies arrive through ResponseListener callbacks that touch the views directly, so the
 * views and adapter must exist before initData runs, which is why onCreate calls initViews first.
 */
public class RecommondFriActivity extends LxBaseActivity {

    static final String LOG_TAG = "recomend";
    private TextView centerTextView;
    private RequestAdapter adapter;
    private ListView listView;

    /**
     * currentPage is sent as pageNo and starts at 0; startIndex counts the rows requested so far
     * and grows by 10 on each bottom scroll. Both are rolled back together when the device is
     * offline.
     */
    private int currentPage = 0;
    private int startIndex = 0;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView topRightIv;
    private View topLeftView;
    private FriendDao friendDao;
    private View loadingDlg;
    /**
     * Holds the server's total count from the last good page, and is the upper bound the scroll
     * handler checks before asking for another page.
     */
    private int totalCount;
    /**
     * Lets the "loading completed" toast show at most once, because nothing in this class sets the
     * flag back to true.
     */
    private boolean loading_completed = true;
    private View mEmptyView;
    /**
     * Backs RequestAdapter directly: pages are appended to it, and entries are removed on ignore
     * or after a friend request.
     */
    private List<FriendVO> friendList = new ArrayList<>();

    // dismis hint after 2s.
    private LinearLayout network_error_hint_friend_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommond_friends_list);
        initViews();

        network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
        // When offline, no request is made and the hint hides itself after 2000 ms; the loading
        // view is hidden so it doesn't spin forever.
        if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
            network_error_hint_friend_layout.setVisibility(View.GONE);
            initData();
        } else {
            network_error_hint_friend_layout.setVisibility(View.VISIBLE);
            LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
            loadingDlg.setVisibility(View.GONE);
        }

        // Resets a shared static counter in AddFriendUtil each time this screen is created.
        AddFriendUtil.muFriendCount = 0;

        setupListeners();
    }

    private static final int MAX_NUMBER = 10;
    /**
     * -1 means no row is expanded; any other value is the index of the row whose shared-friend
     * grid is visible.
     */
    private int currItemPosition = -1;

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // holder is only set once getView has bound a row, so a null holder means the list
                // was never drawn.
                if (adapter == null || adapter.holder == null)
                    return;

                // setmFrdVOs(null) swaps in an empty list, so the previous row's shared friends
                // vanish before a new reply arrives.
                if (adapter.getmGridViewAdapter() != null)
                    adapter.getmGridViewAdapter().setmFrdVOs(null);

                // Works as a toggle: a tap with nothing expanded expands and fetches, and any tap
                // while a row is expanded collapses it, even a tap on a different row.
                if (currItemPosition == -1) {
                    currItemPosition = position;

                    // The position stays recorded even when offline, so the next tap collapses the
                    // row instead of retrying the fetch.
                    if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
                        network_error_hint_friend_layout.setVisibility(View.GONE);
                        getCommonFrdList(adapter.getItem(position).getUserid(), position);
                    } else {
                        network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                        LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                    }
                } else {
                    currItemPosition = -1;
                }
            }
        });
    }

    private List<RecommendFrdVO> frdVOs;

    /**
     * Asks for the friends shared with frdId. The reply is cast to RecommendFrdResultVO without a
     * status check, and its data becomes the grid's list.
     */
    protected void getCommonFrdList(String frdId, final int position) {

        RequestParams mParams = new RequestParams(this);
        mParams.put("frdId", frdId);

        WhisperDataPrivoder.executeNetworkApi("/rest/3.3/friend/cofriend/list", mParams,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        RecommendFrdResultVO mRecommendFrdResultVO = (RecommendFrdResultVO) result;

                        if (adapter == null)
                            return;
                        // Starting from null gives an empty list, which the next line replaces
                        // with the reply data.
                        GridViewAdapter mGridViewAdapter = new GridViewAdapter(null);
                        frdVOs = mRecommendFrdResultVO.getData();
                        mGridViewAdapter.setmFrdVOs(frdVOs);
                        adapter.setmGridViewAdapter(mGridViewAdapter);
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                        LxLog.e(LOG_TAG, detailMessage);
                    }
                });
    }

    /**
     * Requests page currentPage with a fixed size of "10"; both values are sent as strings.
     */
    private void initData() {
        RequestParams params = new RequestParams(getBaseContext());
        params.put("pageNo", String.valueOf(currentPage));
        params.put("size", String.valueOf("10"));
        WhisperDataPrivoder.executeNetworkApi("listCofriendOfUser", params,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        // The loading view is hidden on every reply, whatever the status, and
                        // again on failure below.
                        loadingDlg.setVisibility(View.GONE);

                        if (ResponseResult.ResultStatus.OK == result.status) {
                            FriendResultVO res = (FriendResultVO) result;
                            // A total of zero leaves friendList untouched, so an empty first page
                            // falls through to the empty view below.
                            if (res.total > 0) {
                                totalCount = res.total;
                                if (friendList != null) {
                                    friendList.addAll(res.items.getItems());
                                    // This hiding is temporary: the block below makes the final
                                    // visibility choice from the list size.
                                    listView.setVisibility(View.GONE);
                                }else {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                            }
                            // If you do not have some more friends
                            // The view show the invitation friends UI
                            if (friendList != null && friendList.size() > 0) {
                                mEmptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.INVISIBLE);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                            // Called after appending so the new rows are drawn; only OK replies
                            // reach this point.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                        loadingDlg.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                        LxLog.e(LOG_TAG, detailMessage);
                        toast(R.string.msg_req_recommand_fri_err);
                    }
                });
    }

    private void initViews() {

        mEmptyView = findViewById(R.id.empty_view);
        topLeftView = (View) findViewById(R.id.top_layout_left_view);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        topRightIv.setVisibility(View.GONE);
        loadingDlg = this.findViewById(R.id.loading_view);
        listView = (ListView) findViewById(R.id.recommond_list);
        // The activity itself is the click listener for the back area, and onClick below handles
        // it.
        topLeftView.setOnClickListener(RecommondFriActivity.this);
        centerTextView = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
        LinxunUtil.setOnScrollListener(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                // 滚动到最后一栏后加载更多信息
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // check if the last view is visible
                        final int position = listView.getLastVisiblePosition();
                        int size = friendList.size();
                        // Trace with 25 rows in total: 10 loaded, last visible is 9, so startIndex
                        // becomes 10, 10 >= 10 and 10 < 25, and page 1 is fetched. With 20 loaded,
                        // startIndex 20 fetches page 2. With 25 loaded, startIndex 30 >= 25, so
                        // the completed toast shows.
                        if (position == size - 1) {

                            // Shown before the checks so it stays up while the next page loads;
                            // initData's callbacks hide it again.
                            loadingDlg.setVisibility(View.VISIBLE);
                            startIndex = startIndex + 10;
                            if (startIndex >= friendList.size()
                                    && startIndex < totalCount) {
                                currentPage++;
                                if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
                                    network_error_hint_friend_layout.setVisibility(View.GONE);
                                    initData();
                                } else {
                                    network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                                    LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                                    // Undoes the increments so the next idle scroll at the bottom
                                    // asks for the same page again.
                                    currentPage--;
                                    startIndex = startIndex - 10;
                                    loadingDlg.setVisibility(View.GONE);
                                }
                            } else {
                                // Reached when every row has already been requested; the loading
                                // view is hidden because no request follows.
                                if (startIndex >= totalCount) {
                                    loadingDlg.setVisibility(View.GONE);
                                    if (loading_completed) {
                                        toast(getResources().getString(
                                                R.string.loading_completed));
                                        loadingDlg.setVisibility(View.GONE);
                                        loading_completed = false;
                                    }
                                }

                            }
                        } else {
                            loadingDlg.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        centerTextView.setText(R.string.label_recommand_fri);
        adapter = new RequestAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back area is wired to this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Sends addFriend with the current user's id, the target id and the source tag. On an OK reply
     * it copies the returned relation status into the list entry, so the row redraws as already a
     * friend.
     */
    private void requestAddFri(final FriendVO friendVO, String sourceFrom) {
        loadingDlg.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams(getBaseContext());
        params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
        params.put("frdid", friendVO.getUserid());
        params.put("sourcefrom",sourceFrom);
        WhisperDataPrivoder.executeNetworkApi("addFriend", params,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        loadingDlg.setVisibility(View.GONE);
                        if (ResponseResult.ResultStatus.OK == result.status) {
                            toast(R.string.addFriendSuccess);
                            FriendVO friendVo = (FriendVO) result;
                            friendVO.setRelationStatus(friendVo.getRelationStatus());
                            // The reply is saved through FriendDao, and the changed-status mark
                            // lets other screens know the friend list is out of date.
                            friendDao = (FriendDao) DaoFactory.createInstance(getBaseContext(), DaoFactory.DaoType.FRIEND_DAO);
                            friendDao.addFriend(friendVo);
                            UserInfoUtil.setFriendStatusChanged(true, getBaseContext());
                            adapter.notifyDataSetChanged();

                            // ADD_FRIEND_FLAG turns true only when the number of pending requests
                            // grew since the last stored size. For example, a stored size of 3 and
                            // a new count of 4 sets it true, while 4 and 4 sets it false. The
                            // stored size is then updated.
                            int requestCount = friendDao.getRequestFriend().size();
                            if (FriendDao.size < requestCount) {
                                FriendDao.ADD_FRIEND_FLAG = true;
                            } else {
                                FriendDao.ADD_FRIEND_FLAG = false;
                            }
                            FriendDao.size = requestCount;

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String detailMessage) {
                        loadingDlg.setVisibility(View.GONE);
                        toast(R.string.msg_add_fri_err);
                    }
                });
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Pairs the startActivityForResult call in the add button listener with the case handled in
     * onActivityResult.
     */
    private final static int ADD_FRIEND_REQ_CODE = 90;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_FRIEND_REQ_CODE:
                    // The returned FriendVO is removed through equals, so the user who was just
                    // requested leaves the recommendations.
                    FriendVO friendVO = (FriendVO) data.getSerializableExtra("friendvo_tag");
                    friendList.remove(friendVO);
                    adapter.notifyDataSetChanged();
                    // The count comes from the "testInt" extra and defaults to 0; the flag rule is
                    // the same as in requestAddFri.
                    int requestCount = data.getIntExtra("testInt", 0);
                    if (FriendDao.size < requestCount) {
                        FriendDao.ADD_FRIEND_FLAG = true;
                    } else {
                        FriendDao.ADD_FRIEND_FLAG = false;
                    }
                    FriendDao.size = requestCount;
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Opens the profile screen for a shared friend, passing the id under "uid".
     */
    protected void showFrdInfoCard(final String frdId) {
        Intent intent = new Intent(this, PersonalInformation.class);
        intent.putExtra("uid", frdId);
        startActivity(intent);
    }

    /**
     * Draws the shared-friend grid under the expanded row. Each cell shows an avatar and a
     * nickname, and tapping the avatar opens that user's profile.
     */
    class GridViewAdapter extends BaseAdapter {
        private List<RecommendFrdVO> mFrdVOs;

        public GridViewAdapter(List<RecommendFrdVO> mFrdVOs) {
            super();
            setmFrdVOs(mFrdVOs);
        }

        /**
         * A null list becomes an empty list, so getCount and getItem never run against null. It
         * then notifies any grid that uses this adapter.
         */
        public void setmFrdVOs(List<RecommendFrdVO> mFrdVOs) {
            if (mFrdVOs == null) {
                this.mFrdVOs = new ArrayList<RecommendFrdVO>();
            } else {
                this.mFrdVOs = mFrdVOs;
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFrdVOs.size();
        }

        @Override
        public Object getItem(int position) {
            return mFrdVOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the item's hashCode instead of its position.
            return mFrdVOs.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Recycled cells reuse their ViewHolder from the tag, so views are looked up only when
            // a cell is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.recommend_grid_item_layout, null);
                vh = new ViewHolder();
                vh.frdAvatarIv = (ImageView) convertView.findViewById(R.id.rec_frd_avatar_iv);
                vh.frdNameTv = (TextView) convertView.findViewById(R.id.rec_frd_name_tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final RecommendFrdVO mFrdVO = mFrdVOs.get(position);
            ImageLoader.getInstance().displayImage(mFrdVO.getAvatarSmall(), vh.frdAvatarIv);
            vh.frdNameTv.setText(mFrdVO.getNickName());
            // The listener is set again on every bind, so a recycled cell opens the profile of the
            // item it now shows.
            vh.frdAvatarIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showFrdInfoCard(mFrdVO.getUserId());

                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView frdAvatarIv;
            TextView frdNameTv;
        }
    }

    /**
     * Reads friendList directly, so callers change that list and then call notifyDataSetChanged.
     * The holder field is shared by all rows and points to the row bound most recently.
     */
    public class RequestAdapter extends BaseAdapter {
        ViewHolder holder;
        private GridViewAdapter mGridViewAdapter;
        private LayoutInflater inflater = LayoutInflater
                .from(RecommondFriActivity.this);

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public FriendVO getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * The argument is ignored; this only redraws from friendList.
         */
        public void setList(List<Friend> list) {
            notifyDataSetChanged();
        }

        public GridViewAdapter getmGridViewAdapter() {
            return mGridViewAdapter;
        }

        /**
         * Binds one row: it reuses or builds the holder, decides whether the grid shows, then
         * fills the row through initViewItemStatus. That method reads the shared holder, so it
         * must run right after holder is set.
         */
        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            if (converView == null) {
                holder = new ViewHolder();
                converView = inflater.inflate(R.layout.recommond_friends_item, null);
                holder.thum = (ImageView) converView.findViewById(R.id.fd_header);
                holder.nickNameTextview = (TextView) converView.findViewById(R.id.fd_nick);
                holder.fd_nickTextview = (TextView) converView.findViewById(R.id.fd_relation);

                holder.addfriend = (TextView) converView.findViewById(R.id.add_btn);
                holder.ignore_btn = (TextView) converView.findViewById(R.id.ignore_btn);
                holder.mGridView = (GridView) converView.findViewById(R.id.rec_frd_gridview);
                holder.gridDivider = converView.findViewById(R.id.grid_divider);
                converView.setTag(holder);

            } else {
                holder = (ViewHolder) converView.getTag();
            }

            // Keeps the embedded grid from taking focus or clicks, so a tap on the row still
            // reaches the ListView's item click listener.
            holder.mGridView.setFocusable(false);
            holder.mGridView.setClickable(false);

            // Every row gets the same grid adapter, but only the expanded row makes the grid and
            // its divider visible.
            if (currItemPosition == position) {
                holder.mGridView.setVisibility(View.VISIBLE);
                holder.gridDivider.setVisibility(View.VISIBLE);
            } else {
                holder.mGridView.setVisibility(View.GONE);
                holder.gridDivider.setVisibility(View.GONE);
            }
            holder.mGridView.setAdapter(mGridViewAdapter);
            initViewItemStatus(getItem(position));

            return converView;
        }

        /**
         * Fills the row from friendVO, and its buttons depend on the relation status. Every branch
         * sets visibility and enabled state, because recycled rows keep the state from their last
         * use.
         */
        private void initViewItemStatus(final FriendVO friendVO) {

            holder.nickNameTextview.setText(friendVO.getNickname());
            holder.fd_nickTextview.setText(getResources().getString(R.string.common_friend));
            holder.thum.setImageResource(R.drawable.default_avatar_small);
            UserSmallAvatar.setUserSmallAvatar(holder.thum, friendVO);

            // An existing friend gets a disabled green label with no background or icons, and the
            // ignore button is hidden.
            if (AddFriendUtil.isFriend(friendVO.getRelationStatus())) {
                holder.addfriend.setText(R.string.label_already_fri);
                holder.addfriend.setBackgroundDrawable(null);
                holder.addfriend.setCompoundDrawables(null, null, null, null);
                holder.ignore_btn.setVisibility(View.GONE);
                holder.addfriend.setEnabled(false);
                holder.addfriend.setTextColor(Color.rgb(24, 139, 68));
            } else {
                holder.ignore_btn.setVisibility(View.VISIBLE);
                holder.addfriend.setText(R.string.label_add_friss);
                holder.addfriend.setEnabled(true);
            }
            holder.thum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecommondFriActivity.this, PersonalInformation.class);
                    intent.putExtra("uid", friendVO.getUserid());
                    startActivity(intent);
                }
            });
            // Offline, this only shows the hint. Online, it collapses any expanded row and sends
            // ignoreFriend with the id under "frds"; the row is removed only on an OK reply, and
            // failures are dropped.
            holder.ignore_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LinxunUtil.isNetworkAvailable(RecommondFriActivity.this)) {
                        network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                        LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                    } else {
                        currItemPosition = -1;
                        RequestParams params = new RequestParams(getBaseContext());
                        params.put("frds", friendVO.getUserid());
                        WhisperDataPrivoder.executeNetworkApi("ignoreFriend", params, new ResponseListener() {
                            @Override
                            public void onResponse(ResponseResult result) {
                                if (ResponseResult.ResultStatus.OK == result.status) {
                                    friendList.remove(friendVO);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String detailMessage) {
                            }
                        });
                    }

                }
            });
            // Collapses any expanded row and hands the whole FriendVO to RequestAddFriendActivity.
            // The result comes back through onActivityResult with ADD_FRIEND_REQ_CODE.
            holder.addfriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currItemPosition = -1;
                    Intent mIntent = new Intent(RecommondFriActivity.this, RequestAddFriendActivity.class);
                    mIntent.putExtra("friendvo_tag", friendVO);
                    startActivityForResult(mIntent, ADD_FRIEND_REQ_CODE);
                }
            });
        }

        /**
         * A null adapter is replaced by an empty grid adapter, so getView never sets a null grid
         * adapter. Notifying redraws the list so the expanded row picks up the new grid.
         */
        public void setmGridViewAdapter(GridViewAdapter mGridViewAdapter) {
            if (mGridViewAdapter == null)
                this.mGridViewAdapter = new GridViewAdapter(null);
            else {
                this.mGridViewAdapter = mGridViewAdapter;
            }
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views: the avatar, nickname, relation label, add and ignore buttons,
         * the shared-friend grid and its divider.
         */
        public class ViewHolder {
            ImageView thum;
            TextView nickNameTextview;
            TextView fd_nickTextview;
            TextView addfriend;
            TextView ignore_btn;
            View gridDivider;
            GridView mGridView;
        }
    }
}
