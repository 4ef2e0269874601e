/*
 * Filters out repeated push messages by storing their ids in the message_id table through
 * DBManager. checkMsg decides whether a message is new and stores its id with the current time. On
 * every call it also removes ids stored more than thirty days earlier.
 */
package com.evrovan.udp.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.udp.push.prefs.AssistPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageIdManager {

	private static MessageIdManager mInstance;
	private static final long ONE_MIN = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MIN;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private Context mContext;
	
	private MessageIdManager(Context context) {
		mContext = context;
	}
	
	private void deleteMessageId(String messageId) {
		if (TextUtils.isEmpty(messageId))
			return;
		
		DBManager.getInstance(mContext).deleteItemByKey(DBEntityMessageId.TABLE_MSG_ID, messageId, DBEntityMessageId.COL_MSG_ID_MSG_ID);
	}
	
	public static synchronized MessageIdManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MessageIdManager(context);
		}
		
		return mInstance;
	}
	
	private void insertMessageId(DBEntityMessageId item) {
		if (item == null || TextUtils.isEmpty(item.getMessageId())) {
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put(DBEntityMessageId.COL_MSG_ID_MSG_ID, item.getMessageId());
		values.put(DBEntityMessageId.COL_MSG_ID_TIME, item.getTime());
		
		DBManager.getInstance(mContext).insertItem(DBEntityMessageId.TABLE_MSG_ID, values);
	}
	
	private ArrayList queryMessageId(String messageId) {
		
		ArrayList list = DBManager.getInstance(mContext).queryItemByKey(DBEntityMessageId.TABLE_MSG_ID, messageId, DBEntityMessageId.COL_MSG_ID_MSG_ID
				, new String[] { DBEntityMessageId.COL_MSG_ID_MSG_ID, DBEntityMessageId.COL_MSG_ID_TIME });
		
		return list;
	}
	
	/**
	 * Returns true only when the id is looked up and not found. The lookup runs when DBHelper last
	 * saw the database file on disk, or for operation flag "1". Otherwise the id is stored and
	 * false is returned without a lookup. A found id returns false and is not stored again.
	 */
	public boolean checkMsg(String messageId, String operationFlag) {
		boolean check = true;
		if (AssistPreferences.getInstances(mContext).readDBExist()
				|| "1".equals(operationFlag)) {
			ArrayList queryMessageId = queryMessageId(messageId);
			if (queryMessageId == null || queryMessageId.size() == 0) {
				Log.v("TAG", "checkMsg--2");
				DBEntityMessageId item = new DBEntityMessageId();
				item.setMessageId(messageId);
				item.setTime(System.currentTimeMillis()+"");
				insertMessageId(item);
				check = true;
			}else{
				Log.v("TAG", "checkMsg--3");
				check = false;
			}
		}else{
			Log.v("TAG", "checkMsg--1");
			DBEntityMessageId item = new DBEntityMessageId();
			item.setMessageId(messageId);
			item.setTime(System.currentTimeMillis()+"");
			insertMessageId(item);
			check = false;
		}
		
		// drop ids older than a month
		ArrayList queryMessageId = queryMessageId(null);
		// Passing null selects every row, since queryItemByKey ignores an empty key or value.
		if(queryMessageId != null){
			for (int i = 0; i < queryMessageId.size(); i++) {
				String time = (String) ((HashMap) queryMessageId.get(i)).get(DBEntityMessageId.COL_MSG_ID_TIME);
				// ONE_MONTH is 30 days, or 2,592,000,000 ms. Deleting by id removes every row that
				// carries that id.
				if((System.currentTimeMillis() - Long.parseLong(time)) > ONE_MONTH){
					deleteMessageId((String) ((HashMap) queryMessageId.get(i)).get(DBEntityMessageId.COL_MSG_ID_MSG_ID));
				}
			}
		}
		
		return check;
	}

}
