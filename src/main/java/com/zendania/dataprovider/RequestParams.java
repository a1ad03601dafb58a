/*
 * A string-to-string parameter map that preloads every request with common fields: format, API
 * version, session key, OS tag, the user id under two keys, an is_ott flag and the app tag. Both
 * constructors set the Context first and then call initParams, which reads the session key and
 * user id through that context. clear() refills those defaults; removeDefaltParams drops only
 * format, version and OS. The string constants are parameter names and fixed values that callers
 * use as keys and values.
 */
package com.zendania.dataprovider;

import android.content.Context;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.util.UserInfoUtil;

import java.util.HashMap;

/**
 * 请求参数类
 * 
 * 所有android平台特有的基础参数都在这里添加
 * 在此扩展HashMap是为了在网络层调用接口时，在私有参数基础上加入基础参数。可调用 removeDefaltParams() 方法移除基础参数；
 *
 */
public final class RequestParams extends HashMap<String, String> {

	private static final long serialVersionUID = 3693700342564975575L;

//  @formatter:off
	/////////////////////// 关于api的基础参数///////////////////////

	public static final String API_VERION_3_0 = "3.0"; // API接口版本3.0
    /**
     * The version that initParams writes under the "v" key.
     */
    public static final String API_VERION_3_3 = "3.3"; // API接口版本3.3


	public static final String VERSION = "v"; // API接口版本号
	public static final String OS = "os"; // 操作系统
	/**
	 * FORMAT is private, so only this class refers to the "fmt" key; initParams sets it to "json",
	 * the same text as ResultFormat.JSON.
	 */
	private static final String FORMAT = "fmt";
	private static final String API_KEY = "key";
	public static final String APP_TYPE = "SECUREANNS";
	/**
	 * Value written under the "app" key by initParams.
	 */
	public static final String SecureCall = "sc";
    /**
     * Context from which initParams reads the session key and user id; both constructors set it
     * before initParams runs.
     */
    private Context mContext;
	/**
	 * Values for the format parameter.
	 */
	public interface ResultFormat {
		/** format=json */
		public static final String JSON = "json";
		/** format=xml */
		public static final String XML = "xml";
	}
//  @formatter:on

	public Context getmContext() {
		return mContext;
	}

	/**
	 * Replacing the context does not refresh the session key or user ids already stored; only a
	 * later clear(), through initParams, reads them again with the new context.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The field is always null at this point in a constructor, so the argument is always stored. A
	 * null argument means initParams passes null to GlobalVar and UserInfoUtil.
	 */
	public RequestParams(Context context) {
        if (mContext == null){
            mContext = context;
        }
		initParams();
	}

	/**
	 * Uses the application-wide context from Application.getContext() when none is given.
	 */
	public RequestParams() {
		mContext = Application.getContext();
		initParams();
	}

	/**
	 * Each put overwrites any existing value for its key, so every call leaves exactly these eight
	 * entries in place. "userid" and "uid" both receive the same user id. Whatever the lookups
	 * return, including null, is stored, since HashMap accepts null values.
	 */
	private void initParams(){
        put(FORMAT, "json");
        put(VERSION, API_VERION_3_3);
        put(SESSION_KEY, GlobalVar.getSessionKey(mContext));
        put(OS, OS_ANDROID);
        put(USE_ID, UserInfoUtil.getUserId(mContext));
        put(UID, UserInfoUtil.getUserId(mContext));
        put(KEY_IS_OTT, "2");
        put(APP, SecureCall);
    }

	/**
	 * The session key, both user ids, is_ott and app stay in the map; only the three API-level
	 * keys are removed. A later clear() brings them back.
	 */
	public void removeDefaltParams() {
		remove(FORMAT);
		remove(VERSION);
		remove(OS);
	}

    /**
     * 执行clear之后，保证默认的Params不丢失
     */
	@Override
	public void clear() {
		// The super call must come first so that initParams can re-add the defaults. After clear()
		// the map therefore holds eight entries, not zero, and isEmpty() returns false.
		super.clear();
		initParams();
	}

	/*************** client共用请求参数，不分接口 ********************/



    public static final String OS_INFO = "osinfo"; //系统版本
	public static final String PROTOCAL_TYPE = "protocaltype"; //系统协议类型
	/**
	 * Key under which initParams stores the session key.
	 */
	public static final String SESSION_KEY = "sessionkey";
	public static final String APP = "app";
	/**
	 * Value that initParams sends under the "os" key.
	 */
	public static final String OS_ANDROID = "android_securecall";


	public static final String CHANNEL = "channel";
	public static final String OS_FAMILY = "os_family";
	public static final String VC = "vc";
	public static final String ANDROID_OS_VERSION = "os_version";
	public static final String PHONE_MANUFACTURER = "manufacturer";
	public static final String BIG_AVATAR = "big_avatar";//大图 x_x 如"80_80"

