/*
 * Wraps one Wi-Fi scan entry: its MAC address as a 48-bit long, its signal level and a flag for
 * the connected access point. Instances come only from create, which returns null instead of an
 * invalid entry. equals and hashCode use only the MAC, so a set drops repeat sightings of the same
 * access point whatever their levels. compareTo treats every pair as equal.
 */
package com.evrovan.m.android.t.l.domain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 封装的Wifi接入信息.(所有WIFI信息的基础VO)
 */
public class WifiInfoVO implements Comparable<WifiInfoVO> {
	/**
	 * The pattern is anchored and needs exactly six colon-separated pairs of hex digits, in either
	 * case. Dashes, missing colons or extra text give no match.
	 */
	private static Pattern ptn = Pattern
			.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");
	private long bssid; // MAC地址,只用低6个字节
	private int level; // 接入信号强度
	private boolean isHost; // 当前手机接入的AP标记

	private WifiInfoVO(String mac, int level, boolean isHost) {
		bssid = mac2Long(mac);
		this.level = level;
		this.isHost = isHost;
	}

	/**
	 * 安全建立VO对象的方法.用于生成WIFI信息
	 * 
	 * @param mac
	 * @param level
	 * @param isHost
	 * @return
	 */
	public static WifiInfoVO create(String mac, int level, boolean isHost) {
		WifiInfoVO vo = null;
		// A level of -200 is refused here and again by isValidLink.
		if (null != mac && -200 != level) {
			vo = new WifiInfoVO(mac, level, isHost);
			// A MAC that fails the pattern maps to -1, and "00:00:00:00:00:00" maps to 0.
			// isValidLink refuses both, so create returns null for them.
			if (!vo.isValidLink()) {
				vo = null;
			}
		}
		return vo;
	}

	/**
	 * 从MAC字符串转换为long.如果格式不正确会返回-1.
	 * 
	 * @param mac
	 *            格式应该是0a:0b:0c:0d:0e:0f
	 * @return
	 */
	private static long mac2Long(String mac) {
		if (mac != null) {
			Matcher m = ptn.matcher(mac);
			if (m.matches()) {
				// 如果匹配
				StringBuilder s = new StringBuilder();
				s.append(m.group(1));
				s.append(m.group(2));
				s.append(m.group(3));
				s.append(m.group(4));
				s.append(m.group(5));
				s.append(m.group(6));
				// 组装并返回
				return Long.parseLong(s.toString(), 16);
			}
		}
		return -1L;
	}

	/**
	 * 比较实现,所有对象视为相等
	 */
	public int compareTo(WifiInfoVO another) {
		// Returns 0 for any pair, so a stable sort by natural order leaves the input order as it
		// was.
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof WifiInfoVO
				&& this.bssid == ((WifiInfoVO) o).bssid;
	}

	public long getBssid() {
		return this.bssid;
	}

	public int getLevel() {
		return this.level;
	}

	@Override
	public int hashCode() {
		// Folds the upper and lower 32-bit halves together. Only bssid is used, which keeps equal
		// objects hashing equally.
		return (int) (bssid & 0xFFFFFFFF) ^ (int) (bssid >>> 32);
	}

	public boolean isHost() {
		return this.isHost;
	}

	/**
	 * 判断当前接入WIFI信息是否有效(MAC,signal strength)
	 * 
	 * @return
	 */
	public boolean isValidLink() {
		return (bssid != -1L) && (bssid != 0L)
				&& (level != -200);
	}

}
