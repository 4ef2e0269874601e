/*
 * Singleton wrapper over DBHelper that opens the database, runs one insert, delete or query, and
 * closes it again on every call. The Context first passed to getInstance is kept for the life of
 * the process.
 */
package com.evrovan.udp.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {

	private static DBManager mDBManager;
	private DBHelper mDBHeplper;

	private DBManager(Context context) {
		mDBHeplper = new DBHelper(context);
	}

	public static synchronized DBManager getInstance(Context context) {
		if (mDBManager == null) {
			mDBManager = new DBManager(context);
		}
		return mDBManager;
	}

	/**
	 * Deletes every row whose key column equals value; the argument order is value before key. The
	 * column name is pasted into the clause and the value is bound as a parameter. If any argument
	 * is empty, it does nothing.
	 */
	public void deleteItemByKey(String tableName, String value, String key) {
		if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(value)
				|| TextUtils.isEmpty(key)) {
			return;
		}

		SQLiteDatabase db = mDBHeplper.getWritableDatabase();
		db.delete(tableName, key + "=?", new String[] { value });
		db.close();
	}

	public void insertItem(String tableName, ContentValues values) {
		if (values == null || TextUtils.isEmpty(tableName)) {
			return;
		}

		SQLiteDatabase db = mDBHeplper.getWritableDatabase();
		db.insert(tableName, null, values);
		Log.v("TAG", "insert-succ");
		db.close();
	}

	/**
	 * Returns each matching row as a HashMap from the requested column names to their string
	 * values, e.g. {col_msg_id=abc, col_timestamp=5000}. An empty key or value selects the whole
	 * table. An empty table name or null columns returns null rather than an empty list.
	 */
	public ArrayList queryItemByKey(String tableName, String value, String key, String[] columns) {
		if (TextUtils.isEmpty(tableName) || columns == null) {
			return null;
		}

		ArrayList list = new ArrayList();
		SQLiteDatabase db = mDBHeplper.getWritableDatabase();
		Cursor cursor;
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			cursor = db.query(tableName, columns, null, null, null, null, null);
		}  else {
			cursor = db.query(tableName, columns, key + "=?", new String[] { value },
							null, null, null);
		}
		Log.v("TAG", "cursorCount:"+cursor.getCount());
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			HashMap map = new HashMap();
			for (int i = 0; i < columns.length; i++) {
				String column = cursor.getString(cursor.getColumnIndex(columns[i]));
				map.put(columns[i], column);
			}
			list.add(map);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list;
	}
	
	
}
