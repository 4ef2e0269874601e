/*
 * Downloads the expanded-notification picture off the main thread and hands it to the shared
 * SGNotificationManager. doInBackground fetches the URL with a GET and decodes PNG or JPEG through
 * BitmapFactory or WebP through WebpUtils. On any failure it logs, calls
 * manager.showNormalNotification() itself and returns null. onPostExecute acts only on a decoded
 * bitmap. With no icon id it posts the picture notification at once; otherwise it parks the bitmap
 * in manager.bigPicBitmap and starts the icon download, and IconLoadTask later combines the two.
 */
package com.evrovan.udp.push.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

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

class BigPicLoadTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Read on the worker thread (context, getImageType and the fallback call) and again on the
     * main thread in onPostExecute.
     */
    final SGNotificationManager manager;
    private final String url;

    BigPicLoadTask(SGNotificationManager notificationManager, String urlStr) {
        manager = notificationManager;
        url = urlStr;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // A fresh client for each task; its connection manager is shut down after the try block
        // once the request is done.
        final DefaultHttpClient client = HttpRequest.newClient();

        final HttpGet getRequest = new HttpGet(url);

        BasicHttpParams httpParameters = new BasicHttpParams();
        // Both limits are in milliseconds, so connecting and each wait for data are capped at 5
        // seconds.
        int timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);

        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // The limits only apply because they are installed on the client before execute is called.
        client.setParams(httpParameters);

        Bitmap bitmap = null;
        try {

            HttpResponse response = client.execute(getRequest);

            if (response == null) {
                LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load big pic response = null"));
                manager.showNormalNotification();
            } else {

                final int statusCode = response.getStatusLine()
                        .getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    // The type comes from the URL's file suffix, not the response headers. An
                    // unknown suffix gives -1, which matches neither branch below, leaves bitmap
                    // null and ends in the fallback.
                    int imgType = manager.getImageType(url);

                    InputStream inputStream = response.getEntity().getContent();

                    if (inputStream != null) {

                        // 0 = png, 1 = jpeg, 2 = webp
                        if (imgType == 0 || imgType == 1) {
                            bitmap = BitmapFactory.decodeStream(inputStream);

                        } else if (imgType == 2) {
                            // WebP is read fully into a byte array first; an empty body skips
                            // decoding and ends in the fallback below.
                            byte[] bytes = WebpUtils.streamToBytes(inputStream);
                            if (bytes.length > 0) {
                                bitmap = WebpUtils.webpToBitmap(bytes);
                            }
                        }
                        // One check covers an unknown suffix, an empty WebP body and a stream
                        // BitmapFactory could not decode.
                        if (bitmap == null) {
                            LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "big pic data could not be decoded"));
                            manager.showNormalNotification();
                        }

                    } else {
                        LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load big pic inputStream = null"));
                        manager.showNormalNotification();
                    }
                } else {
                    LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load big pic statusCode err = " + response.getStatusLine()
                            .getStatusCode()));
                    manager.showNormalNotification();
                }
            }

        } catch (ConnectTimeoutException eConnectionPool) {
            LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load big pic ConnectTimeoutException"));
            manager.showNormalNotification();
        } catch (SocketTimeoutException eSocketPool) {
            LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load big pic SocketTimeoutException"));
            manager.showNormalNotification();
        } catch (ClientProtocolException e) {
            LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load big pic ClientProtocolException"));
            manager.showNormalNotification();
        } catch (Exception e) {
            // This branch takes every remaining exception, such as a null entity, so
            // doInBackground does not throw and the shutdown below still runs.
            LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "load big pic IOException"));
            manager.showNormalNotification();
        }
        // Reached on the success path and on every handled failure, because each exception is
        // caught above.
        client.getConnectionManager().shutdown();

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap needs nothing here, because doInBackground already requested the plain
        // notification.
        if (bitmap != null) {
            LogUtil.logNative(manager.context, LogUtil.getLogMsg(0, "SGNotificationManager.loadBigPic_succ"));

            if (TextUtils.isEmpty(manager.iconId)) {

                manager.createSpecialNotification(bitmap, false, null);
            } else {

                // Stored on the manager so IconLoadTask's onPostExecute can pass it to
                // createSpecialNotification together with the icon.
                manager.bigPicBitmap = bitmap;
                manager.loadIcon(manager.iconUrl);
            }

        }
    }
}
