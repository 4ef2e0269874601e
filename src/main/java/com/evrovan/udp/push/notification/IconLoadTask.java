/*
 * Downloads the notification's large icon off the main thread, in the same way as the picture
 * download: a GET with 5-second connect and read limits, then suffix-based decoding of PNG/JPEG or
 * WebP. On any failure it calls manager.loadIconFail(), so the notification still appears without
 * the icon. On success onPostExecute picks the layout from manager.notificationType, which the
 * manager set before requesting the resource URLs. For any type other than the three special ones,
 * nothing is posted here.
 */
package com.evrovan.udp.push.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.WebpUtils;

import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class IconLoadTask extends AsyncTask<Void, Void, Bitmap> {

	final SGNotificationManager manager;
	private final String url;

	IconLoadTask(SGNotificationManager notificationManager, String urlStr) {
		manager = notificationManager;
		url = urlStr;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Each task owns its client and shuts its connection manager down once the request is
		// finished.
		final DefaultHttpClient client = HttpRequest.newClient();

		final HttpGet getRequest = new HttpGet(url);

		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		client.setParams(httpParameters);

		Bitmap bitmap = null;
		try {

			HttpResponse response = client.execute(getRequest);

			if (response == null) {
				LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load icon response = null"));
				manager.loadIconFail();
			} else {

				final int statusCode = response.getStatusLine()
						.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// The suffix decides the decoder; -1 (unknown) skips both branches and leads
					// to loadIconFail below.
					int imgType = manager.getImageType(url);

					InputStream inputStream = response.getEntity().getContent();

					if (inputStream != null) {
						// 0 = png, 1 = jpeg, 2 = webp
						if (imgType == 0 || imgType == 1) {
							bitmap = BitmapFactory.decodeStream(inputStream);

						} else if (imgType == 2) {
							byte[] bytes = WebpUtils.streamToBytes(inputStream);
							if (bytes.length > 0) {
								bitmap = WebpUtils.webpToBitmap(bytes);
							}
						}

						// This covers an unknown suffix, an empty WebP body and an undecodable
						// stream; loadIconFail still posts the notification with the default icon.
						if (bitmap == null) {
							LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "icon data could not be decoded"));
							manager.loadIconFail();
						}


					} else {
						LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load icon inputStream = null"));
						manager.loadIconFail();
					}
				} else {
					LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load icon statusCode err = " + response.getStatusLine()
							.getStatusCode()));
					manager.loadIconFail();
				}
			}

		} catch (ConnectTimeoutException eConnectionPool) {
			LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load icon ConnectTimeoutException"));
			manager.loadIconFail();
		} catch (SocketTimeoutException eSocketPool) {
			LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load icon SocketTimeoutException"));
			manager.loadIconFail();
		} catch (ClientProtocolException e) {
			LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load icon ClientProtocolException"));
			manager.loadIconFail();
		} catch (Exception e) {
			LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load icon IOException"));
			manager.loadIconFail();
		}
		// Reached after success and after every handled failure, since all exceptions are caught
		// above.
		client.getConnectionManager().shutdown();

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Null needs no handling: loadIconFail already ran in doInBackground.
		if (bitmap != null) {
			LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "SGNotificationManager.loadIcon_succ"));

			if (manager.notificationType == SGNotificationManager.NotificationType.NOTIFICATION_BIG_PIC) {
				// For the picture type this runs after BigPicLoadTask stored its bitmap, so the
				// picture and the icon end up in one notification.
				manager.createSpecialNotification(manager.bigPicBitmap, false, bitmap);
			} else if (manager.notificationType == SGNotificationManager.NotificationType.NOTIFICATION_BIG_TEXT) {
				// true selects the big-text style in createSpecialNotification, and the icon
				// becomes the large icon.
				manager.createSpecialNotification(null, true, bitmap);
			} else if (manager.notificationType == SGNotificationManager.NotificationType.NOTIFICATION_CUSTOM) {
				manager.createSpecialNotification(null, false, bitmap);
			}
		}
	}
}
