package com.evrovan.udp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.packet.Message;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.prefs.AssistPreferences;
import com.evrovan.udp.push.statistics.ActiveManager;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.UUIDUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.HashMap;

/**
 * Drives the push service: it turns the service's intents into ConnectionManager calls, keeps the
 * heartbeat, and hands what the server sends (messages, bind results, the connection state) to
 * the bound apps' SGPushMessageService.
 */
public class PushSDK {
	private static final String TAG = PushSDK.class.getSimpleName();

	/**
	 * One instance per process, created on the first getInstantce() call.
	 */
	private static PushSDK sInstance;

	private final Context mContext;
	/**
	 * The heartbeat runs on the main looper.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * appid to package, filled only by start-push when both are given; entries are never removed.
	 */
	private final HashMap mAppMap = new HashMap();
	private String mAppId;
	private String mAppKey;
	/**
	 * In milliseconds; 0 until setAlarmRepeat() is called.
	 */
	private int mHeartbeatMs = 0;

	/* a ping every heartbeat; when the link is down it reconnects and logs in again */
	private final Runnable mHeartbeat = new Runnable() {
		@Override
		public void run() {
			ConnectionManager manager = ConnectionManager.getInstantce(mContext);
			if (manager.isLogin()) {
				manager.sendPingPacket();
			} else {
				manager.startConnect(false);
				login();
			}
			// Reschedules itself, so it keeps running until setAlarmRepeat() removes it.
			mHandler.postDelayed(this, mHeartbeatMs);
		}
	};

