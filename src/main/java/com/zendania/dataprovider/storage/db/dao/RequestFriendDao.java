/*
 * Stores incoming friend requests in request_friend_table and reads them back as FriendVO objects.
 * Each public method opens the database through the inherited helpers, runs its SQL, closes any
 * cursor and then calls closeDB in a finally block. addFriend turns a FriendVO into ContentValues
 * through createContentValues and then updates or inserts by user id. getRequestFriendList reads
 * rows back by fixed column position through createRequestFriendModel. Both rely on the nested
 * RequestFriendModel keeping its index constants, COLUMN_NAME and CREATE_SQL in the same order,
 * and caught exceptions become an empty list, false or zero instead of reaching the caller.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.util.PinYinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestFriendDao extends AbstractDAO {

	public RequestFriendDao(Context context) {
		super(context);
	}

	/**
	 * Every query, update, insert and delete built in this class names its table through this
	 * method.
	 */
	@Override
	String getTableName() {
		return RequestFriendModel.TABLE_NAME;
	}

	/**
	 * 获取请求好友列表
	 */
	public List<FriendVO> getRequestFriendList() {
		// This list is returned even when the query fails or finds nothing, so callers get an
		// empty list and never null.
		List<FriendVO> friendList = new ArrayList<FriendVO>();

		Cursor cursor = null;
		try {
			openReadableDB();
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("select * from ");
			sqlBuilder.append(getTableName());
			// time_stamp holds the millisecond clock as text, written by createContentValues. For
			// values of equal digit count text order equals numeric order, so descending order
			// puts the most recently added or re-added request first.
			sqlBuilder.append(" order by ");
			sqlBuilder.append(RequestFriendModel.COLUMN_NAME[RequestFriendModel.TIME_STAMP]);
			sqlBuilder.append(" desc");
			cursor = query(sqlBuilder.toString());
			// Rows are read only if checkCursorAvaible accepts the cursor; otherwise the list
			// stays empty.
			if(checkCursorAvaible(cursor)) {
				FriendVO friend;
				while(cursor.moveToNext()) {
					// Reading by index works only because select * returns columns in CREATE_SQL
					// order.
					friend = createRequestFriendModel(cursor);
					friendList.add(friend);
				}
			}

		} catch(DaoException e) {
			// The exception is only logged, and the method still returns friendList as it stands.
			LxLog.d(TAG, e.toString());
		} finally {
			if(cursor != null)
				cursor.close();
			closeDB();
		}

		return friendList;
	}

	/**
	 * 加好友
	 * @param friendVO
	 * @return boolean
	 */
	public boolean addFriend(FriendVO friendVO) {
		// Starts true and is cleared by a -1 result or a DaoException, so false means the write
		// was not confirmed.
		boolean resultValue = true;

		Cursor queryCursor = null; // 查询游标
		try {
			// The handle is opened as writable up front because the lookup is followed by an
			// update or insert within the same open/close span.
			openWritableDB();
			// 首先查询数据库是否存在此联系人
			StringBuilder querySql = new StringBuilder();
			querySql.append("select * from ");
			querySql.append(getTableName());
			querySql.append(" where ");
			querySql.append(RequestFriendModel.COLUMN_NAME[RequestFriendModel.USER_ID]);
			querySql.append(" = ");
			querySql.append("?");

			// friendVO must be non-null. getUserid is called here and only DaoException is caught,
			// so a null argument escapes as a NullPointerException.
			String[] querySelectionArgs = new String[] {friendVO.getUserid()};

			queryCursor = query(querySql.toString(), querySelectionArgs);
			
			// Built once before the branch so that update and insert write the same values,
			// including a fresh time_stamp; re-adding an existing requester therefore moves it to
			// the top of getRequestFriendList.
			ContentValues cv = createContentValues(friendVO);
			
			// The schema has no UNIQUE constraint on user_id, so this lookup keeps one row per
			// requester for adds made here. A known id updates every row with that id, and an
			// unknown id inserts a new row.
			if(checkCursorAvaible(queryCursor)) {
				long row = update(getTableName(), cv, RequestFriendModel.COLUMN_NAME[RequestFriendModel.USER_ID] + " = ?",
						new String[] {friendVO.getUserid()});
				// -1 is the only value treated as failure; any other return, including 0, leaves
				// resultValue true.
				if(row==-1l) {
					resultValue = false;
				}
			} else {
				// The nullColumnHack is null. cv is never empty, since createContentValues always
				// puts at least time_stamp.
				long row = insert(getTableName(), null, cv);
				if(row==-1l) {
					resultValue = false;
				}
			}

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			resultValue = false;
		} finally {
			if(queryCursor != null)
				queryCursor.close();
			closeDB();
		}

		return resultValue;
	}
	
	/**
	 * 清空请求好友表
	 */
	public void clearRequestFriend() {
		// Delegates to the inherited clearData and does no open or close of its own here.
		clearData();
	}
	
	/**
	 * 删除一个请求加好友的联系人
	 * @param friendId
	 * @return boolean
	 */
	public boolean deleteFriend(String friendId) {
		boolean result = false;
		// A null or empty id returns false without opening the database.
		if(TextUtils.isEmpty(friendId)) return result;
		try {
			openWritableDB();
			// result is whatever delete reports; a DaoException leaves it false.
			result = delete(getTableName(), RequestFriendModel.COLUMN_NAME[RequestFriendModel.USER_ID] + " = ?", new String[] {friendId});
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		
		return result;
	}

	/**
	 * 请求加好友消息的个数
	 * @return int
	 */
	public int getRequestFriendCount(){
		int count = 0;
		Cursor countCur = null;
		try {
			openWritableDB();
			StringBuilder countSql = new StringBuilder();
			countSql.append("select count(*) from ");
			countSql.append(getTableName());
			countCur = query(countSql.toString());
			// count(*) yields one row, so moveToNext lands on it and column 0 holds the total; for
			// example, three stored requests give 3.
			if(checkCursorAvaible(countCur)){
				countCur.moveToNext();
				count = countCur.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(countCur != null)
				countCur.close();
			closeDB();
		}
		return count;
	}

	/**
	 * The cursor must already be positioned on a row from a select * on this table. The _id,
	 * xmpp_domain and time_stamp columns are not copied.
	 */
	private FriendVO createRequestFriendModel(Cursor cursor) {
		FriendVO friend = new FriendVO();
		friend.setUserid(cursor.getString(RequestFriendModel.USER_ID));
		friend.setNickname(cursor.getString(RequestFriendModel.USER_NAME));
		String avatarStr = cursor.getString(RequestFriendModel.AVATAR_URL);
		if(avatarStr != null) {
			// Reverses the avatar join from createContentValues, so "big,mid,small" sets avatar,
			// middle and small in that order. Fewer than three parts leaves all three unset.
			// Because split drops trailing empty strings, "big,," yields a single part and is
			// skipped.
			String[] avatarArrs = avatarStr.split(",");
			if(avatarArrs.length > 2) {
				friend.setAvatar(avatarArrs[0]);
				friend.setAvatarMiddle(avatarArrs[1]);
				friend.setAvatarSmall(avatarArrs[2]);
			}
		}
		friend.setCountrycode(cursor.getString(RequestFriendModel.COUNTRY_CODE));
		friend.setDistrict(cursor.getString(RequestFriendModel.DISTRICT));
		friend.setMobilephone(cursor.getString(RequestFriendModel.MOBILE_PHONE));
		friend.setRelationStatus(cursor.getString(RequestFriendModel.RELATION_STATUS));
		// sex and is_private_fri are INTEGER columns, so they are read with getInt.
		friend.setSex(cursor.getInt(RequestFriendModel.SEX));
		friend.setSipDomain(cursor.getString(RequestFriendModel.SIP_DOMAIN));
		friend.setMessage(cursor.getString(RequestFriendModel.REQUEST_MSG));
		friend.setNoteName(cursor.getString(RequestFriendModel.NOTE_NAME));
		friend.setNamePinyin(cursor.getString(RequestFriendModel.FRD_PINYIN));
		friend.setNameFirstCharStr(cursor.getString(RequestFriendModel.FRD_NAME_FIRST_CHARS));
		friend.setPrivatefriend(cursor.getInt(RequestFriendModel.IS_PRIVATE_FRI));
		friend.setSignature(cursor.getString(RequestFriendModel.SIGNATURE));
		friend.setVicId(cursor.getString(RequestFriendModel.VIC_ID));
		friend.setBirthdayStr(cursor.getString(RequestFriendModel.BIRTHDAY));
		friend.setOs(cursor.getString(RequestFriendModel.OS));
		friend.setClientVersion(cursor.getString(RequestFriendModel.VERSIONCODE));
		return friend;
	}
	
	/**
	 * _id is left out, so SQLite assigns it as the INTEGER PRIMARY KEY; xmpp_domain is not
	 * written.
	 */
	private ContentValues createContentValues(FriendVO friendVO) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.USER_ID], friendVO.getUserid());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.USER_NAME], friendVO.getNickname());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.MOBILE_PHONE], friendVO.getMobilephone());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.COUNTRY_CODE], friendVO.getCountrycode());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.DISTRICT], friendVO.getDistrict());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.SEX], friendVO.getSex());
		// avatar 头像
		String avatar = friendVO.getAvatar() + "," + friendVO.getAvatarMiddle() + "," + friendVO.getAvatarSmall();
		// The order full, middle, small must match the indexes read back in
		// createRequestFriendModel.
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.AVATAR_URL], avatar);
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.RELATION_STATUS], friendVO.getRelationStatus());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.SIP_DOMAIN], friendVO.getSipDomain());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.REQUEST_MSG], friendVO.getMessage());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.NOTE_NAME], friendVO.getNoteName());
		// frd_pinyin gets the full pinyin and frd_name_first_chars the first-spell form, both
		// upper-cased with a fixed locale so the result does not depend on the device setting.
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.FRD_NAME_FIRST_CHARS], PinYinUtil.converterToFirstSpell(friendVO.getNickname()).toUpperCase(Locale.CHINA));
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.FRD_PINYIN], PinYinUtil.getPingYin(friendVO.getNickname()).toUpperCase(Locale.CHINA));
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.IS_PRIVATE_FRI], friendVO.getPrivatefriend());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.SIGNATURE], friendVO.getSignature());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.VIC_ID], friendVO.getVicId());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.BIRTHDAY], friendVO.getBirthdayStr());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.OS], friendVO.getOs());
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.VERSIONCODE], friendVO.getClientVersion());
		// Set on every call, so both the insert and the update branch stamp the row with the time
		// of this add.
		contentValues.put(RequestFriendModel.COLUMN_NAME[RequestFriendModel.TIME_STAMP], String.valueOf(System.currentTimeMillis()));
		return contentValues;
	}

	/**
	 * Each int constant is both an index into COLUMN_NAME and the column's position in CREATE_SQL,
	 * which the positional cursor reads rely on. Adding a column means extending all three
	 * together. Names and order are identical to FriendModel.
	 */
	public static class RequestFriendModel implements BaseColumns {
		public static final String TABLE_NAME = "request_friend_table";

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
		 * Twenty-two names cover indexes 0 to 21. The first matches the "_id" name that
		 * BaseColumns defines as _ID.
		 */
		public static final String[] COLUMN_NAME = { "_id", "user_id", "user_name", "sex", "country_code",
										"mobile_phone", "avatar_url", "district", "relation_status", "sip_domain",
										"xmpp_domain", "request_msg", "note_name", "frd_pinyin", "frd_name_first_chars",
										"is_private_fri",
										"birthday", "vic_id", "signature", "os", "versioncode", "time_stamp"};

		/**
		 * Only creates the table, so changing this string does not alter a table that already
		 * exists.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + RequestFriendModel.TABLE_NAME + "("
												+ RequestFriendModel.COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
												+ RequestFriendModel.COLUMN_NAME[USER_ID] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[USER_NAME] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[SEX] + " INTEGER, "
												+ RequestFriendModel.COLUMN_NAME[COUNTRY_CODE] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[MOBILE_PHONE] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[AVATAR_URL] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[DISTRICT] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[RELATION_STATUS] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[SIP_DOMAIN] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[XMPP_DOMAIN] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[REQUEST_MSG] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[NOTE_NAME] + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[FRD_PINYIN]  + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[FRD_NAME_FIRST_CHARS]  + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[IS_PRIVATE_FRI] + " INTEGER, "
												+ RequestFriendModel.COLUMN_NAME[BIRTHDAY]  + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[VIC_ID]  + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[SIGNATURE]  + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[OS]  + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[VERSIONCODE]  + " TEXT, "
												+ RequestFriendModel.COLUMN_NAME[TIME_STAMP] + " TEXT);";
	}
}
