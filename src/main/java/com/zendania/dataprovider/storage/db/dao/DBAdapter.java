/*
 * Creates and upgrades the single database from the SQL strings that each model class declares,
 * and hands one SQLiteOpenHelper to all DAOs through getInstance. onCreate runs CREATE_SQLS in
 * array order on a fresh install, and onUpgrade applies only the steps the stored version lacks.
 * TABLE_NAMES lists the same tables without the index statements.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendania.dataprovider.storage.db.dao.ChatRecordDao.ChatRecordModel;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao.ConversationModel;
import com.zendania.dataprovider.storage.db.dao.CollectionMessageDao.CollectionMessageModel;
import com.zendania.dataprovider.storage.db.dao.CommunityDao.CommunityModel;
import com.zendania.dataprovider.storage.db.dao.CommunityNotificationDao.CommunityNotificationModel;
import com.zendania.dataprovider.storage.db.dao.ContractsDao.ContractModel;
import com.zendania.dataprovider.storage.db.dao.MessageReadFlagDao.MessageReadFlagModel;
import com.zendania.dataprovider.storage.db.dao.RequestFriendDao.RequestFriendModel;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.dataprovider.storage.db.model.ExpressionBarModel;
import com.zendania.dataprovider.storage.db.model.FavoriteModel;
import com.zendania.dataprovider.storage.db.model.FriendModel;
import com.zendania.dataprovider.storage.db.model.MyMainpageModel;

/**
 * The one database of the app: every table lives in this file, so SQL may join across them.
 * Version 2 added is_enc_expired_msg and version 3 enc_pwd to chat_record_table.
 */
public class DBAdapter extends SQLiteOpenHelper {

	private static final String DB_NAME = "securecall.db";
	/**
	 * Raising this runs onUpgrade on existing installs, so each raise needs a matching oldVersion
	 * block there. Fresh installs never run onUpgrade, so CREATE_SQLS must already build the
	 * newest schema.
	 */
	private static final int DB_VERSION = 3;

	/**
	 * Order matters where a statement depends on an earlier one, such as each index placed right
	 * after its table.
	 */
	private static final String[] CREATE_SQLS = { FriendModel.CREATE_SQL, RequestFriendModel.CREATE_SQL,
			BlackListModel.CREATE_SQL, ContractModel.CREATE_SQL, ChatRecordModel.CREATE_SQL,
			ChatRecordModel.CREATE_INDEX_SQL, ConversationModel.CREATE_SQL, ConversationModel.CREATE_INDEX_SQL,
			MessageReadFlagModel.CREATE_SQL, ExpressionBarModel.CREATE_SQL, CollectionMessageModel.CREATE_SQL,
			CommunityModel.CREATE_SQL, CommunityNotificationModel.CREATE_SQL, MyMainpageModel.CREATE_SQL,
			FavoriteModel.CREATE_SQL };

	private static final String[] TABLE_NAMES = { FriendModel.TABLE_NAME, RequestFriendModel.TABLE_NAME,
			BlackListModel.TABLE_NAME, ContractModel.TABLE_NAME, ChatRecordModel.TABLE_NAME,
			ConversationModel.TABLE_NAME, MessageReadFlagModel.TABLE_NAME, ExpressionBarModel.TABLE_NAME,
			CollectionMessageModel.TABLE_NAME, CommunityModel.TABLE_NAME, CommunityNotificationModel.TABLE_NAME,
			MyMainpageModel.TABLE_NAME, FavoriteModel.TABLE_NAME };

	private static DBAdapter instance;
	private final Context context;

	private DBAdapter(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** The helper of the given application context; a new application gets a new helper. */
	static synchronized DBAdapter getInstance(Context appContext) {
		// The identity check means any different Context object replaces the helper, and the old
		// one is closed first so its connection does not stay open.
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new DBAdapter(appContext);
		}
		return instance;
	}

	public static String[] getTableNames() {
		// Returns a copy so callers cannot change the shared array.
		return TABLE_NAMES.clone();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_SQLS) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps add up rather than exclude each other: from version 1 both blocks run, and
		// from version 2 only the second one runs.
		if (oldVersion < 2) {
			db.execSQL(ChatRecordModel.MODIFY_TABLE_01);
			db.execSQL(ChatRecordModel.UPDATE_TABLE);
		}
		if (oldVersion < 3) {
			db.execSQL(ChatRecordModel.MODIFY_TABLE_02);
		}
	}
}
