/*
 * Opens the push database at schema version 1 and creates the message_id table when the file is
 * first made. Before the constructor returns, and before every getWritableDatabase call, it
 * records in AssistPreferences whether the database file is already on disk. On a fresh install
 * the first open therefore stores false, and later opens store true.
 */
package com.evrovan.udp.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evrovan.udp.push.prefs.AssistPreferences;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper{
	
	private Context mContext;
	
	public DBHelper(Context context) {
		super(context, "sogou_push", null, 1);
		mContext = context;
		checkDBExist();
	}
	
	private void checkDBExist() {
		if (mContext == null) {
			Log.v("TAG", "dbHelper--context==null");
			return;
		}
		
		File dbPath = mContext.getDatabasePath("sogou_push");
		if (dbPath == null || !dbPath.exists()) {
			Log.v("TAG", "dbHelper--dbPath.noExist");
			AssistPreferences.getInstances(mContext).writeDBExist(false);
		}else{
			Log.v("TAG", "dbHelper--dbPath.exist");
			AssistPreferences.getInstances(mContext).writeDBExist(true);
		}
	}

	public SQLiteDatabase getWritableDatabase() {
		checkDBExist();
		
		return super.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBEntityMessageId.CREATE_TABLE);
	}

	/**
	 * The schema is still at version 1, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

}
