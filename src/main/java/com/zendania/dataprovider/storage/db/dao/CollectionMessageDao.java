/*
 * Stores collected chat messages in one SQLite table and answers the paging, backup, sync and
 * delete-retry queries about them. Most methods open the database through the base class, run one
 * statement or a loop of statements, and close it again in a finally block, so no connection is
 * held between calls. Whole-row writes are built by createCollectionMsgCV, and every list query
 * turns its rows back into objects through builderCollectionMessageVO; both use the column indexes
 * in CollectionMessageModel. A row carries a local backup flag, a file-server backup flag and a
 * sync flag. Its delete status keeps it out of the normal list queries.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.CollectMsgResult;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on AbstractDAO for opening and closing the database and for its query, insert, update and
 * delete helpers; getTableName ties this DAO to CollectionMessageModel.TABLE_NAME.
 */
public class CollectionMessageDao extends AbstractDAO {

	/**
	 * Maximum number of rows in one page of getCollectionMessage, appended to the SQL as its
	 * limit.
	 */
	public final static int PAGE_SIZE = 10;
	public CollectionMessageDao(Context context) {
		super(context);
	}

	/**
	 * A null type drops the type filter, so this pages through messages of every type; a
	 * collectTime of 0 or less returns the newest page.
	 */
	public List<CollectionMessage> getAllCollectionMessages(long collectTime,boolean isPraivaeSpace) {
		return getCollectionMessage(collectTime,null,isPraivaeSpace);
	}

	/**
	 * Same paging as above, restricted to rows whose stored type equals msgType's ordinal.
	 */
	public List<CollectionMessage> getCollectionMessages(long collectTime, MsgType msgType,boolean isPrivateSpace) {
		return getCollectionMessage(collectTime, msgType,isPrivateSpace);
	}
	
