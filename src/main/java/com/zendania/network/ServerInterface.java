/*
 * Maps string API names to server addresses and HTTP calls, sends the request, and turns the JSON
 * reply into a typed ResponseResult. A caller passes an API name and RequestParams to request, or
 * to requestForTest with its own base URL. getResponseByApi (or getResponseByApiForTest) picks the
 * base address through ServerAddressManager and the call style through NetworkHelper. request then
 * checks the status, un-gzips the body if needed, and hands it to Gson with the class chosen by
 * getJsonClassByApi. The static lists are filled once when the class loads and shared by every
 * instance, and COMMUNITY_API steers routing to the BBS address. A new name that needs its own
 * address or method must get a branch in the response builders, and a typed reply needs an entry
 * in getJsonClassByApi; otherwise it is POSTed to the default base and parsed as a plain
 * ResponseResult.
 */
package com.zendania.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.BlackListResultVO;
import com.zendania.dataprovider.CollectMsgResult;
import com.zendania.dataprovider.CollectionMessagesForServer;
import com.zendania.dataprovider.CommentFeedResultVO;
import com.zendania.dataprovider.CommunityEventResultVO;
import com.zendania.dataprovider.CommunityMessageResultVO;
import com.zendania.dataprovider.ExchangeQueryPackageResultVo;
import com.zendania.dataprovider.ExchangeQueryResultVo;
import com.zendania.dataprovider.ExchangeResultVo;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.FriendSeachResult;
import com.zendania.dataprovider.FriendsNetworkStatusVO;
import com.zendania.dataprovider.LookUpThirdPartyUserinfo;
import com.zendania.dataprovider.ZendaNiaAuthUserInfo;
import com.zendania.dataprovider.NewVersionAppVO;
import com.zendania.dataprovider.PublishNewsResultVO;
import com.zendania.dataprovider.RecommendFrdResultVO;
import com.zendania.dataprovider.ReplyMessageResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.ScratchFriendResultVO;
import com.zendania.dataprovider.StrangersResultVO;
import com.zendania.dataprovider.SyncFriendsResultVO;
import com.zendania.dataprovider.UserGradeVO;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.UserSinaResultVO;
import com.zendania.util.IOUtils;
import com.zendania.util.ServerAddressManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HTTP;

/**
 * The ServerInterface is designed to be base interface for server.Each new api
 * should be put into HTTP_API or REST_API list according to what kind api
 * it is.
 */
public final class ServerInterface {

    private static final String TAG = "ServerInterface";

    /**
     * Bare names like these are appended to a base address. Unless a branch in the response
     * builders picks another address or method for them, they are sent as a POST to that base plus
     * the name.
     */
    public static final String API_START_CLIENT = "startClient";
    public static final String API_UPDATA_DEVICE_INFO = "updateDeviceInfo";
    public static final String API_POLL_NEIGHBOUR = "pollNeighbour";
    public static final String API_UPDATE_PHONE_INFO = "updatePhoneInfo";
    public static final String API_UPDATE_AVATAR = "notifyUpdateUserAvatar";
    public static final String API_DELETE_USER = "deleteUser";
    public static final String API_LOGIN = "login";
    public static final String API_LOGOUT = "logout";
    public static final String API_VERIFY_PIN_CODE = "verifyUserPIN";
    public static final String API_REGISTER_USER = "registerUserInfo";
    public static final String API_MODIFY_USERINFO = "modifyUserInfo";
    public static final String API_LIKE_FEED = "likeFeed";
    public static final String API_DELETE_LIKE = "deleteLike";
    public static final String API_SEARCH_FRI_BY_MOBILE_PHONE = "searchUserByMobilephone";
    public static final String API_ADD_FRIEND = "addFriend";
    public static final String API_SYNC_FRIENDS = "getFrdUpdatedStatus";
    public static final String API_GET_FRI_BY_ADDRESS_BOOK = "getFrdbyAddrbook";
    /**
     * In requestForTest these three names are sent as GETs with a query string built by hand.
     * getResponseByApi has no branch for them, so through request they reach the fallback POST
     * instead.
     */
    public static final String API_EXCHANGE_CARD = "useCard";
    public static final String API_QUERY_EXCHANGE_CARD = "queryCard";
    public static final String API_QUERY_PACKAGE = "productList";
    
