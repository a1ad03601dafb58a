/*
 * Carries one blacklist entry (friend id, nickname, small avatar, ban status and operation time)
 * as a Serializable bean. It also holds the black_list_table schema constants.
 */
package com.zendania.dataprovider.storage.db.model;

import android.provider.BaseColumns;

import com.zendania.dataprovider.BlackListResultVO.BlackListPushResult;

import java.io.Serializable;

public class BlackListModel implements BaseColumns, Serializable{

	private static final long serialVersionUID = 1L;

	private String frdId;
	private String nickName;
	private String avatarSmall;
	private String opTime;
	private String banStatus;
	/**
	 * This field has no column in COLUMN_NAME or CREATE_SQL, so it lives only in memory.
	 * Serializing a model where it is non-null needs BlackListPushResult to be Serializable as
	 * well.
	 */
	private BlackListPushResult mBlackListPushResult;
	public static final String TABLE_NAME = "black_list_table";

	/**
	 * The indexes follow COLUMN_NAME and CREATE_SQL order, which puts ban_status at 4 before
	 * op_time at 5, unlike the field declaration order.
	 */
	public static final int ID = 0;
	public static final int FRD_ID = 1;
	public static final int FRD_NICKNAME = 2;
	public static final int AVATAR_SMALL = 3;
	public static final int BAN_STATUS = 4;
	public static final int OPTIME = 5;

	public static final String[] COLUMN_NAME = {"_id", "frdId", "nickName", "avatar_small", "ban_status", "op_time"};

	/**
	 * Every column except _id is TEXT, op_time included, so values are stored as strings.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + BlackListModel.TABLE_NAME + "("
								+ BlackListModel.COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
								+ BlackListModel.COLUMN_NAME[FRD_ID] + " TEXT, "
								+ BlackListModel.COLUMN_NAME[FRD_NICKNAME] + " TEXT, "
								+ BlackListModel.COLUMN_NAME[AVATAR_SMALL] + " TEXT, "
								+ BlackListModel.COLUMN_NAME[BAN_STATUS] + " TEXT, "
								+ BlackListModel.COLUMN_NAME[OPTIME] + " TEXT);";
	public String getFrdId() {
		return frdId;
	}

	public void setFrdId(String frdId) {
		this.frdId = frdId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}
	public String getBanStatus() {
		return banStatus;
	}

	public void setBanStatus(String banStatus) {
		this.banStatus = banStatus;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public BlackListPushResult getmBlackListPushResult() {
		return mBlackListPushResult;
	}

	public void setmBlackListPushResult(BlackListPushResult mBlackListPushResult) {
		this.mBlackListPushResult = mBlackListPushResult;
	}
}
