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

import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceReceiver extends BroadcastReceiver {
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
	
				Intent intent = new Intent();
				intent.setAction("com.evrovan.pushservice.action.notification.CLICK");
				intent.setClassName(context.getPackageName(),
						PushServiceReceiver.class.getName());
	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
	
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
				intent.putExtra("url", url);
				intent.putExtra("app_id", appId);
				intent.putExtra("message_id", messageId);
				intent.putExtra("clearable", clearable);
				intent.putExtra("payload", payload);
				intent.putExtra("title", title);
				intent.putExtra("text", text);
				String tag = context.getPackageName();
				int id = -1;
				if (!TextUtils.isEmpty(messageKey)) {
					id = Integer.parseInt(messageKey);
				}
				if (id == -1) {
					id = (int) (Math.random() * 0x7fffffff);
				}
				notificationManager.cancel(tag, id);

				PendingIntent contentIntent = PendingIntent.getBroadcast(context,
						id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				Notification notification = new Notification();
				int iconId = context.getResources().getIdentifier(
						"sg_push_default_big_icon", "drawable",
						context.getPackageName());
	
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
			if (context != null && intent != null
					&& Utils.isPushEnable(context)) {
				String action = intent.getAction();
				if ("com.evrovan.pushservice.action.METHOD".equals(action)) {
					intent.setClass(context, PushService.class);
					context.startService(intent);
				} else if ("com.evrovan.pushservice.action.payload.CLICK".equals(action)) {
					Intent intentAck = new Intent("com.evrovan.pushservice.action.payload.CLICK_ACK");
					intentAck.putExtra("app_id", intent.getStringExtra("app_id"));
					intentAck.putExtra("message_id",
							intent.getStringExtra("message_id"));
					if(!TextUtils.isEmpty(Utils.getPushServicePackage(context))){
						intentAck.setClassName(Utils.getPushServicePackage(context), PushService.class.getName());
					}else{
						intentAck.setClass(context, PushService.class);
					}
					context.startService(intentAck);
				} else if ("com.evrovan.pushservice.action.notification.SHOW".equals(action)) {
					if (PreferencesUtil.getNotificationDisplayStatus(context)) {
						String messageId = intent.getStringExtra("message_id");
						String messageKey = intent.getStringExtra("message_key");
						String appId = intent.getStringExtra("app_id");
						String data = intent.getStringExtra("data");
						String payload = intent.getStringExtra("payload");
						showNotification(context, data, appId, messageId,payload, messageKey);
					}
				} else if ("com.evrovan.pushservice.action.notification.CLICK".equals(action)) {
					String app_id = intent.getStringExtra("app_id");
					String message_id = intent.getStringExtra("message_id");
					String url = intent.getStringExtra("url");
					String payload = intent.getStringExtra("payload");
					String title = intent.getStringExtra("title");
					String text = intent.getStringExtra("text");

					// message click
					Intent msgIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
					msgIntent.setPackage(context.getPackageName());
					msgIntent.putExtra("payload", payload);
					msgIntent.putExtra("url", url);
					msgIntent.putExtra("title", title);
					msgIntent.putExtra("text", text);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
						msgIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					}
					context.sendBroadcast(msgIntent);

					// ack
					Intent intentAck = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
					intentAck.putExtra("app_id", app_id);
					intentAck.putExtra("message_id", message_id);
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
						if (list != null && list.size() > 0) {
							context.startActivity(intent2);
						}
					} else {
						Intent intent1 = new Intent("com.evrovan.pushservice.action.message.CLICK");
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
			LogUtil.logNative(context,
					LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
			LogUtil.writeUpLoadlog(
					context,
					LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
		}
	}
}
