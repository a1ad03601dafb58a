/*
 * Keeps a local table of device contacts as contact id to version pairs, so the stored versions
 * can be read back and compared later. saveContract upserts each pair and then asks the FriendDao
 * singleton to refresh contact names from its cache; getContracts reads every pair back into a
 * map. Both methods open and close the database around their own work.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zendania.common.LxLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机联系人数据库操作
 */
public class ContractsDao extends AbstractDAO {

	public ContractsDao(Context ctx) {
		super(ctx);
	}

	/**
	 * The index constants double as cursor column positions for select-star queries, so they must
	 * stay in COLUMN_NAME and CREATE_SQL order.
	 */
	public static class ContractModel implements BaseColumns {
		public static final String TABLE_NAME = "contract_table";
		public static final int ID = 0;
		public static final int MOBILE_NUMBER = 1;
		public static final int CONTRACT_NAME = 2;
		public static final int CONTACT_ID = 3;
		public static final int CONTACT_VERSION = 4;

		public static final String[] COLUMN_NAME = { _ID, "mobile_number",
				"contract_name", "contact_id", "contact_version" };
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
				+ "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, "
				+ COLUMN_NAME[MOBILE_NUMBER] + " TEXT, "
				+ COLUMN_NAME[CONTRACT_NAME] + " TEXT, "
				+ COLUMN_NAME[CONTACT_ID] + " TEXT,"
				+ COLUMN_NAME[CONTACT_VERSION] + " TEXT );";
	}

	String getTableName() {
		return ContractModel.TABLE_NAME;
	}

	/**
	 * 保存联系人到数据库 map保存联系人id version
	 */
	public boolean saveContract(final Map<Long, String> map,
			final Map<String, String> nullPhoneNumberMap) {

		// Every pass overwrites result, so the return value reflects only the last entry saved; an
		// empty map returns false.
		boolean result = false;
		Cursor cursor = null;
		try {
			openWritableDB();
			StringBuilder searchRecordSql = new StringBuilder();
			searchRecordSql
					.append("select * from ")
					.append(ContractModel.TABLE_NAME)
					.append(" where ")
					.append(ContractModel.COLUMN_NAME[ContractModel.CONTACT_ID])
					.append(" = ").append("?");

			// One ContentValues is reused; each pass overwrites the same two keys, so nothing from
			// an earlier contact leaks into a later row. Mobile number and name are not written
			// here.
			ContentValues value = new ContentValues();

			for (Map.Entry<Long, String> entry : map.entrySet()) {

				value.put(
						ContractModel.COLUMN_NAME[ContractModel.CONTACT_ID],
						entry.getKey());
				value.put(
						ContractModel.COLUMN_NAME[ContractModel.CONTACT_VERSION],
						entry.getValue());
				// If a row already exists for the contact id it is updated, otherwise one is
				// inserted. For example, {42 -> "3"} updates row 42's version when it exists and
				// inserts a new row otherwise.
				cursor = query(searchRecordSql.toString(),
						new String[] { entry.getKey().toString() });
				long res = -1;
				if (checkCursorAvaible(cursor)) {
					res = update(ContractModel.TABLE_NAME, value,
							ContractModel.COLUMN_NAME[ContractModel.CONTACT_ID]
									+ " = ?", new String[] { entry.getKey()
									.toString() });
				} else {
					res = insert(ContractModel.TABLE_NAME, null, value);
				}
				if (res > 0) {
					result = true;
				} else {
					result = false;
				}

				// Each cursor is closed inside the loop before the next query replaces it; the
				// finally block covers the last one if an exception stops the loop.
				if (cursor != null)
					cursor.close();
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			// After the database is closed, the friend table's names are refreshed from the cache
			// even when a DaoException was caught.
			closeDB();
		}

		// 更新friend表中的备注
		DaoFactory.getFriendDao().updataContractNameFromCache();

		return result;
	}

	/**
	 * 获取本地联系人list(id,version)
	 */
	public Map<Long, String> getContracts() {

		Cursor cursor = null;
		Map<Long, String> contracts = new HashMap<Long, String>();
		try {
			openReadableDB();
			String sql = "select * from " + ContractModel.TABLE_NAME;

			cursor = query(sql);
			if (checkCursorAvaible(cursor)) {
				while (cursor.moveToNext()) {
					// contact_id is a TEXT column read with getLong, so SQLite converts the stored
					// digits back to a number.
					long contact_id = cursor
							.getLong(ContractModel.CONTACT_ID);
					String contact_Version = cursor
							.getString(ContractModel.CONTACT_VERSION);
					contracts.put(contact_id, contact_Version);
				}
				return contracts;
			}
		} catch (DaoException e) {
			LxLog.d(TAG, e.getMessage());
		} finally {
			closeDB(cursor);
		}
		// Empty map when the table has no rows or a DaoException was caught.
		return contracts;
	}
}
