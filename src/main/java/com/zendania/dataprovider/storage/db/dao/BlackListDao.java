/*
 * Keeps a local table of blocked friends in sync and answers questions about who is blocked, keyed
 * by friend id and built on the shared open/query/insert/update helpers of the parent DAO. Each
 * friend's status is a two-character string: the status lookup treats the last character '1' as
 * "in the friend's block list", and unblocking sets the first character to '0'. Single-row writes
 * copy the nickname and avatar from the friend DAO, while batch writes store the models as given.
 * Every write checks for an existing row first, then updates it or inserts a new one.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.util.AddFriendUtil;

import java.util.ArrayList;
import java.util.List;

public class BlackListDao extends AbstractDAO {
	/**
	 * Friend lookup used to fill in the nickname and avatar when one friend is blocked.
	 */
	private FriendDao mFriendDao;

	BlackListDao(Context context) {
		super(context);
		mFriendDao = (FriendDao) DaoFactory.createInstance(context,
				DaoFactory.DaoType.FRIEND_DAO);
	}

	@Override
	String getTableName() {
		// Returns null; every query in this class names its table directly instead.
		return null;
	}

	public List<BlackListModel> getBlackListData() {
		Cursor mCursor = null;
		try {
			openReadableDB();
			List<BlackListModel> mList = new ArrayList<BlackListModel>();
			String sql = "select * from black_list_table";
			mCursor = query(sql);
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					BlackListModel mBlackListModel = createBlackListModel(mCursor);
					// Only rows whose status passes the shared block check are returned, so rows
					// left by unblocking are skipped.
					if (AddFriendUtil.isFriendInBlackList(mBlackListModel.getBanStatus())) {
						mList.add(mBlackListModel);
					}
				}
				return mList;
			}
			return mList;
		} catch (DaoException e) {
			e.printStackTrace();
			// A DaoException gives null, while a null cursor gives an empty list, so callers must
			// handle both.
			return null;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * Maps the current cursor row to a model; the operation time is not read back.
	 */
	private BlackListModel createBlackListModel(Cursor mCursor) {
		BlackListModel mBlackListModel = new BlackListModel();
		mBlackListModel.setFrdId(mCursor.getString(mCursor
				.getColumnIndex(BlackListModel.COLUMN_NAME[BlackListModel.FRD_ID])));
		mBlackListModel.setNickName(mCursor.getString(mCursor
				.getColumnIndex(BlackListModel.COLUMN_NAME[BlackListModel.FRD_NICKNAME])));

		mBlackListModel.setAvatarSmall(mCursor.getString(mCursor
				.getColumnIndex(BlackListModel.COLUMN_NAME[BlackListModel.AVATAR_SMALL])));
		mBlackListModel.setBanStatus(mCursor.getString(mCursor
				.getColumnIndex(BlackListModel.COLUMN_NAME[BlackListModel.BAN_STATUS])));
		return mBlackListModel;
	}

	private FriendResultVO.FriendVO getFriendById(String frdId) {
		return mFriendDao.getFriendInfo(frdId);
	}

	/**
	 * Batch upsert: for each model, an existing row with its friend id is updated, and otherwise a
	 * new row is inserted.
	 */
	public void addFriendBlackList(List<BlackListModel> blankList) {
		if (blankList != null && blankList.size() > 0) {
			// Any exception stops the loop and is dropped, so later items are not written and the
			// caller gets no signal.
			try {
				openWritableDB();
				for (BlackListModel model : blankList) {
					ContentValues contentValues = buildContentValues(model);
					if (isFrdInBlackListTable(model.getFrdId())) {
						update(
								"black_list_table",
								contentValues,
								new StringBuilder(BlackListModel.COLUMN_NAME[BlackListModel.FRD_ID])
										.append("= ?").toString(),
								new String[] { model.getFrdId() });
					} else {
						insert("black_list_table", null, contentValues);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Blocks one friend. It falls back to the push result for any field the model leaves null, and
	 * it needs the friend to exist in the friend table.
	 */
	public synchronized boolean addFriToBlackList(BlackListModel mBlackListModel) {
		if (mBlackListModel != null) {
			try {
				openWritableDB();
				FriendResultVO.FriendVO mFriendVO = getFriendById(mBlackListModel.getFrdId() == null ? mBlackListModel
						.getmBlackListPushResult().getFrdId()
						: mBlackListModel.getFrdId());
				// An unknown friend id writes nothing and returns false.
				if (mFriendVO != null) {
					ContentValues mValues = buildInsertValues(mBlackListModel,
							mFriendVO);
					long rawCount;
					if (isFrdInBlackListTable(mFriendVO.getUserid())) {
						rawCount = update(
								"black_list_table",
								mValues,
								new StringBuilder(BlackListModel.COLUMN_NAME[BlackListModel.FRD_ID])
										.append("=?").toString(),
								new String[] { mFriendVO.getUserid() });
						LxLog.i("dao", "rawCount update" + rawCount);
					} else {
						rawCount = insert("black_list_table", null,
								mValues);
						LxLog.i("dao", "rawCount insert" + rawCount);
					}
					// Only an insert failure (-1) reports false; an update that matches 0 rows
					// still returns true.
					return rawCount == -1 ? false : true;
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private ContentValues buildContentValues(BlackListModel mBlackListModel) {
		ContentValues mValues = new ContentValues();
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.FRD_ID],
				mBlackListModel.getFrdId());
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.FRD_NICKNAME],
				mBlackListModel.getNickName());

		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.AVATAR_SMALL],
				mBlackListModel.getAvatarSmall());
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.BAN_STATUS],
				mBlackListModel.getBanStatus());
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.OPTIME],
				mBlackListModel.getOpTime());

		return mValues;
	}

	/**
	 * Id, status and time come from the model or, when null, from its push result; nickname and
	 * avatar always come from the friend record.
	 */
	private ContentValues buildInsertValues(BlackListModel mBlackListModel,
			FriendResultVO.FriendVO mFriendVO) {
		ContentValues mValues = new ContentValues();
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.FRD_ID],
				mBlackListModel.getFrdId() == null ? mBlackListModel
						.getmBlackListPushResult().getFrdId() : mBlackListModel
						.getFrdId());
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.FRD_NICKNAME],
				mFriendVO.getNickname());

		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.AVATAR_SMALL],
				mFriendVO.avatar);
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.BAN_STATUS],
				mBlackListModel.getBanStatus() == null ? mBlackListModel
						.getmBlackListPushResult().getBanStatus()
						: mBlackListModel.getBanStatus());
		mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.OPTIME],
				mBlackListModel.getOpTime() == null ? mBlackListModel
						.getmBlackListPushResult().getOpTime() : mBlackListModel
						.getOpTime());

		return mValues;
	}

	/**
	 * 判断该好友是否已在黑名单表中
	 * 
	 * @param uid
	 * @return
	 */
	public boolean isFrdInBlackListTable(String uid) {
		Cursor mCursor = null;
		try {
			openReadableDB();
			String querySql = buildQuerySql(uid);
			mCursor = query(querySql);
			// The query always filters by friend id, so any first row means the friend is present.
			if (checkCursorAvaible(mCursor) && mCursor.moveToFirst()) {
				return true;
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return false;
	}

	/**
	 * 解除黑名单功能，将状态改为不屏蔽不屏蔽
	 * 
	 * @param frdId
	 * @return
	 */
	public synchronized boolean cancelBanFrd(String frdId) {
		// A missing row reads as "00", and an empty id reads as "".
		String banStatus = getFrdBanStatus(frdId);
		if (AddFriendUtil.isFriendInBlackList(banStatus)) {
			// Keeps the second character and clears the first; when the check passes, "11" becomes
			// "01".
			banStatus = "0" + banStatus.charAt(1);
		}
		try {
			openWritableDB();
			ContentValues mValues = new ContentValues();

			mValues.put(BlackListModel.COLUMN_NAME[BlackListModel.BAN_STATUS], banStatus);

			long rawCount = update(
					"black_list_table",
					mValues,
					new StringBuilder(BlackListModel.COLUMN_NAME[BlackListModel.FRD_ID])
							.append("=?").toString(),
					new String[] { frdId });
			// An update that matches no row, such as a friend never stored, returns false.
			if (rawCount > 0) {
				return true;
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 传入值为好友的uid，判断这个好友是否被屏蔽true屏蔽，false代表没有屏蔽
	 * 
	 * @param frdId
	 * @return
	 */
	public boolean isFrdBaned(String frdId) {
		String banStatus = getFrdBanStatus(frdId);
		return AddFriendUtil.isFriendInBlackList(banStatus);
	}

	private String buildQuerySql(String frdId) {
		StringBuilder queryStrBuilder = new StringBuilder("select * from ");
		// The id is quoted through sqlEscapeString. A null id yields "= null", which matches no
		// row in SQL, so it reads as absent.
		queryStrBuilder.append("black_list_table").append(" where ")
				.append(BlackListModel.COLUMN_NAME[BlackListModel.FRD_ID]).append("=")
				.append(frdId == null ? "null" : DatabaseUtils.sqlEscapeString(frdId));
		return queryStrBuilder.toString();
	}

	public String getFrdBanStatus(String frdId) {
		// An empty or null id returns "" without touching the database.
		if (TextUtils.isEmpty(frdId)) {
			return "";
		}
		String sql = buildQuerySql(frdId);
		Cursor mCursor = null;
		try {
			openReadableDB();
			mCursor = query(sql);
			if (checkCursorAvaible(mCursor) && mCursor.moveToFirst()) {
				return mCursor.getString(mCursor
						.getColumnIndex(BlackListModel.COLUMN_NAME[BlackListModel.BAN_STATUS]));
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
				// The database is closed here only when a cursor was obtained.
				closeDB();
			}
		}
		// Returned when no row exists or the query throws, so "not found" and "error" look the
		// same.
		return "00";
	}
	
	public boolean isInFrdBlackList(String friId){
		String banStatus = getFrdBanStatus(friId);
		// Only the second character counts here; for example "01" is true and "10" is false. The
		// empty string from a blank id gives false.
		if (banStatus.endsWith("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true when the table has no rows and also when the query fails.
	 */
	public boolean isEmpty() {
		Cursor mCursor = null;
		try {
			openReadableDB();
			String sql = "select * from black_list_table";
			mCursor = query(sql);
			if (checkCursorAvaible(mCursor) && mCursor.moveToFirst()) {
				return false;
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return true;
	}
}
