package xiao.com.speechgame.stat;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ReportCallback implements HttpRequestCallback {

    final StatReporter owner;

    ReportCallback(StatReporter owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // Only HTTP 200 clears the log. A non-"OK" code returns early and leaves both the log and
        // the retry time unchanged.
        if (statusCode == 200) {
            try {
                JSONObject jo = new JSONObject(response);
                if (!"OK".equalsIgnoreCase((String) jo.opt("code"))) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After a success, the next upload waits a day and the stored log is emptied.
            long aDayMillis = 24L * 60L * 60L * 1000L;
            owner.prefs.setProductNextUploadTime(System.currentTimeMillis() + aDayMillis);
            owner.logStore.overwrite("");
        }
    }
}
