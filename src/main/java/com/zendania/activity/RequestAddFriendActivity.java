/*
 * Sends a friend request for the FriendVO passed in the "friendvo_tag" extra, with an optional
 * message of up to 18 characters. The right header button checks connectivity, then calls the
 * addFriend API. On success, the returned friend is stored through FriendDao and a friend-status
 * flag is set. The returned friend and the size of getRequestFriend() then go back to the caller
 * through setResult. Without a network, a hint banner shows for two seconds; without the extra,
 * the tap does nothing.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class RequestAddFriendActivity extends LxBaseActivity {

    @InjectView(R.id.loading_view)
    private ProgressBar loadingView;

    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;

    @InjectView(R.id.top_layout_right_view)
    private View rightFunctionView;

    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;

    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView mTvAddRight;

    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;

    @InjectView(R.id.whisper_mainactivity_top_right_iv)
    private ImageView topRightIv;

    @InjectView(R.id.top_tips_layout)
    private View topTipsLayout;

    @InjectView(R.id.top_tips_tv)
    private TextView topTipsTv;

    @InjectView(R.id.request_et)
    private EditText requestEt;

    @InjectView(R.id.has_input_number_tv)
    private TextView hasInputNumberTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_add_friend_layout);
        setupViews();
        setupListeners();
    }

    TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Shows the live length against the 18-character cap, for example "5/18". It must stay
            // in step with the LengthFilter set in setupListeners.
            hasInputNumberTv.setText(s.length() + "/18");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_layout_left_view:
                RequestAddFriendActivity.this.finish();
                break;
            case R.id.top_layout_right_view:
                doRequestAddFriend();
                break;
            default:
                break;
            }

        }
    };

    private void setupListeners() {
        leftFunctionView.setOnClickListener(mListener);
        rightFunctionView.setOnClickListener(mListener);

        requestEt.addTextChangedListener(mWatcher);
        // Caps input at 18 characters, the same limit the counter text in mWatcher displays.
        requestEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });

    }

    private void setupViews() {
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        topRightIv.setImageResource(R.drawable.lx_icon_done);
        // The right header shows the confirm text from mTvAddRight instead of an icon.
        topRightIv.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        centerTitleTv.setText(getString(R.string.label_request_fri));
        mTvAddRight.setText(getString(R.string.confirm));
    }

    private void doRequestAddFriend() {
        boolean isAvailable = LinxunUtil
                .isNetworkAvailable(RequestAddFriendActivity.this);
        if (!isAvailable) {
            topTipsTv.setText(R.string.network_error_hint_text);
            topTipsLayout.setVisibility(View.VISIBLE);
            // The banner hides itself after 2000 ms.
            LinxunUtil.dismissHintAfterTime(topTipsLayout,
                    2000);

        } else {
            Intent mIntent = getIntent();
            if (mIntent != null) {
                if (mIntent.getSerializableExtra("friendvo_tag") != null) {
                    FriendResultVO.FriendVO mFriendVo = (FriendResultVO.FriendVO) mIntent
                            .getSerializableExtra("friendvo_tag");
                    // Every request sent from this screen uses "2" as its sourcefrom value.
                    String theWay = "2";
                    requestAddFri(mFriendVo, theWay);
                }
            }
        }
    }

    /**
     * Shows the loading view until a callback hides it. The request sends the user id, friend id,
     * source and message.
     */
    private void requestAddFri(final FriendResultVO.FriendVO friendVO, final String sourceFrom) {
        loadingView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams(getBaseContext());
        params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
        params.put("frdid", friendVO.getUserid());
        params.put("sourcefrom", sourceFrom);
        // An empty message falls back to the field's hint text.
        if (TextUtils.isEmpty(requestEt.getText().toString())) {
            params.put("message", requestEt.getHint().toString());
        } else {
            params.put("message", requestEt.getText().toString());
        }

        WhisperDataPrivoder.executeNetworkApi("addFriend", params,
                new ResponseListener() {

                    @Override
                    public void onResponse(ResponseResult result) {
                        loadingView.setVisibility(View.GONE);
                        // Only the OK status is acted on. Any other status hides the loading view
                        // without a message and leaves the screen open.
                        if (ResponseResult.ResultStatus.OK == result.status) {
                            toast(R.string.msg_add_fri_ok);
                            // The response itself is cast to FriendVO. Its relation status is
                            // copied onto the passed-in friend, and this response object is what
                            // gets stored and returned.
                            FriendResultVO.FriendVO mFriendVo = (FriendResultVO.FriendVO) result;

                            // 请求状态应该是添加成功后，由服务端返回
                            friendVO.setRelationStatus(mFriendVo
                                    .getRelationStatus());
                            FriendDao friendDao = (FriendDao) DaoFactory.createInstance(
                                    getBaseContext(),
                                    DaoFactory.DaoType.FRIEND_DAO);
                            friendDao.addFriend(mFriendVo);
                            UserInfoUtil.setFriendStatusChanged(true, getBaseContext());
                            // Counted after addFriend, so the stored row is reflected in the size
                            // sent back as "testInt".
                            int requestCount = friendDao.getRequestFriend().size();
                            
                            // Carries the count and the returned friend back to the starting
                            // activity through setResult before this screen finishes.
                            Intent mIntent = new Intent(
                                    RequestAddFriendActivity.this,
                                    RequestAddFriendActivity.this
                                            .getIntent().getClass());
                            mIntent.putExtra("testInt", requestCount);
                            mIntent.putExtra("friendvo_tag",
                                    mFriendVo);
                            setResult(RESULT_OK, mIntent);

                            RequestAddFriendActivity.this.finish();

                        }

                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        loadingView.setVisibility(View.GONE);
                        // Transport failures hide the loading view and show the add-friend error
                        // toast.
                        toast(R.string.msg_add_fri_err);
                    }
                });
    }
}