    // sina weibo sync
    public static final String API_GET_USER_SINA_TOKEN = "getUserSinaWeiboInfo";
    /**
     * getUserSinaWeiboInfo parses as UserSinaResultVO.ThirdAccessTokenVO, synUserSinaWeiboInfo as
     * UserSinaResultVO, and loginBySinaWeibo as UserInfoVO like login. deleteUserSinaWeiboInfo has
     * no entry in getJsonClassByApi, so it parses as plain ResponseResult.
     */
    public static final String API_REMOVE_SYNC_SINA = "deleteUserSinaWeiboInfo";
    public static final String API_LOGIN_BY_WEIBO = "loginBySinaWeibo";
    public static final String API_SYNC_USER_SINA_INFO = "synUserSinaWeiboInfo";

    public static final String API_VERIFY_PIN_FOR_CHANGE_NUM = "verifyPINForChangingNumber";
    public static final String API_GET_PIN_FOR_CHANGE_NUM = "getPINForChangingNumber";
    public static final String API_GET_PIN = "getPIN";
    public static final String API_REGISTER_SETPASSWORD = "setpassword";
    
    /**
     * Names starting with /rest/3.3/ are full paths appended to the base address. API_ENTITLE and
     * API_ENTITLE_FRD hold the same string, so they route and parse identically.
     */
    public static final String API_ENTITLE = "/rest/3.3/friend/entitle";
    public static final String API_GET_STRANGERS = "/rest/3.3/user/strangers";
    public static final String API_ENTITLE_FRD = "/rest/3.3/friend/entitle";
    public static final String API_GET_BLACK_LIST = "/rest/3.3/friend/blacklist";
    public static final String API_BAN_FRIEND = "/rest/3.3/friend/ban";
    public static final String API_CANCEL_BLACK_RELATION = "/rest/3.3/friend/permit";
    /**
     * A bare name, not a REST path; getJsonClassByApi parses its reply as FriendResultVO.
     */
    public static final String API_MUTUAL_FRIEND = "listCofriendOfUser";

    public static final String API_UPDATE_TOKEN = "updateToken";
    public static final String API_BIND_THIRD_PARTY_USER = "bindAppUser";
    public static final String API_LOOKUP_USER = "lookupAppUser";

    public static final String API_BIND_MOBILE_FOR_USER = "bindMobilephoneForUser";
    public static final String API_CHECK_MOBILE_IS_BINDED = "checkMobilephoneIsBinded";
    public static final String API_UPDATE_USERINFO = "/rest/3.3/user/updateUserInfo";
    
    public static final String API_FOLLOW_COMMUNITY = "followCommunities";
    public static final String API_GET_COMMUNITIES = "getCommunities";
    /**
     * Has no leading slash, unlike the other rest/3.3 paths. Both response builders send it to the
     * MOTT address from ServerAddressManager through performNewVersionPost, whatever base they
     * would otherwise use.
     */
    public static final String API_USER_AUTH = "rest/3.3/user/auth";
    
    /** community event head list */
    public static final String API_GET_COMMUNITY_EVENT = "getHeadList";
    
    /** check if exists new version app */
    public static final String API_CHECK_LATEST_APP_INFO = "checkLastestAppInfo";
    
    /** community feeds, get global feeds */
    public static final String API_GLOBAL_FEEDS = "getGlobalFeeds";
    
    /** community feeds, post a feed */
    public static final String API_POST_FEED = "postFeed";
    
    /** community feeds, get user feeds */
    public static final String API_GET_USER_FEEDS = "getUserFeeds";

    /** community feeds, get my and close friends feeds */
    public static final String API_GET_MYANDCLOSEFRIEND_FEEDS = "getMyAndCloseFriendsFeeds";
    
    /** community feeds, get someone feeds */
    public static final String API_GET_SOMEONE_FEEDS = "getSomeoneFeeds";
    
    /** community feeds, get feed detail */
    public static final String API_GET_FEED_DETAIL = "getFeedDetail";
    
    /** community feeds, comment a feed */
    public static final String API_COMMENT_FEED = "commentFeed";
    /**
     * Listed in COMMUNITY_API and HTTP_API, and parsed as CommunityMessageResultVO like the other
     * feed-list names.
     */
    public static final String API_GET_ELITE_FEEDS = "getEliteFeeds";
    
