/*
 * Dispatches push events that arrive as startService intents and delivers them to the host app. A
 * notification click is handled even while push is disabled, and it triggers an app-side click
 * event, acknowledgements to PushService, cancellation of the notification and a URL or app
 * launch. After that a disabled push state stops the service, while an enabled one routes show,
 * payload, bind and connection-state actions. Delivery goes through sendIntent, which prefers the
 * app's <package>.push.PushReceiveService and falls back to a broadcast. Every handler runs
 * synchronously inside onStartCommand, and exceptions are caught and printed in dealMessage.
 */
package com.evrovan.udp.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.notification.SGNotificationManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SGPushMessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered, so every request arrives through onStartCommand.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dealMessage(this, intent);
		// After dispatching, the service returns whatever start mode the Service base class gives
		// by default.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 群發或者單發消息
	 * 
	 * @param context
	 * @param intent
	 */
	private void dealMessage(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		try {
			String action = intent.getAction();
			// This is a separate if rather than part of the chain below, so a tap on an existing
			// notification is still handled when push is disabled. The click action matches none
			// of the later branches, so it is not handled twice.
			if (Constants.ACTION_NOTIFICATION_CLICK.equals(action)) {
				dealCommonMsgClick(context, intent);
			}
			if (!Utils.isPushEnable(context)) {
				// With push disabled, every action other than a click is ignored and the service
				// stops.
				stopSelf();
			} else {
				if (Constants.ACTION_NOTIFICATION_SHOW.equals(action)) {
					dealCommonMsgReceive(context, intent);
				} else if (Constants.ACTION_MESSAGE_RECEIVE.equals(action)) {
					dealPayloadMsgReceive(context, intent);
				} else if (Constants.ACTION_BIND_RECEIVE.equals(action)) {
					dealPushBind(context, intent);
				} else if (Constants.ACTION_PUSH_STATE_CONN.equals(action)) {
					dealPushConn(context, true);
				} else if (Constants.ACTION_PUSH_STATE_UNCONN.equals(action)) {
					dealPushConn(context, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理推送连接
	 * @param context 上下文
	 * @param state 连接状态，true为已连接，false未连接
	 */
	private void dealPushConn(Context context, boolean state){
		if(context!=null){
			// The state is rebroadcast as a bare action with no package and no extras, so
			// receivers for it in any app get it directly rather than through sendIntent.
			Intent intent = new Intent();
			if(state){
				intent.setAction(Constants.ACTION_PUSH_STATE_CONN);
			}else{
				intent.setAction(Constants.ACTION_PUSH_STATE_UNCONN);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			context.sendBroadcast(intent);
		}
		
	}

	/**
	 * 普通消息点击后发送广播
	 */
	private void dealCommonMsgClick(Context context, Intent data) {
		if (context != null && data != null) {
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag1"));

			// Only the message key is needed beyond what is forwarded, because it becomes the
			// notification id cancelled further down.
			String app_id = data.getStringExtra(Constants.EXTRA_APP_ID);
			String message_id = data.getStringExtra(Constants.EXTRA_MESSAGE_ID);
			String messageKey = data.getStringExtra(Constants.EXTRA_MESSAGE_KEY);

			String url = data.getStringExtra(Constants.EXTRA_URL);
			String payload = data.getStringExtra(Constants.EXTRA_PAYLOAD);
			String title = data.getStringExtra(Constants.EXTRA_TITLE);
			String text = data.getStringExtra(Constants.EXTRA_TEXT);

			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag2"));

			// message click
			Intent msgIntent = new Intent(Constants.ACTION_MESSAGE_CLICK);

			// The click event is scoped to this app's package, which makes sendIntent try the
			// app's PushReceiveService before broadcasting.
			msgIntent.setPackage(context.getPackageName());
			msgIntent.putExtra(Constants.EXTRA_PAYLOAD, payload);
			msgIntent.putExtra(Constants.EXTRA_URL, url);
			msgIntent.putExtra(Constants.EXTRA_TITLE, title);
			msgIntent.putExtra(Constants.EXTRA_TEXT, text);
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag3"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag4"));
				msgIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag5"));
			sendIntent(context, msgIntent);
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag6"));

			// ack
			Intent intentAck = new Intent(Constants.ACTION_NOTIFICATION_CLICK_ACK);
			intentAck.putExtra(Constants.EXTRA_APP_ID, app_id);
			intentAck.putExtra(Constants.EXTRA_MESSAGE_ID, message_id);
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag7"));
			// One acknowledgement is started at PushService in each package the list names, and
			// the same intent is reused with its component replaced each time. A null list sends
			// no acknowledgement.
			ArrayList<String> highestServiceInfo = Utils
					.getHighestServiceInfo(context);
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag8"));
			if (highestServiceInfo != null) {
				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag9"));
				for (int i = 0; i < highestServiceInfo.size(); i++) {
					LogUtil.logNative(this,
							LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag10"));
					intentAck.setComponent(new ComponentName(
							highestServiceInfo.get(i), PushService.class
									.getName()));
					context.startService(intentAck);
				}
				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag11"));
			}

			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag12"));
			NotificationManager notificationMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The tag and id follow the scheme PushServiceReceiver.showNotification uses (package
			// name plus numeric message key). A null or non-numeric key throws here, is caught in
			// dealMessage, and skips the URL and app-launch steps below.
			notificationMgr.cancel(context.getPackageName(),
					Integer.parseInt(messageKey));
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag13"));

			if (!TextUtils.isEmpty(url)) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}

				Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				List<ResolveInfo> list = context.getPackageManager()
						.queryIntentActivities(intent2, 1);
				if (list != null && list.size() > 0) {
					context.startActivity(intent2);
				}
			} else {
				startApp(context);
			}
		}

	}

	/**
	 * 普通消息接收并显示
	 */
	private void dealCommonMsgReceive(Context context, Intent data) {
		if (context != null && data != null) {
			// Nothing is shown while the stored display preference is off. Otherwise the shared
			// SGNotificationManager instance is given this intent through init before
			// showNotification is called.
			if (PreferencesUtil.getNotificationDisplayStatus(context)) {
				SGNotificationManager.getInstance().init(context, data);
				SGNotificationManager.getInstance().showNotification();
			}
		}
	}

	/**
	 * 多推单推消息接收并发送广播
	 */
	private void dealPayloadMsgReceive(Context context, Intent data) {
		if (context != null && data != null) {
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag1"));

			// A missing extras bundle throws here and the message is dropped, with the error
			// caught in dealMessage.
			Bundle bundle = data.getExtras();
			String payload = bundle.getString(Constants.EXTRA_PAYLOAD);
			String message_id = bundle.getString(Constants.EXTRA_MESSAGE_ID);
			String send_times = bundle.getString(Constants.EXTRA_MESSAGE_SEND_TIMES);
			// Delivery happens only when MessageIdManager.checkMsg accepts this message id and
			// send-times pair, otherwise the message is dropped without any signal.
			if (MessageIdManager.getInstance(this).checkMsg(message_id,
					send_times)) {
				String app_id = bundle.getString(Constants.EXTRA_APP_ID);

				Intent intent = new Intent(Constants.ACTION_MESSAGE_RECEIVE);
				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag2"));

				// Setting the app's own package routes delivery through sendIntent's
				// PushReceiveService lookup.
				intent.setPackage(context.getPackageName());
				intent.putExtra(Constants.EXTRA_PAYLOAD, payload);
				intent.putExtra(Constants.EXTRA_APP_ID, app_id);
				intent.putExtra(Constants.EXTRA_MESSAGE_ID, message_id);
				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag3"));

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					LogUtil.logNative(this,
							LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag4"));

					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}

				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag5"));
				sendIntent(context, intent);
				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag6"));
			}
		}
	}

	/**
	 * 接收推送绑定
	 */
	private void dealPushBind(Context context, Intent data) {
		if (context != null && data != null) {
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag1"));

			// The SDK version and push-service priority are stored on each bind result, before the
			// client id.
			PreferencesUtil.setSDKVersion(context, Constants.SDK_VERSION);
			PreferencesUtil.setPriority(context,
					PushSDKUtil.getPushServicePriority(context));

			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag2"));

			Bundle bundle = data.getExtras();
			String clientId = bundle.getString(Constants.EXTRA_CLIENT_ID);
			// The client id is stored as received, even when the bundle has none, and is then
			// forwarded with the bind message.
			PreferencesUtil.putClientId(context, clientId);
			String msg = bundle.getString(Constants.EXTRA_MSG);

			Intent intent = new Intent(Constants.ACTION_BIND_RECEIVE);
			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag3"));

			intent.setPackage(context.getPackageName());
			intent.putExtra(Constants.EXTRA_CLIENT_ID, clientId);
			intent.putExtra(Constants.EXTRA_MSG, msg);

			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag4"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				LogUtil.logNative(this,
						LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag5"));
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			LogUtil.logNative(this,
					LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag6"));
			sendIntent(context, intent);

		}
	}

	/**
	 * Returns "" for a null object or key, an absent key, a JSON null value or a read failure, and
	 * otherwise the value's toString.
	 */
	private String parseItem(JSONObject json, String key) {
		String result = "";
		if (json != null && key != null) {
			if (!json.isNull(key)) {
				try {
					result = json.get(key).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private void sendIntent(Context context, Intent data) {
		if (data != null && context != null) {
			// An intent without a package goes out as a normal broadcast. With a package, delivery
			// is tried as a service first.
			String servicePkgName = data.getPackage();
			if (servicePkgName == null) {
				LogUtil.logNative(context, "SGPushMessageService.sendIntent.1");
				context.sendBroadcast(data);
			} else {
				try {
					LogUtil.logNative(context, "SGPushMessageService.sendIntent.2");
					// The service name is the package plus ".push.PushReceiveService", so package
					// a.b maps to a.b.push.PushReceiveService.
					ComponentName componentName = new ComponentName(servicePkgName, servicePkgName + ".push.PushReceiveService");
					// throws if the app has no push receive service
					context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
					
					LogUtil.logNative(context, "SGPushMessageService.sendIntent.3");
					// The class is set against the context's own package, which matches
					// servicePkgName because every caller sets the package to
					// context.getPackageName().
					data.setClassName(context, servicePkgName+".push.PushReceiveService");
					context.startService(data);	
				}catch(Exception e){
					LogUtil.logNative(context, "SGPushMessageService.sendIntent.4");
					// Both a missing service and a failed startService end here, so the intent
					// still reaches any receivers as a broadcast.
					context.sendBroadcast(data);
				}
			}
		}
	}

	/**
	 * An app that declares its PushReceiveService is assumed to handle the click through the event
	 * already sent, so nothing is launched in that case.
	 */
	private void startApp(Context context) {
		try {
			ComponentName componentName = new ComponentName(context.getPackageName(), 
					context.getPackageName()+".push.PushReceiveService");
			// throws if the app has no push receive service
			context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			// Without that service, the launch intent is started only if the app also has no
			// receiver of its own for the message-click action. A null launch intent launches
			// nothing.
			boolean finadFlag = false;
			Intent intent2 = new Intent(Constants.ACTION_MESSAGE_CLICK);
			List<ResolveInfo> resolveList = context.getPackageManager().queryBroadcastReceivers(intent2, 0);
			if (resolveList != null && resolveList.size() > 0) {
				for (ResolveInfo resolveObj : resolveList) {
					String packageName = resolveObj.activityInfo.packageName;
					if (context.getPackageName().equals(packageName)) {
						finadFlag = true;
						break;
					}
				}
			}
			
			if (!finadFlag) {
				Intent intent1 = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				if (intent1 != null) {
					context.startActivity(intent1);
				}
			}
		}
	}
}
