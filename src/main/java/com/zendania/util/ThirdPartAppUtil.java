/*
 * Turns a request that another app sends through Intent extras into an action inside this app.
 * buildBindInfo copies the extras into an Actioninfo and also parks it in the static
 * S_ACTION_INFO. sendMessage and makeCall send the target's app-side id to the "lookupAppUser"
 * API. When a usable in-app user id comes back, they open the chat screen or the outgoing-call
 * screen; otherwise they show a toast. Both clear S_ACTION_INFO in every callback branch. bindUser
 * posts "bindAppUser" with the current user's id and leaves all response handling to the caller's
 * listener.
 */
package com.zendania.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.NewSingleChatActivity;
import com.zendania.activity.OutGoingCallActivity;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.LookUpThirdPartyUserinfo;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.ShareObject;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThirdPartAppUtil {

    /**
     * Pending third-party request. buildBindInfo sets it. The listeners in sendMessage and
     * makeCall reset it to null on success, on a rejected lookup and on network failure alike.
     * bindUser never touches it.
     */
    public static Actioninfo S_ACTION_INFO = null;

    /**
     * Only appid, appseckey and toAppUserId go into the lookup. The Activity is captured by the
     * callback, which later starts an activity or shows a toast with it.
     */
    public static void sendMessage(final Activity context, final Actioninfo actioninfo) {

        RequestParams rParams = new RequestParams();
        rParams.put("appid", actioninfo.appid);
        rParams.put("appseckey", actioninfo.appseckey);
        rParams.put("appuserid", actioninfo.toAppUserId);
        WhisperDataPrivoder.executeNetworkApi("lookupAppUser", rParams, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                // The cast runs before the status check, so it relies on lookupAppUser responses
                // being LookUpThirdPartyUserinfo, even for failed lookups.
                LookUpThirdPartyUserinfo userinfo = (LookUpThirdPartyUserinfo) result;
                // An empty id and the literal text "null" both count as "not bound" and lead to
                // the toast branch.
                if (result.status == ResponseResult.ResultStatus.OK && !TextUtils.isEmpty(userinfo.getUserId())
                        && !"null".equals(userinfo.getUserId())) {
                    Intent chatIntent = new Intent(context, NewSingleChatActivity.class);
                    chatIntent.putExtra("fragment2userid", userinfo.getUserId());
                    if (!TextUtils.isEmpty(actioninfo.friendDisplayName)) {
                        chatIntent.putExtra("friendusername", actioninfo.friendDisplayName);
                    }
                    ShareObject shareObj = new ShareObject();
                    if (actioninfo.resUris != null) {
                        List<String> resPaths = new ArrayList<String>();
                        for(String uri : actioninfo.resUris) {
                            String path = Uri.parse(uri).getPath();
                            if (path == null || !isInAppDataDir(context, path)) {
                                resPaths.add(path);
                            }
                        }
                        // When resUris is null, files is left at ShareObject's default rather than
                        // set to an empty list.
                        shareObj.files = resPaths;
                    }
                    if (!TextUtils.isEmpty(actioninfo.content)) {
                        shareObj.content = actioninfo.content;
                    }
                    shareObj.isOtr = actioninfo.isOtr;
                    chatIntent.putExtra(GlobalVar.SHARE_OBJ_KEY, shareObj);
                    chatIntent.putExtra("msgtype", actioninfo.msgType);
                    context.startActivity(chatIntent);
                } else {
                    Toast.makeText(context, R.string.msg_thirdpart_not_band_tips, Toast.LENGTH_LONG).show();
                }
                // Cleared after both branches, so a second send needs buildBindInfo to run again.
                ThirdPartAppUtil.S_ACTION_INFO = null;
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                Toast.makeText(context, R.string.msg_thirdpart_not_band_tips, Toast.LENGTH_LONG).show();
                ThirdPartAppUtil.S_ACTION_INFO = null;
            }
        });
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before comparing. Appending the separator
     * to the prefix keeps a sibling such as /data/data/app2 from matching /data/data/app. If
     * either path cannot be resolved, it returns true, so sendMessage drops that path.
     */
    private static boolean isInAppDataDir(Activity context, String path) {
        try {
            String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            // Failing to resolve counts as "inside", which excludes the path from the share.
            return true;
        }
    }

    /**
     * Same lookup as sendMessage. On success, the display names and avatars from actioninfo are
     * passed through even when they are null.
     */
    public static void makeCall(final Activity context, final Actioninfo actioninfo) {
        RequestParams rParams = new RequestParams();
        rParams.put("appid", actioninfo.appid);
        rParams.put("appseckey", actioninfo.appseckey);
        rParams.put("appuserid", actioninfo.toAppUserId);
        WhisperDataPrivoder.executeNetworkApi("lookupAppUser", rParams, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                LookUpThirdPartyUserinfo userinfo = (LookUpThirdPartyUserinfo) result;
                if (result.status == ResponseResult.ResultStatus.OK && !TextUtils.isEmpty(userinfo.getUserId())
                        && !"null".equals(userinfo.getUserId())) {
                    Intent callIntent = new Intent(context, OutGoingCallActivity.class);
                    callIntent.putExtra("uid", userinfo.getUserId());
                    // Both the current user's and the friend's third-party name and avatar travel
                    // with the call intent.
                    callIntent.putExtra("app_user_displayname", actioninfo.dispalyName);
                    callIntent.putExtra("app_user_avatar", actioninfo.displayAvatar);
                    callIntent.putExtra("app_friend_displayname", actioninfo.friendDisplayName);
                    callIntent.putExtra("app_friend_avatar", actioninfo.friendAvatar);
                    context.startActivity(callIntent);
                } else {
                    Toast.makeText(context, R.string.msg_thirdpart_not_band_tips, Toast.LENGTH_LONG).show();
                }
                ThirdPartAppUtil.S_ACTION_INFO = null;
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                Toast.makeText(context, R.string.msg_thirdpart_not_band_tips, Toast.LENGTH_LONG).show();
                ThirdPartAppUtil.S_ACTION_INFO = null;
            }

        });
    }

    /**
     * Sends appuserid (the current user's id in the other app), not toAppUserId. It adds this
     * app's own user id and a fixed "v" of "3.3". It does not read or clear S_ACTION_INFO.
     */
    public static void bindUser(Actioninfo bindinfo, ResponseListener listener) {
        RequestParams rParams = new RequestParams();
        rParams.put("v", "3.3");
        rParams.put("appid", bindinfo.appid);
        rParams.put("appseckey", bindinfo.appseckey);
        rParams.put("appuserid", bindinfo.appuserid);
        rParams.put("userid", UserInfoUtil.getUserId(Application.getContext()));
        rParams.put("appuseraccesskey", bindinfo.appuseraccesskey);
        rParams.put("expiretime", bindinfo.expiretime);

        WhisperDataPrivoder.executeNetworkApi("bindAppUser", rParams, listener);
    }

    /**
     * Reads every field from the intent extras and also stores the result in S_ACTION_INFO.
     * getExtras returns null when the intent has no extras; an empty bundle is then used, so every
     * field keeps its default.
     */
    public static Actioninfo buildBindInfo(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String appid = bundle.getString("appid");
        String appSecKey = bundle.getString("appseckey");
        String appUserId = bundle.getString("appuserid");
        String toAppUserId = bundle.getString("toappuserid");
        String msgType = bundle.getString("msgtype");
        String content = bundle.getString("content");
        // A missing isOtr extra means a non-OTR message.
        boolean isOtr = bundle.getBoolean("isOtr", false);
        String appUserDispalyName = bundle.getString("app_user_displayname");
        String appUserAvator = bundle.getString("app_user_avatar");
        // The friend's name is read from the key spelled "app_friend_dispalyname"; a sender must
        // use exactly this key.
        String toAppUserDispalyName = bundle.getString("app_friend_dispalyname");
        String toAppUserAvator = bundle.getString("app_friend_avatar");
        // Null when the extra is absent; sendMessage then attaches no files.
        ArrayList<String> resUris = bundle.getStringArrayList("resUri");

        Actioninfo actionInfo = new Actioninfo();
        actionInfo.appid = appid;
        actionInfo.appseckey = appSecKey;
        actionInfo.appuseraccesskey = bundle.getString("appuseraccesskey");
        actionInfo.appuserid = appUserId;
        actionInfo.expiretime = bundle.getString("expiretime");
        actionInfo.toAppUserId = toAppUserId;
        // The action comes from the Intent itself, not from the extras.
        actionInfo.action = intent.getAction();
        actionInfo.msgType = msgType;
        actionInfo.content = content;
        actionInfo.resUris = resUris;
        actionInfo.isOtr = isOtr;
        actionInfo.displayAvatar = appUserAvator;
        actionInfo.dispalyName = appUserDispalyName;
        actionInfo.friendAvatar = toAppUserAvator;
        actionInfo.friendDisplayName = toAppUserDispalyName;
        ThirdPartAppUtil.S_ACTION_INFO = actionInfo;
        return ThirdPartAppUtil.S_ACTION_INFO;
    }


    /**
     * 针对三方应用，分享与接口校验时包装的数据
     */
    public static class Actioninfo {

        /**
         * 当前用户在第三方应用的用户ID
         */
        public String appuserid;

        /**
         * 第三方应用帐号的授权码
         */
        public String appuseraccesskey;

        /**
         * 授权码的过期时间
         */
        public String expiretime;

        /**
         * 第三方应用ID
         */
        public String appid;

        /**
         * 第三方应用密钥
         */
        public String appseckey;

        /**
         * 请求的目标用户在第三方应用的用户ID
         */
        public String toAppUserId;

        /**
         * 启动时Intent的action
         */
        public String action;

        /**
         * 分享资源的类型 如图片、多媒体视频、富文本
         */
        public String msgType;

        /**
         * 分享资源的描述信息
         */
        public String content;

        /**
         * 是否为OTR消息
         */
        public boolean isOtr = false;

        /**
         * 当前用户在第三方应用的昵称
         */
        public String dispalyName;

        /**
         * 当前用户在第三方应用的头像Url
         */
        public String displayAvatar;

        /**
         * 第三方应用指定的目标用户在第三方应用的昵称
         */
        public String friendDisplayName;

        /**
         * 第三方应用指定的目标用户在第三方应用的头像URL
         */
        public String friendAvatar;

        /**
         * 分享资源的URI
         */
        public ArrayList<String> resUris;
    }

}
