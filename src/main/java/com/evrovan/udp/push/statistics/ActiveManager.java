package com.evrovan.udp.push.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;

/**
 * The active statistics, switched by active_enable: while they run, the time they started is
 * kept in the push settings.
 */
public class ActiveManager {
	private static final String KEY_START_TIME = "active_start_time";
	private static ActiveManager sInstance;

	private final Context mContext;

	private ActiveManager(Context context) {
		mContext = context;
	}

	public static synchronized ActiveManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ActiveManager(context);
		}
		return sInstance;
	}

	public void onStart() {
		SharedPreferences prefs = PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING);
		if (prefs.getLong(KEY_START_TIME, 0) == 0) {
			prefs.edit().putLong(KEY_START_TIME, System.currentTimeMillis()).commit();
			LogUtil.logNative(mContext, LogUtil.getLogMsg(2, "ActiveManager.onStart()"));
		}
	}

	/* clear: forget when the statistics started */
	public void onStop(boolean clear) {
		if (clear) {
			PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING).edit()
					.remove(KEY_START_TIME).commit();
		}
		LogUtil.logNative(mContext, LogUtil.getLogMsg(2, "ActiveManager.onStop()"));
	}
}