	/**
	 * Returns true only when at least one non-deleted row has this local message id and this
	 * collection source.
	 */
	public boolean isMessageCollected(String localMessageId,CollectionMessage.CollectionSource collectionSource) {
		Cursor cursor = null;
		boolean iscollected = false;
		try {
			openReadableDB();
			StringBuilder sql = new StringBuilder();
			sql.append("select count(*) from ").append(CollectionMessageModel.TABLE_NAME);
			// The local id is bound as a parameter, while the enum ordinals are written into the
			// SQL as plain numbers.
			sql.append(" where ").append(
					CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_LOCAL_ID]).append(" = ").append("?");
			sql.append(" and ").append(
					CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_COLLECTION_SOURCE]).append(" = ").append(collectionSource.ordinal());
			sql.append(" and ").append(
					CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS]).append(" = ").append(CollectionMessage.DeleteStatus.NORMAL_NO_DELETE.ordinal());
			String[] str = new String[1];
			str[0] = localMessageId;
			cursor = query(sql.toString(), str);
			if (checkCursorAvaible(cursor)) {
				// A count(*) query always yields exactly one row, so a single moveToNext reaches
				// the count.
				cursor.moveToNext();
				int num = cursor.getInt(0);
				if (num > 0) {
					iscollected = true;
				}else {
					iscollected = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether a DaoException or another exception, is reported as not
			// collected.
			return false;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		
		return iscollected;
	}
	
	/**
	 * Lists rows whose delete status is DELETE_SERVER_ERR. The other queries here skip these rows
	 * because they require NORMAL_NO_DELETE. An empty list comes back when nothing matches or a
	 * DaoException is caught.
	 */
	public List<CollectionMessage> getUnDeleteMesssages() {
		Cursor cursor = null;
		List<CollectionMessage> messageList = new ArrayList<CollectionMessage>();
		try {
			openReadableDB();
			StringBuilder searchRecordSql = new StringBuilder();
			searchRecordSql.append("select * from ").append(CollectionMessageModel.TABLE_NAME);
			searchRecordSql.append(" where ");
			searchRecordSql
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS]).append(" = ")
					.append(CollectionMessage.DeleteStatus.DELETE_SERVER_ERR.ordinal());
			cursor = query(searchRecordSql.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					CollectionMessage collectionMessage = builderCollectionMessageVO(cursor);
					messageList.add(collectionMessage);
				}
			}
		

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return messageList;
	}
	
	/**
	 * Overwrites every column of the row whose _id equals collectionMessage.getId() with the
	 * object's current values, including its flags and delete status. It returns false when no row
	 * matched or a DaoException was caught, because next then stays at or below 0.
	 */
	public boolean updateCollectionMessage(CollectionMessage collectionMessage) {
		long next = -1;
		try {
			openWritableDB();
			ContentValues cv = createCollectionMsgCV(collectionMessage);
			StringBuilder commonMsgCluase = new StringBuilder();
			commonMsgCluase.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.ID]).append("=  ")
			.append("?" );
			String[] str = new String[1];
			// Selection arguments are strings, so the numeric id is passed as text.
			str[0] = collectionMessage.getId()+"";
			next = update(CollectionMessageModel.TABLE_NAME, cv,commonMsgCluase.toString(), str);
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		}finally{
			closeDB();
		}
		return next <= 0 ? false : true;
	}

	/**
	 * Checks whether any non-deleted row has a create time earlier than collectTime, optionally
	 * for one type. The limit of 1 is enough because only existence matters. The private-space
	 * flag is not part of this filter.
	 */
	public boolean hasMoreCollectionMessage(long collectTime,MsgType msgType) {

		Cursor cursorChatRecord = null;
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(CollectionMessageModel.TABLE_NAME);
		sql.append(" where ").append(
				CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_CREATE_TIME]).append(" < ").append(collectTime);
		sql.append(" and ").append(
				CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS]).append(" = ").append(CollectionMessage.DeleteStatus.NORMAL_NO_DELETE.ordinal());
		// A null msgType leaves the type unrestricted.
		if(msgType != null)
			sql.append(" and ").append(
					CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_TYPE]).append(" = ").append(msgType.ordinal());
		sql.append(" order by ").append(
				CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_CREATE_TIME]).append(" desc");
		sql.append(" limit ").append(1);
		try {
			openReadableDB();
			cursorChatRecord = query(sql.toString());
			// The answer depends only on checkCursorAvaible; no row is read from the cursor.
			if(checkCursorAvaible(cursorChatRecord)) {
				return true;
			} else{
				return false;
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally{
			if (cursorChatRecord != null) {
				cursorChatRecord.close();
			}
			closeDB();
		}
		// Reached only after a DaoException has been caught.
		return false;
	}
	
	/**
	 * Upsert keyed by the server message id. For example, if a row with collection_message_id "m1"
	 * exists, the row is updated in place, keeps its delete status, and the object's id is left
	 * untouched. A new "m1", or a message with no server id, is inserted instead, and the result
	 * is stored as the object's id.
	 */
	public boolean addCollectionMessage(CollectionMessage collectionMessage) {
		long next = -1;
		try {
			openWritableDB();

			ContentValues cv = createCollectionMsgCV(collectionMessage);
			// TextUtils.isEmpty is true for both null and "", so a message without a server id
			// skips the lookup; each such call inserts a new row.
			if(!TextUtils.isEmpty(collectionMessage.getMessageid())) {
				StringBuilder sql = new StringBuilder();
				sql.append("select * from ").append(CollectionMessageModel.TABLE_NAME).append(" where ")
						.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.COLLECTION_MESSAGE_ID])
						.append(" = ").append("?");
				String[] str = new String[1];
				str[0] = collectionMessage.getMessageid();
				Cursor c = query(sql.toString(), str);
				// The cursor is closed as soon as existence is known, before the update or insert
				// runs on the same open database.
				boolean exists = checkCursorAvaible(c);
				if (c != null) {
					c.close();
				}
				if (exists) {
					// A row deleted here whose server delete is still to be retried stays deleted.
					cv.remove(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS]);
					// The update matches on the server id, so it changes every row sharing that
					// id; next becomes the number of rows changed.
					next = update(CollectionMessageModel.TABLE_NAME, cv,
							new StringBuilder(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.COLLECTION_MESSAGE_ID]).append(" = ?")
									.toString(), str);
				} else {
					// The value returned by insert both decides the result and becomes the
					// object's id.
					next = insert(CollectionMessageModel.TABLE_NAME, null, cv);
					collectionMessage.setId(next);
				}
			}else {
				next = insert(CollectionMessageModel.TABLE_NAME, null, cv);
				// The new row id, so later updates of this message (backup, sync) find its row.
				collectionMessage.setId(next);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB();
		}
		// True when the insert returned a positive id or the update changed at least one row; any
		// caught exception leaves next at -1, giving false.
		return next <= 0 ? false : true;
	}

	/**
	 * Adds each message in list order, and each call opens and closes the database on its own.
	 * Only the last message's result is returned, so an earlier failure does not show, and an
	 * empty or null list returns false.
	 */
	public boolean addCollectionMessages(List<CollectionMessage> collectionMsList) {
		boolean ret = false;
		if (collectionMsList != null && collectionMsList.size() >= 0) {
			
			for (CollectionMessage msg : collectionMsList) {
				
				ret = addCollectionMessage(msg);
			}	
		}	
		return ret;
	}
	
	/**
	 * For each item, writes the server collect id and the sync flag (1 or 0) on the row whose _id
	 * equals the item's local id. One open covers the whole loop. A DaoException ends the loop,
	 * leaves later items unchanged, and is only logged.
	 */
	public void updateServerMsgIdsAndSyncStatus(List<CollectMsgResult.MsgIdItem> msgItems, boolean isSync) {
		try {
			openWritableDB();
			for (CollectMsgResult.MsgIdItem item : msgItems) {
				ContentValues cv = new ContentValues();
				cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_SYN], isSync?1:0);
				cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.COLLECTION_MESSAGE_ID], item.getCollectid());
				StringBuilder commonMsgCluase = new StringBuilder();
				// The local id is compared with _id as a string argument.
				commonMsgCluase.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.ID]).append("=  ").append("?");
				update(CollectionMessageModel.TABLE_NAME, cv, commonMsgCluase.toString(), new String[] {String.valueOf(item.getLocalid())});
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		}finally{
			closeDB();
		}
	}
	
	/**
	 * Returns non-deleted rows whose type is not TEXT and whose local backup flag is 0 or less, so
	 * text messages never appear here.
	 */
	public List<CollectionMessage> getUnBackupCollectionMessage() {
		List<CollectionMessage> collectionMsgList = new ArrayList<CollectionMessage>();
		try {
			openReadableDB();
			StringBuilder searchRecordSql = new StringBuilder();
			searchRecordSql.append("select * from ").append(CollectionMessageModel.TABLE_NAME);
			searchRecordSql.append(" where ");
			// createCollectionMsgCV writes the flag as 1 or 0, so "<= 0" selects the rows not yet
			// backed up locally.
			searchRecordSql.append(
					CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_RES_BACKUP_LOC_SUCESS])
					.append(" <= 0 ").append(" and ")
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_TYPE]).append(" <> ").append(MsgType.TEXT.ordinal())
					.append(" and ").append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS]).append(" = ").append(CollectionMessage.DeleteStatus.NORMAL_NO_DELETE.ordinal());
			Cursor cursor = query(searchRecordSql.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					CollectionMessage collectionMessage = builderCollectionMessageVO(cursor);
					collectionMsgList.add(collectionMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectionMsgList;
	}
	
	/**
	 * Returns rows that are ready to sync: backed up to both the file server and locally, not yet
	 * synced, and not deleted. For example, flags fs=1, loc=1, syn=0 with status NORMAL_NO_DELETE
	 * match; a row with fs=0 is left out until that flag is set.
	 */
	public List<CollectionMessage> getUnSyncCollectionMessages() {
		Cursor cursor = null;
		List<CollectionMessage> messageList = new ArrayList<CollectionMessage>();
		try {
			openReadableDB();
			StringBuilder searchRecordSql = new StringBuilder();
			searchRecordSql.append("select * from ").append(CollectionMessageModel.TABLE_NAME);
			searchRecordSql.append(" where ");
			searchRecordSql
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_SYN])
					.append(" <= 0 ").append(" and ")
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_RES_BACKUP_FS_SUCESS])
					.append(" > 0 ").append(" and ")
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_RES_BACKUP_LOC_SUCESS])
					.append(" > 0 ").append(" and ")
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS]).append(" = ")
					.append(CollectionMessage.DeleteStatus.NORMAL_NO_DELETE.ordinal());
			cursor = query(searchRecordSql.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					CollectionMessage collectionMessage = builderCollectionMessageVO(cursor);
					messageList.add(collectionMessage);
				}
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return messageList;
	}
	
	/**
	 * Removes rows outright rather than changing their status. The same string is matched against
	 * both _id and collection_message_id, so either a local row id or a server id works, and one
	 * call can remove more than one row. It returns delete's result, or false after a
	 * DaoException.
	 */
	public boolean deleteCollectionMessage(String messageId) {
		boolean result = false;
		try {
			StringBuilder updateFriendReadStatusSql = new StringBuilder();
			updateFriendReadStatusSql.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.ID])
					.append(" = ").append("?").append(" or ");
			updateFriendReadStatusSql.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.COLLECTION_MESSAGE_ID])
					.append(" = ").append("?");
			openWritableDB();
			result = delete(CollectionMessageModel.TABLE_NAME, updateFriendReadStatusSql.toString(), new String[] { messageId,messageId});
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		}finally{
			closeDB();
		}
		return result;
	}
	
	/**
	 * Only the result of the last id is returned; an empty list returns false, and a null list
	 * throws NullPointerException.
	 */
	public boolean deleteCollectionMessages(List<String> messageIds) {
		boolean isresult = false;
		for (String messageId : messageIds) {
			isresult = deleteCollectionMessage(messageId);
			
		}
		return isresult;
	}
	
	/**
	 * Marks rows by _id with the status ordinal instead of deleting them. For example,
	 * DELETE_SERVER_ERR hides the rows from the list queries and makes them show up in
	 * getUnDeleteMesssages. Failures are only logged.
	 */
	public void updateDeleteStatus(List<String> messageLocalIdList, CollectionMessage.DeleteStatus deleteStatus) {
		try {
			openWritableDB();
			for (String item : messageLocalIdList) {
				ContentValues cv = new ContentValues();
				cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS], deleteStatus.ordinal());
				StringBuilder commonMsgCluase = new StringBuilder();
				commonMsgCluase.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.ID]).append("=  ").append("?");
				update(CollectionMessageModel.TABLE_NAME, cv, commonMsgCluase.toString(), new String[] {item});
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		}finally {
			closeDB();
		}
	}
	
	/**
	 * Builds the page query in this order: not deleted, an optional collect-time bound, an
	 * optional type, the private-space flag, newest collect time first, and at most PAGE_SIZE
	 * rows. A first call with collectTime 0 returns the newest 10; passing the last row's collect
	 * time, say 5000, then returns the next 10 rows with collect time below 5000.
	 */
	private List<CollectionMessage> getCollectionMessage(long collectTime,MsgType msgType,boolean isPrivateSpace) {
		Cursor cursor = null;
		List<CollectionMessage> messageList = new ArrayList<CollectionMessage>();
		try {
			openReadableDB();
			StringBuilder searchRecordSql = new StringBuilder();
			searchRecordSql.append("select * from ").append(CollectionMessageModel.TABLE_NAME);

			searchRecordSql.append(" where ");
			
			searchRecordSql
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS]).append(" = ")
					.append(CollectionMessage.DeleteStatus.NORMAL_NO_DELETE.ordinal());
			
			// Zero or a negative time means no bound, which gives the first page.
			if(collectTime > 0) {
				searchRecordSql.append(" and ")
				.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_COLLECT_TIME])
				.append(" < ").append(collectTime);
			}		
			
			if(msgType != null) {
				searchRecordSql.append(" and ");
				searchRecordSql
				.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_TYPE]).append(" = ")
				.append(msgType.ordinal());
			}
			
			// The private-space flag is always filtered, so a page never mixes private and
			// ordinary rows.
			if(isPrivateSpace) {
				searchRecordSql.append(" and ");
				searchRecordSql
				.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_PRIVATESPACE]).append(" = ")
				.append(1);
			} else {
				searchRecordSql.append(" and ");
				searchRecordSql
				.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_PRIVATESPACE]).append(" = ")
				.append(0);
			} 
			
			searchRecordSql.append(" order by ")
					.append(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_COLLECT_TIME]).append(" desc");
			searchRecordSql.append(" limit ").append(PAGE_SIZE);
			cursor = query(searchRecordSql.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					CollectionMessage collectionMessage = builderCollectionMessageVO(cursor);
					messageList.add(collectionMessage);
				}
			}

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return messageList;
	}
	
	/**
	 * Builds values for every column except _id, so an insert gets a new key and an update keeps
	 * the existing one. Booleans are stored as 1 or 0 and enums as their ordinals. A null type,
	 * source or delete status throws NullPointerException before anything is written.
	 */
	private ContentValues createCollectionMsgCV(
			CollectionMessage collectionMessage) {
		ContentValues cv = new ContentValues();
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.COLLECTION_MESSAGE_ID],
				collectionMessage.getMessageid());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_LOCAL_ID],
				collectionMessage.getLocalId());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.AVATAR],
				collectionMessage.getFriSmallAvatarSnapshot());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RECIPIENT_UID],
				collectionMessage.getMsgRecipientUid());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.USER_ID],
				collectionMessage.getMsgUid());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_CONTENT],
				collectionMessage.getContent());		
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.URL],
				collectionMessage.getUrl());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.PROPERTY],
				collectionMessage.getProperty());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.LOCAL_PATH],
				collectionMessage.getResLocalPath());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_CREATE_TIME],
				collectionMessage.getMsgTime());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_COLLECT_TIME],
				collectionMessage.getMsgCollectionTime());
		// Stored ordinals are turned back into enums by valueOf(int) in
		// builderCollectionMessageVO, so the order of the enum constants must stay the same once
		// rows exist.
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_TYPE],
				collectionMessage.getMsgType().ordinal());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.MESSAGE_COLLECTION_SOURCE],
				collectionMessage.getCollectionSource().ordinal());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.FRI_USER_NAME_SNAPSHOT],
				collectionMessage.getFriNameSnapshot());
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_SYN],
				collectionMessage.isSyned()?1:0);
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_RES_BACKUP_LOC_SUCESS],
				collectionMessage.isBackupResSucessToLocal()?1:0);
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_RES_BACKUP_FS_SUCESS],
				collectionMessage.isBackupResSucessToFS()?1:0);
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.IS_PRIVATESPACE],
				collectionMessage.isPrivateSpace()?1:0);
		cv.put(CollectionMessageModel.COLUMN_NAME[CollectionMessageModel.RES_DELETE_STATUS],
				collectionMessage.getDeleteStatus().ordinal());
		return cv;
	}
	
	/**
	 * Reads each column by its fixed index, which depends on "select *" returning the columns in
	 * CREATE_SQL order. Every query that calls this method selects all columns. Flags count as
	 * true when the stored value is above 0.
	 */
	private CollectionMessage builderCollectionMessageVO(Cursor cursor) {
		CollectionMessage collectionMessage = new CollectionMessage();
		collectionMessage.setId(cursor.getLong(CollectionMessageModel.ID));
		collectionMessage.setLocalId(cursor.getString(CollectionMessageModel.MESSAGE_LOCAL_ID));
		collectionMessage.setContent(cursor.getString(CollectionMessageModel.MESSAGE_CONTENT));
		collectionMessage.setFriSmallAvatarSnapshot(cursor.getString(CollectionMessageModel.AVATAR));
		collectionMessage.setFriNameSnapshot(cursor.getString(CollectionMessageModel.FRI_USER_NAME_SNAPSHOT));
		collectionMessage.setMessageid(cursor.getString(CollectionMessageModel.COLLECTION_MESSAGE_ID));
		collectionMessage.setMsgCollectionTime(cursor.getLong(CollectionMessageModel.MESSAGE_COLLECT_TIME));
		collectionMessage.setMsgTime(cursor.getLong(CollectionMessageModel.MESSAGE_CREATE_TIME));
		collectionMessage.setMsgRecipientUid(cursor.getString(CollectionMessageModel.RECIPIENT_UID));
		collectionMessage.setMsgType(MsgType.valueOf(cursor.getInt(CollectionMessageModel.MESSAGE_TYPE)));
		collectionMessage.setCollectionSource(CollectionMessage.CollectionSource.valueOf(cursor.getInt(CollectionMessageModel.MESSAGE_COLLECTION_SOURCE)));
		collectionMessage.setMsgUid(cursor.getString(CollectionMessageModel.USER_ID));
		collectionMessage.setResLocalPath(cursor.getString(CollectionMessageModel.LOCAL_PATH));
		collectionMessage.setProperty(cursor.getString(CollectionMessageModel.PROPERTY));
		collectionMessage.setUrl(cursor.getString(CollectionMessageModel.URL));
		collectionMessage.setSyned(cursor.getInt(CollectionMessageModel.IS_SYN)>0);
		collectionMessage.setBackupResSucessToFS(cursor.getInt(CollectionMessageModel.IS_RES_BACKUP_FS_SUCESS)>0);
		collectionMessage.setBackupResSucessToLocal(cursor.getInt(CollectionMessageModel.IS_RES_BACKUP_LOC_SUCESS)>0);
		collectionMessage.setDeleteStatus(CollectionMessage.DeleteStatus.valueOf(cursor.getInt(CollectionMessageModel.RES_DELETE_STATUS)));
		collectionMessage.setPrivateSpace(cursor.getInt(CollectionMessageModel.IS_PRIVATESPACE)>0);
		return collectionMessage;
	}
	
	@Override
	public String getTableName() {
		return CollectionMessageModel.TABLE_NAME;
	}

	/**
	 * The index constants are positions in COLUMN_NAME, in CREATE_SQL and in the cursor reads
	 * alike. A new column must therefore be added at the end of all three, using the next index.
	 */
	public static class CollectionMessageModel implements BaseColumns {

		public static final String TABLE_NAME = "collection_message_table";

		public static final int ID = 0;
		public static final int COLLECTION_MESSAGE_ID = 1;
		public static final int USER_ID = 2;
		public static final int RECIPIENT_UID = 3;
		public static final int FRI_USER_NAME_SNAPSHOT = 4;
		public static final int MESSAGE_TYPE = 5;
		public static final int MESSAGE_CONTENT = 6;
		public static final int URL = 7;
		public static final int PROPERTY = 8;
		public static final int LOCAL_PATH = 9;
		public static final int IS_SYN = 10;
		public static final int AVATAR = 11;
		public static final int MESSAGE_CREATE_TIME = 12;
		public static final int MESSAGE_COLLECT_TIME = 13;
		public static final int MESSAGE_LOCAL_ID = 14;
		public static final int MESSAGE_COLLECTION_SOURCE = 15;
		public static final int IS_RES_BACKUP_FS_SUCESS = 16;
		public static final int IS_RES_BACKUP_LOC_SUCESS = 17;
		public static final int RES_DELETE_STATUS = 18;
		public static final int IS_PRIVATESPACE = 19;

		/**
		 * The first entry is BaseColumns._ID. The strings are the stored column names exactly as
		 * spelled, so changing one would point queries at a column that existing databases do not
		 * have.
		 */
		public static final String[] COLUMN_NAME = { _ID,
				"collection_message_id", "user_id", "recipient_uid",
				"fri_user_name_snapshot", "message_type", "messge_content",
				"url", "property", "local_path", "is_syn", "avatar",
				"message_create_time", "message_collect_time",
				"message_local_id","message_collection_source", "is_res_back_fs_sucess", "is_back_local_sucess","res_delete_status","is_private_space"};


		/**
		 * _id is declared INTEGER PRIMARY KEY, so SQLite assigns it on insert when
		 * createCollectionMsgCV leaves it out.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
				+ "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
				+ COLUMN_NAME[COLLECTION_MESSAGE_ID] + " TEXT, "
				+ COLUMN_NAME[USER_ID] + " TEXT, "
				+ COLUMN_NAME[RECIPIENT_UID] + " TEXT, "
				+ COLUMN_NAME[FRI_USER_NAME_SNAPSHOT] + " TEXT, " 
				+ COLUMN_NAME[MESSAGE_TYPE] + " INTEGER, " 
				+ COLUMN_NAME[MESSAGE_CONTENT] + " TEXT, "
				+ COLUMN_NAME[URL] + " TEXT, " 
				+ COLUMN_NAME[PROPERTY] + " TEXT, " 
				+ COLUMN_NAME[LOCAL_PATH] + " TEXT, "
				+ COLUMN_NAME[IS_SYN] + " TEXT, " 
				+ COLUMN_NAME[AVATAR] + " TEXT, " 
				+ COLUMN_NAME[MESSAGE_CREATE_TIME] + " TEXT, " 
				+ COLUMN_NAME[MESSAGE_COLLECT_TIME] + " TEXT, " 
				+ COLUMN_NAME[MESSAGE_LOCAL_ID] + " TEXT, " 
				+ COLUMN_NAME[MESSAGE_COLLECTION_SOURCE] + " INTEGER, " 
				+ COLUMN_NAME[IS_RES_BACKUP_FS_SUCESS] + " INTEGER, " 
				+ COLUMN_NAME[IS_RES_BACKUP_LOC_SUCESS] + " INTEGER, "
				+ COLUMN_NAME[RES_DELETE_STATUS] + " INTEGER, "
				+ COLUMN_NAME[IS_PRIVATESPACE] + " INTEGER); ";

	}
	
}