    /** get recommend frd */
    public static final String API_GET_RECOMMEND_FRD = "/rest/3.3/friend/cofriend/list";
    
    /** add/cancel close friend */
    public static final String API_ADD_OR_CANSEL_CLOSEFRIEND = "addPrivateFriend";
    
    /** collected messages */
    public static final String API_COLLECT_MESSAGE = "collects";
    /**
     * getCollects parses as CollectionMessagesForServer and collects as CollectMsgResult.
     * deleteCollect has no entry in getJsonClassByApi, so it gives plain ResponseResult.
     */
    public static final String API_GET_COLLECT_MESSAGES = "getCollects";
    public static final String API_DELETE_COLLECT_MESSAGES = "deleteCollect";
    
    /** delete history feed */
    public static final String API_DELETE_MY_FEED = "deleteFeed";
    public static final String API_DELETE_COMMENT = "deleteComment";
    
    /** check vip status */
    public static final String API_CHECK_VIPSTATUS = "getUserGrade";
    
    /** get network status */
    public static final String API_GET_FRI_NETWORK_STANDARDS = "getFriendsNetworkStandards";
    /**
     * updateNetworkStandard and getFriendsNetworkStatus each get their own server address in the
     * fallback routing. getFriendsNetworkStandards gets none and goes to the base address, though
     * it parses as FriendsNetworkStatusVO like the status call.
     */
    public static final String API_UPDATE_NETWORK_STANDARDS = "updateNetworkStandard";
    public static final String API_GET_FRI_NETWORK_STATUS = "getFriendsNetworkStatus";
    
    /** for notify status */
    public static final String API_UPDATA_NOTIFY_NETSTATUS="updateNotifyNetStatus";

    /** transmit feed */
    public static final String API_TRANSMIT_FEED = "transmitFeed";
    
    /** send message to group */
    public static final String API_SEND_GROUP_MSG = "api";

    /**
     * Differs from API_REGISTER_SETPASSWORD only in letter case. All routing and parsing checks
     * except the getHeadList one use case-sensitive equals, so the two are distinct names.
     */
    public static final String API_SETPASSWORD="setPassword";
    /*private box  api modifyPrivateBoxPW  setPrivateBoxPW verifyVicPW*/
    public static final String API_MODIFY_PRIVATE_BOXPW = "modifyPrivateBoxPW";
    public static final String API_SET_PRIVATE_BOX_PWD = "setPrivateBoxPW";
    public static final String API_VERIFY_VIC_PWD = "verifyVicPW";
    
    /** make a conf call */
    public static final String API_CONFERENCECALL = "conferencecall/rpc/conferenceCall";
    
    public static final String API_IGNORE_FRIEND = "ignoreFriend";
    public static final String API_DELETE_FRIEND = "deleteFriend";
    public static final String API_ALTER_PASSWORD = "alterPassword";
    public static final String API_VERIFY_PASSWORD = "verifyEmailPassword";
    /**
     * Parses as FriendResultVO, the same class as getFrdbyAddrbook, listCofriendOfUser and
     * searchUserByKeyword.
     */
    public static final String API_GET_FRIENDS = "getFriendList";
    public static final String API_BIND_MAIL = "bingMail";
    public static final String API_UNBING_MAIL = "unBingMail";
    public static final String API_SEARCH_FRI_BY_KEYWORD = "searchUserByKeyword";
    public static final String API_GET_STRRANGER_BY_USERID = "getStrangerByUserid";
    public static final String API_LOGIN_BY_EMAIL = "loginByEmail";
    /**
     * Sent with performNewVersionPost, like the other REST paths in the first routing branch.
     */
    public static final String API_NEW_UPDATE_AVATAR = "/rest/3.3/user/updateAvatar";
    public static final String API_SYNC_USER_VERSION_DATA = "syncUserVersionData";
    
    /** list of the http api */
    public static List<String> HTTP_API;
    
    /** list of the rest api */
    public static List<String> REST_API;
    
    /** list of all the community api */
    private static List<String> COMMUNITY_API = new ArrayList<String>();
    
