/*
 * Empties every table named by DBAdapter.getTableNames in one synchronized call, deleting rows but
 * keeping the tables. It has no table of its own, so getTableName returns null.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.Context;

import com.zendania.common.LxLog;

public class GlobalHelperDao extends AbstractDAO {

    public GlobalHelperDao(Context context) {
        super(context);
    }

    String getTableName() {
        return null;
    }

    public synchronized void clearAllTable() {
        try {
            openWritableDB();
            String[] tableNames = DBAdapter.getTableNames();
            for (String tableName : tableNames) {
                // A null where clause deletes all rows. A DaoException on one table ends the loop,
                // and the remaining tables are skipped.
                delete(tableName, null, null);
            }
        } catch (DaoException e) {
            LxLog.d(TAG, e.getMessage());
        } finally {
            closeDB();
        }
    }

}
