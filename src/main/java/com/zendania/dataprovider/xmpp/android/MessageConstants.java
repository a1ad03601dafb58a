/*
 * Holds string constants that name JSON tags, method values and message type values, plus one int;
 * nothing here has behavior. Several names share the same text, so code comparing against them
 * cannot tell those names apart.
 */
package com.zendania.dataprovider.xmpp.android;

public class MessageConstants {

	public static final String TAG_STAMP = "stamp";
	public static final String TAG_DELAY = "delay";

	public static final String METHORD_RECEIPT = "receipt";
	public static final String METHORD_DELETE_FRI = "deleteFriend";
	/**
	 * METHORD_UPDATE_FRI and METHORD_UPDATE_FRIEND are both updateFriend, so either name matches
	 * the same incoming method value.
	 */
	public static final String METHORD_UPDATE_FRI = "updateFriend";
	public static final String METHORD_UPDATE_FRIEND = "updateFriend";
	public static final String METHORD_ADD_FRIEND = "addFrd";
	public static final String MSG_TYPE_AUDIO = "audio";
	public static final String MSG_TYPE_VIDEO = "video";

	public static final String METHORD_UPDATE_FRIEND_AVATAR = "updateUserAvatar";
	public static final String MSG_TYPE_EXPIRED = "all_msg_expired";

	public static final String MSG_TYPE_MISSED_CALL = "misscall";

	public static final String IMAGE_TEXT = "image_text";

	public static final String MSG_TYPE_DIALED_CALL = "dialed_call";

	public static final String MSG_TYPE_RECEIVED_CALL = "received_call";

	public static final String METHORD_UPDATE_PHONE_FRI = "updateFriendPhone";
	public static final String METHORD_UPDATE_RELATION_FRI = "updateFriendRelation";

	public static final String METHORD_UPDATE_MSG_READ_STATUS = "updateMsgReadStatus";

	public static final String MSG_TYPE_READ_STATUS = "readstate";

	public static final String LABEL_METHORD = "method";

	public static final String METHOD_RECHARGE = "recharge";

	public static final String MSG_TYPE_TIME_LINE = "timeline";

	public static final String METHORD_LIKE_FEED = "likefeed";
	public static final String METHORD_COMMENT_FEED = "commentfeed";
	public static final String METHORD_TRANSMIT_FEED = "transmitfeed";
	public static final String MSG_TYPE_STICKER = "sticker";

	public static final String CALL_IN_DECLINED = "declined_callincoming";

	public static final String CALL_OUT_DECLINED = "outgoing_declined";

	public static final String MSG_TYPE_UNKNOW_CALL = "unknowncall";

	/**
	 * The picture type's value is image, not picture, and it differs from the imag_message:: tag
	 * in XMPPUtil.
	 */
	public static final String MSG_TYPE_PICTURE = "image";
	public static final String TAG_MESSAGE_JSON = "messageJson";
	/**
	 * Alias of LABEL_METHORD, so both names refer to the key text method.
	 */
	public static final String TAG_METHOD = LABEL_METHORD;
	public static final String MSG_TYPE_TEXT = "text";
	public static final String MSG_TYPE_LOCATION = "location";
	public static final String MSG_TYPE_CARD = "card";

	public static final String MSG_TYPE_TEXT_DRAFT = "textdraft";

	public static final String NOTE = "note";

	public static final String METHORD_NEW_CLOSE_FRIEND_FEED = "newCloseFriendFeed";
	public static final String METHORD_FRI_INFO_CHANGED = "frdInfoChange";
	public static final String METHORD_UPDATA_USER_INFO = "update_userinfo";

	public static final String METHOD_BBS_BANNER_CHANE = "bbsBannerChg";
	public static final String METHOD_BBS_CATEGORY_CHANE = "bbsCategoryChg";
	public static final String METHORD_NEW_DEVICES_LOGIN = "newDeviceLogin";
	/**
	 * Unlike the other method values, this one starts with a capital letter, and equals
	 * comparisons are case sensitive.
	 */
	public static final String METHORD_UPDATE_NETWORK_STATUS = "NetworkStatus";
	public static final String METHOD_BLACKLIST_STATUS = "blacklistStatus";

	public static final String METHOD_REPLY_COMMETN = "commenttocomment";

	public static final int AUDIO_MAX_TIME_FOR_BASE64 = 10;
}
