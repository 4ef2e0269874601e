package com.evrovan.udp.push.prefs;

import android.content.Context;

/**
 * 流量统计的本地保存: 按网络类型(wifi/mobile)、方向(上行/下行)和协议(HTTP/TCP)
 */
public class NetFlowPreferences {

	private static final String FILE_NAME = "push_netflow";
	private static final String P_START_TIME = "start_time";

	private static NetFlowPreferences mInstance = null;

	private Context mContext = null;

	public static synchronized NetFlowPreferences getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetFlowPreferences(context);
		}
		return mInstance;
	}

	private NetFlowPreferences(Context context) {
		this.mContext = context;
	}

	private static String key(String protocol, boolean wifi, boolean up) {
		return protocol + (wifi ? "_wifi" : "_mobile") + (up ? "_up" : "_down");
	}

	public int readHttp(boolean wifi, boolean up) {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, key("http", wifi, up), 0);
	}

	public void writeHTTP(boolean wifi, boolean up, int size) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, key("http", wifi, up), size);
	}

	public int readTcp(boolean wifi, boolean up) {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, key("tcp", wifi, up), 0);
	}

	public void writeTCP(boolean wifi, boolean up, int size) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, key("tcp", wifi, up), size);
	}

	public long readStartTime() {
		return BasePreferences.readLongPrefs(mContext, FILE_NAME, P_START_TIME, 0);
	}

	public void writeStartTime(long time) {
		BasePreferences.writeLongPrefs(mContext, FILE_NAME, P_START_TIME, time);
	}
}
