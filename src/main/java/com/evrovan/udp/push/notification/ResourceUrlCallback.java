/*
 * Receives the answer to the manager's resource-URL request. It either passes the parsed JSON to
 * manager.loadResource, which starts the image downloads, or falls back to a plain notification.
 * The second argument is parsed as a JSON body. Success needs both a transport code of 200 and a
 * "status" field equal to the string "200".
 */
package com.evrovan.udp.push.notification;

import android.text.TextUtils;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ResourceUrlCallback implements HttpRequestCallback {

	final SGNotificationManager manager;

	ResourceUrlCallback(SGNotificationManager sGNotificationManager) {
		manager = sGNotificationManager;
	}

	@Override
	public void onResponse(int errCode, String url) {
		

		if (errCode == 200) {
			if (url == null || TextUtils.isEmpty(url)) {
				LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "pic url is null"));
				manager.showNormalNotification();
			} else {
				
				JSONObject jsonObject = null;
				String status = "";
				try {
					// A body that is not valid JSON, or that has no "status" key, leaves status as
					// "", which fails the check below and gives the plain notification.
					jsonObject = new JSONObject(url);
					if (jsonObject != null && jsonObject.has("status")) {
						status = jsonObject.getString("status");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if ("200".equals(status)) {
					manager.loadResource(jsonObject);
					LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "SGNotificationManager.getResourceUrl_succ"));
				} else {
					LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "pic url status err = " + status));
					manager.showNormalNotification();
				}
			}
			
		} else {
			LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "request pic url fail, errCode= " + errCode));
			manager.showNormalNotification();
		}

	}

}