	/*************** /client共用请求参数，不分接口 ********************/

	/**************协议通用参数*********************/
	public static final String IMEI = "imei";
	public static final String VIC_ID = "vicid";
	public static final String AUTH_ID = "authid";
	public static final String PASSWORD = "password";
	public static final String ACCESS_TOKEN = "accesstoken";
	public static final String PHONETYPE = "phonetype";
	public static final String PHONE_LIST = "phonelist";
	/**
	 * PHONE_TYPE_VALUE and PROTOCAL_TYPE_VALUE are parameter values, not key names.
	 */
	public static final String PHONE_TYPE_VALUE = "1";
	public static final String PROTOCAL_TYPE_VALUE = "2";
	public static final String TOKEN = "dtoken";
	/************** 协议通用参数 end *********************/


	/*************** 各个api独有的请求参数************************/

	public static final String USE_ID = "userid";
	public static final String UID = "uid";// 用户ID
	//用于处理某用户app和ott关联
	public static final String KEY_IS_OTT = "is_ott";
	public static final String KEY_LAST_SYNC_FRIENDS_TIME = "last_sn";//用于同步好友信息的更新
	public static final String TEL_NUM = "tel";//手机号
	public static final String CLIENT_VERSION = "clientversion";
	public static final String NETWORK = "network";
	/**
	 * TYPE, KEY_MESSAGE_TYPE and LOGIN_TYPE all have the text "type". Because map keys are
	 * compared as strings, putting any one of them overwrites the same entry.
	 */
	public static final String TYPE = "type";
	public static final String FEEDID = "feedid";
	public static final String FRIEND_ID = "frdid";
	/**
	 * Differs from FRIEND_ID only in letter case. HashMap keys are case-sensitive, so "frdId" and
	 * "frdid" are separate entries.
	 */
	public static final String FRI_ID = "frdId";//获取好友详细信息
    public static final String COUNTRY_CODE = "countrycode";//国家编码
	/**
	 * A value, ten as a string, not a key name.
	 */
	public static final String PAGE_SIZE_VALUE = "10";
	public static final String COUNT = "count";

	public static final String CONTENT = "content";// 获取评论内容
	public static final String COMMENT = "comment";
	/**
	 * FORMERPUBLICTIME, FORMERLOCATION, FORMERCONTENT and FORMERUSERID have the same texts as the
	 * KEY_FORMER_* constants below, so either set writes the same entries.
	 */
	public static final String FORMERPUBLICTIME = "formerpublictime";// 转发接口的转发评论的时间
	public static final String FORMERLOCATION = "formerlocation";// 转发接口的地址
	public static final String FORMERCONTENT = "formercontent";
	public static final String FORMERUSERID = "formeruserid";
	public static final String NICK_NAME = "nickname";
	/**
	 * "nickName" and NICK_NAME's "nickname" differ in case, so they are distinct keys.
	 */
	public static final String USER_NICK_NAME = "nickName";
	public static final String TO_USERID = "touserid";// 回复某人的id
	public static final String TO_NICKNAME = "tonickname";// 回复某人的名字
	public static final String MAIL = "mail";// 邮箱地址
	public static final String MAIL_PASSWORD = "emailpassword";// 邮箱登录时需要的密码
	public static final String KEY_NUM = "num";
	public static final String KEY_PAGE = "page";
	public static final String KEY_MESSAGE_TYPE ="type";
	public static final String KEY_WORD = "keyword";
	public static final String KEY_COLLECT_TYPE = "collecttype";
	public static final String KEY_COLLECTS = "collects";
	public static final String KEY_COLLECTION_ID = "collectid";
	public static final String KEY_LAST_COLLECT_TIME = "lastcollecttime";
	public static final String KEY_FORMER_USERID = "formeruserid";
	public static final String KEY_FORMER_LOCATION = "formerlocation";
	public static final String KEY_FORMER_NICKNAME = "formernickname";
	public static final String KEY_FORMER_PUBLICTIME = "formerpublictime";
	public static final String KEY_FORMER_CONTENT = "formercontent";

	/**
	 * Same text as KEY_FORMER_NICKNAME.
	 */
	public static final String FORMERNICKNAME = "formernickname";// 转发接口的转发人的名字
	public static final String ELITE = "elite";//最热，最新

