/*
 * Answers content queries from a static row table: add appends rows, and query copies every row
 * into a MatrixCursor, ignoring the uri, selection, arguments and sort. The write methods and
 * getType change nothing and return null or zero.
 */
package com.zendania.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's media store as the app's pickers ask it: each row maps its columns to values; a column
 * a row lacks holds the row's index. A query without columns gets each row's own, in order.
 */
public class Gallery extends ContentProvider {

    /**
     * Static, so every instance and every query in the JVM sees the same rows.
     */
    static final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    /** Adds a row from column, value pairs. */
    static void add(Object... kv) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            // kv must alternate String names and values: an odd length throws
            // ArrayIndexOutOfBoundsException, a non-String name throws ClassCastException, and a
            // repeated name keeps the later value.
            row.put((String) kv[i], kv[i + 1]);
        }
        rows.add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Without a projection the columns come from row 0, so a query with no rows added throws
        // IndexOutOfBoundsException.
        String[] columns = projection != null ? projection : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = new Object[columns.length];
            for (int col = 0; col < columns.length; col++) {
                row[col] = rows.get(i).containsKey(columns[col]) ? rows.get(i).get(columns[col]) : i;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