    /**
     * One Gson instance is reused for every reply parsed by this object.
     */
    private Gson mGson = new Gson();
    /**
     * Performs the actual GET and POST calls. A NetworkException it throws is caught in the
     * response builders, which then return null.
     */
    private NetworkHelper mHelper = new NetworkHelper();

    static {
        // COMMUNITY_API is initialized at its declaration, which runs before this block, so it is
        // already non-null here. Membership in it sends a name to the BBS address in the fallback
        // routing.
        COMMUNITY_API.add(API_GET_COMMUNITIES);
        COMMUNITY_API.add(API_GET_COMMUNITY_EVENT);
        COMMUNITY_API.add(API_GET_USER_FEEDS);
        COMMUNITY_API.add(API_GET_MYANDCLOSEFRIEND_FEEDS);
        COMMUNITY_API.add(API_GLOBAL_FEEDS);
        COMMUNITY_API.add(API_GET_SOMEONE_FEEDS);
        COMMUNITY_API.add(API_GET_FEED_DETAIL);
        COMMUNITY_API.add(API_COMMENT_FEED);
        COMMUNITY_API.add(API_GET_ELITE_FEEDS);
        COMMUNITY_API.add(API_POST_FEED);
        COMMUNITY_API.add(API_LIKE_FEED);
        COMMUNITY_API.add(API_DELETE_LIKE);
        COMMUNITY_API.add(API_TRANSMIT_FEED);
        COMMUNITY_API.add(API_DELETE_MY_FEED);
        COMMUNITY_API.add(API_DELETE_COMMENT);

        // HTTP_API mixes four community feed names and the community event name with pollNeighbour
        // and the rest/3.3/user/auth path.
        HTTP_API = new ArrayList<String>();
        HTTP_API.add(API_GET_FEED_DETAIL);
        HTTP_API.add(API_GET_USER_FEEDS);
        HTTP_API.add(API_GLOBAL_FEEDS);
        HTTP_API.add(API_GET_COMMUNITY_EVENT);
        HTTP_API.add(API_GET_ELITE_FEEDS);
        HTTP_API.add(API_POLL_NEIGHBOUR);
        HTTP_API.add(API_USER_AUTH);

        // REST_API holds the /rest/3.3 paths. Because API_ENTITLE and API_ENTITLE_FRD are equal
        // strings, that path is added twice; contains checks are unaffected.
        REST_API = new ArrayList<String>();
        REST_API.add(API_NEW_UPDATE_AVATAR);
        REST_API.add(API_GET_STRANGERS);
        REST_API.add(API_ENTITLE);
        REST_API.add(API_GET_BLACK_LIST);
        REST_API.add(API_CANCEL_BLACK_RELATION);
        REST_API.add(API_BAN_FRIEND);
        REST_API.add(API_GET_RECOMMEND_FRD);
        REST_API.add(API_ENTITLE_FRD);
        REST_API.add(API_UPDATE_USERINFO);
    }

