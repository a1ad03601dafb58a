/*
 * Keeps the signed-in user's profile, session, server addresses, per-friend call reminders and
 * many UI flags in a private SharedPreferences file named whisper_User. A few values live instead
 * in the app's default preferences or in a separate bind_status file. The login methods build a
 * request and call the login API through WhisperDataPrivoder; on a device-login status they pass
 * the returned UserInfoVO to doLogin, which stores it through setUserInfo, starts the service and
 * the SIP login, and opens the main screen. Logout runs the reverse: it drops the login flag and
 * password, stops SIP registration, clears caches in the background and restarts at
 * AutoLoginActivity. Community and hot-community data are cached both in static fields and as Gson
 * JSON in the same file, and push registration is chosen by SIP domain and device maker after each
 * login response.
 */
package com.zendania.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.huawei.android.pushagent.PushManager;
import com.zendania.Application;
import com.zendania.activity.AlertDialogManager;
import com.zendania.activity.AutoLoginActivity;
import com.zendania.activity.LoginActivity;
import com.zendania.activity.LxBaseActivity;
import com.zendania.activity.WhisperMainActivity;
import com.zendania.api.MOTTManager;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.GloableConfig;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.CommunityEventResultVO;
import com.zendania.dataprovider.CommunityMessageResultVO;
import com.zendania.dataprovider.CommunityResult;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.UserSinaResultVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.linphone.core.LinphoneCore;

/**
 * Every member is static except two instance methods. State lives in preferences plus a few static
 * caches, and those caches last only as long as the process.
 */
public class UserInfoUtil {
    /**
     * Sex codes are kept as strings, which matches the String type that getUserSex returns. They
     * are public and non-final, so any code can reassign them.
     */
    public static String MALE = "1";
    public static String FEMALE = "2";
    public static String PRIVATE = "0";
    /**
     * These are process-wide mutable values held only in memory. They return to their initial
     * values whenever the process restarts, and this class never persists them.
     */
    public static String HUAWEI_PUSH_MSG_TYPE = "";
    public static boolean IS_CALLING_IN = false;

    /**
     * Handle to the whisper_User file. It starts null and is filled lazily by getSharedPreferences
     * on first use.
     */
    private static SharedPreferences SHAER_PRE_USER = null;
    public static final String KEY_HOT_COMMUNITIES = "hot_communities";

