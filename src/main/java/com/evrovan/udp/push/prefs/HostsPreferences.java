/*
 * Stores push server address entries in the "push_hosts" preferences file through BasePreferences.
 * It keeps a raw list under host_0, host_1 and so on, sorted lists under separate wifi and mobile
 * prefixes, and a next-update time. Lists are written as one indexed key per element, holding the
 * element's toString. They are read back by parsing each string with ServerPush.parseToServerPush
 * until the first empty key or index 100. One shared instance keeps the Context from the first
 * getInstances call.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.packet.SortedServerPush;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 用于控制server获取到的所有host ip:port信息(wifi和mobile无区分)以及对其在客户端进行写本地、读本地的操作
 */

public class HostsPreferences {

	private static final String FILE_NAME = "push_hosts";

	private static final String P_NEXT_TIME = "next_time";
	private static final String P_PREX_HOSTS = "host_";
	private static final String P_PREX_SORTED_MOBILE_HOSTED = "mobile_host_sorted_";
	private static final String P_PREX_SORTED_WIFI_HOSTED = "wifi_host_sorted_";

	private static HostsPreferences mInstance = null;

	private Context mContext = null;

	/**
	 * Later calls get the same instance, and their context argument is ignored.
	 */
	public static synchronized HostsPreferences getInstances(Context paramContext) {

		if (mInstance == null) {
			mInstance = new HostsPreferences(paramContext);
		}

		return mInstance;
	}

	private HostsPreferences(Context paramContext) {
		this.mContext = paramContext;
	}

	private String readHost(String key) {
		return BasePreferences.readStringPrefs(mContext, FILE_NAME, key, "");
	}

	private void writeHost(String key, String value) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, key, value);
	}

	/**
	 * 清空保存到本地的所有的ipport信息,参见BasePreferences,实际上是清除文件
	 */
	public void clearAllInfo() {
		BasePreferences.clearPrefs(mContext, FILE_NAME);
	}

	/**
	 * 从本地读取host以及ip和port,允许读100条
	 * 
	 * @return  host以及ip和port
	 */
	public ServerPush[] readHosts() {
		ArrayList<ServerPush> list = new ArrayList<ServerPush>();

		// Reading stops at the first empty index, so entries after a gap are skipped and at most
		// 100 are returned.
		for (int i = 0; i < 100; i++) {
			String host = BasePreferences.readStringPrefs(mContext, FILE_NAME,
					P_PREX_HOSTS + i, "");
			if (TextUtils.isEmpty(host)) {
				break;
			} else {
				list.add(ServerPush.parseToServerPush(host));
			}
		}

		ServerPush pushs[] = new ServerPush[list.size()];
		for (int i = 0; i < list.size(); i++) {
			pushs[i] = list.get(i);
		}

		return pushs;
	}

	/**
	 * 从本地读取下一次应该连接这个key内到本地的host配置信息的时间点
	 * 
	 * @return  下次更新本地配置文件的时间点
	 */
	public String readNextTime() {
		// Defaults to "0" when nothing or an empty string is stored.
		return BasePreferences.readStringPrefs(mContext, FILE_NAME,
				P_NEXT_TIME, "0");
	}

	/**
	 * 从本地读取排序后的服务器ip:port信息,允许读100条
	 * 
	 * @param isWifi   	是否wifi连接
	 * 
	 * @return ServerPush数组,经过排序后的ipport信息
	 */
	public ServerPush[] readSortedHosts(boolean isWifi) {
		ArrayList<ServerPush> list = new ArrayList<ServerPush>();

		String pre = isWifi ? P_PREX_SORTED_WIFI_HOSTED
				: P_PREX_SORTED_MOBILE_HOSTED;
		for (int i = 0; i < 100; i++) {
			String host = BasePreferences.readStringPrefs(mContext, FILE_NAME,
					pre + i, "");
			if (TextUtils.isEmpty(host)) {
				break;
			} else {
				list.add(ServerPush.parseToServerPush(host));
			}
		}

		ServerPush pushs[] = new ServerPush[list.size()];
		for (int i = 0; i < list.size(); i++) {
			pushs[i] = list.get(i);
		}

		return pushs;
	}

	/**
	 * 将client从server获取到的ipport信息写到本地文件. 
	 * 
	 * @param pushs ServerPush数组,server返回的ipport信息
	 */
	public void writeHosts(ServerPush[] pushs) {
		
		// Only indices 0 to pushs.length - 1 are overwritten; entries left from a longer earlier
		// list stay and are read back by readHosts unless clearAllInfo runs first. A null element
		// throws NullPointerException at toString.
		if (pushs != null) {
			for (int i = 0; i < pushs.length; i++) {
				writeHost(P_PREX_HOSTS + i, pushs[i].toString());
			}
		}
	}

	/** 
	 * 将下一次连接时间写到本地文件
	 * 
	 * @param nextTime 下一次连接时间
	 */
	public void writeNextTime(String nextTime) {
		BasePreferences.writeStringPrefs(mContext, FILE_NAME, P_NEXT_TIME,
				nextTime);
	}

	/** 
	 * 将ipport信息排序后写到本地 
	 * 分wifi和移动数据两种网络
	 * 
	 * @param isWifi   	是否wifi连接
	 * 
	 * @param pushs		待排序的ipport信息
	 */
	public void writeSortedHosts(boolean isWifi, SortedServerPush[] pushs) {
		if (pushs != null) {
			// Sorts the caller's array in place by SortedServerPush's own ordering, so index 0 is
			// written with the first element of that order.
			Arrays.sort(pushs);
			String pre = isWifi ? P_PREX_SORTED_WIFI_HOSTED
					: P_PREX_SORTED_MOBILE_HOSTED;
			for (int i = 0; i < pushs.length; i++) {
				writeHost(pre + i, pushs[i].toString());
			}

		}
	}
}
