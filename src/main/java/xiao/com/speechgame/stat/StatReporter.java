/*
 * Process-wide singleton that records product events and uploads the collected log. Each logEvent
 * appends to ProductLogStore and then checks whether to upload. It uploads only over Wi-Fi, and
 * only once the stored next-upload time has passed or the log exceeds 1,000,000 characters. An
 * upload first pushes the next-upload time three minutes ahead, then posts the log with a device
 * id, a timestamp and an MD5 check code. ReportCallback removes the sent text and sets the next
 * upload a day later on success.
 */
package xiao.com.speechgame.stat;

import com.evrovan.udp.httprequest.core.HttpRequest;

import android.content.Context;

import xiao.com.speechgame.prefs.DeviceId;
import xiao.com.speechgame.prefs.LogPrefs;
import xiao.com.speechgame.util.Md5Util;
import xiao.com.speechgame.util.NetworkUtils;

public class StatReporter {

    public enum ReportType {
        exception, product, response, commlog, netflow,
    }
    private Context context;

    private static StatReporter instance;
    ProductLogStore logStore;

    LogPrefs prefs;

    private StatReporter(Context context) {
        this.context = context;
        this.logStore = new ProductLogStore(context);
        prefs = LogPrefs.getInstance(this.context);
    }

    /**
     * The context passed on the first call is the one kept. Later contexts are ignored.
     */
    public static synchronized StatReporter getInstance(Context context) {
        if (instance == null) {
            instance = new StatReporter(context);
        }
        return instance;
    }

    private void maybeUpload() {
        long now = System.currentTimeMillis();

        // Defaults to 0, so with no stored time the first Wi-Fi check uploads.
        long lastUpload = prefs.getProductNextUploadTime(0);
        long aWeek = 7L * 24L * 60L * 60L * 1000L;
        // A stored time more than a week in the future is reset to now. For example, a time eight
        // days ahead becomes now, and since now is then not greater than lastUpload, this call
        // waits unless the log is big.
        if (now + aWeek < lastUpload) {
            prefs.setProductNextUploadTime(now);
            lastUpload = now;
        }

        if (NetworkUtils.isWifiConnected(context)) {
            // readAll returns null when no log file exists. The resulting exception is caught and
            // printed by onReport.
            int read = logStore.readAll().length();
            boolean isBig = read > 1000000;
            if (now > lastUpload || isBig) {
                upload();
            }
        }
    }

    private void upload() {
        final long now = System.currentTimeMillis();
        // Moving the next-upload time ahead before sending stops calls in the next three minutes
        // from starting another upload. Without a success callback, the next try comes after those
        // three minutes.
        prefs.setProductNextUploadTime(now + 3 * 60 * 1000L);

        String toUpload = logStore.readAll();
        // An empty log sends nothing, but the three-minute delay set above still applies.
        if (toUpload.length() > 0) {
            HttpRequest req = new HttpRequest(
                    0,
                    11,
                    "http://report.example/mapp/stat/report",
                    new ReportCallback(this, toUpload));
            String androidId = DeviceId.getDeviceUuid(context);
            req.addParamsText("data", toUpload);
            req.addParamsText("type", "product");
            req.addParamsText("ct", "" + now);
            req.addParamsText("uid", androidId);
            // The check code is the MD5 of the same uid and ct values sent above, followed by
            // "product".
            req.addParamsText("code", Md5Util.md5(androidId + now + "product"));
            req.execute();
        }
    }

    public void logEvent(String page, String eventId) {
        logStore.addEvent(page, eventId);
        onReport(ReportType.product);
    }

    /**
     * The type argument does not change the check. Any exception from it is printed, not thrown.
     */
    public void onReport(ReportType type) {
        try {
            maybeUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
