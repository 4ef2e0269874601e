package xiao.com.speechgame.stat;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ReportCallback implements HttpRequestCallback {

    final StatReporter owner;
    final String sent;

    ReportCallback(StatReporter owner, String sent) {
        this.owner = owner;
        this.sent = sent;
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // Only HTTP 200 with an "OK" code clears the log. Another code, or a body that is not JSON,
        // returns early and leaves both the log and the retry time unchanged.
        if (statusCode == 200) {
            try {
                JSONObject jo = new JSONObject(response);
                if (!"OK".equalsIgnoreCase((String) jo.opt("code"))) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // After a success, the next upload waits a day and the sent events leave the stored
            // log; events logged while the upload was in flight stay.
            long aDayMillis = 24L * 60L * 60L * 1000L;
            owner.prefs.setProductNextUploadTime(System.currentTimeMillis() + aDayMillis);
            String log = owner.logStore.readAll();
            owner.logStore.overwrite(log != null && log.startsWith(sent) ? log.substring(sent.length()) : "");
        }
    }
}
