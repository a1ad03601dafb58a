/*
 * Stores chat messages and per-peer conversation summaries in two SQLite tables: one row per
 * message in the record table and one row per peer in the conversation table, linked by the
 * record's conversion_id column. Public methods open the database, run their queries or writes,
 * and close it in a finally block. Private helpers such as updateConversation, createConversation
 * and insertMsgItem assume the caller already opened it. After records change, updateConversation
 * recounts unread records and copies the newest record's content, time, type and status onto the
 * conversation row. Several write paths then send a broadcast Intent so listeners can refresh.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.ConversationType;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.model.FriendModel;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.XmlUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 聊天记录数据库操作类
 * 
 */
public class ChatRecordDao extends AbstractDAO {

	/**
	 * Number of records loaded by getConversation and by each requestChatRecordPage call.
	 */
	private static final int PAGE_SIZE = 10;

	public ChatRecordDao(Context context) {
		super(context);
	}

	/**
	 * 获取所有的与用户有会话信息的用户列表，按照时间降序排列
	 * 
	 * @param latestId
	 *            最晚时间的记录，必须大于latestId
	 * @param type
	 *            过滤类型，在查询请赋空即可
	 * @return List列表，一个Conversation代表一个Card
	 */
	public List<Conversation> getConversationsSummary(long latestId,
			ConversationType type) {
		// Rows without a recipient uid or without a matching friend_table row are dropped. A
		// DaoException is logged, and the list built so far is returned.
		List<Conversation> conversations = new ArrayList<Conversation>();
		try {
			openReadableDB();
			StringBuilder searchSql = new StringBuilder();
			// Ids are compared with a strict >, so passing 0 returns every conversation because
			// SQLite rowids start at 1. Passing the largest id already shown returns only rows
			// inserted later. Results come newest date first.
			searchSql.append("select * from ")
					.append(ConversationModel.TABLE_NAME)
					.append(" where ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.ID])
					.append(" > ").append(latestId)
					.append(" order by ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.DATE])
					.append(" desc");
			Cursor cursor = query(searchSql.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					Conversation conversion = builderConversationVO(cursor);
					if (!TextUtils.isEmpty(conversion.recipentUid)) {
						StringBuilder sql = new StringBuilder();
						sql.append("select * from ")
								.append("friend_table").append(" where ")
								.append(FriendModel.COLUMN_NAME[FriendModel.USER_ID])
								.append(" = ?");
						// The uid is bound as a parameter, and only the first matching friend row
						// is used.
						Cursor friendCursor = query(sql.toString(),
								new String[] { conversion.recipentUid });
						if (checkCursorAvaible(friendCursor)) {
							friendCursor.moveToFirst();
							FriendVO friendInfo = FriendDao
									.createFriendModel(friendCursor);
							conversion.setFriendModel(friendInfo);
							conversations.add(conversion);
						}
						// The friend cursor is closed on every iteration, whether or not it
						// matched, so no per-row cursor stays open.
						if (friendCursor != null) {
							friendCursor.close();
						}
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return conversations;
	}
	
	/**
	 * 获取 最近聊天记录 列表，按照时间降序排列
	 * 
	 * @return 最近聊天的好友列表
	 */
	public ArrayList<FriendVO>getRecentChatList() {
		// One entry per conversation row, newest first, holding what FriendDao.getFriendInfo
		// returns for its recipient uid. Unlike getConversationsSummary, no row is filtered out.
		ArrayList<FriendVO> conversations = new ArrayList<FriendVO>();
		try {
			openReadableDB();
			StringBuilder searchSql = new StringBuilder();
			searchSql.append("select ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS])
					.append(" from ")
					.append(ConversationModel.TABLE_NAME)
					.append(" order by ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.DATE])
					.append(" desc");
			Cursor cursor = query(searchSql.toString());
			if (checkCursorAvaible(cursor)) {
				FriendDao dao = DaoFactory.getFriendDao();
				while (cursor.moveToNext()) {
					// Only the recipient column was selected, so its index is looked up by name
					// instead of using the ConversationModel positions, which assume select *.
					String uid = cursor.getString(cursor.getColumnIndex(ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS]));
					FriendVO friend = dao.getFriendInfo(uid);
					conversations.add(friend);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return conversations;
	}

	/**
	 * 依据消息的未读状态获取所有的与用户有会话信息的用户列表，按照时间降序排列
	 * 
	 * @param latestId
	 *            最晚时间的记录，必须大于latestId
	 * @return List列表，一个Conversation代表一个Card
	 */
	public List<Conversation> getConversationsSummaryByUnreadMessage(
			long latestId) {
		// Same as getConversationsSummary, except that only rows with message_count > 0 are read
		// and every such row is returned. The friend model is attached only when a friend_table
		// row exists.
		List<Conversation> conversations = new ArrayList<Conversation>();
		try {
			openReadableDB();
			StringBuilder searchSql = new StringBuilder();
			searchSql.append("select * from ")
					.append(ConversationModel.TABLE_NAME)
					.append(" where ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.ID])
					.append(" > ").append(latestId)
					.append(" and ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT])
					.append(" > ").append("0")
					.append(" order by ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.DATE])
					.append(" desc");
			Cursor cursor = query(searchSql.toString());
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					Conversation conversion = builderConversationVO(cursor);
					if (!TextUtils.isEmpty(conversion.recipentUid)) {
						StringBuilder sql = new StringBuilder();
						sql.append("select * from ")
								.append("friend_table").append(" where ")
								.append(FriendModel.COLUMN_NAME[FriendModel.USER_ID])
								.append(" = ?");
						Cursor friendCursor = query(sql.toString(),
								new String[] { conversion.recipentUid });
						if (checkCursorAvaible(friendCursor)) {
							friendCursor.moveToFirst();
							FriendVO friendInfo = FriendDao
									.createFriendModel(friendCursor);
							conversion.setFriendModel(friendInfo);
						}
						if (friendCursor != null) {
							friendCursor.close();
						}
					}
					// Added outside the recipient check, so a conversation with an empty recipient
					// or no friend row still appears, just without a friend model.
					conversations.add(conversion);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return conversations;
	}

	/**
	 * 根据好友ID获取conversation id
	 * 
	 * @param friendId
	 *            与用户聊天的回话者ID
	 * @return conversationid 如果返回-1则表示没有该conversation
	 */
	public synchronized long getConversationIdByFriendId(String friendId) {
		// Opens the database itself and is synchronized, unlike the private getConversationId,
		// which reads the same row inside a caller's open session. Any exception is logged and
		// leaves the result at -1.
		Cursor cursorConveration = null;
		long id = -1;
		try {
			openWritableDB();
			StringBuilder searchConverationSql = new StringBuilder();
			searchConverationSql.append("select * from ")
					.append(ConversationModel.TABLE_NAME)
					.append(" where ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS])
					.append(" = ?");
			cursorConveration = query(searchConverationSql.toString(),
					new String[] { friendId });
			if (checkCursorAvaible(cursorConveration)) {
				// If several rows share the friend id, only the first one's id is returned.
				cursorConveration.moveToFirst();
				id = builderConversationVO(cursorConveration)
						.getConversationId();
			}
		} catch (Exception e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursorConveration != null) {
				cursorConveration.close();
			}
			closeDB();
		}
		return id;
	}

	/**
	 * 新建一个空白的聊天会话
	 * 
	 * @param friendId
	 */
	public boolean createEmptyConversion(String friendId) {
		// Wraps createPrivateFriendConversion in its own open and close. It broadcasts only when a
		// conversation already existed or was created; a DaoException leaves the result false.
		boolean result = false;
		try {
			openWritableDB();
			result = createPrivateFriendConversion(friendId);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		finally {
			closeDB();
		}
		if (result) {
			Intent intent = new Intent("xmpp.qxun.org.insertCharRecord");
			Application.getContext().sendBroadcast(intent);
		}
		return result;
	}

	/**
	 * Runs inside an already open database. Returns true when the friend already has a
	 * conversation or one was just inserted. An empty, non-numeric or "null" id returns false
	 * without touching the table.
	 */
	boolean createPrivateFriendConversion(String friendId) {
		boolean result = true;
		// 不存在会话时添加一条空的记录
		if (!TextUtils.isEmpty(friendId) && TextUtils.isDigitsOnly(friendId) && !"null".equals(friendId)) {
			// An existing conversation is reused, so calling this twice for the same friend
			// inserts only one row.
			long id = getConversationId(friendId);
			if (id < 0) {
				// Placeholder message used only to fill the new conversation row: empty snippet,
				// current time as date, marked read, text type. No chat record is inserted.
				MsgItem msgitem = new MsgItem();
				msgitem.setContent("");
				msgitem.setConversionId(-1L);
				msgitem.setDate(String.valueOf(System.currentTimeMillis()));
				msgitem.setRecipienttUId(friendId);
				msgitem.setType(MsgType.TEXT);
				msgitem.setRead(true);
				id = createConversation(msgitem);
			}
			// createConversation returns the insert result, which is negative when the insert
			// failed.
			if (id <= -1) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Reads the id column straight from the first matching row without building a Conversation.
	 * Requires an open database and returns -1 when no row matches.
	 */
	private long getConversationId(String friendId) {
		long conversationId = -1;
		Cursor cursorConveration = null;
		try {
			StringBuilder searchConverationSql = new StringBuilder();
			searchConverationSql.append("select * from ")
					.append(ConversationModel.TABLE_NAME)
					.append(" where ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS])
					.append(" = ?");
			cursorConveration = query(searchConverationSql.toString(),
					new String[] { friendId });
			if (checkCursorAvaible(cursorConveration)) {
				cursorConveration.moveToFirst();
				conversationId = cursorConveration.getLong(ConversationModel.ID);
			}
		} finally {
			if (cursorConveration != null) {
				cursorConveration.close();
			}
		}
		return conversationId;
	}

	/*
	 * 根据conversationid获取Coversation
	 * 
	 * @param conversationid 需要获取的会话ID
	 * 
	 * @return Conversation
	 */
	public Conversation getConversation(long conversationid) {
		// Returns null when no conversation has this id or a DaoException occurs. Otherwise it
		// returns the conversation with up to PAGE_SIZE of its newest records.
		Conversation conversion = null;
		Cursor cursorConveration = null;
		Cursor cursorChatRecord = null;
		try {
			openReadableDB();
			StringBuilder searchConverationSql = new StringBuilder();
			StringBuilder searchRecordSql = new StringBuilder();
			searchConverationSql.append("select * from ")
					.append(ConversationModel.TABLE_NAME).append(" where ")
					.append(ConversationModel.COLUMN_NAME[ConversationModel.ID])
					.append(" = ").append(conversationid);
			
			cursorConveration = query(searchConverationSql.toString());
			if (checkCursorAvaible(cursorConveration)) {
				cursorConveration.moveToFirst();
				conversion = builderConversationVO(cursorConveration);
					// 加载聊天记录
					searchRecordSql
							.append("select * from ")
							.append(ChatRecordModel.TABLE_NAME)
							.append(" where ")
							.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
							.append(" = ").append(conversationid)
							.append(" order by ")
							.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
							.append(" desc").append(" limit ")
							.append(PAGE_SIZE);
					// Records are read newest first, so the limit keeps the latest PAGE_SIZE of
					// them.
					cursorChatRecord = query(searchRecordSql.toString());
					if (checkCursorAvaible(cursorChatRecord)) {
						List<MsgItem> msgItems = new ArrayList<MsgItem>();
						while (cursorChatRecord.moveToNext()) {
							MsgItem msgItem = builderMsgItemVO(cursorChatRecord);
							// Inserting at index 0 reverses the descending order, so the list runs
							// oldest to newest: record times 30, 20, 10 from the query become 10,
							// 20, 30.
							msgItems.add(0, msgItem);
						}
						// Set only when the record cursor passes checkCursorAvaible; otherwise the
						// conversation's message list is left as the new Conversation had it.
						conversion.setMsgItems(msgItems);
					}
				}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursorConveration != null) {
				cursorConveration.close();
			}
			if (cursorChatRecord != null) {
				cursorChatRecord.close();
			}
			closeDB();
		}
		return conversion;
	}

	/**
	 * 依据当前的聊天消息时间判断是否有更多聊天数据
	 * 
	 * @param conversionId
	 *            需要获取的会话ID
	 * @param msgTime
	 *            聊天最前面一天的消息时间
	 * @return
	 */
	public boolean hasMoreChatRecord(long conversionId, String msgTime) {
		// Asks for at most one record of the conversation whose time is below msgTime. Returns
		// true when that cursor passes checkCursorAvaible; a DaoException gives false.
		Cursor cursorChatRecord = null;

		StringBuilder countSql = new StringBuilder();
		countSql.append("select * from ")
			.append(ChatRecordModel.TABLE_NAME)
			.append(" where ")
			.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
			.append(" = ").append(conversionId)
			.append(" and ")
			.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
			.append(" < ?")
			.append(" order by ")
			.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
			.append(" desc").append(" limit ")
			.append("1");
		
		try {
			openReadableDB();
			cursorChatRecord = query(countSql.toString(),
					new String[] { msgTime });
			if (checkCursorAvaible(cursorChatRecord)) {
				// Returning from inside try still runs the finally block, so the cursor and
				// database are closed on this path too.
				return true;
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (cursorChatRecord != null) {
				cursorChatRecord.close();
			}
			closeDB();
		}
		return false;
	}

	/**
	 * 分页每次获取10条聊天记录
	 * 
	 * @param conversionId
	 *            需要获取的会话ID
	 * @param msgTime
	 *            聊天最前面一天的消息时间
	 * @return
	 */
	public List<MsgItem> requestChatRecordPage(long conversionId,
			String msgTime) {
		// Passing the time of the oldest message shown returns the next PAGE_SIZE older records.
		// Repeating with the new oldest time walks back through the history one page at a time.
		StringBuilder searchRecordSql = new StringBuilder();
		searchRecordSql.append("select * from ")
				.append(ChatRecordModel.TABLE_NAME)
				.append(" where ")
				.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
				.append(" = ").append(conversionId)
				.append(" and ")
				.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
				.append(" < ?")
				.append(" order by ")
				.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
				.append(" desc").append(" limit ").append(PAGE_SIZE);
		List<MsgItem> msgItems = new ArrayList<MsgItem>();
		Cursor cursorChatRecord = null;
		try {
			openReadableDB();
			cursorChatRecord = query(searchRecordSql.toString(),
					new String[] { msgTime });
			if (checkCursorAvaible(cursorChatRecord)) {
				while (cursorChatRecord.moveToNext()) {
					MsgItem msgItem = builderMsgItemVO(cursorChatRecord);
					// As in getConversation, the descending rows are reversed so each page is
					// ordered oldest to newest.
					msgItems.add(0, msgItem);
				}
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (cursorChatRecord != null) {
				cursorChatRecord.close();
			}
			closeDB();
		}
		return msgItems;
	}

	/**
	 * 插入聊天值数据库
	 * 
	 * @param msgItem
	 *            聊天消息数据，如果不存在会话需要同时新建会话
	 * @return MsgItem 根据需要加上自增的ID值
	 */
	public synchronized MsgItem insertCharRecord(MsgItem msgItem) {
		// Synchronized like getConversationIdByFriendId and clearData, so these calls on the same
		// DAO instance run one at a time.
		long id;
		try {
			openWritableDB();
			long converationid;
			// A negative conversionId means the message has no conversation yet. The conversation
			// row is inserted first and its id is written into msgItem, so the record inserted
			// next carries that id in conversion_id.
			if (msgItem.conversionId < 0) {
				converationid = createConversation(msgItem);
				// In this branch id holds the new conversation id; in the other branch it holds
				// the new record id. It is only logged.
				id = converationid;
				msgItem.conversionId = converationid;

				long msgId = insertMsgItem(msgItem);
				msgItem.msgItemId = msgId;
			} else {
				// insertMsgItem returns -1 when a call record with the same time already exists,
				// so msgItemId can come back as -1.
				id = insertMsgItem(msgItem);
				converationid = msgItem.conversionId;

				msgItem.msgItemId = id;
				msgItem.conversionId = converationid;
			}
			LxLog.d("PopupWindow", "insertCharRecord  id:"+id+",converationid:"+converationid);
			// Recomputes the conversation's unread count and snippet from its records, including
			// the one just inserted.
			updateConversation(converationid);

		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		// The same MsgItem is returned with conversionId and msgItemId filled in. On a
		// DaoException it comes back with whatever fields were set before the failure.
		return msgItem;
	}

	/**
	 * 更新指定conversion中聊天记录的阅读状态
	 * 
	 * @param conversionId
	 *            conversionId
	 * @return 总是返回-1
	 */
	public long updateConversionReadState(long conversionId, boolean readStatus) {
		long rowId = -1;
		try {
			openWritableDB();
			ContentValues chatRecordValue = new ContentValues();
			chatRecordValue.put(
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE],
					readStatus ? 1 : 0);

			// First update: read_state changes for every record of the conversation except audio
			// and video records, which keep their own read state.
			StringBuilder commonMsgCluase = new StringBuilder();
			commonMsgCluase.append(
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
					.append("=  ").append(String.valueOf(conversionId))
					.append(" and ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
					.append(" <> ")
					.append(MsgType.AUDIO.ordinal())
					.append(" and ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
					.append(" <> ")
					.append(MsgType.VIDEO.ordinal());
			update(ChatRecordModel.TABLE_NAME, chatRecordValue,
					commonMsgCluase.toString(), new String[0]);

			// Second update: ignore_read_status is set on all records, audio and video included.
			// The unread count in updateConversation only counts records with both flags <= 0, so
			// marking read drops audio and video from the count without touching their read_state.
			ContentValues audioReadContent = new ContentValues();
			StringBuilder sql = new StringBuilder();
			sql.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
					.append("=  ").append(String.valueOf(conversionId));
			audioReadContent
					.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IGNORE_READ_STATUS],
							readStatus ? 1 : 0);
			update(ChatRecordModel.TABLE_NAME, audioReadContent, sql.toString(), new String[0]);

			// Runs after both updates so the recount sees the new flags.
			updateConversation(conversionId);
			// Global flag set for other code that watches for chat history changes.
			GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return rowId;
	}

	/**
	 * 根据ID更新发送状态
	 * 
	 * @param msgItemIdOrPackageId
	 *            记录ID或者是Packageid
	 * @param isSucess
	 *            是否发送成功
	 * @return
	 */
	public long updateChatRecordSentStatus(String msgItemIdOrPackageId,
			boolean isSucess) {
		long rowId = -1;
		try {
			openWritableDB();
			ContentValues contentValues = new ContentValues();
			// The Boolean is written by SQLite as 1 or 0 in is_sucess.
			contentValues.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS], isSucess);
			// The same string is matched against both the row id and the package id, so a caller
			// may pass either one.
			rowId = update(
					ChatRecordModel.TABLE_NAME,
					contentValues,
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.ID]
							+ "= ?"
							+ " or "
							+ ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID]
							+ "= ?",
					new String[] { String.valueOf(msgItemIdOrPackageId),String.valueOf(msgItemIdOrPackageId) });
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return rowId;
	}

	/**
	 * 根据会话ID更新发送状态为2的聊天记录的发送状态
	 * 
	 * @param convId
	 *            会话ID
	 * @param isSucess
	 *            是否发送成功
	 * @return
	 */
	public long updateConversationSentStatus(long convId, boolean isSucess) {
		long rowId = -1;
		try {
			openWritableDB();
			ContentValues contentValues = new ContentValues();
			contentValues.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS], isSucess);
			// Only records of the conversation whose is_sucess is currently 2 change, to 1 or 0.
			// For example, records holding 2, 1 and 2 with isSucess false end up as 0, 1 and 0.
			rowId = update(
					ChatRecordModel.TABLE_NAME,
					contentValues,
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID]
							+ "= ?"
							+ " and "
							+ ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS]
							+ "= ?",
					new String[] { String.valueOf(convId),String.valueOf(2) });
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return rowId;
	}

	/**
	 * 根据ID更新阅读状态
	 * 
	 * @param conversationId
	 *            会话ID
	 * @param msgItemIdOrPackageId
	 *            记录ID或者是Packageid
	 * @return
	 */
	public long updateChatRecordReadStatus(long conversationId,
			String msgItemIdOrPackageId, boolean read) {
		long rowId = -1;
		try {
			openWritableDB();
			ContentValues contentValues = new ContentValues();
			// read is stored as 1 or 0. Unlike updateChatRecordSentStatus, the conversation is
			// then recounted so its unread count follows the change.
			contentValues.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE], read);
			rowId = update(
					ChatRecordModel.TABLE_NAME,
					contentValues,
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.ID]
							+ "= ?"
							+ " or "
							+ ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID]
							+ "= ?",
					new String[] { String.valueOf(msgItemIdOrPackageId),String.valueOf(msgItemIdOrPackageId) });

			updateConversation(conversationId);
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return rowId;
	}

	/**
	 * Looks up a record by row id or package id, binding the same string twice, and opens and
	 * closes the database itself.
	 */
	private long getBurnedMsg(String msgIds) {
		StringBuilder searchRecordSql = new StringBuilder();
		searchRecordSql
				.append("select * from ")
				.append(ChatRecordModel.TABLE_NAME)
				.append(" where ")
				.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.ID])
				.append(" = ?")
				.append(" or ")
				.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID])
				.append(" = ?");

		long conversionId = -1;
		Cursor cursorChatRecord = null;
		try {
			openReadableDB();
			cursorChatRecord = query(searchRecordSql.toString(),
					new String[] { msgIds, msgIds });
			if (checkCursorAvaible(cursorChatRecord)) {
				cursorChatRecord.moveToFirst();
				String msgStatus = cursorChatRecord.getString(ChatRecordModel.MSG_STATUS);
				// Only burn-after-reading records ("1", and "3" encrypted) give a conversation id;
				// every other status, and a missing record, returns -1, and the caller then skips
				// the delete.
				if ("1".equals(msgStatus) || "3".equals(msgStatus)) {
					conversionId = cursorChatRecord.getLong(ChatRecordModel.CONVERSATION_ID);
				}
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (cursorChatRecord != null) {
				cursorChatRecord.close();
			}
			closeDB();
		}
		return conversionId;
	}

	/**
	 * 摧毁可阅后既焚的消息
	 * 
	 * @param msgIds
	 */
	public void deleteBurnedMsg(List<String> msgIds) {
		// A null or empty list does nothing.
		if (msgIds == null || msgIds.size() == 0) {
			return;
		}
		for (String msgid : msgIds) {
			// getBurnedMsg and deleteOneChatRecord each open and close the database, so every id
			// costs two sessions.
			long conversionid = getBurnedMsg(msgid);
			if (conversionid > -1) {
				// The id string is parsed with Long.valueOf. A non-numeric id throws
				// NumberFormatException and stops the loop, leaving later ids untouched.
				deleteOneChatRecord(conversionid,
						Long.valueOf(msgid));
			}
		}
	}

	/**
	 * 更新我发出去的消息<br/>
	 * 设置已被查看状态
	 * 
	 * @param packageIds
	 */
	public void updateMyMessageReadStatus(List<String> packageIds, boolean read) {
		if (packageIds == null || packageIds.size() <= 0) {
			return;
		}
		try {
			// The list size sets the number of placeholders, and the list itself is bound as their
			// arguments. For three package ids the clause becomes msg_package_id in (?,?,?).
			String placeHolder = makePlaceholders(packageIds.size());
			StringBuilder updateFriendReadStatusSql = new StringBuilder();
			updateFriendReadStatusSql.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID])
					.append(" in ").append("(").append(placeHolder)
					.append(")");
			this.openWritableDB();
			ContentValues contentValues = new ContentValues();
			// 1:已读, 0:未读
			contentValues.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATUS_FOR_MY_MESSAGE], read ? 1 : 0);
			// Marking read also sets is_sucess to true; marking unread leaves is_sucess unchanged.
			if (read) {
				contentValues.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS], true);
			}
			long rowId = this.update(ChatRecordModel.TABLE_NAME, contentValues, updateFriendReadStatusSql.toString(), packageIds.toArray(new String[packageIds.size()]));
			LxLog.d("nn",rowId+"");
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			this.closeDB();
		}
	}

	/**
	 * Builds a comma-separated list of len question marks for an IN clause: len 1 gives "?" and
	 * len 3 gives "?,?,?". Zero or a negative len throws, but both callers return early on an
	 * empty list before calling it.
	 */
	private String makePlaceholders(int len) {
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			throw new RuntimeException("No placeholders");
		} else {
			// len marks and len-1 commas make exactly len*2-1 characters, so the builder never
			// grows; for len 3 that is 5.
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",").append("?");
			}
			return sb.toString();
		}
	}

	/**
	 * 更新对方发来的消息为已查看<br/>
	 * 
	 * @param packageIds
	 */
	public void updateFriendMessageReadStatus(List<String> packageIds, boolean read) {
		// Same as updateMyMessageReadStatus, but it writes read_status_for_friend_message and
		// never touches is_sucess.
		if (packageIds == null || packageIds.size() <= 0) {
			return;
		}
		try {
			String placeHolder = makePlaceholders(packageIds.size());
			StringBuilder updateFriendReadStatusSql = new StringBuilder();
			updateFriendReadStatusSql.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID])
					.append(" in ").append("(").append(placeHolder)
					.append(")");
			this.openWritableDB();
			ContentValues contentValues = new ContentValues();
			contentValues.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATUS_FOR_FRIEND_MESSAGE], read ? 1 : 0);
			this.update(ChatRecordModel.TABLE_NAME, contentValues, updateFriendReadStatusSql.toString(), packageIds.toArray(new String[packageIds.size()]));
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			this.closeDB();
		}
	}

	/**
	 * 根据聊天记录刷新conversation的状态
	 * 
	 * @param conversationId
	 *            conversationId
	 * @return 更新结果等于conversationId时返回true
	 */
	public boolean updateConversationStatus(long conversationId) {
		// Opens the database, recomputes the summary through updateConversation, then broadcasts
		// again after the broadcast updateConversation already sent. Returns true only when
		// updateConversation's result equals conversationId; that result is -1 when the
		// conversation has no records.
		long updateRowid = -1;
		Cursor countCursor = null;
		Cursor lastestCursor = null;
		try {
			openWritableDB();
			updateRowid = updateConversation(conversationId);
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
			if (lastestCursor != null) {
				lastestCursor.close();
			}
		}

		Intent intent = new Intent("xmpp.qxun.org.insertCharRecord");
		Application.getContext().sendBroadcast(intent);
		return updateRowid == conversationId;
	}

	/**
	 * 清除指定的conversion的聊天记录，并重置会话信息
	 * 
	 * @param conversationId
	 *            conversationId
	 * @return 总是返回true
	 */
	public boolean clearConversationData(long conversationId) {
		try {
			openWritableDB();
			// Deletes every record of the conversation. The conversation row itself is kept and
			// reset below, so it still appears in lists.
			delete(ChatRecordModel.TABLE_NAME,
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID]
							+ " = ?",
					new String[] { String.valueOf(conversationId) });

			// Reset values: no unread messages, a date of now (which sorts the row first in the
			// date-ordered lists), marked read, empty snippet and text type.
			ContentValues contentValues = new ContentValues();
			contentValues.put(
					ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT],
					0);
			contentValues
					.put(ConversationModel.COLUMN_NAME[ConversationModel.DATE],
							String.valueOf(System.currentTimeMillis()));
			contentValues.put(
					ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS],
					1);
			contentValues.put(
					ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET],
					"");
			contentValues.put(
					ConversationModel.COLUMN_NAME[ConversationModel.RECORD_TYPE],
					MsgType.TEXT.ordinal());

			update(ConversationModel.TABLE_NAME,
					contentValues,
					ConversationModel.COLUMN_NAME[ConversationModel.ID]
							+ " = ?",
					new String[] { String.valueOf(conversationId) });
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}

		Intent intent = new Intent("xmpp.qxun.org.insertCharRecord");
		Application.getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * 删除指定的conversion及其聊天记录
	 * 
	 * @param conversationId
	 *            conversationId
	 * @return 总是返回true
	 */
	public boolean deleteConversation(long conversationId) {
		try {
			openWritableDB();
			// The conversation row is removed first, then all records that point at it, in the
			// same open session.
			delete(ConversationModel.TABLE_NAME,
					ConversationModel.COLUMN_NAME[ConversationModel.ID]
							+ " = ?",
					new String[] { String.valueOf(conversationId) });

			delete(ChatRecordModel.TABLE_NAME,
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID]
							+ " = ?",
					new String[] { String.valueOf(conversationId) });
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}

		Intent intent = new Intent("xmpp.qxun.org.insertCharRecord");
		Application.getContext().sendBroadcast(intent);
		return true;
	}

	/**
	 * 查询是否存在已经存在的message
	 * 
	 * @param packageId
	 *            消息的packageId
	 * @return false 如果没有存在该聊天记录则返回false
	 */
	public boolean isContainMsg(String packageId) {
		// A null or empty packageId returns false without a query. Any exception during the lookup
		// also returns false.
		boolean result = false;
		if (!TextUtils.isEmpty(packageId)) {
			Cursor cursor = null;
			try {
				openReadableDB();
				StringBuilder lastestSql = new StringBuilder();
				lastestSql
						.append("select * from ")
						.append(ChatRecordModel.TABLE_NAME)
						.append(" where ")
						.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID])
						.append(" = ?");
				cursor = query(lastestSql.toString(), new String[] { packageId });
				// True when the cursor passes checkCursorAvaible, meaning a record with this
				// package id is already stored.
				result = checkCursorAvaible(cursor);

			} catch (Exception e) {
				return result;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * 删除一条聊天记录并刷新会话
	 * 
	 * @param conversationId
	 *            conversationId
	 * @param recordId
	 *            记录ID或者是Packageid
	 * @return 总是返回true
	 */
	public boolean deleteOneChatRecord(long conversationId, long recordId) {
		// recordId is matched against both the row id and the package id. The conversation is then
		// recounted so its snippet moves to the next newest record. If the last record was
		// removed, updateConversation finds none and leaves the row's snippet and date as they
		// were.
		try {
			openWritableDB();
			LxLog.d("PopupWindow", "deleteOneChatRecord  id:"+recordId+",converationid:"+conversationId);
			delete(ChatRecordModel.TABLE_NAME,
					ChatRecordModel.COLUMN_NAME[ChatRecordModel.ID]
							+ " = ?" + " or "
							+ ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID]
							+ " = ?",
					new String[] { String.valueOf(recordId), String.valueOf(recordId) });

			updateConversation(conversationId);

		} catch (Exception e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return true;
	}

	/**
	 * 获取会话未读信息数量<br>
	 * 
	 * @param type
	 * @return
	 */
	public int getUnreadConversationCount(ConversationType type) {
		// Counts unread records, not conversations. A record counts when read_state and
		// ignore_read_status are both <= 0 and its user_id has a friend_table row whose private
		// flag equals type.ordinal(). Records without such a friend row are not counted, and a
		// null type throws inside the try and yields 0.
		int count = 0;
		Cursor countCursor = null;
		try {
			openWritableDB();

			StringBuilder countSql = new StringBuilder();
			countSql.append("select count(*) from ")
					.append(ChatRecordModel.TABLE_NAME)
					.append(",")
					.append("friend_table")
					.append(" where ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE])
					.append("<= 0 ")
					.append(" and ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IGNORE_READ_STATUS])
					.append("<= 0 ")
					.append(" and ")
					.append(ChatRecordModel.TABLE_NAME).append(".")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.USER_ID])
					.append("=").append("friend_table")
					.append(".").append(FriendModel.COLUMN_NAME[FriendModel.USER_ID])
					.append(" and ")
					.append(FriendModel.COLUMN_NAME[FriendModel.IS_PRIVATE_FRI])
					.append(" = ").append(type.ordinal());
			
			countCursor = query(countSql.toString());
			if (checkCursorAvaible(countCursor)) {
				// count(*) always yields one row, so the first column of the first row is the
				// count.
				countCursor.moveToNext();
				count = countCursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
			closeDB();
		}
		return count;
	}

	@Override
	public synchronized void clearData() {
		try {
			openWritableDB();
			delete(ChatRecordModel.TABLE_NAME, null, null);
			delete(ConversationModel.TABLE_NAME, null, null);
		} catch (DaoException e) {
			LxLog.d(TAG, e.getMessage());
		} finally {
			closeDB();
		}

		Intent intent = new Intent("xmpp.qxun.org.insertCharRecord");
		Application.getContext().sendBroadcast(intent);
	}

	/**
	 * Needs an open database from the caller and does not close it. Recomputes the summary from
	 * the records: unread count, plus the newest record's time, content, type and status. Returns
	 * the update result, or -1 when the conversation has no records or a query fails; in that case
	 * the row is left as it was.
	 */
	private long updateConversation(long converationid) {
		long updateRowid = -1;
		Cursor countCursor = null;
		Cursor lastestCursor = null;
		try {
			// 获取未读信息数量
			StringBuilder countSql = new StringBuilder();
			// A record is unread only when read_state <= 0 and ignore_read_status <= 0; setting
			// either flag to 1 drops it from the count.
			countSql.append("select count(*) from ")
					.append(ChatRecordModel.TABLE_NAME)
					.append(" where ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE])
					.append("<= 0 and ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IGNORE_READ_STATUS])
					.append(" <= 0 and ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
					.append(" = ").append(converationid);
			
			countCursor = query(countSql.toString());
			if (checkCursorAvaible(countCursor)) {
				countCursor.moveToNext();
				int unReadCount = countCursor.getInt(0);

				// 获取最后一条消息的信息
				StringBuilder lastestSql = new StringBuilder();
				// The newest record by record time supplies the snippet, date, type and status.
				lastestSql
						.append("select * from ")
						.append(ChatRecordModel.TABLE_NAME)
						.append(" where ")
						.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
						.append(" = ").append(converationid)
						.append(" order by ")
						.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
						.append(" desc ")
						.append(" limit 1");
				
				lastestCursor = query(lastestSql.toString());
				if (checkCursorAvaible(lastestCursor)) {
					lastestCursor.moveToFirst();
					String recordContent = lastestCursor.getString(ChatRecordModel.RECORD_CONTENT);
					String recordTime = lastestCursor.getString(ChatRecordModel.RECORD_TIME);
					int recordType = lastestCursor.getInt(ChatRecordModel.RECORD_TYPE);
					String msgStatus = lastestCursor.getString(ChatRecordModel.MSG_STATUS);

					ContentValues contentValues = new ContentValues();
					contentValues
							.put(ConversationModel.COLUMN_NAME[ConversationModel.DATE],
									recordTime);
					contentValues
							.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET],
									recordContent);
					// For example, with three records that are unread, read and unread, the count
					// is 2 and read_status becomes 0. The snippet still comes from the newest
					// record, whatever its read state.
					contentValues
							.put(ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT],
									unReadCount);
					// READ_STATUS becomes 0 when unread records exist and 1 when none do.
					contentValues.put(
							ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS],
							unReadCount > 0 ? 0 : 1);
					contentValues.put(
							ConversationModel.COLUMN_NAME[ConversationModel.RECORD_TYPE],
							recordType);
					contentValues.put(
							ConversationModel.COLUMN_NAME[ConversationModel.MSG_STATUS],
							msgStatus);
					updateRowid = update(ConversationModel.TABLE_NAME,
							contentValues,
							ConversationModel.COLUMN_NAME[ConversationModel.ID]
									+ "=  ? ",
							new String[] { String.valueOf(converationid) });
				}
			}
		} catch (Exception e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
			if (lastestCursor != null) {
				lastestCursor.close();
			}
		}

		// Sent on every call, including when nothing was updated, so callers that broadcast as
		// well send two.
		Intent intent = new Intent("xmpp.qxun.org.insertCharRecord");
		Application.getContext().sendBroadcast(intent);
		return updateRowid;
	}

	/**
	 * 从cursor中构建出一个Conversation
	 * 
	 * @param cursor
	 * @return Conversation
	 */
	private Conversation builderConversationVO(Cursor cursor) {
		// Reads by column position, so it only works on cursors from select * on the conversation
		// table, whose columns come in COLUMN_NAME order.
		Conversation conversion = new Conversation();
		conversion.conversationId = cursor
				.getLong(ConversationModel.ID);
		conversion.recipentUid = cursor
				.getString(ConversationModel.RECIPIENT_UIDS);
		conversion.date = cursor.getString(ConversationModel.DATE);
		conversion.msgCount = cursor.getInt(ConversationModel.MESSAGE_COUNT);
		conversion.snippet = cursor.getString(ConversationModel.MESSAGE_SNIPPET);
		// read_status > 0 counts as read; the 0 written by updateConversation or
		// createConversation means unread.
		conversion.readStatus = cursor
				.getInt(ConversationModel.READ_STATUS) > 0;
		// The stored value is the MsgType ordinal written by createConversation and
		// updateConversation, turned back into a type through MsgType.valueOf.
		conversion.currentMsgType = MsgType.valueOf(cursor
				.getInt(ConversationModel.RECORD_TYPE));
		conversion.setMsgStatus(cursor.getString(ConversationModel.MSG_STATUS));
		return conversion;
	}

	/**
	 * 从cursor中构建出一个MsgItem
	 * 
	 * @param cursor
	 * @return MsgItem
	 */
	private MsgItem builderMsgItemVO(Cursor cursor) {
		// Same positional rule as builderConversationVO, applied to select * on the record table.
		// Adding or reordering a column in ChatRecordModel.COLUMN_NAME changes which value each
		// index reads.
		MsgItem item = new MsgItem();
		item.conversionId = cursor.getLong(ChatRecordModel.CONVERSATION_ID);
		item.msgItemId = cursor.getLong(ChatRecordModel.ID);
		item.date = cursor.getString(ChatRecordModel.RECORD_TIME);
		item.userId = cursor.getString(ChatRecordModel.USER_ID);
		item.userName = cursor.getString(ChatRecordModel.USER_NAME);
		item.isRead = cursor.getInt(ChatRecordModel.READ_STATE) > 0 ? true
				: false;
		item.sentState = cursor.getInt(ChatRecordModel.IS_SUCESS);
		item.content = cursor.getString(ChatRecordModel.RECORD_CONTENT);
		item.type = MsgType.valueOf(cursor.getInt(ChatRecordModel.RECORD_TYPE));
		// 设置附加信息
		String url = cursor.getString(ChatRecordModel.URL);
		String property = cursor.getString(ChatRecordModel.PROPERTY);
		String loacalPath = cursor.getString(ChatRecordModel.LOCAL_PATH);

		item.setUrl(url);
		item.setProperty(property);
		item.setResLocalPath(loacalPath);
		// These flags start at -1 when false, so any value not above 0, the initial -1 included,
		// reads as false.
		item.setFriendReadMyMsg(cursor
				.getInt(ChatRecordModel.READ_STATUS_FOR_MY_MESSAGE) > 0 ? true
				: false);
		item.setReadFriendMsg(cursor
				.getInt(ChatRecordModel.READ_STATUS_FOR_FRIEND_MESSAGE) > 0 ? true
				: false);
		item.setPackageId(cursor.getString(ChatRecordModel.MSG_PACKAGE_ID));
		item.setRecipienttUId(cursor.getString(ChatRecordModel.MSG_RECIPIENT_UID));
		item.setMsgState(cursor.getString(ChatRecordModel.MSG_STATUS));
		// Only exactly 1 counts as expired.
		item.setEncExpiredMsg(cursor.getInt(ChatRecordModel.ISENCEXPIREDMSG) == 1 ? true
				: false);
		item.setEncPWD(cursor.getString(ChatRecordModel.ENCPWD));
		return item;
	}

	/**
	 * 创建一个新的聊天会话数据<br>
	 * 
	 * @param msgItem
	 * @return
	 */
	private long createConversation(MsgItem msgItem) {
		// Inserts with message_count 0; insertCharRecord runs updateConversation right after to
		// set the real count. Returns the new row id, or the negative result of a failed insert.
		ContentValues contentValues = new ContentValues();
		String recipentId;
		// 如果接收者是自己，则以发送者作为会话对象
		if (UserInfoUtil.getUserId(mContext).equals(msgItem.recipienttUId)) {
			recipentId = msgItem.userId;
		} else {
			recipentId = msgItem.recipienttUId;
		}
		contentValues.put(
				ConversationModel.COLUMN_NAME[ConversationModel.RECIPIENT_UIDS],
				recipentId);
		contentValues.put(
				ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_COUNT],
				0);
		contentValues.put(ConversationModel.COLUMN_NAME[ConversationModel.DATE],
				msgItem.date);
		contentValues.put(
				ConversationModel.COLUMN_NAME[ConversationModel.READ_STATUS],
				msgItem.isRead ? 1 : 0);
		contentValues.put(
				ConversationModel.COLUMN_NAME[ConversationModel.MESSAGE_SNIPPET],
				msgItem.content);
		contentValues.put(
				ConversationModel.COLUMN_NAME[ConversationModel.RECORD_TYPE],
				msgItem.type.ordinal());
		contentValues.put(
				ConversationModel.COLUMN_NAME[ConversationModel.MSG_STATUS],
				msgItem.getMsgState());
		return insert(ConversationModel.TABLE_NAME, null, contentValues);
	}

	/**
	 * The duplicate check reads msgItem.conversionId, which insertCharRecord sets before calling
	 * here. Returns -1 and writes nothing when a call record with the same time already exists in
	 * that conversation. The history-changed flag is set either way.
	 */
	private long insertMsgItem(MsgItem msgItem) {
		long msgRecordId = -1;
		ContentValues values = createMsgItemContentValues(msgItem);
		if (!isContainCallItem(msgItem)) {
			msgRecordId = insert(ChatRecordModel.TABLE_NAME, null, values);
		}
		GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
		return msgRecordId;
	}

	// 判断会话中是否已存在与该消息时间完全相同的通话记录
	private boolean isContainCallItem(MsgItem item) {
		// Matches only dialed, missed or received call types whose record time equals item.date in
		// the same conversation, so other types never count as duplicates here. The database must
		// already be open.
		Cursor cursor = null;
		try {
			StringBuilder lastestSql = new StringBuilder();
			lastestSql
					.append("select * from ")
					.append(ChatRecordModel.TABLE_NAME)
					.append(" where ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID])
					.append(" = ").append(item.conversionId)
					.append(" and (")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
					.append(" = ").append(MsgType.DIALED_CALL.ordinal())
					.append(" or ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
					.append(" = ").append(MsgType.MISSED_CALL.ordinal())
					.append(" or ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE])
					.append(" = ").append(MsgType.RECEIVED_CALL.ordinal())
					.append(")")
					.append(" and ")
					.append(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME])
					.append(" = ?");
			
			cursor = query(lastestSql.toString(), new String[] { item.date });
			return checkCursorAvaible(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 从msgItem构建出contentValues
	 * 
	 * @param msgItem
	 * @return ContentValues msg对象构建出通用的ContentValues
	 */
	private ContentValues createMsgItemContentValues(MsgItem msgItem) {
		// Maps every record column except the id, record path, room id and room name; the id comes
		// from the insert.
		ContentValues values = new ContentValues();
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.USER_ID],
				msgItem.userId);
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.USER_NAME],
				msgItem.userName);
		values.put(
				ChatRecordModel.COLUMN_NAME[ChatRecordModel.CONVERSATION_ID],
				msgItem.conversionId);
		values.put(
				ChatRecordModel.COLUMN_NAME[ChatRecordModel.IGNORE_READ_STATUS],
				msgItem.isIgnoreStatus() ? 1 : 0);
		values.put(
				ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATE],
				msgItem.isRead ? 1 : 0);
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_CONTENT],
				msgItem.content);
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.IS_SUCESS],
				msgItem.sentState);
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TIME],
				msgItem.date);
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.RECORD_TYPE],
				msgItem.type.ordinal());

		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.URL],
				msgItem.getUrl());
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.PROPERTY],
				msgItem.getProperty());
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.LOCAL_PATH],
				msgItem.getResLocalPath());
		values.put(
				ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATUS_FOR_MY_MESSAGE],
				msgItem.isFriendReadMyMsg() ? 1 : -1);// 使用未发送状态初始化
		// Like the line above, a false flag is stored as -1 rather than 0.
		values.put(
				ChatRecordModel.COLUMN_NAME[ChatRecordModel.READ_STATUS_FOR_FRIEND_MESSAGE],
				msgItem.isReadFriendMsg() ? 1 : -1);
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_PACKAGE_ID],
				msgItem.getPackageId());
		values.put(
				ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_RECIPIENT_UID],
				msgItem.getRecipienttUId());
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.MSG_STATUS],
				msgItem.getMsgState());
		// isExpiredMsg reads the secret on its own, so for status "2" or "3" the secret is read
		// once more for picture messages.
		values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.ISENCEXPIREDMSG],
				isExpiredMsg(msgItem) ? 1 : 0);

		// The secret is looked up only for picture messages with status "2" or "3". Read errors
		// are printed and leave it empty.
		String secret = "";
		if ("2".equals(msgItem.getMsgState())
				|| "3".equals(msgItem.getMsgState())) {
			// 图片消息保存对应的密钥
			if (msgItem.getType() == MsgType.PICTURE) {
				try {
					secret = XmlUtil.getXmlUtil()
							.readsecret(msgItem.getUserId());
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A secret that is empty or at most 8 characters long is stored as an empty string, the
		// same length rule isExpiredMsg applies.
		if (StringUtils.isEmpty(secret) || secret.length() <= 8) {
			values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.ENCPWD], "");
		} else {
			values.put(ChatRecordModel.COLUMN_NAME[ChatRecordModel.ENCPWD],
					secret);
		}

		return values;
	}

	/**
	 * 判断是否为过期的阅后即焚消息
	 * 
	 * @param msgItem
	 * @return
	 */
	public static boolean isExpiredMsg(MsgItem msgItem) {
		// Only status "2" or "3" can be expired; every other status returns false. With such a
		// status, the message is expired when the secret is missing or at most 8 characters long,
		// or when its time lies more than 30 days after the last call time. Without a stored last
		// call time it is not expired.
		boolean result = false;
		if ("2".equals(msgItem.getMsgState())
				|| "3".equals(msgItem.getMsgState())) {
			String secret = "";
			try {
				secret = XmlUtil.getXmlUtil().readsecret(msgItem.getUserId());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringUtils.isEmpty(secret) || secret.length() <= 8) {
				// 密钥错误或者密钥不存在
				result = true;
			} else {
				String lastestCallTime = UserInfoUtil
						.getLastCallTimeForAFriend(Application.getContext(),
								msgItem.getUserId());
				if (!StringUtils.isEmpty(lastestCallTime)) {
					// Both times are millisecond strings read with Long.parseLong; a non-numeric
					// value throws NumberFormatException out of this method.
					long msgSendTime = Long.parseLong(msgItem.getDate());
					Date encDate = new Date();
					long encTime = Long.parseLong(lastestCallTime);
					encDate.setTime(encTime);

					// 密钥在最后一次通话后30天过期
					Calendar encExpiredTime = Calendar.getInstance();
					encExpiredTime.setTime(encDate);
					// Example: a last call at 1,000,000,000,000 ms plus 30 days (2,592,000,000 ms,
					// give or take daylight saving in the local calendar) gives 1,002,592,000,000.
					// A message sent at 1,003,000,000,000 is expired; one sent at
					// 1,002,000,000,000 is not.
					encExpiredTime.add(Calendar.DAY_OF_YEAR, 30);
					if (msgSendTime > encExpiredTime.getTimeInMillis()) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The record table is reported as this DAO's table; the conversation table is only reached
	 * through the explicit names used in the queries above.
	 */
	@Override
	String getTableName() {
		return ChatRecordModel.TABLE_NAME;
	}

	/**
	 * Schema of the record table. Each index constant below is both the position of its name in
	 * COLUMN_NAME and the column's position in CREATE_SQL. builderMsgItemVO and getBurnedMsg read
	 * select * cursors by these positions, so all three must change together.
	 */
	public static class ChatRecordModel implements BaseColumns {

		public static final String TABLE_NAME = "chat_record_table";
		public static final String INDEX_NAME = "chat_record_index";
		/**
		 * _ID comes from BaseColumns and becomes the INTEGER PRIMARY KEY column.
		 */
		public static final String[] COLUMN_NAME = new String[] { _ID,
				"record_path",// 录音或图片的存储路径
				"room_id",// 房间ID
				"user_id",// 用户id
				"user_name", // 用户名
				"room_name",// 房间名
				"date",// 聊天时间
				"record_type",// 记录种类
				"record_content",// 聊天记录内容
				"is_sucess",     // 发送接收状态
				"read_state",// 阅读状态
				"conversion_id",// conversation ID 很关键
				"ignore_read_status", // 忽略的已读状态
				"url", "property", "local_path", 
				"read_status_for_my_message", // 已被查看状态（我发出的消息）
				"read_status_for_friend_message", // 已查看（对方发来的消息）
				"msg_package_id", // 与服务器联动的唯一消息ID
				"msg_recipient_uid" ,// 消息接受人ID
				"is_enc_expired_msg", // 标示是否为过期的阅后即焚的消息
				"enc_pwd", // 加密密钥
				"msg_status" // 消息状态
		};
		
		public static final int ID = 0;
		public static final int RECORD_PATH = 1;
		public static final int ROOM_ID = 2;
		public static final int USER_ID = 3;
		public static final int USER_NAME = 4;
		public static final int ROOM_NAME = 5;
		public static final int RECORD_TIME = 6;
		public static final int RECORD_TYPE = 7;
		public static final int RECORD_CONTENT = 8;
		public static final int IS_SUCESS = 9;
		public static final int READ_STATE = 10;
		public static final int CONVERSATION_ID = 11;
		public static final int IGNORE_READ_STATUS = 12;
		public static final int URL = 13;
		public static final int PROPERTY = 14;
		public static final int LOCAL_PATH = 15;
		public static final int READ_STATUS_FOR_MY_MESSAGE = 16;
		public static final int READ_STATUS_FOR_FRIEND_MESSAGE = 17;
		public static final int MSG_PACKAGE_ID = 18;
		public static final int MSG_RECIPIENT_UID = 19;
		public static final int ISENCEXPIREDMSG = 20;
		public static final int ENCPWD = 21;
		public static final int MSG_STATUS = 22;

		/**
		 * Upgrade statements: the two ALTER statements add the expiry flag and the key column to
		 * an older table, and UPDATE_TABLE sets the flag to 0 on every existing row.
		 */
		public static final String UPDATE_TABLE = "UPDATE " + TABLE_NAME
				+ " SET " + COLUMN_NAME[ISENCEXPIREDMSG] + " = 0; ";
		public static final String MODIFY_TABLE_01 = "ALTER TABLE " + TABLE_NAME
				+ " ADD COLUMN " + COLUMN_NAME[ISENCEXPIREDMSG] + " INTEGER; ";
		public static final String MODIFY_TABLE_02 = "ALTER TABLE " + TABLE_NAME
				+ " ADD COLUMN " + COLUMN_NAME[ENCPWD] + " TEXT; ";

		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
				+ "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
				+ COLUMN_NAME[RECORD_PATH] + " TEXT, " + COLUMN_NAME[ROOM_ID]
				+ " TEXT, " + COLUMN_NAME[USER_ID] + " TEXT, "
				+ COLUMN_NAME[USER_NAME] + " TEXT, " + COLUMN_NAME[ROOM_NAME]
				+ " TEXT, " + COLUMN_NAME[RECORD_TIME] + " TEXT, "
				+ COLUMN_NAME[RECORD_TYPE] + " INTEGER, "
				+ COLUMN_NAME[RECORD_CONTENT] + " TEXT, "
				+ COLUMN_NAME[IS_SUCESS] + " INTEGER, "
				+ COLUMN_NAME[READ_STATE] + " INTEGER, "
				+ COLUMN_NAME[CONVERSATION_ID] + " INTEGER,"
				+ COLUMN_NAME[IGNORE_READ_STATUS] + " INTEGER,"
				+ COLUMN_NAME[URL] + " TEXT," 
				+ COLUMN_NAME[PROPERTY] + " TEXT," 
				+ COLUMN_NAME[LOCAL_PATH] + " TEXT," 
				+ COLUMN_NAME[READ_STATUS_FOR_MY_MESSAGE] + " INTEGER,"
				+ COLUMN_NAME[READ_STATUS_FOR_FRIEND_MESSAGE]+ " INTEGER,"
				+ COLUMN_NAME[MSG_PACKAGE_ID] + " INTEGER,"
				+ COLUMN_NAME[MSG_RECIPIENT_UID] + " TEXT," 
				+ COLUMN_NAME[ISENCEXPIREDMSG] + " INTEGER," 
				+ COLUMN_NAME[ENCPWD] + " TEXT," 
				+ COLUMN_NAME[MSG_STATUS] + " INTEGER );";
		
		/**
		 * One composite index over id, user, conversation, package id and time; IF NOT EXISTS lets
		 * the statement run again without error.
		 */
		public static final String CREATE_INDEX_SQL = "CREATE INDEX IF NOT EXISTS "
				+ INDEX_NAME
				+ " ON "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_NAME[ID]
				+ " , "
				+ COLUMN_NAME[USER_ID]
				+ " , "
				+ COLUMN_NAME[CONVERSATION_ID]
				+ " , "
				+ COLUMN_NAME[MSG_PACKAGE_ID]
				+ " , "
				+ COLUMN_NAME[RECORD_TIME] + ");";
	}

	/**
	 * Schema of the conversation table, with one row per peer uid. Rows are found by
	 * recipent_uids, and createPrivateFriendConversion checks for one before inserting. Index
	 * constants follow the same positional rule as ChatRecordModel.
	 */
	public static class ConversationModel implements BaseColumns {

		public static final String TABLE_NAME = "conversion_table";
		public static final String INDEX_NAME = "conversion_index";
		public static final String[] COLUMN_NAME = new String[] { _ID,
				"recipent_uids", // 消息接收者ID
				"message_count",// message数量
				"date", "read_status",// 阅读状态
				"snippet", "record_type", // 记录类型
				"msg_status" // 消息状态
		};
		public static final int ID = 0; // 会话ID
		public static final int RECIPIENT_UIDS = 1;// 用户
		/**
		 * message_count holds the unread count computed by updateConversation, not the total
		 * number of records.
		 */
		public static final int MESSAGE_COUNT = 2;// 未读状态的条数
		public static final int DATE = 3;// 时间
		public static final int READ_STATUS = 4;// 阅读状态
		public static final int MESSAGE_SNIPPET = 5;// 聊天内容
		public static final int RECORD_TYPE = 6;// 记录类型
		public static final int MSG_STATUS = 7; // 消息状态

		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
				+ "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
				+ COLUMN_NAME[RECIPIENT_UIDS] + " TEXT, "
				+ COLUMN_NAME[MESSAGE_COUNT] + " INTEGER, " + COLUMN_NAME[DATE]
				+ " TEXT, " + COLUMN_NAME[READ_STATUS] + " TEXT, "
				+ COLUMN_NAME[MESSAGE_SNIPPET] + " TEXT, "
				+ COLUMN_NAME[RECORD_TYPE] + " INTEGER, "
				+ COLUMN_NAME[MSG_STATUS] + " INTEGER );";

		/**
		 * Covers the id, date and recipient uid, the columns used above for lookups and ordering.
		 */
		public static final String CREATE_INDEX_SQL = "CREATE INDEX IF NOT EXISTS "
				+ INDEX_NAME
				+ " ON "
				+ TABLE_NAME
				+ " ("
				+ COLUMN_NAME[ID]
				+ " , "
				+ COLUMN_NAME[DATE]
				+ " , "
				+ COLUMN_NAME[RECIPIENT_UIDS]
				+ ");";
	}
}
