/*
 * Shows another user's feeds and lets the viewer praise or comment on one of them. Feeds load once
 * from getSomeoneFeeds into a list shared with the adapter and are also written to the community
 * cache. Tapping a feed makes it selectedFeed, sets the bar's praise state and loads its replies;
 * tapping a reply row turns the next comment into a reply to that person. The bar reports through
 * onAttachmentAction, which calls the matching API and on success updates the feed's counts in
 * memory and in the cache.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.dataprovider.CommunityMessageResultVO;
import com.zendania.dataprovider.CommunityMessageResultVO.MessageVO;
import com.zendania.dataprovider.ReplyMessageResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.CommunityHomepageMessageAdapter;
import com.zendania.uicompoent.adpter.ReplyMessageAdapter;
import com.zendania.uicompoent.component.AttachmentBarPraiseAndCommentView;
import com.zendania.uicompoent.component.AttachmentResult;
import com.zendania.uicompoent.component.onAttachmentCallback;
import com.zendania.util.ExpressionShowUtil;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 他人主页: the user's feeds (getSomeoneFeeds). Tapping a feed loads its replies (getFeedDetail)
 * below the list and points the praise and comment bar at it: praise is likeFeed or deleteLike, a
 * comment is commentFeed, sent as a reply when a reply row was tapped first. Loaded feeds and their
 * new counts go to the community cache.
 */
public class SomeoneHomePageActivity extends LxBaseActivity implements onAttachmentCallback {