    /**
     * Copies a login response into local storage. Order matters here: the account-switch check
     * runs first, then every field is written, then the login flag is set, and last the community
     * setup is queued on a background thread.
     */
    public static void setUserInfo(final Context context, UserInfoVO userInfoVO) {
        // A different account wipes every stored value, database and external file before anything
        // is written, so the new profile never mixes with the old one. The same user logging in
        // again keeps its local data. The check has to come before the setters below, because
        // clearAllUserData would erase whatever they had written.
        if (!TextUtils.isEmpty(getUserId(context)) && !userInfoVO.getUserid().equals(getUserId
                (context))) {
            clearAllUserData(context);
        }
        setUserId(context, userInfoVO.getUserid());
        setSession(context, userInfoVO.getSessionKey());
        // A missing phone number is stored as an empty string, so the previous number never
        // survives a login that lacks one.
        if (!TextUtils.isEmpty(userInfoVO.getMobilephone())) setTelNum(context, userInfoVO
                .getMobilephone()); else setTelNum(context, "");
        setUserName(context, userInfoVO.getNickname());
        // The password and SIP-domain setters take the context as their second argument, unlike
        // the other setters. The SIP domain goes into the default preferences, not into
        // whisper_User.
        setUserPassword(userInfoVO.getPassword(), context);
        setSipDomain(userInfoVO.getSipDomain(), context);
        setUserSex(context, userInfoVO.getSex());
        setUserMail(context, userInfoVO.getEmail());
        setDistrict(context, userInfoVO.getDistrict());
        // setVICid ignores empty values. An empty VIC id from the server therefore keeps whatever
        // was stored before, unless the account-switch wipe above already cleared it.
        setVICid(context, userInfoVO.getVicid());
        setSinaInfo(context, userInfoVO.getSinaInfo());
        setBirth(context, userInfoVO.getBirthdayStr());
        setSignature(context, userInfoVO.getSignature());
        setAvatar(context, userInfoVO.getAvatar());
        setMiddleAvatar(context, userInfoVO.getAvatarMiddle());
        setSamllAvatar(context, userInfoVO.getAvatarSmall());
        // Every login resets these two message preferences, turning message detail off and notices
        // on. This overrides any earlier choice the user made.
        setShowMessage(context, false);
        setReceiveMessageNotice(context, true);
        UserInfoVO.ServerAddress serverAddress = userInfoVO.getServerAddress();
        // When the response has no server-address block, the eight address keys keep their
        // previous values, or stay empty after an account switch.
        if (serverAddress != null) {
            setConfCallAddress(context, serverAddress.getConfCallAddr());
            setNetWorkStatusAddress(context, serverAddress.getNetstatAddr());
            setClubWebAddress(context, serverAddress.getClubWebAddr());
            setClubSipAddress(context, serverAddress.getClubSipAddr());
            setBBSWebAddress(context, serverAddress.getBbsWebAddr());
            setChatFSAddress(context, serverAddress.getChatFsAddr());
            setClubFSAddress(context, serverAddress.getClubFsAddr());
            setBBSFSAddress(context, serverAddress.getBbsFsAddr());
        }

        // setLogin(true) leaves the password just written in place. Only setLogin(false) blanks
        // it.
        setLogin(context, true);
        FriendNetworkStatusManager.initNetworkStatus(context);
        // setSession above copied the session into GlobalVar.SESSION_KEY. This line empties that
        // in-memory copy again, while the stored value that getSession reads stays intact.
        GlobalVar.SESSION_KEY = "";
        // The community setup runs off the caller's thread, after all the preference writes above
        // have been committed.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                initCommunityType();
            }
        });
    }

    public static void initCommunityType() {
    }

    /**
     * Threshold used by buildRequestParams. A screen side longer than this selects the larger
     * background size tag.
     */
    private static final int _720P_PHONE_HEIGHT = 1280;
    private static String BG_SIZE_1080P = "1";
    private static String BG_OTHER_SIZE = "0";

    /**
     * Picks a background-image size tag from the screen size. If either side is longer than 1280
     * pixels the tag is "1", otherwise "0". For 1080x1920, 1920 > 1280 gives "1". For 720x1280
     * neither side exceeds 1280, so the tag is "0". Testing both sides makes the result the same
     * in portrait and landscape.
     */
    private static RequestParams buildRequestParams() {
        RequestParams requestParams = new RequestParams(Application.getContext());
        int hightResolution = LinxunUtil.getScreenResolutionHeight(Application.getContext());
        int wigthResolution = LinxunUtil.getScreenResolutionWidth(Application.getContext());
        String size;
        if (hightResolution > _720P_PHONE_HEIGHT || wigthResolution > _720P_PHONE_HEIGHT) {
            size = BG_SIZE_1080P;
        } else {
            size = BG_OTHER_SIZE;
        }
        requestParams.put("backgroundsize", size);
        return requestParams;
    }

    private static final String KEY_COMMUNITIES = "key_communities_new";
    /**
     * In-memory copy of the community list. It starts as an empty list rather than null, so the
     * size check in getCommunities works before anything has loaded.
     */
    private static List<CommunityResult.CommunityItem> COMMUNITY_ITEMS = new ArrayList<CommunityResult.CommunityItem>();

    /**
     * Returns the cached list when it has entries; otherwise it parses the JSON stored by
     * saveCommunities. Gson returns null for the empty default string, and a non-OK stored status
     * is ignored. In both cases the current, possibly empty, list is returned. An empty list never
     * counts as a cache hit, so each call re-reads and re-parses until a non-empty list has been
     * stored.
     */
    public static List<CommunityResult.CommunityItem> getCommunities(Context context) {
        if (COMMUNITY_ITEMS != null && COMMUNITY_ITEMS.size() > 0) {
            return COMMUNITY_ITEMS;
        } else {
            String result = getSharedPreferences(context).getString(KEY_COMMUNITIES, "");
            Gson json = new Gson();
            CommunityResult resultResult = json.fromJson(result, CommunityResult.class);
            if (resultResult != null && resultResult.status == ResponseResult.ResultStatus.OK) {
                COMMUNITY_ITEMS = resultResult.items.item;
            }
            return COMMUNITY_ITEMS;
        }
    }

    /**
     * Updates the memory copy first, then writes the whole result as JSON, status included, so
     * that getCommunities can check for an OK status when it reloads. Finally it clears the
     * category-changed flag. Both result and result.items must be non-null.
     */
    public static void saveCommunities(Context context, CommunityResult result) {
        COMMUNITY_ITEMS = result.items.getItems();
        final Gson json = new Gson();
        String resultResult = json.toJson(result);
        getSharedPreferences(context).edit().putString(KEY_COMMUNITIES, resultResult).commit();
        setCommunityBbsCategoryChanged(false);
    }

    private static final String KEY_RECENTLY_COMMUNITIES = "key_recently_communities_message";

    /**
     * Stores the whole response as JSON and replaces any earlier one. Nothing is cached in memory,
     * so every read parses from disk.
     */
    public static void saveRecentlyCommunityMessages(Context context, CommunityMessageResultVO
            result) {
        final Gson json = new Gson();
        String resultResult = json.toJson(result);
        getSharedPreferences(context).edit().putString(KEY_RECENTLY_COMMUNITIES, resultResult)
                .commit();
    }

    /**
     * Returns null when nothing was saved (Gson gives null for the empty default) or when the
     * saved status was not OK. Otherwise the items go through
     * ExpressionShowUtil.analyticalExpression. The cast requires that call to return an ArrayList.
     */
    public static ArrayList<CommunityMessageResultVO.MessageVO>
    getRecentlyCommunityMessages(Context context) {
        String result = getSharedPreferences(context).getString(KEY_RECENTLY_COMMUNITIES, "");
        final Gson json = new Gson();
        CommunityMessageResultVO resultVo = json.fromJson(result, CommunityMessageResultVO.class);
        ArrayList<CommunityMessageResultVO.MessageVO> items = null;
        if (resultVo != null && resultVo.status == ResponseResult.ResultStatus.OK) {
            items = resultVo.items.getItems();
            items = (ArrayList) ExpressionShowUtil.getInstance().analyticalExpression(items);
        }
        return items;
    }


    public static final String KEY_HOT_COMMUNITIES_COUNTRY_CODE = "countryCode";

    /**
     * Tags the saved data with the language in effect at save time: "zh-CN" when
     * AppInfoUtil.isComplexOrSimply() is true and "en" otherwise. getHotCommunities uses the tag
     * to throw away data saved under the other setting. The JSON and the static copy are then
     * replaced and the banner-changed flag is cleared. Each put is committed separately.
     */
    public static void saveHotCommunities(Context mContext, CommunityEventResultVO resultVo) {
        if (AppInfoUtil.isComplexOrSimply()) {
            getSharedPreferences(mContext).edit().putString(KEY_HOT_COMMUNITIES_COUNTRY_CODE,
                    "zh-CN").commit();
        } else {
            getSharedPreferences(mContext).edit().putString(KEY_HOT_COMMUNITIES_COUNTRY_CODE,
                    "en").commit();
        }

        Gson mGson = new Gson();
        String jsonData = mGson.toJson(resultVo);
        getSharedPreferences(mContext).edit().putString(KEY_HOT_COMMUNITIES, jsonData).commit();
        UserInfoUtil.resultVo = resultVo;
        setCommunityBbsBannerChanged(false);
    }

    /**
     * Static copy of the last hot-community result. It is filled by saveHotCommunities or by a
     * successful parse in getHotCommunities.
     */
    private static CommunityEventResultVO resultVo;

    /**
     * Returns the static copy when there is one. Otherwise it compares the stored language tag
     * with the current setting. On a mismatch it blanks the stored JSON and returns null, because
     * resultVo is always null on this branch. Example: data saved under "en", then
     * isComplexOrSimply() becomes true. The tag is not "zh-CN", so the JSON is erased, and callers
     * get null until saveHotCommunities runs again.
     */
    public static CommunityEventResultVO getHotCommunities() {
        if (resultVo != null) {
            return resultVo;
        } else {
            String countryCode = getSharedPreferences(Application.getContext()).getString
                    (KEY_HOT_COMMUNITIES_COUNTRY_CODE, "");
            if (AppInfoUtil.isComplexOrSimply()) {
                if (!"zh-CN".equals(countryCode)) {
                    getSharedPreferences(Application.getContext()).edit().putString
                            (KEY_HOT_COMMUNITIES, "").commit();
                    return resultVo;
                }
            } else {
                if (!"en".equals(countryCode)) {
                    getSharedPreferences(Application.getContext()).edit().putString
                            (KEY_HOT_COMMUNITIES, "").commit();
                    return resultVo;
                }
            }


            // The tags match, so the JSON is parsed and cached. An empty stored string parses to
            // null, which leaves the cache null, so the next call repeats the language check.
            Gson mGson = new Gson();
            String jsonData = getSharedPreferences(Application.getContext()).getString
                    (KEY_HOT_COMMUNITIES, "");
            resultVo = mGson.fromJson(jsonData, CommunityEventResultVO.class);
            return resultVo;
        }
    }


    private static final String KEY_SINA_INFO = "key_sina_info";

    /**
     * Only the access token decides the result. The uid, expiry and profile fields are not
     * checked.
     */
    public static boolean isExistSinaInfo(Context mContext) {
        return !TextUtils.isEmpty(getSharedPreferences(mContext).getString("accesstoken", ""));
    }

    /**
     * Writes the token and the profile through one editor with a single commit, so all eight
     * values are saved together. The plain keys "uid", "accesstoken" and "expire" are shared with
     * isExistSinaInfo and deleteSinaToken.
     */
    public static void saveThridToken(Context mContext, UserSinaResultVO.ThirdAccessTokenVO
            thridAccessTokenVO) {
        SharedPreferences.Editor editor = getSharedPreferences(mContext).edit();
        editor.putString("uid", thridAccessTokenVO.getUid());
        editor.putString("accesstoken", thridAccessTokenVO.getAccessToken());
        editor.putString("expire", thridAccessTokenVO.getExpire());
        //个人信息
        editor.putString(KEY_THIRD_NICKNAME, thridAccessTokenVO.getNickname());
        editor.putString(KEY_THIRD_SMALLAVATAR, thridAccessTokenVO.getSmallAvatarUrl());
        editor.putString(KEY_THIRD_MIDLDEAVATAR, thridAccessTokenVO.getMidldeAvatarUrl());
        editor.putString(KEY_THIRD_BIGAVATAR, thridAccessTokenVO.getBigAvararUrl());
        editor.putInt(KEY_THIRD_GENDER, thridAccessTokenVO.getGender());
        editor.commit();
    }

    /**
     * Rebuilds the value object from the stored keys. Missing strings come back as "" and a
     * missing gender comes back as 2.
     */
    public static UserSinaResultVO.ThirdAccessTokenVO getThridTokenVO(Context mContext) {
        UserSinaResultVO.ThirdAccessTokenVO thridAccessTokenVO = new UserSinaResultVO
                .ThirdAccessTokenVO();
        thridAccessTokenVO.setUid(getSharedPreferences(mContext).getString("uid", ""));
        thridAccessTokenVO.setAccessToken(getSharedPreferences(mContext).getString("accesstoken",
                ""));
        thridAccessTokenVO.setExpire(getSharedPreferences(mContext).getString("expire", ""));
        thridAccessTokenVO.setNickname(getSharedPreferences(mContext).getString
                (KEY_THIRD_NICKNAME, ""));
        thridAccessTokenVO.setBigAvararUrl(getSharedPreferences(mContext).getString
                (KEY_THIRD_BIGAVATAR, ""));
        thridAccessTokenVO.setMidldeAvatarUrl(getSharedPreferences(mContext).getString
                (KEY_THIRD_MIDLDEAVATAR, ""));
        thridAccessTokenVO.setSmallAvatarUrl(getSharedPreferences(mContext).getString
                (KEY_THIRD_SMALLAVATAR, ""));
        thridAccessTokenVO.setGender(getSharedPreferences(mContext).getInt(KEY_THIRD_GENDER, 2));
        return thridAccessTokenVO;
    }

    /**
     * Removes only the three token keys, each with its own commit. The nickname, avatar and gender
     * written by saveThridToken remain, so getThridTokenVO still returns them even though
     * isExistSinaInfo now reports false.
     */
    public static void deleteSinaToken(Context mContext) {
        getSharedPreferences(mContext).edit().remove("uid").commit();
        getSharedPreferences(mContext).edit().remove("accesstoken").commit();
        getSharedPreferences(mContext).edit().remove("expire").commit();
    }

    public void forceConnectXmpp() {
    }

    /**
     * Instance method with the same effect as clearUserDate, except that it always uses the
     * application context.
     */
    public void clearAllData() {
        getSharedPreferences(Application.getContext()).edit().clear().commit();
    }

    public static void updataXmppAcount(Context context, boolean isForceConnect) {
    }

    /**
     * Empties the whole whisper_User file, including the login flag, session, addresses and
     * per-friend keys. The default preferences and the bind_status file are left untouched.
     */
    public static void clearUserDate(Context context) {
        getSharedPreferences(context).edit().clear().commit();
    }

    /**
     * Keys in whisper_User. The exceptions are KEY_SIP_DOMAIN, KEY_FRIEND_STATUS,
     * KEY_FAVORITE_PASSWORD, KEY_SHOW_TIPS and KEY_SHOW_NAVIGATION, whose accessors use the
     * default preferences instead.
     */
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_TEL_NUM = "key_tel_num";
    private static final String KEY_SYNC_FRIENDS_LAST_TIME = "key_sync_friend_last_time";
    private static final String KEY_USER_NAME = "key_user_name";
    private static final String KEY_USER_SEX = "key_user_sex";
    private static final String KEY_SIP_DOMAIN = "key_sip_domain";
    private static final String PREFERENCE_NAME = "whisper_User";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_IS_LOGIN = "key_is_login";
    private static final String KEY_NEW_FRIEND_FLAG = "key_new_friend_flag";
    private static final String KEY_AUTO_ADD_FRI = "key_auto_add_fri";
    private static final String KEY_ACCEPT_ADD_FRI = "key_accept_add_fri";
    private static final String KEY_SIGNATURE = "key_signature";
    private static final String KEY_BIRTHDAY = "key_birthday";
    private static final String KEY_ONE_JOIN_TODYNAMIC = "key_one_join_todynamic";
    private static final String KEY_VIC_ID = "key_VIC_id";
    private static final String KEY_GET_FRIEND_STATUS = "key_get_friend_status";
    private static final String KEY_SHOW_TIPS = "key_show_network_tips";
    private static final String KEY_AVATAR = "key_avatar";
    private static final String KEY_MIDDLE_AVATAR = "key_middle_avatar";
    private static final String KEY_SMALL_AVATAR = "key_small_avatar";
    private static final String KEY_MOERTRIBAL_DELETE_SUCCESS = "key_moretribal_delete_success";
    private static final String KEY_USER_MAIL = "key_user_mail";
    private static final String KEY_POST_SUCCESS = "key_post_success";
    private static final String KEY_ACCOUNT_NAME = "key_account_name";
    private static final String KEY_COMMUNITY_NOTIF_IV_VISIBLE = "key_community_notify";
    private static final String KEY_NEW_COMMUNITY_NOTIFY_COUNT = "key_new_community_notification_count";
    public static final String KEY_MYHOME_COMMUNITY = "key_myhome_community";
    private static final String KEY_SHOW_MESSAGE_DETAIL = "key_is_show_msg_detail";
    private static final String KEY_FRIEND_STATUS = "key_friend_status";
    private static final String KEY_FAVORITE_PASSWORD = "key_favorite_password";
    private static final String KEY_DISTRICT = "key_user_district";
    private static final String KEY_SHOW_RECOMMEND_COUNT_IV = "show_recmd";
    private static final String KEY_SHOW_REQUEST_COUNT_IV = "key_show_request_iv";
    private static final String KEY_VERSION_CODE = "key_version_code";
    private static final String KEY_USER_PRI_SHARE_PWD = "key_private_share_pwd";
    private static final String KEY_APP_CODE = "key_app_code";
    private static final String KEY_PUSH_MSG_DATE = "key_push_function_setting_date";
    private static final String KEY_MSG_TYPE_FOR_A_FRIEND = "key_msg_type_for_a_friend";
    private static final String KEY_LAST_CALL_TIME_FOR_A_FRIEND = "key_last_call_time_for_a_friend";
    private static final String KEY_IS_15_DAYS_REMIND = "key_is_need_15_days_remind";
    private static final String KEY_IS_FIRST_LOGIN = "key_is_first_login";
    private static final String KEY_HAD_FIRST_LOGIN_GUIDED = "key_had_first_login_guided";
    private static final String KEY_THIRD_NICKNAME = "key_third_nickname";
    private static final String KEY_THIRD_SMALLAVATAR = "key_third_smallavatar";
    private static final String KEY_THIRD_MIDLDEAVATAR = "key_third_midldeavatar";
    private static final String KEY_THIRD_BIGAVATAR = "key_third_bigavatar";
    private static final String KEY_THIRD_GENDER = "key_third_gender";
    public static final int FOR_30_DAYS_REMIND = 30;
    public static final int FOR_15_DAYS_REMIND = 15;

    /**
     * Stays false until setLogin(true) runs, which setUserInfo and doLogin both do after a
     * successful login.
     */
    public static boolean isLogin(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_IS_LOGIN, false);
    }

    /**
     * Passing false also blanks the stored password. After that, getPassword falls back to the
     * password in the default preferences, if there is one.
     */
    public static void setLogin(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_LOGIN, key).commit();
        if (!key) setUserPassword("", context);
    }

    /**
     * Read from the default preferences with a default of true. clearAllUserData keeps this value
     * across its wipe.
     */
    public static boolean isShowNavogation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_NAVIGATION, true);
    }

    public static void setShowNavogation(Context context, boolean key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOW_NAVIGATION, key).commit();
    }


    /**
     * Defaults to true until setOnejoinToDynamic stores false.
     */
    public static boolean getOnejoinToDynamic(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_ONE_JOIN_TODYNAMIC, true);
    }

    public static void setOnejoinToDynamic(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_ONE_JOIN_TODYNAMIC, key).commit();
    }

    /**
     * This key is declared after the methods that use it. Because it is a compile-time constant it
     * is inlined into them, so the order makes no difference.
     */
    private static final String KEY_SHOW_NAVIGATION = "key_show_navigation";

    /**
     * Works in a fixed order: it cancels every notification, clears the login flag and password,
     * turns off SIP registration, clears caches off the main thread, and, if asked, restarts at
     * AutoLoginActivity. The new activity starts without waiting for the background cleanup to
     * finish.
     */
    public static void logout(final Context context, boolean isShowLogin) {
        String name = Context.NOTIFICATION_SERVICE;
        NotificationManager manager = (NotificationManager) context.getSystemService(name);
        manager.cancelAll();
        UserInfoUtil.setLogin(context, false);
        try {
            LinphoneCore linphoneCore = MOTTManager.getLcIfManagerNotDestroyedOrNull();
            if (linphoneCore != null) {
                // The proxy change sits between edit() and done(). Registration is switched off
                // before the stored credentials and call logs are removed.
                linphoneCore.getDefaultProxyConfig().edit();
                linphoneCore.getDefaultProxyConfig().enableRegister(false);
                linphoneCore.getDefaultProxyConfig().done();
                linphoneCore.clearAuthInfos();
                linphoneCore.clearCallLogs();
            }

        } catch (Exception e) {

        }
        // The cleanup runs in the background. It clears the session copy and the image memory
        // cache, then empties the friend cache through the DAO.
        Application.getInstance().runInBackground(new Runnable() {
            public void run() {
                LinxunUtil util = new LinxunUtil(context);
                util.clearPref();
                GlobalVar.SESSION_KEY = "";
                ImageLoader.getInstance().clearMemoryCache();
                AddFriendUtil.isRequestAddfri = true;
                FriendDao mFriendDao = (FriendDao) DaoFactory.createInstance(context, DaoFactory.DaoType.FRIEND_DAO);
                mFriendDao.clearFriendFromCache();
            }
        });
        if (isShowLogin) {
            Intent intent = new Intent(context, AutoLoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on. On older versions the main
            // activity is finished by hand and its static instance is dropped instead.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                if (WhisperMainActivity.instance != null) {
                    WhisperMainActivity.getInstance().finish();
                    WhisperMainActivity.instance = null;
                }
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
        }

    }

    /**
     * Checks an account against the login API and, when isNeedLogin is set, completes the login.
     * The account is the one given, else the stored VIC id, else the stored phone number. Both
     * "uid" and "userid" carry the temporary user id when one is stored, and the regular user id
     * otherwise. This version reports network errors through the activity's toast.
     */
    public static void loginIn(final String account, final String passwrod, final LxBaseActivity
            context, final View loadView, final VerifyVicAccountListener listener, final boolean
                                       isNeedLogin) {
        RequestParams requestParams = new RequestParams(Application.getContext());
        requestParams.put("protocaltype", "2");
        // The client version is the version name and version code joined by an underscore. For
        // example, name "2.3" and code 41 give "2.3_41".
        String versioninfo = new StringBuilder(String.valueOf(AppInfoUtil.getAppVersionName(Application.getContext()))).append("_")
                .append(AppInfoUtil.getAppVersionCode(Application.getContext())).toString();
        requestParams.put("clientversion", versioninfo);
        if (!TextUtils.isEmpty(account)) {
            requestParams.put("account", account);
        } else {
            String VIC_id = UserInfoUtil.getVICid(Application.getContext());
            if (TextUtils.isEmpty(VIC_id)) {
                requestParams.put("account", UserInfoUtil.getTelNum(Application.getContext()));
            } else {
                requestParams.put("account", VIC_id);
            }
        }
        requestParams.put("imei", GloableConfig.getIMEI(Application.getContext()));
        requestParams.put("password", passwrod);
        String uid = null;
        String temUid = UserInfoUtil.getTemUserId(context);
        if (!TextUtils.isEmpty(temUid)) {
            uid = temUid;
        } else {
            uid = UserInfoUtil.getUserId(Application.getContext());
        }
        requestParams.put("uid", uid);
        requestParams.put("userid", uid);
        // "imei" is put a second time with the same value, so the request still carries one IMEI
        // entry.
        requestParams.put("imei", GloableConfig.getIMEI(Application.getContext()));
        requestParams.put("lang", Application.getContext().getResources().getConfiguration().locale.toString());
        requestParams.put("manufacturer",android.os.Build.MANUFACTURER.toLowerCase());
        requestParams.put("os_version",android.os.Build.VERSION.RELEASE.toLowerCase());
        // Both callbacks hide loadView, so a loading indicator never stays on screen whatever the
        // outcome.
        WhisperDataPrivoder.executeNetworkApi("login", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }
                // The cast happens before the status check, so the "login" response must be a
                // UserInfoVO even when its status is an error.
                UserInfoVO userInfo = (UserInfoVO) result;
                // Only the two device-login statuses count as a successful check. Any other status
                // reports false and, when isNeedLogin is set, shows the login error dialog.
                if (ResponseResult.ResultStatus.SAME_DEVICE_LOGIN == result.status || ResponseResult.ResultStatus.OTHER_DEVICE_LOGIN == result.status) {
                    if (listener != null) {
                        listener.onVerifyResponse(true);
                    }
                    if (isNeedLogin) {
                        doLogin(userInfo, Application.getContext());
                    }
                } else {
                    if (listener != null) {
                        listener.onVerifyResponse(false);
                    }
                    if (isNeedLogin) {
                        showLoginErrorInfoDialog(context);
                    }
                }
                // Push registration follows every server response whatever its status. It does not
                // run after a network failure.
                regPush(context);
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {

                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onVerifyResponse(false);
                }
                if (isNeedLogin) {
                    context.toast(Application.getContext().getString(R.string.msg_net_login_err));
                }
            }
        });
    }

    /**
     * Reports the locale, the device maker and the OS release, both lowercased, for the stored
     * user id. The response is not acted on.
     */
    public static void doUpdatePhoneInfo() {
        RequestParams requestParams = new RequestParams(Application.getContext());
        requestParams.put("userid", UserInfoUtil.getUserId(Application.getContext()));
        requestParams.put("lang", Application.getContext().getResources().getConfiguration().locale.toString());
        requestParams.put("manufacturer",android.os.Build.MANUFACTURER.toLowerCase());
        requestParams.put("os_version",android.os.Build.VERSION.RELEASE.toLowerCase());
        WhisperDataPrivoder.executeNetworkApi("updatePhoneInfo", requestParams, new
                ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                int status = result.status;
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {

            }
        });
    }

    /**
     * Sends a push token for the stored user id. An empty token sends no request at all.
     */
    public static void doUpdateToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            String manufacturer = android.os.Build.MANUFACTURER;
            boolean isHuaWeiPhone = "huawei".equalsIgnoreCase(manufacturer) ? true : false;
            RequestParams requestParams = new RequestParams(Application.getContext());
            requestParams.put("userid", UserInfoUtil.getUserId(Application.getContext()));
            requestParams.put("dtoken", token);
            WhisperDataPrivoder.executeNetworkApi("updateToken", requestParams, new ResponseListener() {
                @Override
                public void onResponse(ResponseResult result) {
                    int status = result.status;
                }

                @Override
                public void onFailure(int statusCode, String detailMessage) {

                }
            });
        }
    }

    /**
     * Follows the same flow as the LxBaseActivity overload. A plain Context has no toast method,
     * so network errors go through LinxunUtil.toastShow, and the error dialog is built from this
     * context.
     */
    public static void loginIn(final String account, final String passwrod, final Context
            context, final View loadView, final VerifyVicAccountListener listener, final boolean
                                       isNeedLogin) {
        RequestParams requestParams = new RequestParams(Application.getContext());
        requestParams.put("protocaltype", "2");
        String versioninfo = new StringBuilder(String.valueOf(AppInfoUtil.getAppVersionName(Application.getContext()))).append("_")
                .append(AppInfoUtil.getAppVersionCode(Application.getContext())).toString();
        requestParams.put("clientversion", versioninfo);
        if (!TextUtils.isEmpty(account)) {
            requestParams.put("account", account);
        } else {
            String VIC_id = UserInfoUtil.getVICid(Application.getContext());
            if (TextUtils.isEmpty(VIC_id)) {
                requestParams.put("account", UserInfoUtil.getTelNum(Application.getContext()));
            } else {
                requestParams.put("account", VIC_id);
            }
        }
        requestParams.put("password", passwrod);
        String uid = null;
        String temUid = UserInfoUtil.getTemUserId(context);
        if (!TextUtils.isEmpty(temUid)) {
            uid = temUid;
        } else {
            uid = UserInfoUtil.getUserId(Application.getContext());
        }
        // As in the other overload, the same id goes under both "uid" and "userid".
        requestParams.put("uid", uid);
        requestParams.put("userid", uid);
        requestParams.put("imei", GloableConfig.getIMEI(Application.getContext()));
        requestParams.put("lang", Application.getContext().getResources().getConfiguration().locale.toString());
        requestParams.put("manufacturer", android.os.Build.MANUFACTURER.toLowerCase());
        requestParams.put("os_version", android.os.Build.VERSION.RELEASE.toLowerCase());
        WhisperDataPrivoder.executeNetworkApi("login", requestParams, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }
                UserInfoVO userInfo = (UserInfoVO) result;
                // Only the device-login statuses lead to doLogin. Every other status reports false
                // to the listener.
                if (ResponseResult.ResultStatus.SAME_DEVICE_LOGIN == result.status || ResponseResult.ResultStatus.OTHER_DEVICE_LOGIN == result.status) {
                    if (listener != null) {
                        listener.onVerifyResponse(true);
                    }
                    if (isNeedLogin) {
                        doLogin(userInfo, Application.getContext());
                    }
                } else {
                    if (listener != null) {
                        listener.onVerifyResponse(false);
                    }
                    if (isNeedLogin) {
                        showLoginErrorInfoDialog(context);
                    }
                }
                regPush(context);
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                if (loadView != null) {
                    loadView.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onVerifyResponse(false);
                }
                if (isNeedLogin) {
                    LinxunUtil.toastShow(Application.getContext().getString(R.string.msg_net_login_err));
                }
            }
        });
    }

    /**
     * Shows a one-button dialog titled with the email-login error. The dialog manager receives
     * LoginActivity and request code 18 as its callback target.
     */
    private static void showLoginErrorInfoDialog(Context context) {
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.title = context.getString(R.string.msg_email_login_error);
        mInfo.negativeButton = context.getString(R.string.confirm);
        mInfo.callBackclass = LoginActivity.class;
        mInfo.requestCode = 18;
        AlertDialogManager.showConfirmOrCancelDialog(context, mInfo);
    }

    /**
     * setUserInfo already marks the user as logged in, so the setLogin(true) that follows repeats
     * it. The service starts only if it is not ready. The SIP login runs on its own thread so the
     * network work stays off the caller's thread, and the main activity opens right away without
     * waiting for that login.
     */
    public static void doLogin(final UserInfoVO userInfoVo, final Context context) {
        setUserInfo(Application.getContext(), userInfoVo);
        setLogin(Application.getContext(), true);
        if (!ZendaNiaService.isReady()) {
            context.startService(new Intent(Intent.ACTION_MAIN).setClass(Application.getContext(), ZendaNiaService.class));
        }
        new Thread() {
            @Override
            public void run() {
                LinxunUtil linxunUtil = new LinxunUtil(Application.getContext());
                linxunUtil.loginWhisperLinphone(userInfoVo.getUserid(), userInfoVo
                        .getPassword(), userInfoVo.getSipDomain());
            }
        }.start();
        // The intent is built from the application context. NEW_TASK allows starting it from a
        // context that is not an activity, and CLEAR_TASK removes any login screens below it.
        Intent intent = new Intent(Application.getContext(), WhisperMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Empty values are skipped, so this setter can never clear the VIC id. Only clearing the whole
     * file does that.
     */
    public static void setVICid(Context context, String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            getSharedPreferences(context).edit().putString(KEY_VIC_ID, pwd).commit();
        }
    }

    public static String getVICid(Context context) {
        return getSharedPreferences(context).getString(KEY_VIC_ID, "");
    }


    public static boolean isRequestFriendSucess(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_GET_FRIEND_STATUS, false);
    }

    public static void setRequestFriendSucess(Context context, boolean status) {
        getSharedPreferences(context).edit().putBoolean(KEY_GET_FRIEND_STATUS, status).commit();
    }

    public static void setUserId(Context context, String userId) {
        getSharedPreferences(context).edit().putString(KEY_USER_ID, userId).commit();
    }

    /**
     * Falls back to the username in the default preferences and copies it into whisper_User, so
     * later calls succeed on the first read. Returns "" when neither file holds a value.
     */
    public static String getUserId(Context context) {
        String uid = getSharedPreferences(context).getString(KEY_USER_ID, "");
        if (TextUtils.isEmpty(uid)) {
            uid = PreferenceManager.getDefaultSharedPreferences(context).getString(context
                    .getString(R.string.pref_username_key), "");
            if (!TextUtils.isEmpty(uid)) {
                setUserId(context, uid);
            }
        }
        return uid;

    }

    public static void setTelNum(Context context, String telNum) {
        getSharedPreferences(context).edit().putString(KEY_TEL_NUM, telNum).commit();
    }

    public static String getTelNum(Context context) {
        return getSharedPreferences(context).getString(KEY_TEL_NUM, "");
    }

    public static void setAutoAddFri(Context context, boolean auto) {

        getSharedPreferences(context).edit().putBoolean(KEY_AUTO_ADD_FRI, auto).commit();
    }

    public static boolean getAutoAddFri(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_AUTO_ADD_FRI, true);
    }

    public static void setAcceptAddFri(Context context, boolean auto) {
        getSharedPreferences(context).edit().putBoolean(KEY_ACCEPT_ADD_FRI, auto).commit();
    }

    public static boolean getAcceptAddFri(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_ACCEPT_ADD_FRI, true);
    }

    public static String getUserSex(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_SEX, "");
    }

    public static void setUserSex(Context context, String userName) {
        getSharedPreferences(context).edit().putString(KEY_USER_SEX, userName).commit();
    }

    public static String getUserMail(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_MAIL, "");
    }

    public static void setUserMail(Context context, String userName) {
        getSharedPreferences(context).edit().putString(KEY_USER_MAIL, userName).commit();
    }

    /**
     * Stores the nickname from the login response. Unlike the VIC id and account name setters,
     * this one stores empty values too.
     */
    public static void setUserName(Context context, String userName) {
        getSharedPreferences(context).edit().putString(KEY_USER_NAME, userName).commit();
    }

    public static String getDistrict(Context context) {
        return getSharedPreferences(context).getString(KEY_DISTRICT, "");
    }

    public static void setDistrict(Context context, String district) {
        getSharedPreferences(context).edit().putString(KEY_DISTRICT, district).commit();
    }

    public static String getUserName(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_NAME, "");
    }

    private static final String KEY_SESSION = "key_session";

    public static String getSession(Context context) {
        return getSharedPreferences(context).getString(KEY_SESSION, "");
    }

    /**
     * Keeps the stored session and the in-memory GlobalVar copy in step.
     */
    public static void setSession(Context context, String session) {
        getSharedPreferences(context).edit().putString(KEY_SESSION, session).commit();
        GlobalVar.SESSION_KEY = session;
    }

    public static void setUserPassword(String password, Context context) {
        getSharedPreferences(context).edit().putString(KEY_PASSWORD, password).commit();
    }

    /**
     * Uses the same fallback as getUserId. An empty stored password, for example after
     * setLogin(false), is refilled from the default preferences when they hold one.
     */
    public static String getPassword(Context context) {
        String password = getSharedPreferences(context).getString(KEY_PASSWORD, "");
        if (TextUtils.isEmpty(password)) {
            password = PreferenceManager.getDefaultSharedPreferences(context).getString(context
                    .getString(R.string.pref_passwd_key), "");
            if (!TextUtils.isEmpty(password)) {
                setUserPassword(password, context);
            }
        }
        return password;
    }

    /**
     * The SIP domain is kept in the default preferences. clearUserDate and logout therefore leave
     * it in place and regPush can still read it, while clearAllUserData removes it.
     */
    public static String getSipDomain(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString
                (KEY_SIP_DOMAIN, "");
    }

    public static void setFriendStatusChanged(boolean isModify, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_FRIEND_STATUS,
                isModify).commit();
    }

    /**
     * Defaults to true, so a freshly cleared install reports the friend status as changed.
     */
    public static boolean getFriendStatusChanged(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean
                (KEY_FRIEND_STATUS, true);
    }

    public static void setFavoritePassword(Context context, String psw) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString
                (KEY_FAVORITE_PASSWORD, psw).commit();
    }

    public static String getFavoritePassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString
                (KEY_FAVORITE_PASSWORD, "");
    }


    public static void setSipDomain(String sipDomain, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_SIP_DOMAIN,
                sipDomain).commit();
    }

    public static void setShowTelSignal(Context context, boolean isshow) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_SHOW_TIPS,
                isshow).commit();
    }

    public static boolean getShowTelSignal(Context context) {
        // Defaults to true, so the tips show until setShowTelSignal stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_TIPS,
                true);
    }

    /**
     * Reads the navigation flag before the default preferences are cleared and writes it back
     * afterwards, so that setting survives the wipe. Any exception stops the sequence at that
     * step, is only logged, and skips the restore.
     */
    public static void clearAllUserData(Context context) {
        try {
            DaoFactory.clearDataAll(context);
            boolean isAppNavigation = isShowNavogation(Application.getContext());
            clearUserDate(context);
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            IOUtils.clearExternalFiles();
            XmlUtil.getXmlUtil().clear();
            UserInfoUtil.setShowNavogation(Application.getContext(), isAppNavigation);
        } catch (Exception e) {
            LxLog.e(UserInfoUtil.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Clears both preference files. Unlike clearAllUserData, it leaves databases and files alone
     * and does not keep the navigation flag.
     */
    public static void clearAllPreference(Context context) {
        getSharedPreferences(context).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /**
     * Opens the file once with the first context it is given and then reuses that handle for every
     * later call, whatever context is passed. All whisper_User accessors go through here.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (SHAER_PRE_USER == null) {
            SHAER_PRE_USER = context.getSharedPreferences(PREFERENCE_NAME, Context
                    .MODE_PRIVATE);
        }
        return SHAER_PRE_USER;
    }

    /**
     * Uses the same string as KEY_SHOW_TIPS. This key is used in whisper_User, while KEY_SHOW_TIPS
     * lives in the default preferences, so the long and boolean values are stored separately.
     */
    private static final String KEY_UPDATE_DLG_TIME = "key_show_network_tips";

    public static void setShowUpdateDlgTime(Context context, long date) {
        getSharedPreferences(context).edit().putLong(KEY_UPDATE_DLG_TIME, date).commit();
    }

    public static long getShowUpdateDlgTime(Context context) {
        // Returns 0 when no time has been stored.
        return getSharedPreferences(context).getLong(KEY_UPDATE_DLG_TIME, 0);
    }

    /**
     * Empty names are skipped, so an existing account name can't be blanked through this setter.
     */
    public static void setAccountName(Context context, String accountName) {
        if (!TextUtils.isEmpty(accountName)) {
            getSharedPreferences(context).edit().putString(KEY_ACCOUNT_NAME, accountName).commit();
        }
    }

    public static String getAccount(Context context) {
        return getSharedPreferences(context).getString(KEY_ACCOUNT_NAME, "");
    }

    private static final String KEY_USER_CONSTELLATION = "KEY_USER_CONSTELLATION";

    public static String getConstellation(Context context) {
        return getSharedPreferences(context).getString(KEY_USER_CONSTELLATION, "");
    }

    public static void setConstellation(Context context, String constellation) {
        getSharedPreferences(context).edit().putString(KEY_USER_CONSTELLATION, constellation).commit();
    }

    private static final String KEY_ENCSTATUS = "KEY_EncStatus";
    private static final String KEY_ENCDATE = "KEY_EncDate";

    public static String getEncStatus(Context context) {
        return getSharedPreferences(context).getString(KEY_ENCSTATUS, "");
    }

    public static void setEncStatus(Context context, String EncStatus) {
        getSharedPreferences(context).edit().putString(KEY_ENCSTATUS, EncStatus).commit();
    }

    public static long getEncDate(Context context) {
        // Returns 0 when no date has been stored.
        return getSharedPreferences(context).getLong(KEY_ENCDATE, 0);
    }

    public static void setEncDate(Context context, long EncDate) {
        getSharedPreferences(context).edit().putLong(KEY_ENCDATE, EncDate).commit();
    }

    public static void setSignature(Context context, String signature) {
        getSharedPreferences(context).edit().putString(KEY_SIGNATURE, signature).commit();
    }

    public static String getSignature(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_SIGNATURE, "");
    }

    public static void setBirth(Context context, String birth) {
        getSharedPreferences(context).edit().putString(KEY_BIRTHDAY, birth).commit();
    }

    public static String getBirth(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_BIRTHDAY, "");
    }

    public static void setAvatar(Context context, String avatar) {
        getSharedPreferences(context).edit().putString(KEY_AVATAR, avatar).commit();
    }

    public static String getAvatar(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_AVATAR, "");
    }


    /**
     * Prefers the middle-size avatar URL, then the full one, and returns "" when neither is
     * stored. It always reads through the application context.
     */
    public static String getMiddleAvatar() {
        Context context = Application.getContext();
        String middle = UserInfoUtil.getMiddleAvatar(context);
        String big = UserInfoUtil.getAvatar(context);
        String url = "";
        if (!TextUtils.isEmpty(middle)) {
            url = middle;
        } else if (!TextUtils.isEmpty(big)) {
            url = big;
        }
        return url;
    }

    public static void setMiddleAvatar(Context context, String middleAvatar) {
        getSharedPreferences(context).edit().putString(KEY_MIDDLE_AVATAR, middleAvatar)
                .commit();
    }

    public static String getMiddleAvatar(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_MIDDLE_AVATAR, "");
    }

    public static void setSamllAvatar(Context context, String smallAvatar) {
        getSharedPreferences(context).edit().putString(KEY_SMALL_AVATAR, smallAvatar).commit();
    }

    public static String getSmallvatar(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_SMALL_AVATAR, "");
    }

    public static UserInfoVO.SinaInfo getSinaInfo(Context mContext) {
        return null;
    }

    public static Void setSinaInfo(Context mContext, UserInfoVO.SinaInfo sinaInfo) {
        return null;
    }


    /**
     * Reads the count, adds one and writes it back, so a stored 3 becomes 4. A missing count
     * starts from 0 and becomes 1.
     */
    public static void increaseCommunityNotificationCount(Context context) {
        int count = getNewCommunityNotificationCount(context);
        getSharedPreferences(context).edit().putInt(KEY_NEW_COMMUNITY_NOTIFY_COUNT, ++count)
                .commit();
    }

    public static void clearCommunityNotificationCount(Context context) {
        getSharedPreferences(context).edit().putInt(KEY_NEW_COMMUNITY_NOTIFY_COUNT, 0).commit();
    }

    public static void setCommunityNotifIvVisible(boolean visible) {
        getSharedPreferences(Application.getContext()).edit().putBoolean
                (KEY_COMMUNITY_NOTIF_IV_VISIBLE, visible).commit();
    }

    public static boolean getCommunityNotifIvVisible() {
        // Defaults to false until setCommunityNotifIvVisible stores true.
        return getSharedPreferences(Application.getContext()).getBoolean
                (KEY_COMMUNITY_NOTIF_IV_VISIBLE, false);
    }

    public static void setMyHomeCommunityIvVisible(boolean visible) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_MYHOME_COMMUNITY,
                visible).commit();
    }

    public static boolean getMyHomeCommunityIvVisible() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_MYHOME_COMMUNITY,
                false);
    }

    public static int getNewCommunityNotificationCount(Context mContext) {
        return getSharedPreferences(mContext).getInt(KEY_NEW_COMMUNITY_NOTIFY_COUNT, 0);
    }

    public static void setShowMessage(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_SHOW_MESSAGE_DETAIL, isShow).commit();
    }

    public static boolean isShowMessageDetail(Context mContext) {
        return getSharedPreferences(mContext).getBoolean(KEY_SHOW_MESSAGE_DETAIL, false);
    }

    private static final String KEY_RECEIVE_MESSAGE_NOTICE = "receive_message_notice";

    public static void setReceiveMessageNotice(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_RECEIVE_MESSAGE_NOTICE, key).commit();
    }

    public static boolean getReceiveMessageNotice(Context mContext) {
        // Defaults to true, and setUserInfo resets it to true on every login.
        return getSharedPreferences(mContext).getBoolean(KEY_RECEIVE_MESSAGE_NOTICE, true);
    }

    private static final String KEY_NO_DISTURB = "no_disturb";

    public static void setNoDisturb(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_NO_DISTURB, key).commit();
    }

    public static boolean getNoDisturb(Context mContext) {
        // Defaults to false until setNoDisturb stores true.
        return getSharedPreferences(mContext).getBoolean(KEY_NO_DISTURB, false);
    }

    private static final String KEY_WHETHER_WATCH_NEW_INFOR = "Whether_Watch_New_Infor";

    public static boolean getWhetherWatchNewInfor(Context mcontext) {
        // Defaults to true until setWhetherWatchNewInfor stores false.
        return getSharedPreferences(mcontext).getBoolean(KEY_WHETHER_WATCH_NEW_INFOR, true);
    }

    public static void setWhetherWatchNewInfor(Context context, boolean key) {
        getSharedPreferences(context).edit().putBoolean(KEY_WHETHER_WATCH_NEW_INFOR, key).commit();
    }


    public static void setShowRecommendCountIv(Context mContext, boolean visible) {
        getSharedPreferences(mContext).edit().putBoolean(KEY_SHOW_RECOMMEND_COUNT_IV, visible)
                .commit();
    }

    public static boolean getRecommendCountIvVisible(Context mContext) {
        return getSharedPreferences(mContext).getBoolean(KEY_SHOW_RECOMMEND_COUNT_IV, false);
    }


    /**
     * The temporary user id is stored under "userID", a separate key from KEY_USER_ID. When it is
     * set, both loginIn methods send it in place of the regular id.
     */
    private static final String KEY_TEM_USER_ID = "userID";

    public static void setTemUserId(Context mContext, String TEM_USER_ID) {
        getSharedPreferences(mContext).edit().putString(KEY_TEM_USER_ID, TEM_USER_ID).commit();
    }

    public static String getTemUserId(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_TEM_USER_ID, "");
    }


    public static void setRequestCountTvVisible(boolean visible) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_SHOW_REQUEST_COUNT_IV, visible).commit();
    }

    public static boolean getRequestCountTvVisible() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_SHOW_REQUEST_COUNT_IV, false);
    }

    public static int getOlderVersionCode(Context context) {
        // Returns 0 when no version code has been saved yet.
        return getSharedPreferences(context).getInt(KEY_VERSION_CODE, 0);
    }

    public static void setOlderVersionCode(Context context, int versonCode) {
        getSharedPreferences(context).edit().putInt(KEY_VERSION_CODE, versonCode).commit();
    }

    public static void setShowTotalNewFriendFlag(boolean isShow) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_NEW_FRIEND_FLAG, isShow).commit();
    }

    public static boolean isShowTotalNewFriendFlag() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_NEW_FRIEND_FLAG, false);
    }

    private static final String KEY_IS_SHOW_OTR_TIPS = "otr_type_isshow";
    private static final String KEY_OTR_SWITCH_MODE_TIPS = "otr_switch_mode";

    public static void setShowOtrTips(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_SHOW_OTR_TIPS, isShow).commit();
    }

    public static boolean isShowOtrTips(Context context) {
        // Both tip flags default to true until the matching setter stores false.
        return getSharedPreferences(context).getBoolean(KEY_IS_SHOW_OTR_TIPS, true);
    }

    public static void setShowSwitchModeTips(Context context, boolean isShow) {
        getSharedPreferences(context).edit().putBoolean(KEY_OTR_SWITCH_MODE_TIPS, isShow).commit();
    }

    public static boolean isShowSwitchModeTips(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_OTR_SWITCH_MODE_TIPS, true);
    }

    public static void setSyncFriendLastTime(Context context, String lasttime) {
        getSharedPreferences(context).edit().putString(KEY_SYNC_FRIENDS_LAST_TIME, lasttime).commit();
    }

    public static String getSyncFriendLastTime(Context context) {
        // Defaults to "0" when no sync time has been stored yet.
        return getSharedPreferences(context).getString(KEY_SYNC_FRIENDS_LAST_TIME, "0");
    }

    /**
     * The server addresses below are written by setUserInfo from the login response. Each one
     * reads "" until then, or after clearUserDate.
     */
    private static final String KEY_CONF_CALL = "key_confcall_addr";

    public static String getConfCallAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_CONF_CALL, "");
    }

    public static void setConfCallAddress(Context context, String confCallAddress) {
        getSharedPreferences(context).edit().putString(KEY_CONF_CALL, confCallAddress).commit();
    }


    private static final String KEY_BBS_WEB_ADDR = "key_bbsWeb_addr";

    public static String getBBSWebAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_BBS_WEB_ADDR, "");
    }

    public static void setBBSWebAddress(Context context, String bbsWebAddress) {
        getSharedPreferences(context).edit().putString(KEY_BBS_WEB_ADDR, bbsWebAddress).commit();
    }

    private static final String KEY_NET_STATUS_ADDR = "key_net_status_addr";

    public static String getNetWorkStatusAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_NET_STATUS_ADDR, "");
    }

    public static void setNetWorkStatusAddress(Context context, String netWorkStatusAddress) {
        getSharedPreferences(context).edit().putString(KEY_NET_STATUS_ADDR, netWorkStatusAddress).commit();
    }

    private static final String KEY_CLUB_WEB_ADDR = "key_club_web_addr";

    public static String getClubWebAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_CLUB_WEB_ADDR, "");
    }

    public static void setClubWebAddress(Context context, String clubWebAddress) {
        getSharedPreferences(context).edit().putString(KEY_CLUB_WEB_ADDR, clubWebAddress).commit();
    }

    private static final String KEY_CLUB_SIP_ADDR = "key_club_sip_addr";

    public static String getClubSipAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_CLUB_SIP_ADDR, "");
    }

    public static void setClubSipAddress(Context context, String clubSipAddress) {
        getSharedPreferences(context).edit().putString(KEY_CLUB_SIP_ADDR, clubSipAddress).commit();
    }

    private static final String KEY_CHAT_FS_ADDR = "key_chat_fs_addr";

    public static String getChatFSAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_CHAT_FS_ADDR, "");
    }

    public static void setChatFSAddress(Context context, String chatFSAddress) {
        getSharedPreferences(context).edit().putString(KEY_CHAT_FS_ADDR, chatFSAddress).commit();
    }

    private static final String KEY_CLUB_FS_ADDR = "key_club_fs_addr";

    public static String getClubFSAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_CLUB_FS_ADDR, "");
    }

    public static void setClubFSAddress(Context context, String clubFSAddress) {
        getSharedPreferences(context).edit().putString(KEY_CLUB_FS_ADDR, clubFSAddress).commit();
    }

    private static final String KEY_BBS_FS_ADDR = "key_bbs_fs_addr";

    public static String getBBSFSAddress(Context context) {
        return getSharedPreferences(context).getString(KEY_BBS_FS_ADDR, "");
    }

    public static void setBBSFSAddress(Context context, String bbsFSAddress) {
        getSharedPreferences(context).edit().putString(KEY_BBS_FS_ADDR, bbsFSAddress).commit();
    }

    private static final String KEY_BBS_CATEGORY_CHANE = "bbsCategoryChg";

    /**
     * saveCommunities resets this flag to false each time it stores a new list.
     */
    public static void setCommunityBbsCategoryChanged(boolean changed) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_BBS_CATEGORY_CHANE, changed).commit();
    }

    public static boolean getCommunityBbsCategoryChanged() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_BBS_CATEGORY_CHANE, false);
    }

    private static final String KEY_BBS_BANNER_CHANE = "bbsBannerChg";

    /**
     * saveHotCommunities resets this flag to false each time it stores new data.
     */
    public static void setCommunityBbsBannerChanged(boolean changed) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_BBS_BANNER_CHANE, changed).commit();
    }

    public static boolean getCommunityBbsBannerChanged() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_BBS_BANNER_CHANE, false);
    }

    private static final String KEY_STRANGER_MODE = "strangerMode";

    public static void setStrangerModeState(boolean changed) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_STRANGER_MODE, changed).commit();
    }

    public static boolean getStrangerModeState() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_STRANGER_MODE, false);
    }

    public static void setMyTribalPostChanged(boolean postsuccess) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_POST_SUCCESS, postsuccess).commit();
    }

    private static final String KEY_ALLOW_EXPLORED = "allowexplored";

    public static void setAllowExploredState(boolean changed) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_ALLOW_EXPLORED, changed).commit();
    }

    public static boolean getAllowExploredState() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_ALLOW_EXPLORED, false);
    }

    public static boolean getMyTribalPostChanged() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_POST_SUCCESS, false);
    }

    public static void setMyTribalDeleteChanged(boolean tribalDeletesuccess) {
        getSharedPreferences(Application.getContext()).edit().putBoolean(KEY_MOERTRIBAL_DELETE_SUCCESS, tribalDeletesuccess).commit();
    }

    public static boolean getMyTribalDeleteChanged() {
        return getSharedPreferences(Application.getContext()).getBoolean(KEY_MOERTRIBAL_DELETE_SUCCESS, false);
    }

    /**
     * Uses a separate bind_status file that clearUserDate does not touch. The key joins the
     * current user id and the app id with nothing between them, so user "100" with app "7" reads
     * key "1007". Returns false when nothing is stored.
     */
    public static boolean getThirdPartAppBindStatus(Context context, String thirdPartAppId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bind_status",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(UserInfoUtil
                .getUserId(context) + thirdPartAppId, false);
    }

    public static void setThirdPartAppBindStatus(Context context, String thirdPartAppId, boolean
            isBand) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("bind_status",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(UserInfoUtil.getUserId(context) +
                thirdPartAppId, isBand).commit();
    }

    private static final String KEY_CONTATCT_VERSION_MD5 = "contact_version_MD5";

    public static String getContactVersionMD5(Context context) {
        return getSharedPreferences(context).getString(KEY_CONTATCT_VERSION_MD5, "");
    }

    public static void setContactVersionMD5(Context context, String contactVersionMD5) {
        getSharedPreferences(context).edit().putString(KEY_CONTATCT_VERSION_MD5,
                contactVersionMD5).commit();
    }

    public static boolean getIsFirstLogin(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_IS_FIRST_LOGIN, true);
    }

    public static void setIsFirstLogin(Context context, boolean isFirstLogin) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_FIRST_LOGIN,
                isFirstLogin).commit();
    }

    public static String getPrivateSpacePwd(Context mContext) {
        return getSharedPreferences(mContext).getString(KEY_USER_PRI_SHARE_PWD, "");
    }

    public static void setPrivateSpacePwd(Context mContext, String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            getSharedPreferences(mContext).edit().putString(KEY_USER_PRI_SHARE_PWD, pwd).commit();
        }
    }

    public static String getAppCode(Context context) {
        return getSharedPreferences(context).getString(KEY_APP_CODE, "");
    }

    public static void setAppCode(Context context, String appCode) {
        getSharedPreferences(context).edit().putString(KEY_APP_CODE, appCode).commit();
    }

    /**
     * Per-friend keys are the prefix followed by the friend id, so friend "42" uses
     * "key_msg_type_for_a_friend42". The same pattern applies to the call-time and reminder keys
     * below.
     */
    public static void setChatMessageTypeForAFriend(Context context, String friendId, String
            chatMsgType) {
        getSharedPreferences(context).edit().putString(KEY_MSG_TYPE_FOR_A_FRIEND + friendId, chatMsgType).commit();
    }

    public static String getChatMessageTypeForAFriend(Context context, String friendId) {
        return getSharedPreferences(context).getString(KEY_MSG_TYPE_FOR_A_FRIEND + friendId, "");
    }

    /**
     * The last call time is stored as a string of epoch milliseconds, because both reminder checks
     * parse it with Long.parseLong.
     */
    public static void setLastCallTimeForAFriend(Context context, String friendId, String
            lastCallTime) {
        getSharedPreferences(context).edit().putString(KEY_LAST_CALL_TIME_FOR_A_FRIEND +
                friendId, lastCallTime).commit();
    }

    public static String getLastCallTimeForAFriend(Context context, String friendId) {
        return getSharedPreferences(context).getString(KEY_LAST_CALL_TIME_FOR_A_FRIEND +
                friendId, "");
    }

    public static void setIsNeed15DaysRemind(Context context, String friendId, boolean
            isNeedRemind) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_15_DAYS_REMIND +
                friendId, isNeedRemind).commit();
    }

    /**
     * The per-friend reminder flag defaults to true, so a reminder is allowed until
     * setIsNeed15DaysRemind stores false.
     */
    private static boolean getIsNeed15DaysRemind(Context context, String friendId) {
        return getSharedPreferences(context).getBoolean(KEY_IS_15_DAYS_REMIND +
                friendId, true);
    }

    /**
     * Returns true only when a last call time is stored, at least 15 days have passed since it,
     * and the per-friend flag is still true. Example: a call stored 10 days ago gives false, while
     * a call 16 days ago gives true unless the flag was cleared.
     */
    public static boolean isNeed15DaysRemind(Context context, String friendId) {
        boolean needRemind = false;
        String lastestCallTime = UserInfoUtil.getLastCallTimeForAFriend(context, friendId);
        if (!com.ta.utdid2.android.utils.StringUtils.isEmpty(lastestCallTime)) {
            long nowTime = System.currentTimeMillis();
            java.util.Date encDate = new java.util.Date();
            // A stored value that is not numeric makes Long.parseLong throw NumberFormatException,
            // which escapes to the caller.
            long encTime = Long.parseLong(lastestCallTime);
            encDate.setTime(encTime);
            // 还原时间
            Calendar encExpiredTime = Calendar.getInstance();
            encExpiredTime.setTime(encDate);
            // 计算过期时间
            encExpiredTime.add(Calendar.DAY_OF_YEAR, FOR_15_DAYS_REMIND);
            // The test is strict, so the exact moment 15 days after the call still returns false.
            // Calendar.add rolls over month and year boundaries.
            if (nowTime > encExpiredTime.getTimeInMillis() && UserInfoUtil
                    .getIsNeed15DaysRemind(context, friendId)) {
                needRemind = true;
            }
        }
        return needRemind;
    }

    /**
     * Uses the same calculation with 30 days but ignores the per-friend flag. With a stored call
     * time, only elapsed time decides the result.
     */
    public static boolean isNeed30DaysRemind(Context context, String friendId) {
        boolean needRemind = false;
        String lastestCallTime = UserInfoUtil.getLastCallTimeForAFriend(context, friendId);
        if (!com.ta.utdid2.android.utils.StringUtils.isEmpty(lastestCallTime)) {
            long nowTime = System.currentTimeMillis();
            java.util.Date encDate = new java.util.Date();
            long encTime = Long.parseLong(lastestCallTime);
            encDate.setTime(encTime);
            // 还原时间
            Calendar encExpiredTime = Calendar.getInstance();
            encExpiredTime.setTime(encDate);
            // 计算过期时间
            encExpiredTime.add(Calendar.DAY_OF_YEAR, FOR_30_DAYS_REMIND);
            if (nowTime > encExpiredTime.getTimeInMillis()) {
                needRemind = true;
            }
        }
        return needRemind;
    }

    public static boolean getIsFirstLoginGuided(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_HAD_FIRST_LOGIN_GUIDED, true);
    }

    public static void setIsFirstLoginGuided(Context context, boolean isFirstLogin) {
        getSharedPreferences(context).edit().putBoolean(KEY_HAD_FIRST_LOGIN_GUIDED,
                isFirstLogin).commit();
    }

    /**
     * Chooses a push service from the stored SIP domain and the device maker. For the one domain
     * named below, Huawei devices use Huawei push and every other device uses MiPush. For any
     * other domain, Huawei uses Huawei push, Xiaomi uses MiPush and the rest use GCM.
     */
    public static void regPush(Context context) {
        String sipDomain;
        String manufacturer = android.os.Build.MANUFACTURER;
        sipDomain = getSipDomain(context);
        if ("bj.sip.voice.example".equals(sipDomain)) {
            if ("huawei".equalsIgnoreCase(manufacturer)) {
                PushManager.requestToken(context);
            }else{
                // MiPush is registered only when Application.shouldInit() allows it. Otherwise no
                // push registration happens on this path.
                if (Application.getInstance().shouldInit()) {
                    MiPushClient.registerPush(Application.getInstance(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
            }
        }else {
            if ("huawei".equalsIgnoreCase(manufacturer)) {
                PushManager.requestToken(context);
            }  else if("xiaomi".equalsIgnoreCase(manufacturer)){
                if (Application.getInstance().shouldInit()) {
                    MiPushClient.registerPush(Application.getInstance(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                }
            }else{
                // checkDevice and checkManifest throw if the device or manifest can't support GCM,
                // so they run before the registration id is read.
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
                String regId = GCMRegistrar.getRegistrationId(context);
                // register starts the request, and the id arrives later through the GCM callback,
                // so the re-read just after it may still be empty. The server-registered mark is
                // set in either case.
                if (regId.equals("")) {
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                    regId = GCMRegistrar.getRegistrationId(context);

                    GCMRegistrar.setRegisteredOnServer(context, true);
                } else {
                    // An existing id only gets its server-registered mark set if that mark is
                    // missing.
                    if (!GCMRegistrar.isRegisteredOnServer(context)) {
                        GCMRegistrar.setRegisteredOnServer(context, true);
                    }
                }
            }
        }
    }

    /**
     * Callback for the loginIn methods. onVerifyResponse receives true for either device-login
     * status and false for any other status or a network failure. This class never calls
     * onVerifyFailed.
     */
    public static interface VerifyVicAccountListener {
        public void onVerifyResponse(boolean result);

        public void onVerifyFailed(String message);
    }
}
