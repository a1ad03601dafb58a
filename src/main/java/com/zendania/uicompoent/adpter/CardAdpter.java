/*
 * Mirrors the friend list into the parent's name and avatar lists, index for index, and inflates
 * the row layout that the parent then fills.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.securecall.R;
import com.zendania.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The card picker's friend list: {@link ShareCardAdpter}'s checkbox rows and selected-position set,
 * fed from friends (nickname and small avatar). The caller changes the friend list and then calls
 * notifyDataSetChanged.
 */
public class CardAdpter extends ShareCardAdpter {

    private final List<FriendVO> friends;
    private final Context context;

    public CardAdpter(List<FriendVO> friends, Context context) {
        // The parent starts with two empty lists; copyFriends clears and refills the inherited
        // list and listAvatar rather than replacing them.
        super(new ArrayList<String>(), new ArrayList<String>(), null);
        this.friends = friends;
        this.context = context;
        copyFriends();
    }

    /** Fills the name and avatar lists the rows are bound from. */
    private void copyFriends() {
        // Clearing first makes each copy a full rebuild: a removed friend drops out, and name i
        // and avatar i always belong to friend i.
        list.clear();
        listAvatar.clear();
        for (FriendVO friend : friends) {
            list.add(friend.getNickname());
            listAvatar.add(IOUtils.getSmallAvatar(friend));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The copy runs before the parent notifies, so the redraw that follows already reads the
        // new names and avatars.
        copyFriends();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Only a fresh row is inflated and given a Holder tag; a recycled row keeps its Holder,
        // and the parent's getView binds either kind.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.single_chat_share_card_listview_item, parent, false);
            Holder holder = new Holder();
            holder.singlechat_sharecard_checkbox = (CheckBox) v.findViewById(R.id.singlechat_sharecard_checkbox);
            holder.singlechat_sharecard_iv_name = (TextView) v.findViewById(R.id.singlechat_sharecard_tv_name);
            holder.singlechat_sharecard_lv_item_picture = (ImageView) v.findViewById(R.id.singlechat_sharecard_lv_item_picture);
            v.setTag(holder);
        }
        return super.getView(position, v, parent);
    }
}