	private PushSDK(Context context) {
		// The application context is kept so the singleton holds on to no service or activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later ones are ignored.
	 */
	public static synchronized PushSDK getInstantce(Context context) {
		if (sInstance == null) {
			sInstance = new PushSDK(context);
		}
		return sInstance;
	}

	/**
	 * false when push is switched off for this app, so that the service stops.
	 */
	public boolean init() {
		// Creates the connection manager even when push is off.
		ConnectionManager.getInstantce(mContext);
		return Utils.isPushEnable(mContext);
	}

	public boolean doOnStart(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			// An intent without an action is accepted and does nothing; this method always returns
			// true.
			return true;
		}
		String action = intent.getAction();
		ConnectionManager manager = ConnectionManager.getInstantce(mContext);
		LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".doOnStart()-" + action + "-" + intent.getStringExtra(Constants.EXTRA_METHOD)));

		if (Constants.ACTION_METHOD.equals(action)) {
			String method = intent.getStringExtra(Constants.EXTRA_METHOD);
			String appId = intent.getStringExtra(Constants.EXTRA_APP_ID);
			String appKey = intent.getStringExtra(Constants.EXTRA_APP_KEY);
			String pkg = intent.getStringExtra(Constants.EXTRA_PACKAGE);
			if (Constants.METHOD_START_PUSH.equals(method)) {
				// The id and key of the most recent start-push are the ones every later login and
				// heartbeat login uses.
				mAppId = appId;
				mAppKey = appKey;
				if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg)) {
					mAppMap.put(appId, pkg);
				}
				manager.startConnect(intent.getBooleanExtra(Constants.EXTRA_ISDIRECT, false));
				login();
			} else if (Constants.METHOD_BIND_PUSH.equals(method)) {
				manager.sendBindPacket(toLong(appId), intent.getStringExtra(Constants.EXTRA_APP_VERSION),
						intent.getStringExtra(Constants.EXTRA_SDK_VERSION), pkg,
						intent.getStringExtra(Constants.EXTRA_CHANNEL), appKey);
			} else if (Constants.METHOD_UNBIND_PUSH.equals(method)) {
				manager.sendUnBindPacket(toLong(appId), appKey, pkg);
			} else if (Constants.METHOD_ACTIVITY.equals(method)) {
				manager.sendActivePacket(toLong(appId), appKey, pkg);
			} else if (Constants.METHOD_IN_ACTIVITY.equals(method)) {
				manager.sendInActivePacket(toLong(appId), appKey, pkg);
			} else if (Constants.METHOD_SEND_MSG_TO_SERVER.equals(method)) {
				// The app id is narrowed to int, so values beyond the int range wrap.
				manager.sendToServerPacket((int) toLong(appId), intent.getStringExtra(Constants.EXTRA_DATA));
			} else if (Constants.METHOD_STOP_PUSH.equals(method)) {
				// Logout is sent before the link is cut.
				manager.sendLogoutPacket();
				manager.cutFromServer();
			}
		} else if (Constants.ACTION_COMMAND.equals(action)) {
			String command = intent.getStringExtra(Constants.EXTRA_COMMAND);
			if (Constants.COMMAND_LBS_START.equals(command)) {
				PreferencesUtil.putLbsCollectStatus(mContext, true);
				LbsManager.getInstance().start();
			} else if (Constants.COMMAND_LBS_STOP.equals(command)) {
				PreferencesUtil.putLbsCollectStatus(mContext, false);
				LbsManager.getInstance().stop(false);
			}
		} else if (Constants.ACTION_NOTIFICATION_CLICK_ACK.equals(action)
				|| Constants.ACTION_PAYLOAD_CLICK_ACK.equals(action)) {
			manager.sendClickPacket(toLong(intent.getStringExtra(Constants.EXTRA_APP_ID)),
					intent.getStringExtra(Constants.EXTRA_MESSAGE_ID));
		} else if (Constants.ACTION_RESTART_PUSH.equals(action)) {
			manager.cutFromServer();
			manager.startConnect(true);
			login();
		}
		// Runs for every intent that has an action, whatever that action is.
		if (PreferencesUtil.getActiveEnable(mContext)) {
			ActiveManager.getInstance(mContext).onStart();
		}
		return true;
	}

	/* queues the login; it goes out once the link is up */
	private void login() {
		// Nothing is sent until a start-push has supplied an app id.
		if (mAppId != null) {
			ConnectionManager.getInstantce(mContext).sendLoginPacket(UUIDUtil.getUUID(mContext),
					PhoneUtil.getPhoneIMEI(mContext), toLong(mAppId), mAppKey);
		}
	}

	/**
	 * The connection state: {1} connected (logged in), {0} not connected.
	 */
	public void dealExpend(Integer[] state) {
		// Only state[0] equal to EXPEND_STATE_CONN counts as connected; null, empty or any other
		// value means not connected.
		String action = state != null && state.length > 0 && state[0] == Constants.EXPEND_STATE_CONN
				? Constants.ACTION_PUSH_STATE_CONN : Constants.ACTION_PUSH_STATE_UNCONN;
		// Every known app gets the state, not only the one it concerns.
		for (Object pkg : mAppMap.values()) {
			sendToApp((String) pkg, new Intent(action));
		}
	}

	/**
	 * Acknowledges a message and hands it to its app: "1" as a notification, "0" as a payload.
	 */
	public void dealMessage(Message message) {
		if (message == null) {
			return;
		}
		// The ack and the last id are written before the package lookup, so messages with no app
		// or an unknown type are still acknowledged.
		ConnectionManager.getInstantce(mContext).sendAckPacket(message.getId());
		AssistPreferences.getInstances(mContext).writeLastMsgId(message.getId());

		String pkg = findPackage(message.getAppid());
		if (pkg == null) {
			LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".dealMessage()-no_app-" + message.getAppid()));
			return;
		}
		Intent intent;
		if ("1".equals(message.getMessage_type())) {
			intent = new Intent(Constants.ACTION_NOTIFICATION_SHOW);
		} else if ("0".equals(message.getMessage_type())) {
			intent = new Intent(Constants.ACTION_MESSAGE_RECEIVE);
		} else {
			// Other message types are dropped without notice after the ack.
			return;
		}
		intent.putExtra(Constants.EXTRA_MESSAGE_ID, message.getId());
		intent.putExtra(Constants.EXTRA_MESSAGE_KEY, message.getMsg_key());
		intent.putExtra(Constants.EXTRA_APP_ID, message.getAppid());
		intent.putExtra(Constants.EXTRA_DATA, message.getData());
		intent.putExtra(Constants.EXTRA_PAYLOAD, message.getPayload());
		intent.putExtra(Constants.EXTRA_MESSAGE_SEND_TIMES, message.getSend_times());
		sendToApp(pkg, intent);
	}

	/**
	 * Starts the heartbeat, or restarts it with a new interval.
	 */
	public void setAlarmRepeat(int ms) {
		mHeartbeatMs = ms;
		// The old schedule is removed first, so at most one heartbeat is ever pending; a value of
		// 0 or less only stops it.
		mHandler.removeCallbacks(mHeartbeat);
		if (ms > 0) {
			mHandler.postDelayed(mHeartbeat, ms);
		}
	}

	/**
	 * The bind result goes to the app that was bound, with the client id.
	 */
	public void dealBind(ServerPacket serverBack) {
		String pkg = findPackage(String.valueOf(serverBack.getAppid()));
		if (pkg == null) {
			return;
		}
		// Marks the package as bound; commit() writes the change before returning.
		PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING_BIND).edit()
				.putBoolean(pkg, true).commit();
		Intent intent = new Intent(Constants.ACTION_BIND_RECEIVE);
		intent.putExtra(Constants.EXTRA_CLIENT_ID, serverBack.getClientid());
		intent.putExtra(Constants.EXTRA_MSG, serverBack.getMsg());
		sendToApp(pkg, intent);
	}

	/* appid -> package of the push apps seen so far */
	public HashMap getAppMap() {
		return mAppMap;
	}

	private String findPackage(String appId) {
		String pkg = (String) mAppMap.get(appId);
		// Apps not seen through start-push are looked up through PushSDKUtil.
		return pkg != null ? pkg : PushSDKUtil.findPackageByAppid(appId, mContext);
	}

	private void sendToApp(String pkg, Intent intent) {
		// An explicit component: the intent goes only to SGPushMessageService in the target
		// package.
		intent.setComponent(new ComponentName(pkg, SGPushMessageService.class.getName()));
		mContext.startService(intent);
	}

	/**
	 * null, empty or non-numeric values give 0.
	 */
	private static long toLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
