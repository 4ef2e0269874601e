package com.evrovan.udp.httprequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.demo.HttpRequestDemo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StubServer;
import xiao.com.speechgame.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Cleared so lastTo sees only this test's requests.
        StubServer.clearRequests();
    }

    private static StubServer.Request lastTo(String path) {
        // Keeps the latest match, or null when the path was never requested.
        StubServer.Request found = null;
        for (StubServer.Request r : StubServer.requests()) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    @Test
    public void asyncGetAnswersOnTheMainThread() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        HttpRequest request = new HttpRequest(HttpRequest.ASYNC, HttpRequest.GET,
                "http://api.test.app.i.vendor.example/list/essential?from=1",
                (code, body) -> result.set(new Object[]{code, body, Thread.currentThread()}));
        // Params go into the query after the existing one. The space is encoded as "+", giving
        // end=3+0.
        request.addParamsText("end", "3 0");
        request.addHeader("user-agent", "speechgame-test");
        request.execute();
        TestSupport.await(() -> result.get() != null);

        assertEquals(200, result.get()[0]);
        assertTrue(((String) result.get()[1]).contains("essential list from=1&end=3+0"));
        assertSame(Looper.getMainLooper().getThread(), result.get()[2]);
        StubServer.Request seen = lastTo("/list/essential");
        assertEquals("GET", seen.method);
        // The stub normalizes header names, so the lookup uses User-agent.
        assertEquals("speechgame-test", seen.headers.get("User-agent").get(0));
    }

    @Test
    public void syncPostSendsTextAndFileInTheCallersThread() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file-content".getBytes("UTF-8"));
        }
        AtomicReference<Object[]> result = new AtomicReference<>();
        // SYNC must call back on the calling thread. A worker thread proves it is not the main
        // thread. The join caps the wait at 20 s.
        Thread worker = new Thread(() -> {
            HttpRequest request = new HttpRequest(HttpRequest.SYNC, HttpRequest.POST,
                    "http://report.example/mapp/stat/report",
                    (code, body) -> result.set(new Object[]{code, body, Thread.currentThread()}));
            request.addParamsText("type", "product");
            request.addParamsFile("upload", file);
            request.execute();
        });
        worker.start();
        worker.join(20000);

        assertEquals(200, result.get()[0]);
        assertEquals("{\"code\":\"OK\"}", result.get()[1]);
        assertSame(worker, result.get()[2]);
        String body = lastTo("/mapp/stat/report").bodyText();
        // The multipart body must carry both the text part and the file part, each by name.
        assertTrue(body.contains("name=\"type\"") && body.contains("product"));
        assertTrue(body.contains("name=\"upload\"") && body.contains("file-content"));
    }

    @Test
    public void refusedConnectionGivesTheIoErrorCode() throws Exception {
        int port;
        // Bound and then released, so a connection to it is refused. The callback still runs, with
        // -13 as the code.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AtomicReference<Integer> code = new AtomicReference<>();
        new HttpRequest(HttpRequest.ASYNC, HttpRequest.GET, "http://127.0.0.1:" + port + "/x",
                (c, body) -> code.set(c)).execute();
        TestSupport.await(() -> code.get() != null);
        assertEquals(-13, (int) code.get());
    }

    @Test
    public void demoScreenRequestsItsUrlAndLogsTheAnswer() throws Exception {
        Robolectric.buildActivity(HttpRequestDemo.class).setup();
        // The demo requests on setup and logs under tag "TAG". The test waits for the 200 answer
        // line.
        TestSupport.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
                if (item.msg.startsWith("code-200-entity-")) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("from=1&end=30", lastTo("/list/essential").query);
    }
}
