/*
 * Gives each DAO one way into the shared SQLite database: every helper calls db(), which fetches
 * the writable database from DBAdapter's single helper on each use. openReadableDB and
 * openWritableDB only check that the database opens, turning a SQLiteException into DaoException.
 * Subclasses still follow the open, work, closeDB order.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zendania.Application;
import com.zendania.common.LxLog;

/**
 * Base of the DAOs. All of them share the one open database of DBAdapter: DAOs open and close
 * inside one another and from worker threads, so closeDB() leaves the database open (it is closed
 * with the process) and only a cursor handed to closeDB(Cursor) is closed.
 */
public abstract class AbstractDAO {

	/**
	 * Holds the concrete subclass's name, because getClass runs on the real object.
	 */
	protected String TAG = getClass().getSimpleName();
	protected Context mContext;

	public AbstractDAO(Context context) {
		mContext = context;
	}

	abstract String getTableName();

	protected Context getContext() {
		return mContext;
	}

	private SQLiteDatabase db() {
		// Prefers the process-wide context so every DAO reaches the same helper; a different
		// context would make DBAdapter close and replace it.
		Context app = Application.getContext();
		return DBAdapter.getInstance(app != null ? app : mContext.getApplicationContext()).getWritableDatabase();
	}

	protected void openReadableDB() throws DaoException {
		// Both modes use the writable database, which SQLite also serves reads from.
		openWritableDB();
	}

	protected void openWritableDB() throws DaoException {
		try {
			db();
		} catch (SQLiteException e) {
			throw new DaoException("open database failed: " + e.getMessage(), e);
		}
	}

	protected void closeDB() {
	}

	protected void closeDB(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		closeDB();
	}

	protected Cursor query(String sql) {
		return query(sql, null);
	}

	protected Cursor query(String sql, String[] args) {
		// The caller owns the returned cursor and must close it, usually through closeDB(Cursor).
		return db().rawQuery(sql, args);
	}

	protected long insert(String table, String nullColumnHack, ContentValues values) {
		return db().insert(table, nullColumnHack, values);
	}

	protected int update(String table, ContentValues values, String where, String[] args) {
		return db().update(table, values, where, args);
	}

	/** True when at least one row was deleted. */
	protected boolean delete(String table, String where, String[] args) {
		// A null where deletes every row; when no row matches, the count is 0 and the result is
		// false.
		return db().delete(table, where, args) > 0;
	}

	/** True for a cursor with rows; the cursor is not moved. */
	protected boolean checkCursorAvaible(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0;
	}

	/** Deletes every row of this DAO's table. */
	public void clearData() {
		try {
			openWritableDB();
			delete(getTableName(), null, null);
		} catch (DaoException e) {
			// Only a failed open is caught here; an SQLiteException thrown by the delete itself
			// reaches the caller.
			LxLog.d(TAG, e.getMessage());
		} finally {
			closeDB();
		}
	}
}
