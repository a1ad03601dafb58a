/*
 * Keeps a log of read receipts, one row per message package id, holding the recipient uid and a
 * send status, in the table defined by the nested MessageReadFlagModel. insertMessageReadFlag
 * records new package ids. updateMessaeReadFlagStatus either deletes rows once the recipient has
 * read them or rewrites their send status. getUnSendSucessMessageReadStatus collects rows whose
 * status is 0 or less, groups them by recipient, and resolves each recipient uid to a FriendVO
 * through the friend DAO.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageReadFlagDao extends AbstractDAO {

	public MessageReadFlagDao(Context context) {
		super(context);
	}

	String getTableName() {
		return MessageReadFlagModel.TABLE_NAME;
	}

	/**
	 * 插入消息已读标记流水
	 * 
	 * @param packageIds
	 * @param receiptUid
	 * @param sendStatus
	 */
	public void insertMessageReadFlag(List<String> packageIds, String receiptUid, boolean sendStatus) {
		// A null or empty list returns before the database is opened.
		if (null == packageIds || packageIds.size() == 0) {
			return;
		}
		StringBuilder searchSql = new StringBuilder();
		searchSql.append("select * from ").append(getTableName()).append(" where ");
		searchSql.append(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID]).append(" = ?");
		try {
			openWritableDB();
			for (String installStr : packageIds) {
				// An empty id ends the whole method, so ids after it in the list are not
				// processed.
				if (TextUtils.isEmpty(installStr)) {
					return;
				}
				// Package ids are kept unique by this lookup. An existing row is left untouched,
				// so a repeat call keeps the first recipient and status. Example: inserting "p1"
				// for u1 and then for u2 leaves only the u1 row.
				Cursor cursor = query(searchSql.toString(), new String[] { installStr });
				if (checkCursorAvaible(cursor)) {
					cursor.close();
					continue;
				} else {
					if (cursor != null) {
						cursor.close();
					}
					ContentValues values = new ContentValues();
					values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID], installStr);
					values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.RECEIPT_UID], receiptUid);
					values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.SEND_STATUS], sendStatus ? 1 : 0);
					this.insert(getTableName(), null, values);
				}
			}
		} catch (Exception e) {
			// Failures are only printed, so the caller gets no signal that a row was not written.
			e.printStackTrace();
		}
	}

	/**
	 * 更新森西消息已读未读流水状态
	 * 
	 * @param packageIds
	 * @param readByRecipient
	 */
	public void updateMessaeReadFlagStatus(List<String> packageIds, boolean readByRecipient) {
		// When readByRecipient is true the rows are deleted. When it is false it is passed on as
		// the status, so the rows get send_status 0.
		if (readByRecipient) {
			removeMessageReadFlag(packageIds);
		} else {
			updataSendStatus(packageIds, readByRecipient);
		}
	}

	/**
	 * 修改发送状态
	 * 
	 * @param packageIds
	 * @param isSendStatus
	 */
	private void updataSendStatus(List<String> packageIds, boolean isSendStatus) {
		if (null == packageIds || packageIds.size() == 0) {
			return;
		}
		// A single ContentValues is reused for every id, because only the status column changes.
		ContentValues values = new ContentValues();
		values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.SEND_STATUS], isSendStatus ? 1 : 0);
		try {
			openWritableDB();
			for (String installStr : packageIds) {
				if (TextUtils.isEmpty(installStr)) {
					return;
				}
				this.update(getTableName(), values, MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID] + " = ?", new String[] { installStr });
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 根据PackageId 移除消息已读标记流水
	 * 
	 * @param packageIds
	 */
	public void removeMessageReadFlag(List<String> packageIds) {
		// A null or empty list does nothing. As in insertMessageReadFlag, an empty id stops the
		// loop.
		if (null == packageIds || packageIds.size() == 0) {
			return;
		}
		try {
			openWritableDB();
			for (String installStr : packageIds) {
				if (TextUtils.isEmpty(installStr)) {
					return;
				}
				delete(getTableName(), MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID] + " = ?", new String[] { installStr });
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 查询未发送成功的消息已读标记，按接收者分组
	 */
	public Map<FriendResultVO.FriendVO, List<String>> getUnSendSucessMessageReadStatus() {
		// Works in two steps: package ids are first grouped by recipient uid, then each distinct
		// uid is resolved to a FriendVO once. Example: rows (p1,u1), (p2,u1), (p3,u2) group into
		// u1:[p1,p2] and u2:[p3].
		Map<String, List<String>> unreadTemStatusMap = new HashMap<String, List<String>>();
		Map<FriendResultVO.FriendVO, List<String>> unreadStatusResultMap = new HashMap<FriendResultVO.FriendVO, List<String>>();
		Cursor cursor = null;
		try {
			openReadableDB();
			StringBuilder searchSql = new StringBuilder();
			searchSql.append("select * from ").append(getTableName()).append(" where ");
			// Statuses are written as 1 or 0, so "<= 0" selects the rows still marked as not sent.
			searchSql.append(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.SEND_STATUS]).append(" <= 0");
			cursor = query(searchSql.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					String packId = cursor.getString(MessageReadFlagModel.PACKAGE_ID);
					String receiptUid = cursor.getString(MessageReadFlagModel.RECEIPT_UID);
					if (unreadTemStatusMap.containsKey(receiptUid)) {
						unreadTemStatusMap.get(receiptUid).add(packId);
					} else {
						List<String> temList = new ArrayList<String>();
						temList.add(packId);
						unreadTemStatusMap.put(receiptUid, temList);
					}
				}
			}
			for (String receiptUid : unreadTemStatusMap.keySet()) {
				// The friend lookup runs once per distinct recipient, not once per row.
				FriendResultVO.FriendVO friendVO = DaoFactory.getFriendDao().getFriendInfo(receiptUid);
				unreadStatusResultMap.put(friendVO, unreadTemStatusMap.get(receiptUid));
			}

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unreadStatusResultMap;
	}

	// 已读标记表模型
	public static class MessageReadFlagModel implements BaseColumns {
		public static final String TABLE_NAME = "message_read_flag_table";
		/**
		 * The array order must match the index constants below and the column order in CREATE_SQL,
		 * because rows are read by position. _ID comes from BaseColumns.
		 */
		public static final String[] COLUMN_NAME = { _ID, "package_id", "msg_recipient_uid", "send_status" };
		public static final int ID = 0;
		public static final int PACKAGE_ID = 1;// 以packageId 作为流水唯一
		public static final int RECEIPT_UID = 2;
		public static final int SEND_STATUS = 3;

		/**
		 * The schema has no unique constraint on package_id, so uniqueness depends on the lookup
		 * in insertMessageReadFlag.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" +
				COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, " +
				COLUMN_NAME[PACKAGE_ID] + " TEXT, " +
				COLUMN_NAME[RECEIPT_UID] + " TEXT, " +
				COLUMN_NAME[SEND_STATUS] + " INTEGER " +
				");";
	}

}