	public static final String COMMUNITY_IDS = "communityids"; //页面所需取的小区id列表
	public static final String NOTE_NAME = "noteName";//好友备注
	public static final String COMMUNITY_BG_SIZE = "backgroundsize";//页面背景图片的分辨率 如"480_800"
	public static final String SINCEID = "sinceid";// 如果不为0，只返回ID比sinceid大的用户。（用于显示新消息）
	public static final String MAXID = "maxid";//如果不为0，只返回ID小于等于maxid的用户。（用于显示历史消息）
	public static final String FORMER = "former";//转发他人的数据需填此作者的nickname
	public static final String TRANSMIT_USERID ="transmituserid";// 转发人  userid

	public static final String EXCHANGE_CARD_NUM = "cardpwd";// 兑换优惠卡时的卡号
	public static final String SOMEONEID = "someoneid";
	public static final String CLUB_ID = "clubid";//俱乐部归属

	public static final String AUTO_FRI_FLAG = "autoFriendByAddrBookFlag"; // 是否开启自动添加好友
	public static final String BE_ADDED_FRI = "beAddedFriendByAddrBookFlag"; // 对方是否允会自动添加我为好友
	public static final String PERMISSION = "permission"; //客务员权限
	public static final String DISTRICT = "district"; //客务员小区
	public static final String EXPIRE = "expire"; //过期时间
	public static final String NEW_PASS_WORD = "newpassword"; // 新密码
	public static final String OLD_PASS_WORD = "oldpassword"; // 重置密码和修改密码时需要传旧密码
	public static final String VERFICODE = "verificode";//验证码

	/**
	 * Same text as NOTE_NAME, so both constants address one entry.
	 */
	public static final String FRD_NOTE_NAME = "noteName";// 获取好友备注
	/**
	 * Same text as SOURCE_FROM.
	 */
	public static final String SOURCERROM = "sourcefrom";
	public static final String USER_AVATAR = "avatar";
	public static final String USER_IDS = "userIds";
	//comment （添加评论）新加字段
	public static final String FEEDREPLYID = "feedReplyId"; // 所回评 的评论ID

	public static final String FRIEND_IDS = "frds";// 批量获取好友信息时的参数

	/**
	 * "fid" is distinct from both "frdid" and "frdId".
	 */
	public static final String FRDID = "fid";

	public final static String ACCOUNT = "account";// 用户名


     public final static String SIGNATURE = "signature";// 签名
     public final static String LOCATION = "location";// 地址
	 public final static String SEX = "sex";// 性别
	 public final static String NEW_USER_AVATAR = "newAvatar";//新头像
     public final static String PICTURE = "picture";// 头像

     public final static String BIRTHDAY = "birthday";// 生日
     public final static String SMALL_PICTURE = "tinypicture";// 微头像
     public final static String MIDDLE_PICTURE = "smallpicture";// 小头像

	//访客邀请
	public final static String KEY_GROUP_DOMAIN = "groupdomain";
	public final static String KEY_GROUP_ID = "groupid";

	/**
	 * Same texts as SMALL_AVATAR and MIDDLE_AVATAR below.
	 */
	public final static String AVATAR_SMALL = "avatarSmall";
	public final static String AVATAR_MIDDLE = "avatarMiddle";

	public final static String LANGUAGE = "lang";// 语言
	public final static String LANGUAGE_CODE = "languageCode";
	/**
	 * Values for the language parameters, not key names.
	 */
	public static final String LANGUAGE_EN = "EN";
	public static final String LANGUAGE_CN = "CN";
	public static final String SMALL_AVATAR = "avatarSmall";
	//加好友使用
	public static final String ADD_FRI_REQUEST_MSG = "message";
	public static final String SOURCE_FROM = "sourcefrom";
	public static final String MIDDLE_AVATAR = "avatarMiddle";
	public static final String ALLOW_EXPLORED = "allowExplored";
	public static final String LOGIN_TYPE = "type";
	public static final String SIPDOMAIN = "sipdomain";
	public static final String DOWNLIST = "downlist";
	 public static final String KEY_STRANGER_IDS = "strangerids";
	 public static final String KEY_CALLEEIDS = "calleeids";
	 public static final String KEY_CALLEE_DOMAINS = "calleedomains";
	// 登录方式 qzone:QQ号登录 sinaweibo:新浪微博登录 facebook:Facebook登录
	public static final String LOGIN_QQ_VALUE = "qzone";//:QQ登录
	public static final String LOGIN_SINA_VALUE = "sinaweibo";//新浪微博登录
	public static final String LOGIN_FACEBOOK_VALUE = "facebook";//Facebook登录
	/**
	 * 判断网络类型的参数
	 */
	public static final String KEY_NOTITY_NETWORK_STATUS_FLAG = "flag";
     public static final  String KEY_PRI_SPACE_PWD = "privateboxpw";

	   /*************** // end各个接口特有自己独有的请求参数************************/

	// @formatter:on
}
