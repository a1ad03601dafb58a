/*
 * Stores favorites in favorite_table. addFavorites inserts FavoriteModel objects, getFavorite
 * reads them all back, and isFavoriteExisted checks for a row matching user, type and content.
 * Columns are addressed by position in FavoriteModel.COLUMN_NAME: 0 is the integer id, 1 the user
 * id, 2 the user name, 3 the time, 4 the content and 5 the type. Both mapping helpers depend on
 * that order. The public methods are synchronized, and each one opens and closes the database
 * itself.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.storage.db.model.FavoriteModel;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDAO extends AbstractDAO {

	public FavoriteDAO(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "favorite_table";
	}

	public synchronized boolean addFavorites(List<FavoriteModel> favoriteMdoels) {
		// Each model becomes a new row, with no duplicate check. The result is false if any insert
		// returns -1 or a DaoException ends the loop. An empty list returns true.
		boolean resultValue = true;
		if (favoriteMdoels != null && favoriteMdoels.size() >= 0) {
			try {
				openWritableDB();
				for (FavoriteModel favorite : favoriteMdoels) {
					ContentValues cv = createContentValues(favorite);
					long row = insert(getTableName(), null, cv);

					if (row == -1)
						resultValue = false;
				}
			} catch (DaoException e) {
				LxLog.d(TAG, e.toString());
				resultValue = false;
			} finally {
				closeDB();
			}
		} else {
			closeDB();
		}

		return resultValue;
	}

	public synchronized List<FavoriteModel> getFavorite() {
		Cursor cursor = null;
		// Created before the query, so an empty table or a failed query yields an empty list, not
		// null.
		List<FavoriteModel> favoriteMdoels = new ArrayList<FavoriteModel>();
		try {
			openReadableDB();
			String queryString = "select * from " + getTableName();
			cursor = query(queryString);
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					FavoriteModel favoriteModel = createFavoriteModel(cursor);
					favoriteMdoels.add(favoriteModel);
				}
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB(cursor);
		}
		return favoriteMdoels;
	}

	/**
	 * 判断收藏是否存在.
	 * 
	 * @param userId
	 * @param contentType
	 * @param content
	 */
	public synchronized boolean isFavoriteExisted(String userId, String contentType, String content) {
		Cursor cursor = null;
		boolean isExisted = false;
		try {
			openReadableDB();
			StringBuilder querySql = new StringBuilder();
			// Binds userId to column 1, contentType to column 5 and content to column 4. The
			// argument array must follow that order. Example: ("u1", "text", "hi") matches only
			// rows whose user id is u1, type is text and content is hi.
			querySql.append("select * from ").append(getTableName()).append(" where ").append(FavoriteModel.COLUMN_NAME[1]).append(" = ").append("?")
					.append(" and ").append(FavoriteModel.COLUMN_NAME[5]).append(" = ").append("?").append(" and ")
					.append(FavoriteModel.COLUMN_NAME[4]).append(" = ?");
			cursor = query(querySql.toString(), new String[] { userId, contentType, content });
			if (checkCursorAvaible(cursor)) {
				isExisted = true;
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
			// Returns false on DaoException. The finally block still closes the cursor and
			// database first.
			return false;
		} finally {
			closeDB(cursor);
		}
		return isExisted;
	}

	/**
	 * @param cursor
	 */
	private FavoriteModel createFavoriteModel(Cursor cursor) {
		FavoriteModel favoriteModel = new FavoriteModel();
		// Reads by fixed positions 0 to 5, which assumes select * returns columns in COLUMN_NAME
		// order.
		favoriteModel.setId(cursor.getInt(0));
		favoriteModel.setUserId(cursor.getString(1));
		favoriteModel.setUserName(cursor.getString(2));
		favoriteModel.setTime(cursor.getString(3));
		favoriteModel.setContent(cursor.getString(4));
		favoriteModel.setType(cursor.getString(5));
		return favoriteModel;
	}

	private ContentValues createContentValues(FavoriteModel favoriteModel) {
		ContentValues contentValues = new ContentValues();
		// Column 0 is never put, so a write carries only the five data columns.
		contentValues.put(FavoriteModel.COLUMN_NAME[1], favoriteModel.getUserId());
		contentValues.put(FavoriteModel.COLUMN_NAME[2], favoriteModel.getUserName());
		contentValues.put(FavoriteModel.COLUMN_NAME[3], favoriteModel.getTime());
		contentValues.put(FavoriteModel.COLUMN_NAME[5], favoriteModel.getType());
		contentValues.put(FavoriteModel.COLUMN_NAME[4], favoriteModel.getContent());
		return contentValues;
	}
}
