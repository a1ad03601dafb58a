/*
 * Picks avatar URLs and loads them into ImageViews with the small-icon display options. For the
 * signed-in user, the small, middle and full-size avatars are tried in that order; empty values
 * and the literal text "null" are skipped. Other users' URLs come from the friend DAO.
 * setUserAvatar prefers a URL it is given and falls back to the stored friend record.
 * setUserAvatarIv shows the bundled default image when there is no record.
 */
package com.zendania.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.securecall.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * User avatar display helpers
 */
public class UserSmallAvatar {

    public static void setUserAvatar(ImageView imgAvatar, String smallAvatar, String uid) {
        // A non-empty URL is displayed as given, without the "null" text check the other methods
        // apply.
        if (!TextUtils.isEmpty(smallAvatar)) {
            ImageLoader.getInstance().displayImage(smallAvatar, imgAvatar,
                    LinxunUtil.getDisplayOptionsForSmallIcon());
            return;
        } else {
            // A missing friend record yields the default small avatar via setUserAvatarIv.
            FriendResultVO.FriendVO vo = DaoFactory.getFriendDao().getFriendInfo(uid);
            setUserAvatarIv(imgAvatar, vo);
        }
    }

    public static void setUserAvatarIv(ImageView imgAvatar, FriendResultVO.FriendVO mFriendVO) {
        if (mFriendVO == null) {
            imgAvatar.setImageResource(R.drawable.default_avatar_small);
        } else {
            setUserSmallAvatar(imgAvatar, mFriendVO);
        }
    }

    /**
     * 根据朋友ID 获取朋友小Icon地址
     * 
     * @param uid 用户ID
     * @return 头像地址
     */
    public static String getUserSmallAvatar(String uid) {
        // Returns "" for a null or empty uid, and for the current user when no avatar field is
        // usable. For friends, it returns whatever the DAO gives back.
        String smallAvatar = "";
        if (uid != null && !TextUtils.isEmpty(uid)) {
            // Matching the signed-in user's own id switches to the locally stored profile avatars.
            if (uid.equals(UserInfoUtil.getUserId(Application.getContext()))) {//本人

                if (!TextUtils.isEmpty(UserInfoUtil.getSmallvatar(Application.getContext()))
                        && !"null".equals(UserInfoUtil.getSmallvatar(Application.getContext())))
                    smallAvatar = UserInfoUtil.getSmallvatar(Application.getContext());

                else if (!TextUtils.isEmpty(UserInfoUtil.getMiddleAvatar(Application.getContext()))
                        && !"null".equals(UserInfoUtil.getMiddleAvatar(Application.getContext())))
                    smallAvatar = UserInfoUtil.getMiddleAvatar(Application.getContext());

                else if (!TextUtils.isEmpty(UserInfoUtil.getAvatar(Application.getContext()))
                        && !"null".equals(UserInfoUtil.getAvatar(Application.getContext())))
                    smallAvatar = UserInfoUtil.getAvatar(Application.getContext());
            } else {//好友
                smallAvatar = DaoFactory.getFriendDao().getFriendSmallAvatarByUid(uid);
            }
        }

        return smallAvatar;
    }

    /**
     * 获取个人用户头像
     * 
     * @param context
     * @param imgAvatar
     */
    public static void setOwnerAvatar(Context context, ImageView imgAvatar) {
        String small = UserInfoUtil.getSmallvatar(context);
        String middle = UserInfoUtil.getMiddleAvatar(context);
        String big = UserInfoUtil.getAvatar(context);
        // If no field is usable this stays "", and the empty string is still handed to
        // ImageLoader.
        String userAvatar = "";

        if (!TextUtils.isEmpty(small) && !"null".equals(small))
            userAvatar = small;
        else if (!TextUtils.isEmpty(middle) && !"null".equals(middle))
            userAvatar = middle;
        else if (!TextUtils.isEmpty(big) && !"null".equals(big))
            userAvatar = big;

        ImageLoader.getInstance().displayImage(userAvatar, imgAvatar, LinxunUtil.getDisplayOptionsForSmallIcon());
    }

    /**
     * 获取会话列表用户头像（一般用户头像都是小的）
     */
    public static void setUserSmallAvatar(ImageView imgAvatar, FriendResultVO.FriendVO mFriendVO) {
        String userAvatar;
        if (mFriendVO != null) {
            userAvatar = IOUtils.getSmallAvatar(mFriendVO);
        } else {
            // A null record leaves the ImageView unchanged, unlike setUserAvatarIv, which shows
            // the default image.
            return;
        }
        ImageLoader.getInstance().displayImage(userAvatar, imgAvatar, LinxunUtil.getDisplayOptionsForSmallIcon());
    }
}
