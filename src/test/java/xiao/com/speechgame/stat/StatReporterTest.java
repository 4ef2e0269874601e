package xiao.com.speechgame.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import xiao.com.speechgame.TestSupport;
import xiao.com.speechgame.prefs.DeviceId;
import xiao.com.speechgame.prefs.LogPrefs;
import xiao.com.speechgame.util.Md5Util;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.awaitSeeded(context);
        StubServer.start();
        StubServer.clearRequests();
    }

    @After
    public void tearDown() throws Exception {
        // Tests replace the report route; it is put back to an OK answer for the next test.
        StubServer.route("report.example", "/mapp/stat/report", r -> StubServer.ok("{\"code\":\"OK\"}"));
        TestSupport.resetSingletons();
    }

    private StubServer.Request report() {
        for (StubServer.Request r : StubServer.requests()) {
            if (r.path.equals("/mapp/stat/report")) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void eventIsLoggedAndUploadedOnWifiThenTheLogIsCleared() throws Exception {
        TestSupport.setNetwork(context, ConnectivityManager.TYPE_WIFI);
        StatReporter reporter = StatReporter.getInstance(context);
        long before = System.currentTimeMillis();
        reporter.logEvent("main", "startup");

        // An emptied log shows the upload was accepted.
        TestSupport.await(() -> "".equals(reporter.logStore.readAll()));
        StubServer.Request sent = report();
        String form = sent.bodyText();
        JSONObject item = new JSONObject(StubServer.formValue(form, "data").trim());
        assertEquals("main", item.getString("page"));
        assertEquals("startup", item.getString("event_id"));
        assertTrue(item.getLong("time") >= before);
        assertEquals("product", StubServer.formValue(form, "type"));
        String uid = DeviceId.getDeviceUuid(context);
        assertEquals(uid, StubServer.formValue(form, "uid"));
        // code is md5 of uid + ct + "product".
        assertEquals(Md5Util.md5(uid + StubServer.formValue(form, "ct") + "product"),
                StubServer.formValue(form, "code"));
        // After a successful upload the next product upload is due at least a day later.
        assertTrue(LogPrefs.getInstance(context).getProductNextUploadTime(0) >= before + DAY);
    }

    @Test
    public void eventsLoggedDuringAnUploadAreKept() throws Exception {
        TestSupport.setNetwork(context, ConnectivityManager.TYPE_WIFI);
        StatReporter reporter = StatReporter.getInstance(context);
        // Logs an event while the upload is in flight.
        StubServer.route("report.example", "/mapp/stat/report", r -> {
            reporter.logEvent("main", "late");
            return StubServer.ok("{\"code\":\"OK\"}");
        });
        reporter.logEvent("main", "startup");

        // Only the uploaded entries are removed; the event logged during the upload stays.
        TestSupport.await(() -> !reporter.logStore.readAll().contains("startup"));
        assertTrue(reporter.logStore.readAll().contains("\"event_id\":\"late\""));
    }

    /** A code other than OK, or a body that is not JSON, keeps the log and the retry time. */
    @Test
    public void anAnswerOtherThanOkKeepsTheLog() throws Exception {
        for (String answer : new String[] {"{\"code\":\"ERR\"}", "<html>busy</html>"}) {
            StubServer.clearRequests();
            // Reset on each pass so the second answer is uploaded as well.
            LogPrefs.getInstance(context).setProductNextUploadTime(0);
            StubServer.route("report.example", "/mapp/stat/report", r -> StubServer.ok(answer));
            TestSupport.setNetwork(context, ConnectivityManager.TYPE_WIFI);
            StatReporter reporter = StatReporter.getInstance(context);
            reporter.logEvent("main", "startup");
            TestSupport.await(() -> report() != null);
            // The request is seen before the response is handled, so wait and drain the main
            // looper before checking.
            Thread.sleep(200);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

            assertTrue(reporter.logStore.readAll().contains("\"event_id\":\"startup\""));
            // A failed upload does not push the next upload time a day ahead.
            assertTrue(LogPrefs.getInstance(context).getProductNextUploadTime(0) < System.currentTimeMillis() + DAY / 2);
        }
    }

    @Test
    public void onMobileDataNothingIsUploaded() throws Exception {
        TestSupport.setNetwork(context, ConnectivityManager.TYPE_MOBILE);
        StatReporter reporter = StatReporter.getInstance(context);
        reporter.logEvent("main", "startup");
        reporter.logEvent("main", "again");
        // On mobile data nothing is sent; the pause gives a stray upload time to show.
        Thread.sleep(300);

        assertEquals(null, report());
        // Each event is one line, separated by CRLF.
        assertEquals(2, reporter.logStore.readAll().split("\r\n").length);
    }
}
