package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.udp.push.common.Constants4Inner;

import java.util.UUID;

/**
 * The device's push id: PUSHID followed by a random UUID, made once and kept; the server may ask
 * for a new one (code 1018).
 */
public class UUIDUtil {
	private static final String KEY_UUID = "uuid";

	public static synchronized String getUUID(Context context) {
		SharedPreferences prefs = PreferencesUtil.getPreferences(context, Constants4Inner.PREFERENCE_PUSH_SETTING);
		String uuid = prefs.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = changeUUID(context);
		}
		return uuid;
	}

	public static synchronized String changeUUID(Context context) {
		String uuid = Constants4Inner.UUID_PREFIX + UUID.randomUUID().toString().replace("-", "");
		PreferencesUtil.getPreferences(context, Constants4Inner.PREFERENCE_PUSH_SETTING).edit()
				.putString(KEY_UUID, uuid).commit();
		return uuid;
	}
}
