/*
 * Holds one row of the message_id table: a message id and the time it was recorded, both as text,
 * beside an autoincrement key. parse builds it from a row map keyed by column name, as
 * DBManager.queryItemByKey returns.
 */
package com.evrovan.udp.push.db;

import java.util.Map;

public class DBEntityMessageId implements Comparable{

	public static final String TABLE_MSG_ID = "message_id";
	public static final String COL_MSG_ID_PRIMARY = "col_primary";
	public static final String COL_MSG_ID_MSG_ID = "col_msg_id";
	public static final String COL_MSG_ID_TIME = "col_timestamp";
	
	/**
	 * 创建表语句
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_MSG_ID + "("
			+ COL_MSG_ID_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COL_MSG_ID_TIME + " TEXT,"
			+ COL_MSG_ID_MSG_ID + " TEXT"
			+ ")";
	
	private String messageId;
	private String time;

	public static DBEntityMessageId parse(Map message) {
		DBEntityMessageId mebEntityMessageId = new DBEntityMessageId();
		mebEntityMessageId.setMessageId((String)message.get(COL_MSG_ID_MSG_ID));
		mebEntityMessageId.setTime((String)message.get(COL_MSG_ID_TIME));
		return mebEntityMessageId;
	}
	
	/**
	 * Orders by time read as milliseconds, so "1000" against "2000" gives -1. If either time is
	 * null or not a number, the two compare as equal.
	 */
	public int compareTo(DBEntityMessageId item) {
		try {
			long compareTo = Long.parseLong(time);
			long itemTime = Long.parseLong(item.getTime());
			if (compareTo > itemTime) {
				return 1;
			} else if(compareTo == itemTime){
				return 0;
			} else {
				return -1;
			}	
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		return compareTo((DBEntityMessageId) o);
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTime() {
		return time;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
}