    /**
     * Returns null when the builder gave no response, which happens when it turned a
     * NetworkException into null, or when a 200 reply has no entity. Returns an empty
     * ResponseResult when the body is empty. Throws NetworkException for a non-200 status or any
     * read or parse failure; a 404 reply, for example, becomes NetworkException(404, reason)
     * before the body is touched.
     */
    public ResponseResult request(String api, RequestParams params)
            throws NetworkException {
        ResponseResult result = null;
        
        LxLog.d(TAG, "request. api=[" + api + "]");
        
        String url = "";
        HttpResponse response = getResponseByApi(url, api, params);
        if (null != response) {
            HttpEntity entity = response.getEntity();
            StatusLine status = response.getStatusLine();

            // Status is checked before the entity, so the body of an error reply is not read here.
            if (HttpStatus.SC_OK != status.getStatusCode()) {
                throw new NetworkException(status.getStatusCode(), status.getReasonPhrase());
            } else if (null != entity) {
                try {
                    InputStream is = entity.getContent();
                    // Only a Content-Encoding of gzip, in any letter case, triggers decompression;
                    // a body with any other encoding is read as is.
                    Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
                    if (contentEncoding != null
                            && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        LxLog.d(TAG, "https response has be gziped!");
                        is = new GZIPInputStream(new BufferedInputStream(is));
                    }
                    // The whole body is read into memory as UTF-8 text before parsing starts.
                    String json = IOUtils.toString(is, HTTP.UTF_8);
                    LxLog.d(TAG, "request. json.length = " + (json == null ? 0 : json.length()));
                    is.close();
                    // An empty or null body yields a blank ResponseResult rather than null. This
                    // lets callers tell an empty body apart from no response at all.
                    if (!TextUtils.isEmpty(json)) {
                        result = mGson.fromJson(json, getJsonClassByApi(api));
                    } else {
                        result = new ResponseResult();
                    }
                } catch (Exception e) {
                    // Every exception in the read-and-parse block is logged and rewrapped,
                    // including IO errors and Gson's runtime parse errors. Callers therefore only
                    // need to catch NetworkException.
                    LxLog.e(TAG, e.getMessage(), e);
                    throw new NetworkException(e);
                } finally {
                    try {
                        // An IOException while releasing the entity is swallowed, so it cannot
                        // replace the result or an exception already on its way out.
                        entity.consumeContent();
                    } catch (IOException e) {
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Runs the same status, gzip and parsing steps as request. The differences are that the base
     * address comes from the url argument and routing goes through getResponseByApiForTest, which
     * also has GET branches for the card and package APIs.
     */
    public ResponseResult requestForTest(String url, String api, RequestParams params)
    throws NetworkException {
        ResponseResult result = null;
        
        LxLog.d(TAG, "request. api=[" + api + "]");

        HttpResponse response = getResponseByApiForTest(url, api, params);
        if (null != response) {
            HttpEntity entity = response.getEntity();
            StatusLine status = response.getStatusLine();

            if (HttpStatus.SC_OK != status.getStatusCode()) {
                throw new NetworkException(status.getStatusCode(), status.getReasonPhrase());
            } else if (null != entity) {
                try {
                    InputStream is = entity.getContent();
                    Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
                    if (contentEncoding != null
                            && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        LxLog.d(TAG, "https response has be gziped!");
                        is = new GZIPInputStream(new BufferedInputStream(is));
                    }
                    String json = IOUtils.toString(is, HTTP.UTF_8);
                    LxLog.d(TAG, "request. json.length = " + (json == null ? 0 : json.length()));
                    is.close();
                    if (!TextUtils.isEmpty(json)) {
                        result = mGson.fromJson(json, getJsonClassByApi(api));
                    } else {
                        result = new ResponseResult();
                    }
                } catch (Exception e) {
                    LxLog.e(TAG, e.getMessage(), e);
                    throw new NetworkException(e);
                } finally {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Chooses the HTTP call for a name against the caller's base url. Branches are tested in
     * order: the REST POST paths, the blacklist GET, the two GETs that build a query string, the
     * three card and package GETs, and finally the user-auth or general POST fallback.
     */
    private HttpResponse getResponseByApiForTest(String url, String api, RequestParams params){
        try {
            HttpResponse response = null;
            String apiurl = url ;
            // These REST paths go through performNewVersionPost, which is also given the api name
            // itself.
            if(api.equals(API_BAN_FRIEND)||api.equals(API_CANCEL_BLACK_RELATION)
                    ||api.equals(API_ENTITLE)||api.equals(API_NEW_UPDATE_AVATAR)||api.equals(API_UPDATE_USERINFO)){
                LxLog.d(TAG, "request. url=[" + apiurl+api + "]");
                response = mHelper.performNewVersionPost(apiurl + api, api, params); 
            }else if(api.equals(API_GET_BLACK_LIST)){
                LxLog.d(TAG, "request. url=[" + apiurl+api + "]");
                response = mHelper.performGet(apiurl+api, params);
            }else if(api.equals(API_GET_RECOMMEND_FRD)){
                // frdId is copied into the query string but left in params, so performGet still
                // receives it. For example, frdId 42 gives url +
                // /rest/3.3/friend/cofriend/list?frdId=42.
                String frdId = params.get("frdId");
                
                String reqUrl = apiurl + api +"?frdId="+frdId;
                LxLog.d(TAG, "request. url=[" + apiurl+api +"]");
                response = mHelper.performGet(reqUrl, params); 
            }else if (API_GET_STRANGERS.equals(api)) {
                // strangerids is read and then removed from the caller's params, so it travels as
                // the strangerIds query value. Calling this changes the RequestParams object the
                // caller passed in.
                String strangerIds = params.get("strangerids");
                params.remove("strangerids");
                String reqUrl = apiurl + api +"?strangerIds="+strangerIds;
                LxLog.d(TAG, "request. url=[" + apiurl+api +"]");
                response = mHelper.performGet(reqUrl, params);
            }
            else if (API_QUERY_EXCHANGE_CARD.equals(api)) {
                String v = params.get("v");
                String app = params.get("app");
                String cardpwd = params.get("cardpwd");
                String lang = params.get("lang");
                String userid = params.get("userid");
                
                // the version sent is always 3.3
                v = "3.3";
                // Example: app A, cardpwd P, lang L and userid 7 give url +
                // queryCard?v=3.3&app=A&cardpwd=P&lang=L&userid=7.
                String reqUrl = apiurl + api +"?v="+v+"&app="+app
                            +"&cardpwd="+cardpwd+"&lang="+lang+"&userid="+userid;
                Log.d("qlf for exchange", apiurl + api);
                response = mHelper.performGet(reqUrl, params);
            }
            else if (API_EXCHANGE_CARD.equals(api)) {
                String v = params.get("v");
                String app = params.get("app");
                String cardpwd = params.get("cardpwd");
                String lang = params.get("lang");
                String userid = params.get("userid");
                String sessionkey = params.get("sessionkey");
                String os = params.get("os");
                String fmt = params.get("fmt");
                
                v = "3.3";
                // The useCard query adds sessionkey, os and fmt from params to app, cardpwd and
                // userid.
                String reqUrl = apiurl + api +"?v="+v+"&app="+app
                            +"&cardpwd="+cardpwd+"&userid="+userid+"&sessionkey="+sessionkey+"&os="+os+"&fmt="+fmt;
                Log.d("qlf for exchange card", apiurl + api);
                response = mHelper.performGet(reqUrl, params);
            }
            else if (API_QUERY_PACKAGE.equals(api)) {
                String v = params.get("v");
                String app = params.get("app");
                String lang = params.get("lang");
                String userid = params.get("userid");
                String sessionkey = params.get("sessionkey");
                String os = params.get("os");
                // fmt is fixed to json instead of being taken from params, and this query sends no
                // cardpwd.
                String fmt = "json";
                
                v = "3.3";
                String reqUrl = apiurl + api +"?v="+v+"&app="+app+"&userid="+userid+"&sessionkey="+sessionkey+"&os="+os+"&fmt="+fmt+"&lang="+lang;
                Log.d("qlf for exchange card", apiurl + api);
                response = mHelper.performGet(reqUrl, params);
            }
            else {
                // Every other name posts to the caller's base url, unless a more specific address
                // applies below.
                String urlnormal = apiurl ;
                if (API_USER_AUTH.equals(api)) {
                    urlnormal = ServerAddressManager.getDefaultMOTTAddr(api);
                    response = mHelper.performNewVersionPost(urlnormal + api, api, params);
                } else {
                    
                    // Community names are checked first, so any name in COMMUNITY_API goes to the
                    // BBS address. Only names outside it can reach the conference-call or
                    // network-status addresses.
                    if (COMMUNITY_API.contains(api)) {
                        urlnormal = ServerAddressManager.getBbsWebAddress(api);
                    } else {
                        if (API_CONFERENCECALL.equals(api)) {
                            urlnormal = ServerAddressManager.getConfCallAddress(api);
                        } else if (API_UPDATE_NETWORK_STANDARDS.equals(api)) {
                            urlnormal = ServerAddressManager.getNetStatusAddress(api);
                        } else if (API_GET_FRI_NETWORK_STATUS.equals(api)) {
                            urlnormal = ServerAddressManager.getFriendsNetStatusAddress(api);
                        }
                    }
                    
                    LxLog.d(TAG, "request. url=[" + urlnormal+api + "]");
                    // Names with no specific branch, such as login or getFriendList, are POSTed to
                    // the base url plus the name.
                    response = mHelper.performPost(urlnormal + api, params);
                }
            }
            
            return response;
        } catch (NetworkException e) {
            // A NetworkException raised anywhere in the try is logged and turned into null.
            // request then returns null instead of throwing.
            LxLog.e(TAG, e.toString()+"");
            return null;
        }
    }
    
    /**
     * Production routing: the same branches as the test builder minus the card and package GETs,
     * with the base address taken from getDefaultVICWebAddr.
     */
    private HttpResponse getResponseByApi(String url, String api, RequestParams params)
            {
        try {
            HttpResponse response = null;
            // The VIC address is looked up for every name before any branch runs, even for names
            // that later switch to the MOTT, BBS or other address.
            String apiurl = ServerAddressManager.getDefaultVICWebAddr(api);
            if(api.equals(API_BAN_FRIEND)||api.equals(API_CANCEL_BLACK_RELATION)
                    ||api.equals(API_ENTITLE)||api.equals(API_NEW_UPDATE_AVATAR)||api.equals(API_UPDATE_USERINFO)){
                LxLog.d(TAG, "request. url=[" + apiurl+api + "]");
                response = mHelper.performNewVersionPost(apiurl + api, api, params); 
            }else if(api.equals(API_GET_BLACK_LIST)){
                LxLog.d(TAG, "request. url=[" + apiurl+api + "]");
                response = mHelper.performGet(apiurl+api, params);
            }else if(api.equals(API_GET_RECOMMEND_FRD)){
                String frdId = params.get("frdId");
                
                String reqUrl = apiurl + api +"?frdId="+frdId;
                LxLog.d(TAG, "request. url=[" + apiurl+api +"]");
                response = mHelper.performGet(reqUrl, params); 
            }else if (API_GET_STRANGERS.equals(api)) {
                String strangerIds = params.get("strangerids");
                params.remove("strangerids");
                String reqUrl = apiurl + api +"?strangerIds="+strangerIds;
                LxLog.d(TAG, "request. url=[" + apiurl+api +"]");
                response = mHelper.performGet(reqUrl, params);
            }
            else {
                // queryCard, useCard and productList have no branch in this method. They therefore
                // land here and are POSTed to the VIC address with their params unchanged, not
                // sent as the GETs built in the test builder.
                String urlnormal = apiurl ;
                if (API_USER_AUTH.equals(api)) {
                    urlnormal = ServerAddressManager.getDefaultMOTTAddr(api);
                    response = mHelper.performNewVersionPost(urlnormal + api, api, params);
                } else {
                    
                    if (COMMUNITY_API.contains(api)) {
                        urlnormal = ServerAddressManager.getBbsWebAddress(api);
                    } else {
                        if (API_CONFERENCECALL.equals(api)) {
                            urlnormal = ServerAddressManager.getConfCallAddress(api);
                        } else if (API_UPDATE_NETWORK_STANDARDS.equals(api)) {
                            urlnormal = ServerAddressManager.getNetStatusAddress(api);
                        } else if (API_GET_FRI_NETWORK_STATUS.equals(api)) {
                            urlnormal = ServerAddressManager.getFriendsNetStatusAddress(api);
                        }
                    }
                    
                    LxLog.d(TAG, "request. url=[" + urlnormal+api + "]");
                    response = mHelper.performPost(urlnormal + api, params);
                }
            }
            
            return response;
        } catch (NetworkException e) {
            LxLog.e(TAG, e.toString()+"");
            return null;
        }
    }

    /**
     * Picks the Gson target class by testing the name top to bottom; the first match wins, and
     * anything unmatched parses as plain ResponseResult. Every test uses equals except the
     * getHeadList one, which uses contains, so any name containing that text maps to
     * CommunityEventResultVO unless an earlier test matched it. The return type's bound means each
     * class here, including nested ones such as FriendResultVO.FriendVO, is a ResponseResult
     * subtype that request can return.
     */
    public static Class<? extends ResponseResult> getJsonClassByApi(String api) {
        // Several names share a class. login, loginBySinaWeibo, verifyUserPIN, loginByEmail,
        // registerUserInfo and the updateUserInfo REST path all parse as UserInfoVO. addFriend,
        // deleteFriend, ignoreFriend and getStrangerByUserid each parse as a single
        // FriendResultVO.FriendVO.
        return API_GET_FRI_BY_ADDRESS_BOOK.equals(api) ? FriendResultVO.class :
                (API_GET_FRIENDS.equals(api) ? FriendResultVO.class :
                        API_POST_FEED.equals(api) ? PublishNewsResultVO.class :
                            API_TRANSMIT_FEED.equals(api) ? PublishNewsResultVO.class :
                                (API_GET_USER_FEEDS.equals(api) 
                                || API_GET_MYANDCLOSEFRIEND_FEEDS.equals(api)
                                || API_GET_SOMEONE_FEEDS.equals(api)
                                || API_GLOBAL_FEEDS.equals(api)
                                || API_GET_ELITE_FEEDS.equals(api)) ? CommunityMessageResultVO.class :
                                    (API_VERIFY_PIN_CODE.equals(api)
                                    || API_LOGIN_BY_EMAIL.equals(api)
                                       || API_REGISTER_USER.equals(api)
                                       || API_UPDATE_USERINFO.equals(api)) ? UserInfoVO.class :
                                           API_CHECK_VIPSTATUS.equals(api) ? UserGradeVO.class :
                                               (API_SEARCH_FRI_BY_MOBILE_PHONE.equals(api) ? FriendSeachResult.class :
                                                   (API_GET_FEED_DETAIL.equals(api) ? ReplyMessageResultVO.class :
                                                       (API_COMMENT_FEED.equals(api) ? CommentFeedResultVO.class :
                                                           (API_ADD_FRIEND.equals(api) ? FriendResultVO.FriendVO.class :
                                                               (API_MUTUAL_FRIEND.equals(api) ? FriendResultVO.class :
                                                                   (API_DELETE_FRIEND.equals(api) ? FriendResultVO.FriendVO.class :
                                                                       (API_IGNORE_FRIEND.equals(api) ? FriendResultVO.FriendVO.class :
                                                                           (API_GET_STRRANGER_BY_USERID.equals(api) ? FriendResultVO.FriendVO.class :
                                                                               (API_CHECK_LATEST_APP_INFO.equals(api) ? NewVersionAppVO.class : 
                                                                                   (API_GET_FRI_NETWORK_STANDARDS.equals(api) ? FriendsNetworkStatusVO.class :
                                                                                       (API_GET_FRI_NETWORK_STATUS.equals(api) ? FriendsNetworkStatusVO.class :
                                                                                           (API_SEARCH_FRI_BY_KEYWORD.equals(api) ? FriendResultVO.class :
                                                                                               (API_LOGIN.equals(api) || API_LOGIN_BY_WEIBO.equals(api) ? UserInfoVO.class :
                                                                                                       (API_GET_BLACK_LIST.equals(api) ? BlackListResultVO.class :
                                                                                                           (API_GET_USER_SINA_TOKEN.equals(api) ? UserSinaResultVO.ThirdAccessTokenVO.class :
                                                                                                               (API_SYNC_USER_SINA_INFO.equals(api) ? UserSinaResultVO.class :
                                                                                                                   (API_GET_RECOMMEND_FRD.equals(api) ? RecommendFrdResultVO.class :
                                                                                                                       (API_COLLECT_MESSAGE.equals(api) ? CollectMsgResult.class :
                                                                                                                           (API_GET_COLLECT_MESSAGES.equals(api) ? CollectionMessagesForServer.class :
                                                                                                                               (api.contains(API_GET_COMMUNITY_EVENT) ? CommunityEventResultVO.class :
                                                                                                                                   (API_SYNC_FRIENDS.equals(api) ? SyncFriendsResultVO.class :
                                                                                                                                       (API_GET_STRANGERS.equals(api) ? StrangersResultVO.class :
                                                                                                                                           (API_POLL_NEIGHBOUR.equals(api) ? ScratchFriendResultVO.class :
                                                                                                                                               (API_USER_AUTH.equals(api) ? ZendaNiaAuthUserInfo.class :
                                                                                                                                                   (API_LOOKUP_USER.equals(api) ? LookUpThirdPartyUserinfo.class :
                                                                                                                                                       (API_QUERY_EXCHANGE_CARD.equals(api) ? ExchangeQueryResultVo.class :
                                                                                                                                                           (API_EXCHANGE_CARD.equals(api) ? ExchangeResultVo.class :
                                                                                                                                                               (API_QUERY_PACKAGE.equals(api) ? ExchangeQueryPackageResultVo.class :
                                                                                                                                                                   ResponseResult.class)))))))))))))))))))))))))))));
    }
}
