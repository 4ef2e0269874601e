package com.evrovan.udp.push.prefs;

import android.content.Context;

/**
 * 辅助信息的本地保存: 最后收到的消息id, 消息id数据库是否存在
 */
public class AssistPreferences {

	private static final String FILE_NAME = "push_assist";

	private static final String P_LAST_MSG_ID = "last_msg_id";
	private static final String P_DB_EXIST = "db_exist";

	private static AssistPreferences mInstance = null;

	private Context mContext = null;

	public static synchronized AssistPreferences getInstances(Context context) {
		if (mInstance == null) {
			mInstance = new AssistPreferences(context);
		}
		return mInstance;
	}

	private AssistPreferences(Context context) {
		this.mContext = context;
	}

	public String readLastMsgId() {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME, P_LAST_MSG_ID, "");
	}

	public void writeLastMsgId(String msgId) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_LAST_MSG_ID, msgId);
	}

	public boolean readDBExist() {
		return BasePreferences.readBoolPrefs(mContext, FILE_NAME, P_DB_EXIST, false);
	}

	public void writeDBExist(boolean exist) {
		BasePreferences.writeBoolPrefs(mContext, FILE_NAME, P_DB_EXIST, exist);
	}
}
