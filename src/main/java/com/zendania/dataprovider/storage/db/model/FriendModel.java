/*
 * Defines only the friend_table schema: the table name, one index constant per column, COLUMN_NAME
 * and CREATE_SQL. It uses the same 22 columns in the same order as
 * RequestFriendDao.RequestFriendModel, and it has no instance state, since every member is static.
 */
package com.zendania.dataprovider.storage.db.model;

import android.provider.BaseColumns;

public class FriendModel implements BaseColumns {

	public static final String TABLE_NAME = "friend_table";

	/**
	 * Each constant is a position both in COLUMN_NAME and in the CREATE_SQL column list, so a
	 * cursor from select * on this table can be read by these numbers. Reordering one list without
	 * the others shifts every read after the change.
	 */
	public static final int ID = 0;
	public static final int USER_ID = 1;
	public static final int USER_NAME = 2;
	public static final int SEX = 3;
	public static final int COUNTRY_CODE = 4;
	public static final int MOBILE_PHONE = 5;
	public static final int AVATAR_URL = 6;
	public static final int DISTRICT = 7;
	public static final int RELATION_STATUS = 8;
	public static final int SIP_DOMAIN = 9;
	public static final int XMPP_DOMAIN = 10;
	public static final int REQUEST_MSG = 11;
	public static final int NOTE_NAME = 12;
	public static final int FRD_PINYIN = 13;
	public static final int FRD_NAME_FIRST_CHARS = 14;
	public static final int IS_PRIVATE_FRI = 15;
	public static final int BIRTHDAY = 16;// 生日
	public static final int VIC_ID = 17;// 微聊号
	public static final int SIGNATURE = 18;// 个性签名
	public static final int OS = 19;//操作系统
	public static final int VERSIONCODE = 20;//客户端版本
	public static final int TIME_STAMP = 21;

	/**
	 * Twenty-two names cover indexes 0 to 21, and the first matches BaseColumns' _ID name "_id".
	 */
	public static final String[] COLUMN_NAME = { "_id", "user_id", "user_name", "sex", "country_code",
									"mobile_phone", "avatar_url", "district", "relation_status", "sip_domain",
									"xmpp_domain", "request_msg", "note_name", "frd_pinyin", "frd_name_first_chars",
									"is_private_fri",
									"birthday", "vic_id", "signature", "os", "versioncode", "time_stamp"};

	/**
	 * Only creates the table, so editing this string does not change a friend_table that already
	 * exists. user_id carries no UNIQUE constraint, and time_stamp is TEXT, so any ordering on it
	 * compares strings.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + FriendModel.TABLE_NAME + "("
											+ FriendModel.COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
											+ FriendModel.COLUMN_NAME[USER_ID] + " TEXT, "
											+ FriendModel.COLUMN_NAME[USER_NAME] + " TEXT, "
											+ FriendModel.COLUMN_NAME[SEX] + " INTEGER, "
											+ FriendModel.COLUMN_NAME[COUNTRY_CODE] + " TEXT, "
											+ FriendModel.COLUMN_NAME[MOBILE_PHONE] + " TEXT, "
											+ FriendModel.COLUMN_NAME[AVATAR_URL] + " TEXT, "
											+ FriendModel.COLUMN_NAME[DISTRICT] + " TEXT, "
											+ FriendModel.COLUMN_NAME[RELATION_STATUS] + " TEXT, "
											+ FriendModel.COLUMN_NAME[SIP_DOMAIN] + " TEXT, "
											+ FriendModel.COLUMN_NAME[XMPP_DOMAIN] + " TEXT, "
											+ FriendModel.COLUMN_NAME[REQUEST_MSG] + " TEXT, "
											+ FriendModel.COLUMN_NAME[NOTE_NAME] + " TEXT, "
											+ FriendModel.COLUMN_NAME[FRD_PINYIN]  + " TEXT, "
											+ FriendModel.COLUMN_NAME[FRD_NAME_FIRST_CHARS]  + " TEXT, "
											+ FriendModel.COLUMN_NAME[IS_PRIVATE_FRI] + " INTEGER, "
											+ FriendModel.COLUMN_NAME[BIRTHDAY]  + " TEXT, "
											+ FriendModel.COLUMN_NAME[VIC_ID]  + " TEXT, "
											+ FriendModel.COLUMN_NAME[SIGNATURE]  + " TEXT, "
											+ FriendModel.COLUMN_NAME[OS]  + " TEXT, "
											+ FriendModel.COLUMN_NAME[VERSIONCODE]  + " TEXT, "
											+ FriendModel.COLUMN_NAME[TIME_STAMP] + " TEXT);";

}
