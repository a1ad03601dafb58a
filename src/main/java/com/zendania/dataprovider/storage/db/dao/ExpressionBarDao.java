/*
 * Stores sticker package records in expression_bar_list_table and converts rows to ExpressionBar
 * objects and back. Most public methods open the database through AbstractDAO, run one query or
 * write, and close it in a finally block. Reads build objects through createExpressionBarModel,
 * which reads columns by the ExpressionBarModel index constants. Writes build their values through
 * createContentValues. addSticker and deleteExpressionBar also report the change to
 * ExpressionBarManager once the table has been touched.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.storage.db.model.ExpressionBarModel;
import com.zendania.dataprovider.xmpp.android.ExpressionBarManager;
import com.zendania.uicompoent.component.ExpressionBar;

import java.util.ArrayList;

public class ExpressionBarDao extends AbstractDAO {

	public ExpressionBarDao(Context context) {
		super(context);
	}

	/**
	 * The name this DAO passes to the AbstractDAO insert, update, delete and query helpers, and
	 * the table every statement below is built against.
	 */
	String getTableName() {
		return "expression_bar_list_table";
	}

	/**
	 * Returns the row whose id column equals packageId. It returns null when packageId is empty or
	 * the literal text "null", when no row matches, or when the query throws DaoException. Only
	 * the first matching row is read.
	 */
	public ExpressionBar getExpressionBarInfo(String packageId) {
		// The text "null" is treated like a missing id, so no query is run for it.
		if (TextUtils.isEmpty(packageId) || "null".equals(packageId))
			return null;
		Cursor cursor = null;
		ExpressionBar expressionBar = null;
		try {
			openReadableDB();
			StringBuilder sql = new StringBuilder();
			// packageId is bound as a "?" parameter, not concatenated into the SQL text.
			sql.append("select * from ").append(getTableName()).append(" where ").append(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.EXPRESSION_BAR_ID]).append(" =?");
			cursor = query(sql.toString(), new String[] { packageId });
			if (checkCursorAvaible(cursor)) {
				cursor.moveToFirst();
				expressionBar = createExpressionBarModel(cursor);
			}
		} catch (DaoException e) {
			LxLog.e(TAG, e.toString());
		} finally {
			// Release happens in finally, so the cursor and database are closed whether or not the
			// query threw.
			if (cursor != null)
				cursor.close();
			closeDB();
		}
		return expressionBar;
	}

	@Override
	public void clearData() {
		super.clearData();
	}

	/**
	 * add new Sticker Info into expression_bar_list_table table, or update it if it already exists
	 * 
	 * @param expressionBar
	 */
	public synchronized boolean addSticker(ExpressionBar expressionBar) {
		// Starts as true and turns false only when an insert or update returns -1 or a
		// DaoException is caught. A null expressionBar therefore also returns true.
		boolean resultValue = true;
		if (expressionBar != null) {
			try {
				openWritableDB();
				StringBuilder querySql = new StringBuilder();
				Cursor queryCursor = null;
				// Built once before the branch, so the insert and the update use the same values.
				// Empty text fields are left out, so an update keeps their stored values.
				ContentValues cv = createContentValues(expressionBar);
				// Without an id there is no row to match, so the record is always inserted.
				if (expressionBar == null || TextUtils.isEmpty(expressionBar.getId())) {
					long row = insert(getTableName(), null, cv);
					if (row == -1)
						resultValue = false;
				} else {
					// This is an upsert keyed on the id column. If a row exists it is updated,
					// otherwise a new row is inserted. Example: adding id "p1" twice leaves one
					// row, and the second call updates it.
					querySql.append("select * from ").append(getTableName()).append(" where ").append(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.EXPRESSION_BAR_ID]).append(" = ").append("?");
					queryCursor = query(querySql.toString(), new String[] { expressionBar.getId() });
					if (checkCursorAvaible(queryCursor)) {
						long row = update(
								getTableName(),
								cv,
								new StringBuilder(String.valueOf(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.EXPRESSION_BAR_ID])).append(" = ?").toString(), new String[] { expressionBar.getId() });
						if (row == -1)
							resultValue = false;
					} else {
						long row = insert(getTableName(), null, cv);
						if (row == -1)
							resultValue = false;
					}
				}
				// Called after any write that did not throw, including one that returned -1.
				ExpressionBarManager.onStickerAdded(expressionBar);
				if (queryCursor != null)
					queryCursor.close();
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

	/**
	 * get sticker list info
	 */
	public ArrayList<ExpressionBar> getExpressionBarList() {
		// Public entry point for getExpressionBars, where the synchronization lives.
		return getExpressionBars();
	}

	/**
	 * get all sticker info
	 */
	private synchronized ArrayList<ExpressionBar> getExpressionBars() {
		Cursor cursor = null;
		Cursor contactCursor = null;
		// The list is created up front, so the caller gets an empty list, never null, when the
		// table is empty or the query fails.
		ArrayList<ExpressionBar> expressionBars = new ArrayList<ExpressionBar>();
		try {
			openReadableDB();
			String queryString = "select * from " + getTableName();
			cursor = query(queryString);
			if (checkCursorAvaible(cursor)) {
				// An Android cursor starts before the first row, so moveToNext visits every row,
				// the first one included.
				while (cursor.moveToNext()) {
					ExpressionBar expressionBar = createExpressionBarModel(cursor);
					expressionBars.add(expressionBar);
				}
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			if (contactCursor != null)
				contactCursor.close();
			closeDB();
		}
		return expressionBars;
	}

	/*
	 * get all sticker ids, comma separated
	 */
	public String getExpressionBarIds() {
		Cursor cursor = null;
		Cursor contactCursor = null;
		// Each non-empty id is appended with a trailing comma, and the final comma is trimmed on
		// return.
		StringBuffer stringBuffer = new StringBuffer();
		try {
			openReadableDB();
			String queryString = "select * from " + getTableName();
			cursor = query(queryString);
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					String packageId = cursor.getString(ExpressionBarModel.EXPRESSION_BAR_ID);
					if (!TextUtils.isEmpty(packageId)) {
						stringBuffer.append(new StringBuilder(String.valueOf(packageId)).append(",").toString());
					}
				}
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
			if (contactCursor != null)
				contactCursor.close();
			closeDB();
		}
		// Example: ids "a" and "b" build "a,b,", which contains a comma and becomes "a,b". With no
		// ids the buffer is "" and is returned unchanged.
		return stringBuffer.toString().contains(",") ? stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1) : stringBuffer.toString();
	}

	/**
	 * delete sticker
	 * 
	 * @param packageId
	 */
	public boolean deleteExpressionBar(String packageId) {
		boolean result = false;
		try {
			openWritableDB();
			// The row is read before the delete so the removed bar can be passed to
			// onStickerRemoved. It is null when packageId matched nothing.
			ExpressionBar removeBar = getExpressionBarInfo(packageId);
			result = delete(getTableName(), new StringBuilder(String.valueOf(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.EXPRESSION_BAR_ID])).append(" =?").toString(), new String[] { packageId });
			ExpressionBarManager.onStickerRemoved(removeBar);
		} catch (DaoException e) {
			LxLog.d(TAG, e.toString());
		} finally {
			closeDB();
		}
		return result;
	}

	public boolean clearStickerData() {
		// A null where clause removes every row. Returns delete's result, or false on
		// DaoException.
		boolean resultValue = false;
		try {
			openWritableDB();
			resultValue = delete(getTableName(), null, null);
		} catch (DaoException e) {
			LxLog.e(TAG, e.toString());
		} finally {
			closeDB();
		}
		return resultValue;
	}

	public long getStickersCount() {
		Cursor cursor = null;
		// Stays 0 when the query fails or the cursor is not accepted. Any Exception is caught
		// here, not only DaoException.
		int count = 0;
		try {
			openWritableDB();
			StringBuilder countSql = new StringBuilder();
			countSql.append("select count(*) from ").append(getTableName());
			cursor = query(countSql.toString());
			if (checkCursorAvaible(cursor)) {
				cursor.moveToNext();
				// count(*) yields a single row with the total in column 0.
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return count;
	}

	/**
	 * @param cursor
	 */
	static ExpressionBar createExpressionBarModel(Cursor cursor) {
		// Reads columns by position, so select * must return them in the order of the
		// ExpressionBarModel index constants. A flag stored as 1 reads as true, and any other
		// integer reads as false.
		ExpressionBar expressionBar = new ExpressionBar();
		expressionBar.setId(cursor.getString(ExpressionBarModel.EXPRESSION_BAR_ID));
		expressionBar.setName(cursor.getString(ExpressionBarModel.EXPRESSION_BAR_NAME));
		expressionBar.setIcon(cursor.getString(ExpressionBarModel.EXPRESSION_BAR_ICON));
		expressionBar.setFree(cursor.getInt(ExpressionBarModel.ISFREE) == 1 ? true : false);
		expressionBar.setDownload(cursor.getInt(ExpressionBarModel.ISDOWN) == 1 ? true : false);
		expressionBar.setThird(cursor.getInt(ExpressionBarModel.ISTHIRD) == 1 ? true : false);
		expressionBar.setType(cursor.getInt(ExpressionBarModel.TYPE));
		expressionBar.setPrice(cursor.getString(ExpressionBarModel.PRICE));
		expressionBar.setFileName(cursor.getString(ExpressionBarModel.FILE_PATH));
		return expressionBar;
	}

	private ContentValues createContentValues(ExpressionBar expressionBar) {
		// Text fields are put only when non-empty. The three flags and the type are always
		// written, with booleans stored as 1 or 0 to match how createExpressionBarModel reads
		// them.
		ContentValues contentValues = new ContentValues();
		if (!TextUtils.isEmpty(expressionBar.getId())) {
			contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.EXPRESSION_BAR_ID], expressionBar.getId());
		}

		if (!TextUtils.isEmpty(expressionBar.getName())) {
			contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.EXPRESSION_BAR_NAME], expressionBar.getName());
		}

		if (!TextUtils.isEmpty(expressionBar.getIcon())) {
			contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.EXPRESSION_BAR_ICON], expressionBar.getIcon());
		}
		contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.ISFREE], expressionBar.isFree() ? 1 : 0);
		contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.ISDOWN], expressionBar.isDownload() ? 1 : 0);
		contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.ISTHIRD], expressionBar.isThird() ? 1 : 0);
		contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.TYPE], expressionBar.getType());
		if (!TextUtils.isEmpty(expressionBar.getPrice())) {
			contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.PRICE], expressionBar.getPrice());
		}
		if (!TextUtils.isEmpty(expressionBar.getFileName())) {
			contentValues.put(ExpressionBarModel.COLUMN_NAME[ExpressionBarModel.FILE_PATH], expressionBar.getFileName());
		}
		return contentValues;
	}
}
