/*
 * Holds one expression bar entry (id, name, icon, file path, flags, type and price) as a
 * Serializable bean with plain getters and setters. It also defines the expression_bar_list_table
 * schema, whose int constants index COLUMN_NAME and match the column positions in CREATE_SQL.
 */
package com.zendania.dataprovider.storage.db.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ExpressionBarModel implements BaseColumns, Serializable{

	private static final long serialVersionUID = 1L;
	//表情包ID
	private String expression_barId;
	//表情包名称
	private String expression_barName;
	//表情包ICON
	private String expression_barIcon;
	//表情包文件路径
	private String file_path;
	//表情包是否免费
	private int isFree;
	//表情包是否已下载
	private int isDown;
	/**
	 * Nothing in this class limits the values of isThird or type; both are stored in INTEGER
	 * columns.
	 */
	private int isThird;
	private int type;
	/**
	 * price is kept as a String and stored in a TEXT column, so no numeric parsing or checking
	 * happens here.
	 */
	private String price;
	public static final String TABLE_NAME = "expression_bar_list_table";

	/**
	 * file_path sits last at index 9 even though its field is declared before isFree. The indexes
	 * follow COLUMN_NAME, not the order of the fields.
	 */
	public static final int ID = 0;
	public static final int EXPRESSION_BAR_ID = 1;
	public static final int EXPRESSION_BAR_NAME = 2;
	public static final int EXPRESSION_BAR_ICON = 3;
	public static final int ISFREE = 4;
	public static final int ISDOWN = 5;
	public static final int ISTHIRD = 6;
	public static final int TYPE = 7;
	public static final int PRICE = 8;
	public static final int FILE_PATH = 9;

	/**
	 * Ten names cover indexes 0 to 9. Adding a column means extending COLUMN_NAME, an index
	 * constant and CREATE_SQL together.
	 */
	public static final String[] COLUMN_NAME = {"_id", "expression_barId", "expression_barName", "expression_barIcon","isFree","isDown","isThird","type","price","file_path"};
	/**
	 * isFree, isDown, isThird and type are INTEGER, while id, name, icon, price and file_path are
	 * TEXT. _id is the INTEGER PRIMARY KEY, which SQLite fills when an insert leaves it out.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + ExpressionBarModel.TABLE_NAME + "("
												+ ExpressionBarModel.COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
												+ ExpressionBarModel.COLUMN_NAME[EXPRESSION_BAR_ID] + " TEXT, "
												+ ExpressionBarModel.COLUMN_NAME[EXPRESSION_BAR_NAME] + " TEXT, "
												+ ExpressionBarModel.COLUMN_NAME[EXPRESSION_BAR_ICON] + " TEXT, "
												+ ExpressionBarModel.COLUMN_NAME[ISFREE] + " INTEGER, "
												+ ExpressionBarModel.COLUMN_NAME[ISDOWN] + " INTEGER, "
												+ ExpressionBarModel.COLUMN_NAME[ISTHIRD] + " INTEGER, "
												+ ExpressionBarModel.COLUMN_NAME[TYPE] + " INTEGER, "
												+ ExpressionBarModel.COLUMN_NAME[PRICE] + " TEXT,"
												+ ExpressionBarModel.COLUMN_NAME[FILE_PATH] + " TEXT);";

	public String getExpression_barId() {
		return expression_barId;
	}
	public void setExpression_barId(String expression_barId) {
		this.expression_barId = expression_barId;
	}
	public String getExpression_barName() {
		return expression_barName;
	}
	public void setExpression_barName(String expression_barName) {
		this.expression_barName = expression_barName;
	}
	public String getExpression_barIcon() {
		return expression_barIcon;
	}
	public void setExpression_barIcon(String expression_barIcon) {
		this.expression_barIcon = expression_barIcon;
	}
	public int getIsFree() {
		return isFree;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	public int getIsDown() {
		return isDown;
	}
	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}
	public int getIsThird() {
		return isThird;
	}
	public void setIsThird(int isThird) {
		this.isThird = isThird;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
}