    /**
     * Intent extra keys: the user whose feeds are listed, and the name shown as the title.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_NAME = "name";

    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;
    @InjectView(R.id.plMessage_list)
    private ListView feedListView;
    @InjectView(R.id.lvReplyMessage)
    private ListView replyListView;
    @InjectView(R.id.flBottom)
    private FrameLayout barContainer;

    /**
     * The adapter is handed this very list, so loadFeeds refills it in place and only needs a
     * notify.
     */
    private final List<MessageVO> feeds = new ArrayList<MessageVO>();
    private CommunityHomepageMessageAdapter feedAdapter;
    private ReplyMessageAdapter replyAdapter;
    private AttachmentBarPraiseAndCommentView bar;
    /**
     * Null until a feed is tapped; onAttachmentAction reads it, and the reply callbacks compare
     * against it.
     */
    private MessageVO selectedFeed;
    private String someoneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_home_view_layout);
        someoneId = getIntent().getStringExtra(KEY_UID);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        centerTitleTv.setText(getIntent().getStringExtra(KEY_NAME));
        leftFunctionView.setOnClickListener(this);

        feedAdapter = new CommunityHomepageMessageAdapter(this, CommunityHomepageMessageAdapter.TYPE_SOMEONE_PAGE);
        feedAdapter.setList(feeds);
        feedListView.setAdapter(feedAdapter);
        replyAdapter = new ReplyMessageAdapter(this);
        replyListView.setAdapter(replyAdapter);
        // The bar reports praise and comment actions to this activity through onAttachmentAction.
        bar = new AttachmentBarPraiseAndCommentView(this, this);
        barContainer.addView(bar);

        feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFeed(feeds.get(position));
            }
        });
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReplyMessageResultVO.ReplyMessageVO reply = replyAdapter.getList().get(position);
                // Storing the reply target before opening the text bar makes the next comment a
                // reply, and selecting a feed clears it again with setIsReply(false).
                bar.setReplyInfo(reply.getNickName(), reply.getReplyUserId());
                bar.showAttachmentBar(AttachmentBarPraiseAndCommentView.TYPE_TEXT);
            }
        });
        loadFeeds();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_layout_left_view) {
            finish();
        }
    }

    private RequestParams buildParams() {
        RequestParams params = new RequestParams(this);
        // Every request carries the viewer's own id, and callers add the rest.
        params.put("userid", UserInfoUtil.getUserId(this));
        return params;
    }

    private void loadFeeds() {
        RequestParams params = buildParams();
        params.put("someoneid", someoneId);
        // Only one page of PAGE_SIZE_VALUE feeds is requested.
        params.put(RequestParams.COUNT, RequestParams.PAGE_SIZE_VALUE);
        WhisperDataPrivoder.executeNetworkApi("getSomeoneFeeds", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // A non-OK status and a missing item list are both reported as a network error,
                // and the current list is left as it is.
                CommunityMessageResultVO.Items items = result.status == ResponseResult.ResultStatus.OK
                        ? ((CommunityMessageResultVO) result).items : null;
                if (items == null || items.getItems() == null) {
                    toast(R.string.msg_network_err);
                    return;
                }
                feeds.clear();
                // After the emoticons are parsed, the list is replaced rather than appended to,
                // and it is cached as FRIEND content.
                feeds.addAll(ExpressionShowUtil.getInstance().analyticalExpression(items.getItems()));
                feedAdapter.notifyDataSetChanged();
                DaoFactory.getCommunityDao().addCommunityMessages(feeds,
                        CommunityMessageResultVO.CommunityContentType.FRIEND);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(R.string.msg_network_err);
            }
        });
    }

    private void selectFeed(MessageVO feed) {
        selectedFeed = feed;
        bar.setIsReply(false);
        // Only the exact string "1" counts as already praised; anything else, including null,
        // shows the unpraised button.
        bar.setPrise("1".equals(feed.getIsLike()));
        bar.setPriseButtonImageResource(bar.isPrise());
        barContainer.setVisibility(View.VISIBLE);
        replyListView.setVisibility(View.VISIBLE);
        // The bar and the reply list become visible before the replies arrive.
        loadReplies(feed);
    }

    private void loadReplies(final MessageVO feed) {
        RequestParams params = buildParams();
        params.put(RequestParams.FEEDID, feed.getFeedId());
        WhisperDataPrivoder.executeNetworkApi("getFeedDetail", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                // The identity check drops a reply list that arrives after the user has already
                // tapped another feed.
                if (result.status == ResponseResult.ResultStatus.OK && feed == selectedFeed) {
                    ReplyMessageResultVO detail = (ReplyMessageResultVO) result;
                    replyAdapter.setList(detail.items == null ? null : detail.items.getItems());
                    replyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast(R.string.msg_network_err);
            }
        });
    }

    @Override
    public void onAttachmentAction(final AttachmentResult result) {
        // The feed is captured once, so the callbacks update the feed that was acted on even if
        // another feed is selected meanwhile.
        final MessageVO feed = selectedFeed;
        RequestParams params = buildParams();
        params.put(RequestParams.FEEDID, feed.getFeedId());
        // Type 10 is handled as praise; every other type is a comment that carries the text value.
        final boolean isPraise = result.getType() == 10;
        if (!isPraise) {
            params.put(RequestParams.CONTENT, result.getValue());
            if (result.isReply()) {
                params.put(RequestParams.TO_USERID, result.getReplyUserId());
                params.put(RequestParams.TO_NICKNAME, result.getReplyNickName());
            }
        }
        // For example, a comment goes to commentFeed, a praise with isPrise true goes to likeFeed,
        // and one with isPrise false goes to deleteLike.
        String api = !isPraise ? "commentFeed" : (result.isPrise() ? "likeFeed" : "deleteLike");
        WhisperDataPrivoder.executeNetworkApi(api, params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult response) {
                if (response.status != ResponseResult.ResultStatus.OK) {
                    // A non-OK status takes the same path as a transport failure, with the status
                    // passed as the error code.
                    onFailure(response.status, null);
                    return;
                }
                if (isPraise) {
                    feed.setIsLike(result.isPrise() ? "1" : "0");
                    // Counts are strings: a praise turns "3" into "4" and an empty count into "1",
                    // and an undo turns "1" into "0".
                    feed.setLikeCount(String.valueOf(count(feed.getLikeCount()) + (result.isPrise() ? 1 : -1)));
                    bar.setPriseButtonImageResource(result.isPrise());
                } else {
                    feed.setCommentCount(String.valueOf(count(feed.getCommentCount()) + 1));
                    // The reply list is fetched again so that the new comment appears.
                    loadReplies(feed);
                }
                // Both counts are written to the cache, whichever one changed.
                DaoFactory.getCommunityDao().updateCommnentAndLikeCount(feed.getFeedId(),
                        count(feed.getCommentCount()), count(feed.getLikeCount()));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (isPraise && feed == selectedFeed) {
                    // On failure the bar's praise state is flipped back, but only while that feed
                    // is still selected.
                    bar.setPrise(!result.isPrise());
                }
                toast(isPraise ? R.string.setting_faile : R.string.commentFail);
            }
        });
    }

    private static int count(String value) {
        // A null or empty count reads as 0, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    @Override
    protected void onDestroy() {
        // Releases the bar and adapter resources before the activity is torn down.
        bar.destory();
        feedAdapter.cleatRes();
        super.onDestroy();
    }
}
