/*
 * Receives push broadcasts for the host app and acts only while Utils.isPushEnable allows it.
 * Method intents are forwarded unchanged to PushService, and payload clicks become an
 * acknowledgement started at PushService. Show requests are turned into a system notification
 * built from a JSON string whose click is routed back to this same receiver. That click then
 * broadcasts a message-click event inside the app, acknowledges it to PushService, and either
 * opens the message URL or launches the app. parseItem supplies every JSON field as a string, and
 * onReceive hands any exception to LogUtil instead of letting it escape.
 */
package com.evrovan.udp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceReceiver extends BroadcastReceiver {
	/**
	 * Returns "" when the object or key is null, the key is absent or holds JSON null, or reading
	 * it fails. Otherwise it returns the value's toString, so a numeric 0 comes back as "0", which
	 * the "0" checks below compare against.
	 */
	private String parseItem(JSONObject json, String key) {
		String result = "";
		if(json!=null&&key!=null){
			if (!json.isNull(key))
				try {
					result = json.get(key).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return result;
	}

	private void showNotification(Context context, String data, String appId,
			String messageId, String payload, String messageKey) {
		if(context!=null){
			try {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
	
				// The click intent is explicit to this receiver with the click action, so tapping
				// the notification lands in the ACTION_NOTIFICATION_CLICK branch of onReceive.
				Intent intent = new Intent();
				intent.setAction(Constants.ACTION_NOTIFICATION_CLICK);
				intent.setClassName(context.getPackageName(),
						PushServiceReceiver.class.getName());
	
				// FLAG_INCLUDE_STOPPED_PACKAGES only exists from API 12, and it lets the broadcast
				// reach a package that is in the stopped state.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
	
				// A null or malformed data string throws here, and the outer catch then ends the
				// method with no notification shown.
				JSONObject obj = new JSONObject(data);
				String title = parseItem(obj, "title");
				String text = parseItem(obj, "text");
				String url = parseItem(obj, "url");
				String logo = parseItem(obj, "logo");
				String ring = parseItem(obj, "ring");
				String vibrate = parseItem(obj, "vibrate");
				String clearable = parseItem(obj, "clearable");
				String display = parseItem(obj, "display");
				String ringurl = parseItem(obj, "sound");
				intent.putExtra(Constants.EXTRA_URL, url);
				intent.putExtra(Constants.EXTRA_APP_ID, appId);
				intent.putExtra(Constants.EXTRA_MESSAGE_ID, messageId);
				intent.putExtra(Constants.EXTRA_CLEARABLE, clearable);
				intent.putExtra(Constants.EXTRA_PAYLOAD, payload);
				intent.putExtra(Constants.EXTRA_TITLE, title);
				intent.putExtra(Constants.EXTRA_TEXT, text);
				String tag = context.getPackageName();
				// Any non-empty messageKey must parse as an int, otherwise NumberFormatException
				// is caught below and nothing is shown. An empty key, or the literal "-1", falls
				// through to a random id in [0, 0x7fffffff).
				int id = -1;
				if (!TextUtils.isEmpty(messageKey)) {
					id = Integer.parseInt(messageKey);
				}
				if (id == -1) {
					id = (int) (Math.random() * 0x7fffffff);
				}
				// Removing any notification with the same package tag and id first lets a repeated
				// message key replace the earlier one rather than stack.
				notificationManager.cancel(tag, id);

				// The id doubles as the request code, so each id gets its own PendingIntent.
				// FLAG_UPDATE_CURRENT refreshes the extras of one that already exists for that id.
				PendingIntent contentIntent = PendingIntent.getBroadcast(context,
						id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				Notification notification = new Notification();
				// getIdentifier returns 0 when the app has no drawable of that name, and this
				// default is kept unless the logo lookup below finds a positive id.
				int iconId = context.getResources().getIdentifier(
						"sg_push_default_big_icon", "drawable",
						context.getPackageName());
	
				// Matches values that begin with a digit, and such logo or sound values are never
				// looked up as resource names. For example "ic_news" is resolved by name, while
				// "12abc" keeps the default.
				Pattern p = Pattern.compile("^(\\d+)(.*)");
				if (!TextUtils.isEmpty(logo) && !p.matcher(logo).matches()) {
					int tmpIconId = context.getResources().getIdentifier(logo,
							"drawable",
							context.getApplicationContext().getPackageName());
					if (tmpIconId > 0) {
						iconId = tmpIconId;
					}
				}
	
				notification.icon = iconId;
	
				// ring
				notification.defaults = Notification.DEFAULT_LIGHTS;
				// Only ring "0" silences the notification, so a missing field ("") still makes a
				// sound. A sound name that is empty or begins with a digit falls back to
				// DEFAULT_SOUND. Any other name is turned into an android.resource URI for the raw
				// resource of that name.
				if (!"0".equals(ring)) {
					if (!TextUtils.isEmpty(ringurl)) {
						if (!p.matcher(ringurl).matches()) {
	
							String noticeSound = "android.resource://"
									+ context.getApplicationContext()
									.getPackageName()
									+ "/"
									+ context
									.getResources()
									.getIdentifier(
											ringurl,
											"raw",
											context.getApplicationContext()
													.getPackageName());
							Uri soundUri = Uri.parse(noticeSound);
	
							if (soundUri != null) {
								notification.sound = soundUri;
							} else {
								notification.defaults |= Notification.DEFAULT_SOUND;
							}
						} else {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
					} else {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
	
				// vibrate
				if (!"0".equals(vibrate)) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
	
				// clearable
				if ("0".equals(clearable)) {
					notification.flags |= Notification.FLAG_NO_CLEAR;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				} else {
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				}
	
				// display
				if (!"0".equals(display)) {
					notification.setLatestEventInfo(context, title, text, contentIntent);
					notification.tickerText = title;
					notification.when = System.currentTimeMillis();
					notificationManager.notify(tag, id, notification);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The push-enable check applies to every action, so when it is false the receiver
			// ignores everything.
			if (context != null && intent != null
					&& Utils.isPushEnable(context)) {
				String action = intent.getAction();
				if (Constants.ACTION_METHOD.equals(action)) {
					// The original intent, extras included, is redirected to PushService in this
					// app's own package.
					intent.setClass(context, PushService.class);
					context.startService(intent);
				} else if (Constants.ACTION_PAYLOAD_CLICK.equals(action)) {
					Intent intentAck = new Intent(Constants.ACTION_PAYLOAD_CLICK_ACK);
					intentAck.putExtra(Constants.EXTRA_APP_ID, intent.getStringExtra("app_id"));
					intentAck.putExtra(Constants.EXTRA_MESSAGE_ID,
							intent.getStringExtra(Constants.EXTRA_MESSAGE_ID));
					// The ack goes to PushService in the package Utils.getPushServicePackage
					// names, or to this app's own PushService when that is empty.
					if(!TextUtils.isEmpty(Utils.getPushServicePackage(context))){
						intentAck.setClassName(Utils.getPushServicePackage(context), PushService.class.getName());
					}else{
						intentAck.setClass(context, PushService.class);
					}
					context.startService(intentAck);
				} else if (Constants.ACTION_NOTIFICATION_SHOW.equals(action)) {
					// The notification is built only while the stored display preference is on.
					if (PreferencesUtil.getNotificationDisplayStatus(context)) {
						String messageId = intent.getStringExtra(Constants.EXTRA_MESSAGE_ID);
						String messageKey = intent.getStringExtra(Constants.EXTRA_MESSAGE_KEY);
						String appId = intent.getStringExtra(Constants.EXTRA_APP_ID);
						String data = intent.getStringExtra(Constants.EXTRA_DATA);
						String payload = intent.getStringExtra(Constants.EXTRA_PAYLOAD);
						showNotification(context, data, appId, messageId,payload, messageKey);
					}
				} else if (Constants.ACTION_NOTIFICATION_CLICK.equals(action)) {
					String app_id = intent.getStringExtra(Constants.EXTRA_APP_ID);
					String message_id = intent.getStringExtra(Constants.EXTRA_MESSAGE_ID);
					String url = intent.getStringExtra(Constants.EXTRA_URL);
					String payload = intent.getStringExtra(Constants.EXTRA_PAYLOAD);
					String title = intent.getStringExtra(Constants.EXTRA_TITLE);
					String text = intent.getStringExtra(Constants.EXTRA_TEXT);

					// message click
					Intent msgIntent = new Intent(Constants.ACTION_MESSAGE_CLICK);
					// Limiting the message-click broadcast to this app's package keeps other apps'
					// receivers from getting the payload.
					msgIntent.setPackage(context.getPackageName());
					msgIntent.putExtra(Constants.EXTRA_PAYLOAD, payload);
					msgIntent.putExtra(Constants.EXTRA_URL, url);
					msgIntent.putExtra(Constants.EXTRA_TITLE, title);
					msgIntent.putExtra(Constants.EXTRA_TEXT, text);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
						msgIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					}
					context.sendBroadcast(msgIntent);

					// ack
					Intent intentAck = new Intent(Constants.ACTION_NOTIFICATION_CLICK_ACK);
					intentAck.putExtra(Constants.EXTRA_APP_ID, app_id);
					intentAck.putExtra(Constants.EXTRA_MESSAGE_ID, message_id);
					if(!TextUtils.isEmpty(Utils.getPushServicePackage(context))){
						intentAck.setClassName(Utils.getPushServicePackage(context), PushService.class.getName());
					}else{
						intentAck.setClass(context, PushService.class);
					}
					context.startService(intentAck);

					if (!TextUtils.isEmpty(url)) {
						if (!url.startsWith("http://")
								&& !url.startsWith("https://")) {
							url = "http://" + url;
						}

						Intent intent2 = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						List<ResolveInfo> list = context.getPackageManager()
								.queryIntentActivities(intent2, 1);
						// The view intent is started only if some activity resolves it, so an
						// unhandled URL is silently ignored.
						if (list != null && list.size() > 0) {
							context.startActivity(intent2);
						}
					} else {
						// With no URL, the app is launched only when it declares no receiver of
						// its own for the message-click action. An app that has such a receiver is
						// left to handle the broadcast already sent above.
						Intent intent1 = new Intent(Constants.ACTION_MESSAGE_CLICK);
						List<ResolveInfo> resolveList = context.getPackageManager().queryBroadcastReceivers(intent1, 0);
                        boolean findFlag = false;
						if (resolveList != null && resolveList.size() > 0) {
							for(ResolveInfo resolveObj:resolveList){
								String packageName = resolveObj.activityInfo.packageName;
								if(context.getPackageName().equals(packageName)){
									findFlag = true;
									break;
								}
							}
						}
						
		                if(!findFlag){
		                	Intent intent2 = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
							if (intent2 != null) {
								context.startActivity(intent2);
							}
		                }
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the branches above ends up here and is passed both to
			// LogUtil.logNative and to LogUtil.writeUpLoadlog.
			LogUtil.logNative(context,
					LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
			LogUtil.writeUpLoadlog(
					context,
					LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
		}
	}
}
