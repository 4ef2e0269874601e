package com.evrovan.udp.push.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.m.android.t.l.WifiMonitor;
import com.evrovan.m.android.t.l.domain.WifiInfoVO;
import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Location collection: runs a WifiMonitor on the push service's context and sends each batch of
 * wifis it collects upstream (type 21), keeping the collect and upload counters in the push
 * settings. Over mobile data at most MAX_UPLOAD_BYTE_BY_3G bytes go up until the counters are
 * reported; a batch beyond that is counted as exceeding and dropped.
 * <p>
 * A batch is packed as: the time in seconds (4 bytes), the move state (1 byte), the number of
 * wifis (1 byte), then for each wifi its BSSID (6 bytes) and its level (1 byte).
 */
public class LbsManager {
	private static final String TAG = LbsManager.class.getSimpleName();

	private static LbsManager sInstance;

	private WifiMonitor mMonitor;
	private Context mContext;
	private int mMoveState = WifiMonitor.MOVE_DRIVE;

	private final WifiMonitor.WifiListener mListener = new WifiMonitor.WifiListener() {
		@Override
		public void onWifiStateChanged() {
		}

		@Override
		public void onMoveUpdate(int move) {
			mMoveState = move;
		}

		@Override
		public void onScanUpdate(long time, List<WifiInfoVO> result) {
			upload(pack(time, result));
		}

		@Override
		public void onScanTimeout() {
		}
	};

	public static synchronized LbsManager getInstance() {
		if (sInstance == null) {
			sInstance = new LbsManager();
		}
		return sInstance;
	}

	public synchronized void start() {
		Context context = CommonInfo.getInstance().getContext();
		if (mMonitor != null || context == null) {
			return;
		}
		mContext = context;
		mMonitor = new WifiMonitor(context, new Handler(Looper.getMainLooper()));
		mMonitor.setWifiListener(mListener, WifiMonitor.FLAG_SCAN_UPDATE | WifiMonitor.FLAG_MOVE_UPDATE);
		mMonitor.start();
		LogUtil.logNative(context, LogUtil.getLogMsg(2, TAG + ".start()"));
	}

	/* clear: forget the counters as well */
	public synchronized void stop(boolean clear) {
		if (mMonitor != null) {
			mMonitor.unsetWifiListener();
			mMonitor.stop();
			mMonitor = null;
			LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".stop()"));
		}
		if (clear && mContext != null) {
			PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING).edit().remove(Constants4Inner.PARAM_COLLECT_DATA_SUM)
					.remove(Constants4Inner.PARAM_COLLECT_COUNTER).remove(Constants4Inner.PARAM_UPLOAD_DATA_SUM).remove(Constants4Inner.PARAM_UPLOAD_COUNTER)
					.remove(Constants4Inner.PARAM_UPLOAD_DATA_BY_3G).remove(Constants4Inner.PARAM_EXCEED_COUNTER).commit();
		}
	}


	private byte[] pack(long time, List<WifiInfoVO> wifis) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int seconds = (int) (time / 1000);
		out.write(seconds >>> 24);
		out.write(seconds >>> 16);
		out.write(seconds >>> 8);
		out.write(seconds);
		out.write(mMoveState);
		int count = Math.min(wifis.size(), 255);
		out.write(count);
		for (int i = 0; i < count; i++) {
			long bssid = wifis.get(i).getBssid();
			for (int shift = 40; shift >= 0; shift -= 8) {
				out.write((int) (bssid >>> shift));
			}
			out.write(wifis.get(i).getLevel());
		}
		return out.toByteArray();
	}

	private synchronized void upload(byte[] batch) {
		if (mContext == null) {
			return;
		}
		SharedPreferences prefs = PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(Constants4Inner.PARAM_COLLECT_DATA_SUM, prefs.getInt(Constants4Inner.PARAM_COLLECT_DATA_SUM, 0) + batch.length);
		edit.putInt(Constants4Inner.PARAM_COLLECT_COUNTER, prefs.getInt(Constants4Inner.PARAM_COLLECT_COUNTER, 0) + 1);
		boolean wifi = "wifi".equals(NetworkUtil.getNetType(mContext));
		int by3g = prefs.getInt(Constants4Inner.PARAM_UPLOAD_DATA_BY_3G, 0);
		if (!wifi && by3g + batch.length > Constants.ICtrCommand.Lbs.MAX_UPLOAD_BYTE_BY_3G) {
			edit.putInt(Constants4Inner.PARAM_EXCEED_COUNTER, prefs.getInt(Constants4Inner.PARAM_EXCEED_COUNTER, 0) + 1);
			edit.commit();
			return;
		}
		if (!wifi) {
			edit.putInt(Constants4Inner.PARAM_UPLOAD_DATA_BY_3G, by3g + batch.length);
		}
		edit.putInt(Constants4Inner.PARAM_UPLOAD_DATA_SUM, prefs.getInt(Constants4Inner.PARAM_UPLOAD_DATA_SUM, 0) + batch.length);
		edit.putInt(Constants4Inner.PARAM_UPLOAD_COUNTER, prefs.getInt(Constants4Inner.PARAM_UPLOAD_COUNTER, 0) + 1);
		edit.commit();
		ConnectionManager.getInstantce(mContext).sendToServerPacket(CommonInfo.getInstance().getAppId(),
				Base64.encode(batch));
	}
}
