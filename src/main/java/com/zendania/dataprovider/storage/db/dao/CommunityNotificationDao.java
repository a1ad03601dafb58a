/*
 * Stores community activity notifications in a local SQLite table and turns rows back into
 * CommunityPushVO objects. Each public read or write opens the database through AbstractDAO, runs
 * one statement and closes the database in finally, so no connection is held between calls. Rows
 * map to objects by fixed column positions: buildContentValues writes a VO into named columns, and
 * buildCommunityVO reads a select-star row back by index. A static listener list, shared by every
 * instance, lets a caller push a newly arrived notification to registered observers through
 * notifyDataChanged; the insert method here does not call it.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.CommunityPushVO;
import com.zendania.dataprovider.CommunityPushVO.CommunityNotificationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 交友动态异变通知记录表。
 *
 */

public class CommunityNotificationDao extends AbstractDAO {

	/**
	 * The int constants serve both as positions in COLUMN_NAME and as cursor column indexes for
	 * select-star queries, so they must follow the column order of CREATE_SQL; adding a column
	 * anywhere but the end shifts every later index.
	 */
	public static class CommunityNotificationModel implements BaseColumns {
		public static final String TABLE_NAME = "community_notification_table";
		public static final int ID = 0;
		public static final int FEED_ID = 1;
		public static final int TYPE = 2;
		public static final int TIME = 3;
		public static final int PICTURE = 4;
		public static final int FRI_ID = 5;
		public static final int FRI_NAME = 6;
		public static final int FEED_CONTENT = 7;
		public static final int COMMENT_CONTENT = 8;
		public static final int AVATAR_SMALL = 9;

		/**
		 * COLUMN_NAME[ID] is BaseColumns._ID, and as INTEGER PRIMARY KEY it is the SQLite rowid,
		 * so SQLite fills it in because buildContentValues never sets it.
		 */
		public static final String[] COLUMN_NAME = { _ID, "feedid", "type",
				"timeline", "picture", "friendid", "friend_name", "feed_content",
				"comment_content", "avatar_small" };

		/**
		 * Type is stored as the enum ordinal in an INTEGER column, while timeline is TEXT, so
		 * ordering and the time filter in getNotifications compare strings, not numbers.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
				+ "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
				+ COLUMN_NAME[FEED_ID] + " TEXT, " + COLUMN_NAME[TYPE]
				+ " INTEGER, " + COLUMN_NAME[TIME] + " TEXT, "
				+ COLUMN_NAME[PICTURE] + " TEXT, " + COLUMN_NAME[FRI_ID]
				+ " TEXT, " + COLUMN_NAME[FRI_NAME] + " TEXT, "
				+ COLUMN_NAME[FEED_CONTENT] + " TEXT, "
				+ COLUMN_NAME[COMMENT_CONTENT] + " TEXT, "
				+ COLUMN_NAME[AVATAR_SMALL] + " TEXT );";

	}

	/**
	 * Row cap for both queries; getNotifications uses it as the page size.
	 */
	public static final int PAGE_SIZE = 10;

	public CommunityNotificationDao(Context ctx) {
		super(ctx);
	}

	String getTableName() {
		return CommunityNotificationModel.TABLE_NAME;
	}

	/**
	 * 该记录是否存在
	 */
	public boolean isLiked(final String feedId, final String friendId,
			final String method) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// A null or empty argument returns false after the database has been opened; the
			// finally block still closes it.
			if (TextUtils.isEmpty(feedId) || TextUtils.isEmpty(method)
					|| TextUtils.isEmpty(friendId))
				return false;

			// Only the three action strings are mapped: commentfeed to COMMENT, transmitfeed to
			// FOWARD, likefeed to LIKE. For example likefeed adds the filter type =
			// LIKE.ordinal().
			CommunityNotificationType type = null;
			if (method.equals("commentfeed"))
				type = CommunityNotificationType.COMMENT;
			else if (method.equals("transmitfeed"))
				type = CommunityNotificationType.FOWARD;
			else if (method.equals("likefeed"))
				type = CommunityNotificationType.LIKE;

