/*
 * Shows the recent chats as share targets inside ChoiceFriendShareActivity and hands the chosen
 * entry back to that activity. onCreateView inflates the layout and wires the new-chat row.
 * onActivityCreated then attaches the adapter, loads the list from the chat record DAO and fills
 * the adapter, so chatList is set only after the host activity is created. Item clicks read
 * chatList by the same position the adapter shows, so both must hold the same entries in the same
 * order.
 */
package com.zendania.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.BaseListAdapter;
import com.zendania.uicompoent.fragment.LxBaseFragment;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShareChatListFragment extends LxBaseFragment implements AdapterView.OnItemClickListener{

    ListView listView;
    RelativeLayout creatnew_chat;
    ChoiceFriendShareActivity mActivity;
    /**
     * Recent chats read by getData. This stays null until onActivityCreated runs, and onItemClick
     * indexes it directly.
     */
    ArrayList<FriendResultVO.FriendVO> chatList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to ChoiceFriendShareActivity, and every click handler below
        // calls back into it; attaching the fragment to any other activity throws
        // ClassCastException here.
        mActivity = (ChoiceFriendShareActivity) getActivity();
        View rootview = inflater.inflate(R.layout.local_share_list,null);
        listView = (ListView) rootview.findViewById(R.id.listView);
        setupviews(rootview);
        return rootview;
    }

    private void setupviews(View rootview){
        creatnew_chat = (RelativeLayout) rootview.findViewById(R.id.choice_friend_share_creatnew_chat);
        creatnew_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the recent list and asks the host activity to open FriendListActivity, so
                // a new chat partner can be picked instead.
                mActivity.enterChatFriendListView(FriendListActivity.class);
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyAdapter adapter = new MyAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // getData has to run before addAll, because chatList is only assigned inside it.
        getData();
        adapter.addAll(chatList);
    }


    public void getData(){
        ChatRecordDao mChatRecordDao = DaoFactory.getChatRecordDao();
        chatList = mChatRecordDao.getRecentChatList();
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        FriendResultVO.FriendVO friendVO =null;
        if (chatList != null){
           // List positions count header views, so their number is subtracted. With one header,
           // position 1 maps to chatList index 0.
           friendVO = chatList.get(position-listView.getHeaderViewsCount());
            if(friendVO != null){
                mActivity.enterFriendChatPromptView(friendVO,ShareFriendPromptActivity.class);
            }
        }
    }

    private class MyAdapter extends BaseListAdapter<FriendResultVO.FriendVO> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and stores its ViewHolder as the tag. A recycled row
            // reuses that tag, so findViewById runs only once for each row view.
            if (view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.chathistory_item_view,null);
                holder = new ViewHolder();
                holder.ivMessageFlag = (ImageView) view.findViewById(R.id.ivMessageFlag);
                holder.ivIsMute = (ImageView) view.findViewById(R.id.ivIsMute);
                holder.userPic = (ImageView) view.findViewById(R.id.userAvatar);
                holder.telBtn = view.findViewById(R.id.callButton);
                holder.userName = (TextView) view.findViewById(R.id.userName);
                holder.messageSnippet = (TextView) view.findViewById(R.id.message_snippet);
                holder.msgTime = (TextView) view.findViewById(R.id.msg_time);
                holder.unreadMsgView = (TextView) view.findViewById(R.id.unreadCountText);
                holder.userAvatarContainer = view.findViewById(R.id.userAvatarContainer);
                holder.mNetworkStatus = (ImageView)view.findViewById(R.id.network_status_img);
                holder.cloFrdIv = (ImageView)view.findViewById(R.id.clo_frd_iv);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Network status, unread count and snippet are hidden on every bind. That clears a
            // recycled row, and this list shows only a name and an avatar for each share target.
            holder.mNetworkStatus.setVisibility(View.GONE);
            holder.unreadMsgView.setVisibility(View.GONE);
            holder.messageSnippet.setVisibility(View.GONE);
            FriendResultVO.FriendVO mFriend = (FriendResultVO.FriendVO) getItem(position);
            if (mFriend != null){
                if(!TextUtils.isEmpty(mFriend.getNickname())) {
                    holder.userName.setText(mFriend.getNickname());
                }
                setUserAvatarIv(holder.userPic,mFriend);
            }
            return view;
        }

        private void setUserAvatarIv(ImageView imgavatar,FriendResultVO.FriendVO MfriedVO){
            LinxunUtil.getDisplayOptionsForSmallIcon();
            // Works out the small-avatar path from the friend. The shared ImageLoader then
            // displays it in the row with the small-icon display options.
            String path = IOUtils.getSmallAvatar(MfriedVO);
            ImageLoader.getInstance().displayImage(path, imgavatar, LinxunUtil.getDisplayOptionsForSmallIcon());
        }


        private class ViewHolder{
            ImageView ivMessageFlag;
            ImageView ivIsMute;
            ImageView userPic;
            View telBtn;
            TextView userName;
            TextView messageSnippet;
            TextView msgTime;
            TextView unreadMsgView;
            View userAvatarContainer;
            ImageView mNetworkStatus;
            ImageView cloFrdIv;
        }
    }
}
