package com.evrovan.udp.push.prefs;

import android.content.Context;

/**
 * 服务器下发的动态配置: 配置请求周期、连接休眠周期与次数上限、每日流量上限
 */
public class DynasticConfigPreferences {

	private static final String FILE_NAME = "push_dynamic_config";

	private static final String P_REQUEST_CYCLE = "request_cycle";
	private static final String P_SLEEP_CYCLE = "sleep_cycle";
	private static final String P_SLEEP_WIFI_LIMIT = "sleep_wifi_limit";
	private static final String P_SLEEP_MOBILE_LIMIT = "sleep_mobile_limit";
	private static final String P_HTTP_MOBILE_LIMIT = "netflow_http_mobile_limit";
	private static final String P_HTTP_WIFI_LIMIT = "netflow_http_wifi_limit";
	private static final String P_TCP_MOBILE_LIMIT = "netflow_tcp_mobile_limit";
	private static final String P_TCP_WIFI_LIMIT = "netflow_tcp_wifi_limit";

	private static final long DEFAULT_SLEEP_CYCLE = 60 * 60 * 1000L;
	private static final int DEFAULT_SLEEP_WIFI_LIMIT = 30;
	private static final int DEFAULT_SLEEP_MOBILE_LIMIT = 20;
	private static final int DEFAULT_MOBILE_LIMIT = 2 * 1000 * 1000;
	private static final int DEFAULT_WIFI_LIMIT = 20 * 1000 * 1000;

	private static DynasticConfigPreferences mInstance = null;

	private Context mContext = null;

	public static synchronized DynasticConfigPreferences getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DynasticConfigPreferences(context);
		}
		return mInstance;
	}

	private DynasticConfigPreferences(Context context) {
		this.mContext = context;
	}

	/** 下次请求配置的时间, 0表示还没有请求过 */
	public long readRequestCycle() {
		return BasePreferences.readLongPrefs(mContext, FILE_NAME, P_REQUEST_CYCLE, 0);
	}

	public void writeRequestCycle(long time) {
		BasePreferences.writeLongPrefs(mContext, FILE_NAME, P_REQUEST_CYCLE, time);
	}

	public long readSleepCycle() {
		return BasePreferences.readLongPrefs(mContext, FILE_NAME, P_SLEEP_CYCLE, DEFAULT_SLEEP_CYCLE);
	}

	public void writeSleepCycle(long cycle) {
		BasePreferences.writeLongPrefs(mContext, FILE_NAME, P_SLEEP_CYCLE, cycle);
	}

	public int readSleepWifiLimit() {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, P_SLEEP_WIFI_LIMIT, DEFAULT_SLEEP_WIFI_LIMIT);
	}

	public void writeSleepWifiLimit(int limit) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, P_SLEEP_WIFI_LIMIT, limit);
	}

	public int readSleepMobileLimit() {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, P_SLEEP_MOBILE_LIMIT, DEFAULT_SLEEP_MOBILE_LIMIT);
	}

	public void writeSleepMobileLimit(int limit) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, P_SLEEP_MOBILE_LIMIT, limit);
	}

	public int readNetFlowHttpMobileLimit() {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, P_HTTP_MOBILE_LIMIT, DEFAULT_MOBILE_LIMIT);
	}

	public void writeNetFlowHttpMobileLimit(int limit) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, P_HTTP_MOBILE_LIMIT, limit);
	}

	public int readNetFlowHttpWifiLimit() {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, P_HTTP_WIFI_LIMIT, DEFAULT_WIFI_LIMIT);
	}

	public void writeNetFlowHttpWifiLimit(int limit) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, P_HTTP_WIFI_LIMIT, limit);
	}

	public int readNetFlowTcpMobileLimit() {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, P_TCP_MOBILE_LIMIT, DEFAULT_MOBILE_LIMIT);
	}

	public void writeNetFlowTcpMobileLimit(int limit) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, P_TCP_MOBILE_LIMIT, limit);
	}

	public int readNetFlowTcpWifiLimit() {
		return BasePreferences.readIntPrefs(mContext, FILE_NAME, P_TCP_WIFI_LIMIT, DEFAULT_WIFI_LIMIT);
	}

	public void writeNetFlowTcpWifiLimit(int limit) {
		BasePreferences.writeIntPrefs(mContext, FILE_NAME, P_TCP_WIFI_LIMIT, limit);
	}
}