			StringBuilder searchRecordSql = new StringBuilder();
			searchRecordSql.append("select * from ")
					.append(CommunityNotificationModel.TABLE_NAME);
			// The two ids are bound as ? parameters, while the type is appended as a literal
			// number because it comes from the enum, not from the caller.
			searchRecordSql
					.append(" where ")
					.append(CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.FEED_ID])
					.append(" = ?").append(" and ")
					.append(CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.FRI_ID])
					.append(" = ?").append(" and ")
					.append(CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.TYPE])
					.append(" = ").append(type.ordinal());
			searchRecordSql
					.append(" order by ")
					.append(CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.TIME])
					.append(" desc");
			// Ordering and the limit don't change the answer here, since only whether a first row
			// exists is checked.
			searchRecordSql.append(" limit ").append(PAGE_SIZE);

			cursor = query(searchRecordSql.toString(), new String[] { feedId, friendId });
			if (checkCursorAvaible(cursor)) {
				// The loop returns on the first row, so it works as an any-row test; an empty
				// cursor falls through to false.
				while (cursor.moveToNext()) {
					return true;
				}
				return false;
			}
		} catch (DaoException e) {
			// A DaoException is only logged at debug level, and the method falls through to return
			// false.
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			closeDB();
		}
		return false;
	}

	/**
	 * 获取所有的交友动态异变消息
	 */
	public List<CommunityPushVO> getNotifications(final String time) {
		Cursor cursor = null;
		List<CommunityPushVO> messageList = new ArrayList<CommunityPushVO>();
		try {
			openReadableDB();
			StringBuilder searchRecordSql = new StringBuilder();
			searchRecordSql.append("select * from ").append(
					CommunityNotificationModel.TABLE_NAME);
			// Paging by time: with no time, the 10 newest rows come back; passing the timeline of
			// the last row received returns up to 10 strictly older ones. Because the test is
			// strict, rows sharing exactly that timeline are not returned on the next page.
			if (!TextUtils.isEmpty(time)) {
				searchRecordSql
						.append(" where ")
						.append(CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.TIME])
						.append(" < ?");
			}
			searchRecordSql
					.append(" order by ")
					.append(CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.TIME])
					.append(" desc");
			searchRecordSql.append(" limit ").append(PAGE_SIZE);

			// The parameterless query is required when time is empty, because the SQL then has no
			// placeholder to bind.
			if (TextUtils.isEmpty(time))
				cursor = query(searchRecordSql.toString());
			else
				cursor = query(searchRecordSql.toString(), new String[] { time });
			// When checkCursorAvaible rejects the cursor, or a DaoException is caught, the caller
			// gets an empty list, never null.
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					CommunityPushVO message = buildCommunityVO(cursor);
					messageList.add(message);
				}
				return messageList;
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			closeDB();
		}
		return messageList;
	}

	/**
	 * ************************************************* 增\删\改操作 add | delete |
	 * update
	 */
	/**
	 * 本地插入交友动态异变通知消息
	 */
	public boolean addCommunityNotification(CommunityPushVO message) {
		// res stays -1 unless insert completes; the method reports true only for a positive row
		// id.
		long res = -1;
		ContentValues contentValues;
		try {
			{
				openWritableDB();
				contentValues = buildContentValues(message);
				res = insert(CommunityNotificationModel.TABLE_NAME, null,
						contentValues);
			}
		} catch (Exception e) {
			// Any exception, including one raised by a null message in buildContentValues, is
			// printed and reported as false.
			e.printStackTrace();
		} finally {
			closeDB();
		}

		return res > 0 == true ? true : false;
	}

	/**
	 * 获取CommunityPushVo 对象 封装
	 */
	private CommunityPushVO buildCommunityVO(Cursor cursor) {
		// Reads by fixed index, so this depends on select-star returning columns in CREATE_SQL
		// order.
		CommunityPushVO messageVO = new CommunityPushVO();

		int type = cursor
				.getInt(CommunityNotificationModel.TYPE);
		// The ordinal written by buildContentValues is turned back into the enum through
		// CommunityNotificationType.valueOf(int); reordering the enum constants would relabel rows
		// already stored.
		messageVO.setType(CommunityNotificationType.valueOf(type));

		messageVO.setId(cursor
				.getInt(CommunityNotificationModel.ID));
		messageVO.setFeeid(cursor
				.getString(CommunityNotificationModel.FEED_ID));
		messageVO.setFeedcontent(cursor
				.getString(CommunityNotificationModel.FEED_CONTENT));
		messageVO.setAvatarSmall(cursor
				.getString(CommunityNotificationModel.AVATAR_SMALL));
		messageVO.setCommentcontent(cursor
				.getString(CommunityNotificationModel.COMMENT_CONTENT));

		messageVO.setFeedcontent(cursor
				.getString(CommunityNotificationModel.FEED_CONTENT));
		messageVO.setFriendid(cursor
				.getString(CommunityNotificationModel.FRI_ID));
		messageVO.setFriendname(cursor
				.getString(CommunityNotificationModel.FRI_NAME));
		messageVO.setTinypicture(cursor
				.getString(CommunityNotificationModel.PICTURE));
		messageVO
				.setTime(cursor.getString(CommunityNotificationModel.TIME));
		return messageVO;
	}

	/**
	 * 封装ContentValues对象
	 */
	private ContentValues buildContentValues(CommunityPushVO messageVo) {
		// _ID is left out so SQLite assigns the rowid; a null getter value is stored as SQL NULL.
		ContentValues value = new ContentValues();
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.AVATAR_SMALL],
				messageVo.getAvatarSmall());
		// getType() must be non-null, because its ordinal is taken directly.
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.TYPE],
				messageVo.getType().ordinal());
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.COMMENT_CONTENT],
				messageVo.getCommentcontent());
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.FEED_CONTENT],
				messageVo.getFeedcontent());
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.FRI_ID],
				messageVo.getFriendid());
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.FEED_ID],
				messageVo.getFeeid());
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.FRI_NAME],
				messageVo.getFriendname());
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.PICTURE],
				messageVo.getTinypicture());
		value.put(
				CommunityNotificationModel.COLUMN_NAME[CommunityNotificationModel.TIME],
				messageVo.getTime());
		return value;
	}

	/**
	 * Static, so every instance, including the DaoFactory singleton, shares one list; a listener
	 * stays referenced until it is removed.
	 */
	private static List<OnCommunityNotificationInListener> listeners = new ArrayList<CommunityNotificationDao.OnCommunityNotificationInListener>();

	/**
	 * 监听交友动态异变通知的变化 ，更新UI
	 */
	public interface OnCommunityNotificationInListener {
		void onCommunityNotificationIn(CommunityPushVO message);
	}

	public void addNotificationListener(OnCommunityNotificationInListener listener) {
		if (listeners == null)
			listeners = new ArrayList<CommunityNotificationDao.OnCommunityNotificationInListener>();
		// Duplicates are allowed, so a listener added twice is called twice per notification.
		listeners.add(listener);
	}

	public void removeNotificationListener(
			OnCommunityNotificationInListener listener) {
		// ArrayList.remove(Object) drops only the first matching entry per call.
		if (listeners != null)
			listeners.remove(listener);
	}

	public void notifyDataChanged(CommunityPushVO communityPushVo) {
		if (listeners != null) {
			// Callbacks run synchronously on the caller's thread in registration order; a listener
			// must not add or remove listeners from inside the callback, since changing an
			// ArrayList during for-each iteration makes its iterator throw
			// ConcurrentModificationException.
			for (OnCommunityNotificationInListener listener : listeners) {
				listener.onCommunityNotificationIn(communityPushVo);
			}
		}
	}

}
