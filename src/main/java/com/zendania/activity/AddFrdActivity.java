/*
 * Search results are kept in mFriends, and ResultAdapter draws from that same list. Each response
 * clears the list, refills it and notifies the adapter. A failure leaves the previous rows shown.
 * The add button in a row starts RequestAddFriendActivity for a result. When that screen returns
 * RESULT_OK, the FriendVO it sends back is removed from the list. Tapping a row opens
 * PersonalInformation in search mode.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.BaseListAdapter;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.PrivateSettingUtils;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.UserSmallAvatar;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 添加好友: a number of digits is looked up with searchUserByMobilephone, any other text with
 * searchUserByKeyword. A found row opens the user's card; its add button sends a request through
 * RequestAddFriendActivity. Phone contacts are invited by SMS through ContactListActivity.
 */
public class AddFrdActivity extends LxBaseActivity {

    /**
     * Links the add-friend screen's answer back to onActivityResult.
     */
    private static final int REQUEST_ADD_FRIEND = 90;

    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;
    @InjectView(R.id.enter_tel)
    private EditText mSearchEdit;
    @InjectView(R.id.search_friend_layout)
    private View searchView;
    @InjectView(R.id.add_friend_contact)
    private View contactView;
    @InjectView(R.id.recommond_list)
    private ListView listView;
    @InjectView(R.id.loading_view)
    private View loadingView;

    /**
     * Filled and cleared in place by the search callback and onActivityResult, each followed by
     * adapter.notifyDataSetChanged. The adapter is handed this list in onCreate.
     */
    private final List<FriendVO> mFriends = new ArrayList<FriendVO>();
    private ResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_frd_layout);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        centerTitleTv.setText(R.string.add_friend);
        leftFunctionView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        contactView.setOnClickListener(this);
        adapter = new ResultAdapter();
        adapter.setList(mFriends);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddFrdActivity.this, PersonalInformation.class);
                // position indexes mFriends directly, so the list must still match what the
                // adapter shows when a row is tapped.
                intent.putExtra(PersonalInformation.KEY_UID, mFriends.get(position).getUserid());
                intent.putExtra(RequestFriend.WHICH_TYPE, RequestFriend.ACTIVITY_TYPE_SEARCH);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                break;
            case R.id.search_friend_layout:
                // Trimmed first, so input made only of spaces becomes empty and only shows the
                // hint.
                search(mSearchEdit.getText().toString().trim());
                break;
            case R.id.add_friend_contact:
                startActivity(new Intent(this, ContactListActivity.class));
                break;
        }
    }

    private void search(String key) {
        if (TextUtils.isEmpty(key)) {
            toast(R.string.search_frd_edit_hint);
            return;
        }
        // Stays visible until either onResponse or onFailure hides it.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams(this);
        params.put("userid", UserInfoUtil.getUserId(this));
        // "13800" is all digits and goes to the phone search. "+86138" or "alice" go to the
        // keyword search, because '+' and letters are not digits. Empty input never gets here.
        boolean byPhone = TextUtils.isDigitsOnly(key);
        if (byPhone) {
            // The country code comes from the app's current country setting and is sent as its
            // numeric string.
            params.put("countrycode", String.valueOf(AppInfoUtil.getCurrCountry(this).mCountryCode));
            params.put("tel", key);
        } else {
            params.put("keyword", key);
        }
        WhisperDataPrivoder.executeNetworkApi(byPhone ? "searchUserByMobilephone" : "searchUserByKeyword",
                params, new ResponseListener() {
                    @Override
                    public void onResponse(ResponseResult result) {
                        loadingView.setVisibility(View.GONE);
                        // Cleared before the status is checked, so a non-OK or empty response
                        // leaves an empty list and shows "not found".
                        mFriends.clear();
                        // The instanceof check comes before each cast, and the null checks guard
                        // items and its inner list, so an unexpected result type only yields an
                        // empty list.
                        if (result.status == ResponseResult.ResultStatus.OK && result instanceof FriendResultVO
                                && ((FriendResultVO) result).items != null
                                && ((FriendResultVO) result).items.getItems() != null) {
                            mFriends.addAll(((FriendResultVO) result).items.getItems());
                        }
                        adapter.notifyDataSetChanged();
                        if (mFriends.isEmpty()) {
                            toast(R.string.label_fri_not_found);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // The list is not cleared here, so the rows from the last successful
                        // search stay on screen.
                        loadingView.setVisibility(View.GONE);
                        toast(R.string.label_search_fri_err);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_FRIEND && resultCode == RESULT_OK && data != null) {
            // List.remove(Object) matches with FriendVO.equals. If no element is equal to the
            // returned object, nothing is removed.
            mFriends.remove(data.getSerializableExtra("friendvo_tag"));
            adapter.notifyDataSetChanged();
        }
    }

    /** A found user: avatar, name and an add button unless already a friend or oneself. */
    private class ResultAdapter extends BaseListAdapter<FriendVO> {

        ResultAdapter() {
            super(AddFrdActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ignore and retrieve-password views never show in this screen, so they are hidden
            // once, when the row is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.recommond_friend_item, null);
                convertView.findViewById(R.id.ignore_btn).setVisibility(View.GONE);
                convertView.findViewById(R.id.retrieve_pass_layout).setVisibility(View.GONE);
            }
            final FriendVO friend = mList.get(position);
            UserSmallAvatar.setUserSmallAvatar((ImageView) convertView.findViewById(R.id.fd_header), friend);
            ((TextView) convertView.findViewById(R.id.fd_nick)).setText(friend.getNickname());
            boolean isFriend = AddFriendUtil.isFriend(friend.getRelationStatus());
            View addView = convertView.findViewById(R.id.add_frd_layout);
            // The add button is hidden on the current user's own row.
            addView.setVisibility(PrivateSettingUtils.isTheCurrentUser(friend.getUserid(), AddFrdActivity.this)
                    ? View.GONE : View.VISIBLE);
            // Recycled rows carry the last state they had, so the enabled state and label are set
            // on every bind, not just on inflate.
            addView.setEnabled(!isFriend);
            ((TextView) convertView.findViewById(R.id.add_btn))
                    .setText(isFriend ? R.string.label_already_fri : R.string.label_add_friss);
            // Set again on each bind so the click sends this row's friend, not the friend of the
            // row the view was recycled from.
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddFrdActivity.this, RequestAddFriendActivity.class);
                    // Same key that onActivityResult reads back.
                    intent.putExtra("friendvo_tag", friend);
                    startActivityForResult(intent, REQUEST_ADD_FRIEND);
                }
            });
            return convertView;
        }
    }
}
