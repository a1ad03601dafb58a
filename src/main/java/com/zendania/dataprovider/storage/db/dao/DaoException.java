/*
 * Checked, so every caller of openReadableDB or openWritableDB must catch or declare it; the
 * original SQLiteException is kept as the cause.
 */
package com.zendania.dataprovider.storage.db.dao;

/**
 * Checked failure of opening the database; AbstractDAO wraps the SQLiteException in it.
 */
public class DaoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
