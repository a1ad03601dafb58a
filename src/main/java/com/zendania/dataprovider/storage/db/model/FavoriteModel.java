/*
 * Defines favorite_table's name, column list and CREATE statement from one array, so the schema
 * and the positional reads stay in step. The class also serves as the row object, with plain
 * getters and setters.
 */
package com.zendania.dataprovider.storage.db.model;

import android.provider.BaseColumns;

/**
 * One row of favorite_table; FavoriteDAO reads it by position in COLUMN_NAME order. type is "0"
 * text, "1" voice, "5" image; time is epoch milliseconds as text.
 */
public class FavoriteModel implements BaseColumns {

	public static final String TABLE_NAME = "favorite_table";

	/**
	 * Column 0 is BaseColumns._ID. New columns are appended here so existing positions stay the
	 * same, and existing installs also need a DB_VERSION step.
	 */
	public static final String[] COLUMN_NAME = { _ID, "user_id", "user_name", "time", "content", "type" };

	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_NAME[0] + " INTEGER PRIMARY KEY, "
			+ COLUMN_NAME[1] + " TEXT, "
			+ COLUMN_NAME[2] + " TEXT, "
			+ COLUMN_NAME[3] + " TEXT, "
			+ COLUMN_NAME[4] + " TEXT, "
			+ COLUMN_NAME[5] + " TEXT);";

	private int id;
	private String userId;
	private String userName;
	/**
	 * Stored as text, so ORDER BY on this column compares strings: "999" sorts after "1000" unless
	 * the values have the same length.
	 */
	private String time;
	private String content;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
