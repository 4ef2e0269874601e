package com.evrovan.speech.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evrovan.speech.settings.INetworkType;

import java.util.Random;

/**
 * The phone's id and the network it is on, as the recognizer needs them.
 */
public class NetworkService implements INetworkType {
	/**
	 * Shared by every instance and guarded by the class lock, so all instances report the same
	 * made-up id for the life of the process.
	 */
	private static String sFakeImei = null;

	private TelephonyManager mTm;
	private ConnectivityManager mCm;
	/**
	 * 0 until getPhoneIMEI() has had to fall back to the made-up id; after that it stays 1 for
	 * this instance.
	 */
	private int fakeFlag = 0;

	public NetworkService(TelephonyManager tm, ConnectivityManager cm, Context context) {
		mTm = tm;
		mCm = cm;
	}

	public static boolean isNetworkAvailable(ConnectivityManager cm) {
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The device id; when the phone gives none, a made-up 15-digit id that stays the same while
	 * the process lives, and getFakeFlag() turns 1.
	 */
	public String getPhoneIMEI() {
		String imei = null;
		try {
			if (mTm != null) {
				imei = mTm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		if (imei == null || imei.length() == 0) {
			// The null check and the build share the class lock, so two threads calling at once
			// can't each make their own id.
			synchronized (NetworkService.class) {
				if (sFakeImei == null) {
					Random random = new Random();
					StringBuilder sb = new StringBuilder();
					// A leading 0 is kept, so the id is always 15 characters long.
					for (int i = 0; i < 15; i++) {
						sb.append(random.nextInt(10));
					}
					sFakeImei = sb.toString();
				}
			}
			imei = sFakeImei;
			fakeFlag = 1;
		}
		return imei;
	}

	public int getFakeFlag() {
		return fakeFlag;
	}

	/**
	 * NETWORK_3G for Wi-Fi and fast mobile networks, NETWORK_2G for slow ones, NERWORK_ERROR with
	 * no network.
	 */
	public int getNetworkType() {
		NetworkInfo info = mCm == null ? null : mCm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NERWORK_ERROR;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_3G;
		}
		// Every mobile subtype that is2G() doesn't list, unknown ones included, counts as fast.
		return is2G(info.getSubtype()) ? NETWORK_2G : NETWORK_3G;
	}

	/**
	 * "wifi", the mobile network's subtype name in lower case, or "none"; never null.
	 */
	public String getDetailNetworkType() {
		NetworkInfo info = mCm == null ? null : mCm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String name = info.getSubtypeName();
		return name == null || name.length() == 0 ? "mobile" : name.toLowerCase();
	}

	/**
	 * 0 for Wi-Fi, 3 for LTE, 2 for other fast mobile networks, 1 for the rest.
	 */
	public int getNetworkScope(String detailNetType) {
		if ("wifi".equals(detailNetType)) {
			return 0;
		}
		NetworkInfo info = mCm == null ? null : mCm.getActiveNetworkInfo();
		// A caller that doesn't pass "wifi" gets 1 even on Wi-Fi. The connection state isn't
		// checked here.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || is2G(info.getSubtype())) {
			return 1;
		}
		return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? 3 : 2;
	}

	/**
	 * The slow subtypes. Anything else, including NETWORK_TYPE_UNKNOWN, is treated as fast.
	 */
	private static boolean is2G(int subtype) {
		switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return true;
			default:
				return false;
		}
	}
}
