/*
 * Maintains one shared push connection: it obtains the server host list over HTTP, caches it, and
 * can rank the hosts by measured TCP connect time, then opens a Connection, logs in and sends
 * queued outgoing packets. Callbacks from the Connection and from HTTP requests are posted to one
 * Handler, which moves the Process state through none, isConnecting, Connected, isLogining and
 * Logined, and dispatches incoming frames. A login packet waits in mLoginList until the connection
 * reports success. Every other packet waits in mMsgList until login succeeds. startConnect is the
 * periodic entry point: it also schedules statistics, log and config uploads, and limits reconnect
 * attempts per sleep cycle using stored counters and times.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.httprequest.params.HttpRequestHeaderParams;
import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.http.HttpTransaction;
import com.evrovan.udp.push.packet.Ack;
import com.evrovan.udp.push.packet.ActiveClientPacket;
import com.evrovan.udp.push.packet.BasicHttpMessage;
import com.evrovan.udp.push.packet.BindClientPacket;
import com.evrovan.udp.push.packet.ClickPacket;
import com.evrovan.udp.push.packet.HostEntity;
import com.evrovan.udp.push.packet.LogInfo;
import com.evrovan.udp.push.packet.LoginClientPacket;
import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.packet.SortedServerPush;
import com.evrovan.udp.push.packet.UnBindClientPacket;
import com.evrovan.udp.push.packet.UploadMsg;
import com.evrovan.udp.push.parse.ParseJson;
import com.evrovan.udp.push.prefs.AssistPreferences;
import com.evrovan.udp.push.prefs.DynasticConfigPreferences;
import com.evrovan.udp.push.prefs.HostsPreferences;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.statistics.ActiveManager;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.SigUtil;
import com.evrovan.udp.push.util.UUIDUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {
	static final String TAG = ConnectionManager.class.getSimpleName();

	/**
	 * Message codes for mHandler. Each asynchronous source posts one of these, so state changes
	 * run on the handler's thread instead of on network or request threads.
	 */
	private static final int MSG_RECEIVE_DATA = 1;
	private static final int MSG_GET_SERVER = 2;
	private static final int MSG_SEND_LBS_INFO = 3;
	private static final int MSG_CONNECT_SUCC = 4;
	private static final int MSG_CONNECT_FAIL = 5;
	private static final int MSG_SEND_ERROR_INFO = 6;
	private static final int MSG_DYNAMIC_CONFIG = 7;

	/**
	 * Durations in milliseconds. ONE_WEEK is 604,800,000, which still fits in an int. Stored
	 * future times more than ONE_WEEK ahead are treated as invalid throughout, for example after
	 * the clock was moved back.
	 */
	private static final int ONE_WEEK = 1000 * 60 * 60 * 24 * 7;
	private static final int ONE_DAY = 1000 * 60 * 60 * 24 * 1;
	private static final int ONE_HOUR = 1000 * 60 * 60 * 1;
	private static final int HALF_HOUR = 1000 * 60 * 30;
	private static final int TEN_MIN = 1000 * 60 * 10;
	private static final int ONE_MIN = 1000 * 60;
	/**
	 * Compared as a string; handleResult turns a numeric server code into a string with "" + code
	 * before comparing.
	 */
	private static final String SUCCEED_CODE = "200";

	/**
	 * Lazily created by getInstantce. The Context from the first call is kept for the life of the
	 * process.
	 */
	private static ConnectionManager manager = null;
	Context mContext;
	private String mClientid;

	/**
	 * Null means there is no connection. directConnect only builds a new one while this is null,
	 * and cutFromServer sets it back to null.
	 */
	private Connection mConn;
	/**
	 * Lets startConnect force at most one disconnect, for heartbeat timeout or network change,
	 * until the next successful login sets it true again.
	 */
	private boolean mConnHelperEnable = true;
	private String mUserAgent = null;
	/**
	 * Refreshed on every received frame. Zero means nothing has been received yet, so startConnect
	 * skips the timeout check.
	 */
	long  mLastHeartTime= 0;
	/**
	 * Default is 300,000 ms (5 minutes). A successful login replaces it with the server's
	 * heartbeat_time seconds * 1000. startConnect disconnects after 1.5 times this gap of silence,
	 * which is 450,000 ms by default.
	 */
	private int mHeartTimeGap = 300*1000;

	Process mProcess = Process.none;
	/**
	 * Raw list of Packet objects. addMsgTask bounds it at 201 entries by dropping the oldest.
	 */
	private LinkedList mMsgList = new LinkedList();
	/**
	 * Holds at most one LoginClientPacket, because sendLoginPacket only offers into an empty list.
	 */
	private LinkedList mLoginList = new LinkedList();

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that first calls
	 * getInstantce.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			switch (msg.what) {
			// Marks the connection ready and sends any login that was queued before the connection
			// was up.
			case MSG_CONNECT_SUCC: {
				mProcess = Process.Connected;
				LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.connectSucceed!"));

				checkLoginList();
			}
				break;
			case MSG_CONNECT_FAIL: {
				// Tears down the connection so mConn is null and a later startConnect can build a
				// new one, then reports the unconnected state to PushSDK.
				cutFromServer();
				LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.connectfailed!"));
				PushSDK.getInstantce(mContext).dealExpend(new Integer[] { Constants.EXPEND_STATE_UNCONN });
			}
				break;
			case MSG_SEND_ERROR_INFO: {
				@SuppressWarnings("unused")
				int code = msg.arg1;
			}
				break;
			// On a successful report, the next report moves 300,000 ms (5 minutes) ahead and the
			// counters are cleared, so the next report starts from zero. On failure, the 3-minute
			// time written by sendLbsReportInfo stays in place as the retry.
			case MSG_SEND_LBS_INFO: {
				int code = msg.arg1;
				String resString = (String) msg.obj;

				SharedPreferences shared = PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING);
				if (code == 200) {
					BasicHttpMessage baseMessage = ParseJson.parseBasicHttp(resString);
					if (baseMessage != null && SUCCEED_CODE.equals(baseMessage.getCode())) {
						shared.edit().putLong(Constants4Inner.PARAM_NEXT_LBS_REPORT_TIME, System.currentTimeMillis() + 300000L).commit();
						SharedPreferences.Editor edit = shared.edit();
						edit.remove(Constants4Inner.PARAM_COLLECT_DATA_SUM);
						edit.remove(Constants4Inner.PARAM_COLLECT_COUNTER);
						edit.remove(Constants4Inner.PARAM_UPLOAD_DATA_SUM);
						edit.remove(Constants4Inner.PARAM_UPLOAD_COUNTER);
						edit.remove(Constants4Inner.PARAM_UPLOAD_DATA_BY_3G);
						edit.remove(Constants4Inner.PARAM_EXCEED_COUNTER);
						edit.commit();
					}
				} else {
					LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + "handler.sendLbsReportInfo()_fail!"));
				}

			}
				break;
			// Every failed check throws into the catch, which resets mProcess from isConnecting to
			// none. Without that reset, startConnect would never try again. A non-numeric time
			// interval also lands in the catch.
			case MSG_GET_SERVER: {
				int code = msg.arg1;
				String resString = (String) msg.obj;

				try {
					if (code == 200) {

						if (resString != null) {
							BasicHttpMessage baseMessage = ParseJson.parseBasicHttp(resString);
							if (baseMessage != null && SUCCEED_CODE.equals(baseMessage.getCode())) {
								HostEntity entity = ParseJson.parseHostEntity(baseMessage.getData());
								if (entity != null) {
									ServerPush[] array = entity.getArray();
									if (array != null && array.length != 0) {
										// The old host list and its ranked variants are cleared
										// before writing, so rankings from a previous list are not
										// reused.
										HostsPreferences.getInstances(mContext).clearAllInfo();
										HostsPreferences.getInstances(mContext).writeHosts(array);
										// The next refresh time is now plus the server interval in
										// milliseconds. If the interval is negative or over a
										// week, checkHostsInfoEnable rejects it and the next
										// directConnect fetches the list again.
										HostsPreferences.getInstances(mContext).writeNextTime("" + (Long.parseLong(entity.getTimeInterval()) + System.currentTimeMillis()));
										// mConn is still null and mProcess is still isConnecting,
										// so this call now finds a valid host list and connects.
										// Passing false leaves the stored last network type
										// unchanged.
										directConnect(NetworkUtil.getNetType(mContext), false);
										LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_succ!"));
									} else {
										LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_array_error!"));
										throw new Exception();
									}
								} else {
									LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_array_error!"));
									throw new Exception();
								}
							} else {
								LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_messageCode_error!"));
								throw new Exception();
							}
						} else {
							LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_entity_server=null!"));
							throw new Exception();
						}

					} else {
						LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_!=SUCC!"));
						throw new Exception();
					}
				} catch (Exception e) {
		            mProcess = Process.none;
					LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_fail!"));
				}
			}

				break;
			case MSG_DYNAMIC_CONFIG: {
				getDynamicConfigInfo(msg);
			}
				break;
			// A frame is a 4-byte header followed by the body. Every frame refreshes
			// mLastHeartTime, including types other than 14 and 20, and its full length, header
			// included, is counted as downstream traffic.
			case MSG_RECEIVE_DATA: {
				byte[] data = (byte[]) msg.obj;
				byte[] type = new byte[4];
				byte[] buffer = new byte[data.length - 4];
				System.arraycopy(data, 0, type, 0, 4);
				System.arraycopy(data, 4, buffer, 0, data.length - 4);
				// the fourth header byte carries the packet type: 14 message, 20 result
				if (14 == type[3]) {
					handleMsg(buffer);
				} else if (20 == type[3]) {
					handleResult(buffer);
				}
				LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.updateHeartTime!"));
				mLastHeartTime = System.currentTimeMillis();

				NetFlowManager.getInstance(mContext).addTcpDown(data);
			}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * A WebView is created only to read the system user agent, which is then sent as the
	 * "user-agent" header on HTTP requests. With a null context, the header value is empty.
	 */
	private ConnectionManager(Context context) {
		mContext = context;
		if (mContext==null){
			mUserAgent="";
		}else{
			//userAgent
			WebView wv = new WebView(context);
			wv.layout(0, 0, 0, 0);
			mUserAgent = wv.getSettings().getUserAgentString();
		}
	}

	/**
	 * If the list already holds more than 200 entries, the oldest is dropped first. For example,
	 * at 201 entries one is polled, then the new one is added, giving 201 again. The list is then
	 * sent at once if the session is already logged in.
	 */
	private void addMsgTask(Packet packet) {
		if (mMsgList.size() > 200) {
			mMsgList.poll();
		}
		mMsgList.offer(packet);
		checkMsgList();
	}

	/**
	 * The cached hosts are usable only when the stored next-refresh time lies between now and one
	 * week ahead, and the list is non-empty. A non-numeric stored time throws
	 * NumberFormatException, which the caller's catch handles.
	 */
	private boolean checkHostsInfoEnable() {
		if (Long.parseLong(HostsPreferences.getInstances(mContext).readNextTime()) >= System.currentTimeMillis()
				&& Long.parseLong(HostsPreferences.getInstances(mContext).readNextTime()) <= System.currentTimeMillis() + ONE_WEEK
				&& HostsPreferences.getInstances(mContext).readHosts() != null && HostsPreferences.getInstances(mContext).readHosts().length != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Runs only with a live connection in the Connected state and a pending login. The packet is
	 * polled before sending, so it is consumed even if sendPacket then finds the connection dead.
	 * Afterwards the state is isLogining until handleResultDetail receives the "login" reply.
	 */
	final void checkLoginList() {
		if (!isNetConnected() || !(mProcess == Process.Connected) || mLoginList.isEmpty() || mConn == null || !mConn.isAlive()) {
			return;
		}
		LoginClientPacket packet = (LoginClientPacket) mLoginList.poll();
		// The APN is set at send time, so it reflects the current network rather than the network
		// at the moment the login was queued.
		packet.setApn(NetworkUtil.getNetApn(mContext));
			String str1 = packet.toJsonBeforeSig();
			String sig = null;
			try {
				// The signature covers the packet's JSON without the sig field, keyed with the
				// packet's own key. If the JSON cannot be parsed, the sig stays null.
				sig = SigUtil.calculateSig(new JSONObject(str1), packet.getKey());
			} catch (JSONException e) {
				String msg= LogUtil.getExceptionInfo(e);
				LogUtil.logNative(mContext, TAG + ".checkLoginList()-jsonException:" + msg);
				LogUtil.writeUpLoadlog(mContext,TAG + ".checkLoginList()-jsonException:" + msg);
				e.printStackTrace();
			}
			packet.setSig(sig);

		String str = packet.toJson();
		Packet outPacket = new Packet();
		outPacket.setBody(str);
		outPacket.setType(11);
		sendPacket(outPacket);
		mProcess = Process.isLogining;

	}

	/**
	 * Sends queued packets in FIFO order only after login. Each packet is polled before
	 * sendPacket, so a packet that sendPacket drops because the connection died is lost, not
	 * requeued.
	 */
	private void checkMsgList() {
		if (!isNetConnected() || !(mProcess == Process.Logined) || mMsgList.isEmpty() || mConn == null || !mConn.isAlive()) {
			return;
		}
		while (true) {
			Packet packet = (Packet) mMsgList.poll();
			if (packet == null) {
				break;
			}

			sendPacket(packet);
		}
		mMsgList.clear();
	}

	private void connect(ServerPush[] array) {
		mConn = new Connection(array, mContext);
		// 设置连接监听
		setConnectListener();
		mConn.start();
	}

	/**
	 * Does nothing while a connection object exists. When isReadStategy is true, the current
	 * network type is stored; startConnect later compares it to detect a network change. If the
	 * host cache is invalid, it fetches a new list and returns, leaving mProcess at isConnecting
	 * until MSG_GET_SERVER continues the work.
	 */
	final void directConnect(String netType, boolean isReadStategy) {

		if (mConn==null) {
			mProcess = Process.isConnecting;

			// 记录最新连接的网络种类
			if(isReadStategy){
				PreferencesUtil.setLastNetType(mContext, NetworkUtil.getNetType(mContext));
			}

			if (!checkHostsInfoEnable()) {
				getPushServer();
				return;
			}
			ServerPush[] array = null;
			// Ranked hosts are kept separately for wifi and mobile. If there is no ranking yet, a
			// background measurement is started for future calls, and this call connects with the
			// unranked list. Other network types always use the unranked list.
			if ("wifi".equals(netType)) {
				array = HostsPreferences.getInstances(mContext).readSortedHosts(true);
				if (array == null || array.length == 0) {
					new CalculateNetSpeedTask(true).execute();
				}
			} else if ("mobile".equals(netType)) {
				array = HostsPreferences.getInstances(mContext).readSortedHosts(false);
				if (array == null || array.length == 0) {
					new CalculateNetSpeedTask(false).execute();
				}
			}
			if (array != null && array.length != 0) {
				connect(array);
			} else {
				connect(HostsPreferences.getInstances(mContext).readHosts());
			}
		}
	}

	private void getDynamicConfig() {

		// The next request time is set one hour ahead before sending. A failed or unanswered
		// request therefore retries in an hour, while a successful response overwrites this time.
		DynasticConfigPreferences.getInstance(mContext).writeRequestCycle(System.currentTimeMillis() + ONE_HOUR);

		JSONObject reqBody = new JSONObject();
		try {
			reqBody.put("udid", UUIDUtil.getUUID(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequest getDynamicConfig = new HttpRequest(0, 10, "http://203.0.113.10:8090/config/sdk", new HttpRequestCallback() {

			@Override
			public void onResponse(int code, String result) {
				Message.obtain(mHandler, MSG_DYNAMIC_CONFIG, code, 0, result).sendToTarget();
			}
		});

		HttpRequestHeaderParams mHeaderParams = getDynamicConfig.getmHeaderParams();
		HttpRequestContentParams mContentParams = getDynamicConfig.getmContentParams();

		mHeaderParams.addHeaderParams("user-agent", mUserAgent);

		mContentParams.addTextParams("data", reqBody.toString());
		getDynamicConfig.execute();
	}

	/**
	 * Called on the handler thread with the HTTP code in arg1 and the body in obj. A body without
	 * a "code" field counts as success. request_cycle is milliseconds added to now, with a default
	 * of one day. sleep_cycle is minutes, so 30 becomes 1,800,000 ms. The limit values are stored
	 * unchanged. A JSON error stops processing, but earlier fields stay written.
	 */
	final void getDynamicConfigInfo(Message msg) {
		int code = msg.arg1;
		String resString = (String) msg.obj;
		if (code != 200) {
			LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + "handler.getDynamicConfig()_fail_http_error!"));
			return;
		} else {
			try {
				JSONObject jobj = new JSONObject(resString);
				if (jobj.has("code") && jobj.getInt("code") != 200) {
					LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + "handler.getDynamicConfig()_code_err!"));
					return;
				} else {
					DynasticConfigPreferences pref = DynasticConfigPreferences.getInstance(mContext);
					if (jobj.has("request_cycle")) {
						pref.writeRequestCycle(System.currentTimeMillis() + jobj.getLong("request_cycle"));
					} else {
						pref.writeRequestCycle(System.currentTimeMillis() + ONE_DAY);
					}
					if (jobj.has("sleep_cycle")) {
						pref.writeSleepCycle(jobj.getInt("sleep_cycle") * ONE_MIN);
					}
					if (jobj.has("sleep_mobile_limit")) {
						pref.writeSleepMobileLimit(jobj.getInt("sleep_mobile_limit"));
					}
					if (jobj.has("sleep_wifi_limit")) {
						pref.writeSleepWifiLimit(jobj.getInt("sleep_wifi_limit"));
					}

					if (jobj.has("netflow_http_mobile_limit")) {
						pref.writeNetFlowHttpMobileLimit(jobj.getInt("netflow_http_mobile_limit"));
					}
					if (jobj.has("netflow_http_wifi_limit")) {
						pref.writeNetFlowHttpWifiLimit(jobj.getInt("netflow_http_wifi_limit"));
					}
					if (jobj.has("netflow_tcp_mobile_limit")) {
						pref.writeNetFlowTcpMobileLimit(jobj.getInt("netflow_tcp_mobile_limit"));
					}
					if (jobj.has("netflow_tcp_wifi_limit")) {
						pref.writeNetFlowTcpWifiLimit(jobj.getInt("netflow_tcp_wifi_limit"));
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Contexts passed in
	 * later calls are ignored.
	 */
	public synchronized static ConnectionManager getInstantce(Context context) {
		if (manager == null) {
			manager = new ConnectionManager(context);
		}
		return manager;
	}

	/**
	 * Asks for the host list for this device's udid. The response goes to MSG_GET_SERVER on
	 * mHandler.
	 */
	private void getPushServer() {
		HttpTransaction transaction = new HttpTransaction(mContext, "http://config.push.example/config/pushserver.do", 10, new HttpRequestCallback() {

			@Override
			public void onResponse(int code, String result) {
				Message.obtain(mHandler, MSG_GET_SERVER, code, 0, result).sendToTarget();
			}
		});

		transaction.addHeader("user-agent", mUserAgent);
		transaction.addCommParams("udid", UUIDUtil.getUUID(mContext));
		transaction.addCommParams("conn-type", "array");

		transaction.execute();
	}

	/**
	 * Decodes the body as UTF-8 and hands the parsed message to PushSDK. Any exception, including
	 * a parse failure, drops the connection.
	 */
	final void handleMsg(byte[] buffer) {
		if (null == buffer){
			return;
		}
		try {
			String str = new String(buffer, "UTF-8");
			LogUtil.logNative(mContext, LogUtil.getLogMsg(0, "handleMessage_" + str));

			com.evrovan.udp.push.packet.Message message = ParseJson.parseMessage(str);

			handleMsgDetail(message);

		} catch (Exception e) {
			LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".handleMsg().Exception." + LogUtil.getExceptionInfo(e)));
			e.printStackTrace();
			cutFromServer();
		}
	}

	private void handleMsgDetail(com.evrovan.udp.push.packet.Message message) {
		PushSDK.getInstantce(mContext).dealMessage(message);

		PreferencesUtil.setIsConnected(mContext, true);
	}

	/**
	 * A body that parses to null is ignored. Any exception thrown while parsing or handling the
	 * result, including inside handleResultDetail, drops the connection.
	 */
	final void handleResult(byte[] buffer) {
		if (null == buffer){
			return;
		}
		try {
			String res = new String(buffer, "UTF-8");
			LogUtil.logNative(mContext, LogUtil.getLogMsg(0, "handleResult_" + res));

			ServerPacket serverBack = ParseJson.parseServerBack(res);

			if (serverBack != null) {
				if (SUCCEED_CODE.equals("" + serverBack.getCode())) {
					handleResultDetail(true, serverBack.getOp(), serverBack);
				} else {
					handleResultDetail(false, serverBack.getOp(), serverBack);
				}
			}
		} catch (Exception e) {
			LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".handleResult().Exception." + LogUtil.getExceptionInfo(e)));
			e.printStackTrace();
			cutFromServer();
		}
	}

	/**
	 * Routes a server reply by its op: "login", "bind" or "unbind". Success and failure take
	 * separate branches.
	 */
	private void handleResultDetail(boolean isSuccess, String op, ServerPacket serverBack) {
		if (isSuccess) {
			if ("login".equals(op)) {
				mProcess = Process.Logined;
				// Re-arms the one-time disconnect checks in startConnect for this new session.
				mConnHelperEnable = true;

				LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handleResultDetail().loginsucceed!"));
				PreferencesUtil.setIsConnected(mContext, true);

				PushSDK.getInstantce(mContext).dealExpend(new Integer[] { Constants.EXPEND_STATE_CONN });

				mClientid = serverBack.getClientid();
				PreferencesUtil.setClientId(mContext, mClientid);

				String hTime = serverBack.getHeartbeat_time();
				// "[0-9]*" also matches an empty string, so the isEmpty check must run before
				// parseInt. For example, "60" sets the gap to 60,000 ms and the alarm repeat to
				// 60,000 ms. Too many digits makes parseInt throw, and handleResult then
				// disconnects.
				if ((Pattern.compile("[0-9]*").matcher(hTime).matches() && !TextUtils.isEmpty(hTime) && Integer.parseInt(hTime) > 0)) {
					mHeartTimeGap = Integer.parseInt(hTime)*1000;
					PushSDK.getInstantce(mContext).setAlarmRepeat(Integer.parseInt(hTime)*1000);
				}

				// Sends everything that was queued while login was in progress.
				checkMsgList();
			} else if ("bind".equals(op)) {
				LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handleResultDetail()_bindsucceed!"));
				PushSDK.getInstantce(mContext).dealBind(serverBack);

			} else if ("unbind".equals(op)) {

			}

		} else {
			if ("login".equals(op)) {
				// Falls back to Connected, so checkLoginList will send another login if one is
				// queued.
				mProcess = Process.Connected;
				LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".handleResultDetail().loginfailed!"));
				if (serverBack == null) {
					cutFromServer();
				} else {
					LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".handleResultDetail()_loginfailed!-" + serverBack.toString()));

					switch (serverBack.getCode()) {
					case Constants.LOGIN_CODE_SLEEP:{
						// The sleep time is in minutes. For example, "15" stores now + 900,000 ms,
						// and startConnect skips attempts until then. An empty value matches the
						// pattern and then fails parseLong, so handleResult disconnects. A value
						// of 0 leaves the connection up.
						if (Pattern.compile("[0-9]*").matcher(serverBack.getSleep_time()).matches()) {
							long i = Long.parseLong(serverBack.getSleep_time());
							if (i > 0) {
								long nextConnectTime = System.currentTimeMillis() + i * ONE_MIN;
								PreferencesUtil.setNextConnectTime(mContext, nextConnectTime);
								cutFromServer();
							}
						}
					}
						break;
					
					case Constants.CODE_IMEI_ERROR:{
						// A new UUID invalidates every bind and every queued packet built under
						// the old identity, so both queues are emptied before disconnecting.
						UUIDUtil.changeUUID(mContext);
						PushSDKUtil.clearAllAppBindStatus(mContext);
						mMsgList.clear();
						mLoginList.clear();
						cutFromServer();
					}
						break;
					
					default: {
						// Retries only if a new login was queued after the failed one, because
						// checkLoginList already polled the failed packet.
						checkLoginList();
					}
						break;
					}

				}
			} else if ("bind".equals(op)) {
				LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".handleResultDetail()_bindfailed!"));
				if (serverBack == null) {
					cutFromServer();
				} else {
					LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".handleResultDetail()_bindfailed!-" + serverBack.toString()));
					switch (serverBack.getCode()) {
					case Constants.CODE_IMEI_ERROR:{
						UUIDUtil.changeUUID(mContext);
						PushSDKUtil.clearAllAppBindStatus(mContext);
						mMsgList.clear();
						mLoginList.clear();
						cutFromServer();
					}
						break;
					
					default: {
					}
						break;
					}

				}
			} else if ("unbind".equals(op)) {

			}
		}
	}

	/**
	 * Only "wifi" and "mobile" count as connected. Any other value from NetworkUtil, including
	 * null, counts as offline.
	 */
	private boolean isNetConnected() {
		String netType = NetworkUtil.getNetType(mContext);
		if ("wifi".equals(netType) || "mobile".equals(netType)) {
			return true;
		}
		return false;
	}

	private void sendBro(String info) {
	}

	/**
	 * Uploads file_log.txt only if it exists. There is no callback, and the next upload time moves
	 * one day ahead as soon as the request starts, whatever its outcome.
	 */
	private void sendCommonLogInfo() {

		File file = new File(mContext.getFilesDir(), "file_log.txt");

		if (file.exists()) {

			HttpRequest getDynamicConfig = new HttpRequest(0, 11, "http://pull.push.example/report/push_operation.do", null);

			getDynamicConfig.addParamsFile("upload", file);

			getDynamicConfig.execute();
			PreferencesUtil.setCommLogUploadTime(mContext, System.currentTimeMillis() + ONE_DAY);
		}

	}

	/**
	 * Builds one log report with identifiers, the stored upload log, traffic counters and the list
	 * of push apps. The IMEI is added as uid only when the UUID starts with a fixed prefix.
	 */
	private void sendErrorLogInfo() {

		LogInfo logInfo = new LogInfo();
		String uuid = UUIDUtil.getUUID(mContext);
		if (!TextUtils.isEmpty(uuid) && uuid.startsWith("SOGOU")) {
			logInfo.setUid(PhoneUtil.getPhoneIMEI(mContext));
			logInfo.setUdid(uuid);
		} else {
			logInfo.setUdid(uuid);
		}
		logInfo.setClientid(mClientid);
		java.util.List logInfotxt = LogUtil.readUploadLog(mContext);
		logInfo.setList(logInfotxt);

		HttpRequestCallback callback = new HttpRequestCallback() {

			@Override
			public void onResponse(int code, String result) {
				Message.obtain(mHandler, MSG_SEND_ERROR_INFO, code, 0, result).sendToTarget();
			}
		};

		HttpTransaction transaction = new HttpTransaction(mContext, "http://pull.push.example/report/log.do", 11, callback);

		transaction.addHeader("user-agent", mUserAgent);
		transaction.addCommParams("data", logInfo.toJson());

		String json = NetFlowManager.getInstance(mContext).getNetFlowJson().toString();
		transaction.addCommParams("netFlow", json);

		String pushApps = PushSDKUtil.getAllPushAppPackages(mContext);
		// The app list is sent only when non-empty, and it is tagged with the encryption version
		// so the receiver can read it.
		if (!TextUtils.isEmpty(pushApps)) {
			JSONObject pushApp = new JSONObject();
			try {
				pushApp.put("encryptVersion", Constants.ENCRYPT_VERSION);
				pushApp.put("data", pushApps);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			transaction.addCommParams("pushApps", pushApp.toString());
		}

		transaction.execute();

		// Set when the request starts, so a failed upload is not retried until a day later.
		PreferencesUtil.setErroLogUploadTime(mContext, System.currentTimeMillis() + ONE_DAY);

	}

	/**
	 * Reports the collection and upload counters, with 0 for any missing value. The next report
	 * time is set 3 minutes ahead now, and MSG_SEND_LBS_INFO pushes it to 5 minutes and clears the
	 * counters only on success.
	 */
	private void sendLbsReportInfo() {

		SharedPreferences shared = PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING);
		JSONObject obj = new JSONObject();
		try {
			obj.put("UUID", UUIDUtil.getUUID(mContext));
			obj.put("clientId", mClientid);
			obj.put("appId", CommonInfo.getInstance().getAppId());
			obj.put("collect_data_sum", shared.getInt(Constants4Inner.PARAM_COLLECT_DATA_SUM, 0));
			obj.put("collect_counter", shared.getInt(Constants4Inner.PARAM_COLLECT_COUNTER, 0));
			obj.put("upload_data_sum", shared.getInt(Constants4Inner.PARAM_UPLOAD_DATA_SUM, 0));
			obj.put("upload_counter", shared.getInt(Constants4Inner.PARAM_UPLOAD_COUNTER, 0));
			obj.put("exceed_counter", shared.getInt(Constants4Inner.PARAM_EXCEED_COUNTER, 0));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpRequest sendRequest = new HttpRequest(0, 11, "http://pull.push.example/report/consumption", new HttpRequestCallback() {

			@Override
			public void onResponse(int code, String result) {
				Message.obtain(mHandler, MSG_SEND_LBS_INFO, code, 0, result).sendToTarget();
			}

		});

		HttpRequestContentParams mContentParams = sendRequest.getmContentParams();
		HttpRequestHeaderParams mHeaderParams = sendRequest.getmHeaderParams();
		mHeaderParams.addHeaderParams("user-agent", mUserAgent);
		mContentParams.addTextParams("data", obj.toString());
		sendRequest.execute();
		shared.edit().putLong(Constants4Inner.PARAM_NEXT_LBS_REPORT_TIME, System.currentTimeMillis() + 3 * 60 * 1000).commit();
	}

	/**
	 * Synchronized so that packets from different threads are written one at a time. Without a
	 * live connection, the packet is dropped silently.
	 */
	private synchronized void sendPacket(Packet packet) {
		if (mConn == null || !mConn.isAlive()) {
			return;
		}
		mConn.sendPacket(packet);

	}

	/** 设置监听实现类 */
	private void setConnectListener() {
		// The callbacks run on the Connection's own thread, so each one only posts to mHandler and
		// does not touch state directly.
		if (mConn != null) {
			mConn.setListener(new ConnectListener() {

				@Override
				public void receiveData(byte[] data) {
					Message.obtain(mHandler, MSG_RECEIVE_DATA, data).sendToTarget();
				}

				@Override
				public void connectSucceed() {
					mHandler.sendEmptyMessage(MSG_CONNECT_SUCC);
				}

				@Override
				public void connectFail() {
					mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
				}
			});
		}
	}

	/**
	 * Resets the state and discards the Connection so directConnect can build a fresh one. Both
	 * packet queues are kept for the next session.
	 */
	public void cutFromServer() {
		mProcess = Process.none;
		if (null != mConn) {
			mConn.disConnectToServer();
			mConn = null;
		}
		PreferencesUtil.setIsConnected(mContext, false);

	}

	public boolean isLogin() {
		return mProcess == Process.Logined;
	}

	/**
	 * Removes callbacks still waiting in the queue. Requests already in flight can still post
	 * their responses afterwards.
	 */
	public void recycleHandler() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_CONNECT_FAIL);
			mHandler.removeMessages(MSG_CONNECT_SUCC);
			mHandler.removeMessages(MSG_GET_SERVER);
			mHandler.removeMessages(MSG_RECEIVE_DATA);
			mHandler.removeMessages(MSG_SEND_LBS_INFO);
			mHandler.removeMessages(MSG_SEND_ERROR_INFO);
			mHandler.removeMessages(MSG_DYNAMIC_CONFIG);
		}
	}

	public void sendAckPacket(String ackId) {
		Ack ack = new Ack();
		ack.setId(ackId);
		Packet packet = new Packet();
		packet.setBody(ack.toJson());
		packet.setType(15);
		addMsgTask(packet);
	}

	/**
	 * Type 13, signed with the app key over the body without sig. dataLen is the body's byte
	 * length in the default charset plus the 4-byte header.
	 */
	public void sendActivePacket(long appid, String key, String pkgname) {
		ActiveClientPacket activePacket = new ActiveClientPacket();
		activePacket.setAppid(appid);
		activePacket.setPkg(pkgname);
		String str1 = activePacket.toJsonBeforeSig();
		String sig = null;
		try {
			sig = SigUtil.calculateSig(new JSONObject(str1), key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activePacket.setSig(sig);

		Packet packet = new Packet();
		packet.setType(13);
		packet.setBody(activePacket.toJson());
		int dataLen = packet.getBody().getBytes().length + 4;
		sendBro("Active : " + pkgname + " : " + dataLen);
		addMsgTask(packet);
	}

	/**
	 * Skips the bind if an identical one, with the same tag built from all six arguments, is still
	 * queued. For example, the tag "5-1.0-2.1-pkg-ch-k" blocks a second copy. Once the first copy
	 * has been sent, the same bind can be queued again.
	 */
	public void sendBindPacket(long appid, String appVersion, String sdkVersion, String packge, String channel, String key) {

		if (mMsgList != null) {
			Iterator iterator = mMsgList.iterator();
			while (true) {
				if (iterator.hasNext()) {
					Packet next = (Packet) iterator.next();
					if ((appid + "-" + appVersion + "-" + sdkVersion + "-" + packge + "-" + channel + "-" + key).equals(next.getTag())) {
						return;
					}
				} else {
					break;
				}
			}
		}

		BindClientPacket bindPacket = new BindClientPacket();
		bindPacket.setApp_version(appVersion);
		bindPacket.setAppid(appid);
		bindPacket.setPack(packge);
		bindPacket.setSdk_version(sdkVersion);
		bindPacket.setChannel(channel);

		String bindStr = bindPacket.toJsonBeforeSig();

		String sig = null;
		try {
			sig = SigUtil.calculateSig(new JSONObject(bindStr), key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bindPacket.setSig(sig);

		Packet packet = new Packet();
		packet.setType(12);
		packet.setBody(bindPacket.toJson());
		// The tag is stored only for this duplicate check.
		packet.setTag(appid + "-" + appVersion + "-" + sdkVersion + "-" + packge + "-" + channel + "-" + key);
		addMsgTask(packet);
	}

	/**
	 * Type 16. Unlike bind, active and unbind packets, this packet is sent unsigned.
	 */
	public void sendClickPacket(long appid, String messageid) {
		ClickPacket clickPacket = new ClickPacket();
		clickPacket.setAppid(appid);
		clickPacket.setMessageid(messageid);
		Packet packet = new Packet();
		packet.setType(16);
		packet.setBody(clickPacket.toJson());
		addMsgTask(packet);
	}

	/**
	 * Same signed body as sendActivePacket, but sent as type 17.
	 */
	public void sendInActivePacket(long appid, String key, String pkgname) {
		ActiveClientPacket activePacket = new ActiveClientPacket();
		activePacket.setAppid(appid);
		activePacket.setPkg(pkgname);
		String str1 = activePacket.toJsonBeforeSig();
		String sig = null;
		try {
			sig = SigUtil.calculateSig(new JSONObject(str1), key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activePacket.setSig(sig);

		Packet packet = new Packet();
		packet.setType(17);
		packet.setBody(activePacket.toJson());
		int dataLen = packet.getBody().getBytes().length + 4;
		sendBro("InActive : " + pkgname + " : " + dataLen);
		addMsgTask(packet);
	}

	/**
	 * If a login is already pending, the new packet is discarded even when its values differ.
	 * msg_id carries the last stored message id, and mac is always "-2".
	 */
	public void sendLoginPacket(String uuid, String uid, long appid, String key) {
		LoginClientPacket loginPacket = new LoginClientPacket();
		loginPacket.setAppid(appid);
		loginPacket.setUdid(uuid);
		loginPacket.setUid(uid);
		loginPacket.setKey(key);
		loginPacket.setSdk_version(Constants.SDK_VERSION);
		loginPacket.setMac("-2");
		loginPacket.setMsg_id(AssistPreferences.getInstances(mContext).readLastMsgId());
		if (mLoginList.isEmpty()) {
			mLoginList.offer(loginPacket);
		}
		checkLoginList();
	}

	/**
	 * Type 19, sent with no body.
	 */
	public void sendLogoutPacket() {
		Packet packet = new Packet();
		packet.setType(19);
		addMsgTask(packet);
	}

	/**
	 * Type 1, sent with no body.
	 */
	public void sendPingPacket() {
		Packet packet = new Packet();
		packet.setType(1);
		addMsgTask(packet);
	}

	/**
	 * Type 21, carrying the app's data as given.
	 */
	public void sendToServerPacket(int appid, String data) {
		UploadMsg up = new UploadMsg();
		up.setAppid(appid);
		up.setData(data);
		Packet packet = new Packet();
		packet.setType(21);
		packet.setBody(up.toJson());
		addMsgTask(packet);
	}

	/**
	 * Type 18, signed with the app key like a bind packet.
	 */
	public void sendUnBindPacket(long appid, String key, String pack) {
		UnBindClientPacket unBindClientPacket = new UnBindClientPacket();
		unBindClientPacket.setAppid(appid);
		unBindClientPacket.setPack(pack);

		String bindStr = unBindClientPacket.toJsonBeforeSig();

		String sig = null;
		try {
			sig = SigUtil.calculateSig(new JSONObject(bindStr), key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		unBindClientPacket.setSig(sig);

		Packet packet = new Packet();
		packet.setType(18);
		packet.setBody(unBindClientPacket.toJson());
		addMsgTask(packet);
	}

	@SuppressWarnings("unused")
	public void startConnect(boolean isUseCache) {

		try {
			if (!isNetConnected()) {
				LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".startConnect().netDisable_"));
				cutFromServer();
				return;
			}

			long now = System.currentTimeMillis();
			String netType = NetworkUtil.getNetType(mContext);
			SharedPreferences shared = PreferencesUtil.getPreferences(mContext, Constants4Inner.PREFERENCE_PUSH_SETTING);

			// Reloaded here so report and log requests made below carry the stored client id.
			mClientid = shared.getString(Constants4Inner.PARAM_CLIENT_ID, "");
			long lastConnectTime = PreferencesUtil.getLastConnectTime(mContext);
			long nextConnectTime = PreferencesUtil.getNextConnectTime(mContext);
			long requestCycle = DynasticConfigPreferences.getInstance(mContext).readRequestCycle();
			long sleepCycle = DynasticConfigPreferences.getInstance(mContext).readSleepCycle();
			int sleepWifiLimit = DynasticConfigPreferences.getInstance(mContext).readSleepWifiLimit();
			int sleepMobileLimit = DynasticConfigPreferences.getInstance(mContext).readSleepMobileLimit();
			int wifiConnectNum = PreferencesUtil.getWifiConnectNum(mContext);
			int mobileConnectNum = PreferencesUtil.getMobileConnectNum(mContext);

			long nextTime_lbsreport = shared.getLong(Constants4Inner.PARAM_NEXT_LBS_REPORT_TIME, 0);
			long nextTime_log = shared.getLong(Constants4Inner.PARAM_NEXT_LOG_TIME, 0);
			String last_nettype = shared.getString(Constants4Inner.PARAM_LAST_NET_TYPE, "");
			// LBS PRE
			if (PreferencesUtil.getLbsCollectState(mContext)) {
				// On the first run, the first report is scheduled 5 minutes out. A report is sent
				// when it is due, or when the stored time is more than a week ahead.
				if (nextTime_lbsreport == 0) {
					nextTime_lbsreport = now + 300000L;
					shared.edit().putLong(Constants4Inner.PARAM_NEXT_LBS_REPORT_TIME, nextTime_lbsreport).commit();
				}
				if (now > nextTime_lbsreport || nextTime_lbsreport > now + ONE_WEEK) {
					sendLbsReportInfo();
				}
				LbsManager.getInstance().start();
			}

			// ACTIVE PRE
			if (PreferencesUtil.getActiveEnable(mContext)) {
				ActiveManager.getInstance(mContext).onStart();
			}

			// LOG PRE
			if (PreferencesUtil.getErroLogUploadEnable(mContext)) {
				// Error logs are sent only on wifi, when the upload is due or its stored time is
				// more than a week ahead.
				if ((now > nextTime_log || now + ONE_WEEK < nextTime_log)) {
					if ("wifi".equals(netType)) {
						LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".startConnect().sendErrorLogInfo!"));
						sendErrorLogInfo();
					}
				}
			}

			if (PreferencesUtil.getCommLogUploadEnable(mContext)) {
				if (now > PreferencesUtil.getCommLogUploadTime(mContext) || now + ONE_WEEK < PreferencesUtil.getCommLogUploadTime(mContext)) {
					if ("wifi".equals(netType)) {

						LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".startConnect().sendErrorLogInfo!"));
						sendCommonLogInfo();
					}
				}
			}

			// With the default gap, this fires once the last frame is more than 450,000 ms old.
			// Clearing mConnHelperEnable stops both this check and the network-change check from
			// firing again until the next login.
			if (mLastHeartTime!=0 && now - mLastHeartTime > 1.5*mHeartTimeGap && mConnHelperEnable) {
				LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".startConnect().heartTimeOut!"));
				cutFromServer();
				mConnHelperEnable = false;
			}

 			// last_nettype is the network type that was current when directConnect last ran with
 			// isReadStategy true.
 			if (!netType.equals(last_nettype) && mConnHelperEnable) {
				LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".startConnect().netChanged!"));
				cutFromServer();
				mConnHelperEnable = false;
			}

			 // No new attempt is made while any connect or login is in progress, while a
			 // connection is alive, or during a server-imposed sleep that ends within the next
			 // day.
			 if(mProcess != Process.none){
				 LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".startConnect().processNotNone!!" + mProcess));
			 }else	 if (mConn != null && mConn.isAlive()) {
					LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".startConnect().isConnected!!"));
				} else if (now < nextConnectTime && now + ONE_DAY > nextConnectTime) {
					LogUtil.logNative(mContext, LogUtil.getLogMsg(1, "ConnManager.startConnect()_nowTime<nextConnectTime!!!"));
				} else {

				// 更新CONFIG
				if (requestCycle == 0 || now > requestCycle || now + ONE_WEEK < requestCycle) {
					getDynamicConfig();
				}

				if (isUseCache) {
					LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".startConnect().directConnect!"));
					directConnect(netType, true);
				} else {
					// A stored start time in the future means the clock moved back, so the start
					// time is reset to now.
					if (now < lastConnectTime) {
						LogUtil.logNative(mContext, LogUtil.getLogMsg(2, "ConnManager.startConnect()_changeTime!"));
						PreferencesUtil.putLastConnectTime(mContext, now);
					}

					// A new sleep cycle begins. Only the current network's counter is reset to 1,
					// which counts this attempt.
					if (now > lastConnectTime + sleepCycle) {
						PreferencesUtil.putLastConnectTime(mContext, now);
						LogUtil.logNative(mContext, LogUtil.getLogMsg(2, "ConnManager.startConnect()_newSleepCycle!"));
						int nextWifiConnectCount, nextMobileConnectCount;
						if ("wifi".equals(netType)) {
							nextWifiConnectCount = 1;
							nextMobileConnectCount = 0;
						} else {
							nextWifiConnectCount = 0;
							nextMobileConnectCount = 1;
						}
						PreferencesUtil.putWifiConnectNum(mContext, nextWifiConnectCount);
						PreferencesUtil.putMobileConnectNum(mContext, nextMobileConnectCount);
					} else {
						if ("wifi".equals(netType)) {
							// Increments the counter unless it is above 1000, so it stays at or
							// below 1001. For example, with a limit of 5, the sixth attempt in a
							// cycle brings the count to 6 and returns without connecting.
							wifiConnectNum = wifiConnectNum > 1000 ? 1000 : ++wifiConnectNum;
							PreferencesUtil.putWifiConnectNum(mContext, wifiConnectNum);
							if (wifiConnectNum > sleepWifiLimit) {
								LogUtil.logNative(mContext, LogUtil.getLogMsg(0, "ConnManager.startConnect()_wifiConnectNum=" + wifiConnectNum));
								return;
							}
						} else {
							mobileConnectNum = mobileConnectNum > 1000 ? 1000 : ++mobileConnectNum;
							PreferencesUtil.putMobileConnectNum(mContext, mobileConnectNum);
							if (mobileConnectNum > sleepMobileLimit) {
								LogUtil.logNative(mContext, LogUtil.getLogMsg(0, "ConnManager.startConnect()_mobileConnectNum=" + mobileConnectNum));
								return;
							}
						}
					}
					directConnect(netType, true);

				}
			}
		} catch (Exception ex) {
			// Any failure while deciding or starting the connection leaves no connection behind.
			LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".startConnect()-" + LogUtil.getExceptionInfo(ex)));
		    cutFromServer();
		}
	}

	/**
	 * Connection lifecycle in order. Only none lets startConnect begin a new attempt.
	 */
	enum Process {
		none, isConnecting, Connected, isLogining, Logined
	}

	/**
	 * Measures how long a TCP connect takes to each cached host, off the main thread, and stores
	 * the hosts sorted for one network type (mWifiFlag) so a later directConnect can use the
	 * ranking.
	 */
	class CalculateNetSpeedTask extends AsyncTask<Object, String, Object> {
		private boolean mWifiFlag;

		public CalculateNetSpeedTask(boolean isWifi) {
			mWifiFlag = isWifi;
		}

		@Override
		protected Object doInBackground(Object... params) {
			ServerPush[] readHosts = HostsPreferences.getInstances(mContext).readHosts();
			if (readHosts == null || readHosts.length == 0) {
				return null;
			}
			SortedServerPush[] array = new SortedServerPush[readHosts.length];
			for (int i = 0; i < readHosts.length; i++) {
				String ip = readHosts[i].getHost();
				int port = Integer.parseInt(readHosts[i].getPort());
				long startT = 0;
				long endT = 0;
				try {
					startT = System.currentTimeMillis();
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(ip, port), 10000);// 10s
					endT = System.currentTimeMillis();
					socket.close();
				} catch (Exception e) {
					// A failed connect counts as the time actually spent plus 10,000 ms. For
					// example, a timeout after 10,000 ms records 20,000, which places it after
					// every host that connected.
					endT = System.currentTimeMillis() + 10000;
				}

				SortedServerPush sortedServerPush = new SortedServerPush();
				sortedServerPush.setHost(readHosts[i].getHost());
				sortedServerPush.setPort(readHosts[i].getPort());
				sortedServerPush.setResponseTime(endT - startT);
				array[i] = sortedServerPush;
			}

			// Sorted by SortedServerPush's natural ordering.
			Arrays.sort(array);
			HostsPreferences.getInstances(mContext).writeSortedHosts(mWifiFlag, array);

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

	}
}
