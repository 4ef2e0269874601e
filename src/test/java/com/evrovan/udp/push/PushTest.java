package com.evrovan.udp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.PushServer;
import xiao.com.speechgame.TestSupport;
import xiao.com.speechgame.prefs.PushPrefs;
import xiao.com.speechgame.push.MessageReceiver;

/** The push SDK as MainActivity starts it, against the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ServicePump system;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        // PushServer state outlives a test, so frames from the previous test are dropped and the
        // login code and heartbeat that some tests change are put back.
        PushServer.start();
        PushServer.clearFrames();
        PushServer.setLoginCode(200);
        PushServer.setHeartbeatSeconds(300);
        system = new ServicePump(app);
        // Both connection-state actions are registered because tests wait on the log lines for the
        // connected and for the unconnected state.
        IntentFilter filter = new IntentFilter("com.evrovan.pushservice.action.pushstate.conn");
        filter.addAction("com.evrovan.pushservice.action.pushstate.unconn");
        app.registerReceiver(new MessageReceiver(), filter);
    }

    @After
    public void tearDown() throws Exception {
        // The client is cut first and then the server. Seeding is awaited before the singletons
        // are dropped, so the Application's seeding thread cannot write through a singleton the
        // next test has already reset.
        ConnectionManager.getInstantce(app).cutFromServer();
        PushServer.cutAll();
        TestSupport.awaitSeeded(app);
        TestSupport.resetSingletons();
    }

    /** Runs the started services and the main looper until the condition holds. */
    private void await(BooleanSupplier condition) throws Exception {
        // BooleanSupplier cannot throw a checked exception, so one from pump() is wrapped. Service
        // starts are delivered on every round because background threads can start services while
        // the condition is being waited for.
        TestSupport.await(() -> {
            try {
                system.pump();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return condition.getAsBoolean();
        });
    }

    private boolean frameSent(int type) {
        for (PushServer.Frame frame : PushServer.frames()) {
            if (frame.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the last frame of this type, or null when none was sent.
     */
    private PushServer.Frame lastFrame(int type) {
        PushServer.Frame found = null;
        for (PushServer.Frame frame : PushServer.frames()) {
            if (frame.type == type) {
                found = frame;
            }
        }
        return found;
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** The intents that reached the app's PushReceiveService with this action. */
    private List<Intent> toApp(String action) {
        List<Intent> found = new ArrayList<>();
        // Only starts of the app's PushReceiveService count. Other services in the delivered list
        // are skipped.
        for (Intent intent : system.delivered) {
            if (intent.getComponent().getClassName().endsWith(".push.PushReceiveService")
                    && action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Only data goes through JSONObject.quote. Id and payload are inserted raw, so they must not
     * contain quotes or backslashes.
     */
    private static String message(String id, String type, String data, String payload) {
        return "{\"id\":\"" + id + "\",\"appid\":\"1001\",\"message_type\":\"" + type
                + "\",\"msg_key\":\"7\",\"st\":\"1\",\"data\":" + org.json.JSONObject.quote(data)
                + ",\"payload\":\"" + payload + "\"}";
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log items can have a null message.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** initialize → service → server list → login → bind → client id stored by the SDK and the app. */
    private String startAndBind() throws Exception {
        PushManager.initialize(app, null);
        // Done when the app's own preferences hold the client id, not just the SDK's.
        await(() -> PushPrefs.getInstance(app).getClientId(null) != null);
        return PushPrefs.getInstance(app).getClientId(null);
    }

    @Test
    public void startLogsInAndBinds() throws Exception {
        String clientId = startAndBind();

        assertTrue(clientId.startsWith("CID"));
        assertEquals(clientId, PushManager.getClientId(app));
        assertTrue(frameSent(11));
        assertTrue(frameSent(12));
        assertTrue(ConnectionManager.getInstantce(app).isLogin());
        // Waits for the log line of the connected state.
        await(() -> logged("demo-receive-state-conn"));
    }

    @Test
    public void notificationWithPictureIsShownAndItsClickGoesBack() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/push/pic.webp")) {
            // The picture is put on the server before start so it is there when the message names
            // it.
            PushServer.putPicture("pic.webp", in.readAllBytes());
        }
        startAndBind();
        PushServer.deliver(message("m1", "1", "{\"title\":\"Hi\",\"text\":\"New words\",\"bigPicId\":\"pic.webp\"}", ""));

        await(() -> !notifications().isEmpty());
        Notification shown = notifications().get(0);
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New words", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.bigContentView);
        assertTrue(lastFrame(15).body.contains("m1"));

        // Starting the saved intent of the content PendingIntent plays the tap on the
        // notification.
        app.startService(shadowOf(shown.contentIntent).getSavedIntent());
        await(() -> frameSent(16));
        assertTrue(lastFrame(16).body.contains("m1"));
        assertEquals(1, toApp("com.evrovan.pushservice.action.message.CLICK").size());
    }

    @Test
    public void payloadReachesTheAppOnceAndIsAcknowledged() throws Exception {
        startAndBind();
        PushServer.deliver(message("m2", "0", "", "hello"));
        await(() -> toApp("com.evrovan.pushservice.action.message.RECEIVE").size() == 1);
        assertEquals("hello", toApp("com.evrovan.pushservice.action.message.RECEIVE").get(0).getStringExtra("payload"));
        assertTrue(lastFrame(15).body.contains("m2"));

        PushServer.clearFrames();
        // The same id delivered again is still answered with a frame 15, but the app must not
        // receive it a second time.
        PushServer.deliver(message("m2", "0", "", "hello"));
        await(() -> frameSent(15));
        // Pumping once more delivers any start still queued before the count is checked.
        system.pump();
        assertEquals(1, toApp("com.evrovan.pushservice.action.message.RECEIVE").size());
    }

    @Test
    public void heartbeatPingsAndReconnectsAfterACut() throws Exception {
        PushServer.setHeartbeatSeconds(1);
        startAndBind();
        // The looper's clock is advanced past the one-second heartbeat so delayed work due by then
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> frameSent(1));

        PushServer.cutAll();
        await(() -> logged("demo-receive-state-unconn"));
        assertFalse(ConnectionManager.getInstantce(app).isLogin());
        PushServer.clearFrames();
        // The clock is advanced again so delayed reconnect work can come due.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> ConnectionManager.getInstantce(app).isLogin());
        assertTrue(frameSent(11));
    }

    @Test
    public void tagsThroughTheLabelStore() throws Exception {
        startAndBind();
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        PushManager.addTag(new String[]{"animals", "food"}, true, (code, body) -> answers.add(code + " " + body));
        await(() -> answers.size() == 1);
        PushManager.listUserTag(true, (code, body) -> answers.add(body));
        PushManager.listAppTag(true, (code, body) -> answers.add(body));
        await(() -> answers.size() == 3);
        assertTrue(answers.get(0).startsWith("200 "));
        assertTrue(answers.get(1).contains("[\"animals\",\"food\"]"));
        assertTrue(answers.get(2).contains("\"animals\""));

        PushManager.removeTag(new String[]{"animals"}, true, (code, body) -> answers.add(body));
        await(() -> answers.size() == 4);
        PushManager.listUserTag(true, (code, body) -> answers.add(body));
        await(() -> answers.size() == 5);
        assertTrue(answers.get(4).contains("[\"food\"]"));
        PushManager.clearTag(true, (code, body) -> answers.add(body));
        await(() -> answers.size() == 6);
        PushManager.listUserTag(true, (code, body) -> answers.add(body));
        await(() -> answers.size() == 7);
        assertTrue(answers.get(6).contains("[]"));
    }

    @Test
    public void notificationSwitchesDecideWhatIsShown() throws Exception {
        startAndBind();
        PushManager.setNotificationDisplay(app, false);
        PushServer.deliver(message("m3", "1", "{\"title\":\"Hidden\",\"text\":\"x\"}", ""));
        // Frame 15 naming m3 shows the message was handled, so the empty list below is not just an
        // early look.
        await(() -> lastFrame(15) != null && lastFrame(15).body.contains("m3"));
        system.pump();
        assertTrue(notifications().isEmpty());

        PushManager.setNotificationDisplay(app, true);
        PushManager.setNotificationRing(app, false);
        PushManager.setNotificationVibrate(app, false);
        assertFalse(PushManager.getNotificationRing(app));
        assertFalse(PushManager.getNotificationVibrate(app));
        PushServer.deliver(message("m4", "1", "{\"title\":\"Quiet\",\"text\":\"x\"}", ""));
        await(() -> !notifications().isEmpty());
        Notification quiet = notifications().get(0);
        // Ring and vibrate off must leave both default bits clear in the shown notification.
        assertEquals(0, quiet.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }

    @Test
    public void activeUpstreamAndClickReachTheServer() throws Exception {
        startAndBind();
        PushManager.active(app);
        PushManager.inActive(app);
        PushManager.sendMsg(app, new byte[]{7, 8, 9});
        PushManager.clickPayload(app, "1001", "m9");
        await(() -> frameSent(13) && frameSent(17) && frameSent(21) && frameSent(16));

        // ISO-8859-1 maps each char 0–255 back to the same byte value, so the frame body yields
        // its raw bytes.
        byte[] upstream = lastFrame(21).body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        assertEquals(1, upstream[0]);
        // The app id is little-endian in bytes 1–2. For example, 1001 = 0x03E9 gives byte 1 = 0xE9
        // and byte 2 = 0x03. The sent bytes 7, 8, 9 start at byte 5.
        assertEquals(1001, (upstream[1] & 0xff) | (upstream[2] & 0xff) << 8);
        assertEquals(7, upstream[5]);
        assertEquals(9, upstream[7]);
        assertTrue(lastFrame(16).body.contains("m9"));

        // isPushConnected is asserted only after the activity manager reports a service running in
        // the ":push_service" process.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = app.getPackageName() + ":push_service";
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(PushManager.isPushConnected(app));
        assertTrue(PushManager.getConfigInfo(app).contains("is_connected = true"));
    }

    @Test
    public void aFailedLoginSleepsWithoutAClientId() throws Exception {
        PushServer.setLoginCode(1017);
        PushManager.initialize(app, null);
        long now = System.currentTimeMillis();
        // The test is done once the SDK has stored a next connect time later than the start of the
        // test.
        await(() -> PreferencesUtil.getNextConnectTime(app) > now);
        assertTrue(frameSent(11));
        assertFalse(frameSent(12));
        assertEquals("", PushManager.getClientId(app));
        assertFalse(ConnectionManager.getInstantce(app).isLogin());
    }

    @Test
    public void aRefusedConnectionReportsUnconnected() throws Exception {
        int closed;
        // A port taken from a socket that is then closed has no listener, so the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        PushServer.listServer("127.0.0.1:" + closed);
        try {
            PushManager.initialize(app, null);
            await(() -> logged("demo-receive-state-unconn"));
            assertTrue(PushServer.frames().isEmpty());
        } finally {
            // The server list is restored even on failure because PushServer keeps it for later
            // tests.
            PushServer.listServer("127.0.0.1:" + PushServer.port());
        }
    }

    private void nearbyWifis(String... bssids) {
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (String bssid : bssids) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.BSSID = bssid;
            // Every scanned wifi gets level -50, which shows up as a signed byte in the batch.
            result.level = -50;
            results.add(result);
        }
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    @Test
    public void locationCollectionUploadsScansAndReportsItsFigures() throws Exception {
        nearbyWifis("00:11:22:33:44:55", "66:77:88:99:aa:bb");
        startAndBind();
        PushManager.startLbsCollect(app);
        await(() -> PushManager.getLbsCollectState(app));
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        await(() -> frameSent(21));

        byte[] batch = lastFrame(21).body.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        // Counted from byte 5: the wifi count (2) is at +5, the first BSSID's six bytes are at
        // +6…+11 ("00" … "55"), and its level is at +12.
        assertEquals(2, batch[5 + 5]);
        assertEquals(0x00, batch[5 + 6] & 0xff);
        assertEquals(0x55, batch[5 + 11] & 0xff);
        assertEquals(-50, batch[5 + 12]);
        // For example, a 40-byte body must give "35:1:35:1:0".
        assertEquals(batch.length - 5 + ":1:" + (batch.length - 5) + ":1:0", PushManager.getLbsCollectStatistics(app));

        // A report time of 1 lies in the past, so the next connect reports the figures and resets
        // them to "0:0:0:0:0".
        PreferencesUtil.getPreferences(app, "push_service_setting").edit().putLong("next_lbs_report_time", 1).commit();
        stubs.StubServer.clearRequests();
        PushManager.directConnect(app);
        await(() -> "0:0:0:0:0".equals(PushManager.getLbsCollectStatistics(app)));
        boolean reported = false;
        for (stubs.StubServer.Request r : stubs.StubServer.requests()) {
            reported |= r.path.equals("/report/consumption")
                    && stubs.StubServer.formValue(r.bodyText(), "data").contains("\"collect_counter\":1");
        }
        assertTrue(reported);

        PushManager.stopLbsCollect(app);
        await(() -> !PushManager.getLbsCollectState(app));
        PushServer.clearFrames();
        nearbyWifis("12:34:56:78:9a:bc");
        // After a stop, 40 seconds of looper time with a new scan must produce no batch frame.
        shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.SECONDS);
        system.pump();
        assertFalse(frameSent(21));
    }

    /** Movement from the wifis' lifetimes: DWELL above 120 s on average, WALK above 30 s, else DRIVE. */
    @Test
    public void movementStateFollowsTheWifisLifetimes() throws Exception {
        // Both limits are strict: exactly 120000 ms is still WALK and exactly 30000 ms gives no
        // move.
        assertEquals(com.evrovan.m.android.t.l.WifiMonitor.MOVE_WALK, moveAfter(120000));
        assertEquals(com.evrovan.m.android.t.l.WifiMonitor.MOVE_DWELL, moveAfter(120001));
        assertEquals(com.evrovan.m.android.t.l.WifiMonitor.MOVE_WALK, moveAfter(30001));
        assertEquals(-1, moveAfter(30000));
    }

    /** A link cut in the middle of a frame is reported once, and the connection's thread ends. */
    @Test
    public void aCutMidFrameIsReportedOnce() throws Exception {
        // A backlog of 1 on loopback is enough for the single connection this test accepts.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            com.evrovan.udp.push.packet.ServerPush address = com.evrovan.udp.push.packet.ServerPush
                    .parseToServerPush("127.0.0.1:" + server.getLocalPort());
            com.evrovan.udp.push.connection.Connection connection = new com.evrovan.udp.push.connection.Connection(
                    new com.evrovan.udp.push.packet.ServerPush[] {address}, app);
            java.util.concurrent.atomic.AtomicInteger fails = new java.util.concurrent.atomic.AtomicInteger();
            connection.setListener(new com.evrovan.udp.push.connection.ConnectListener() {
                public void receiveData(byte[] data) { }
                public void connectSucceed() { }
                public void connectFail() { fails.incrementAndGet(); }
            });
            connection.start();
            try (java.net.Socket peer = server.accept()) {
                // the header announces a 10-byte body; two bytes come, then the link closes
                peer.getOutputStream().write(new byte[] {0, 12, 1, 5, 1, 2});
            }
            // The join is bounded so that a thread still reading fails the isAlive check instead
            // of hanging the run.
            connection.join(10000);
            assertFalse(connection.isAlive());
            // A count other than exactly one fails the test.
            assertEquals(1, fails.get());
        }
    }

    /** Text with quotes, backslashes and line breaks stays intact in the upstream message. */
    @Test
    public void anUpstreamMessageKeepsItsText() throws Exception {
        com.evrovan.udp.push.packet.UploadMsg message = new com.evrovan.udp.push.packet.UploadMsg();
        message.setAppid(1001);
        message.setData("say \"hi\"\\\nbye");
        assertEquals("say \"hi\"\\\nbye", new org.json.JSONObject(message.toJson()).getString("data"));
    }

    /** Truncated or corrupt zlib data gives null, from bytes or from a stream, and never hangs. */
    @Test
    public void brokenZlibDataIsNotTakenForData() throws Exception {
        byte[] packed = com.evrovan.udp.push.util.ZLibUtils.compress("hello hello hello".getBytes());
        assertEquals("hello hello hello", new String(com.evrovan.udp.push.util.ZLibUtils.decompress(packed)));
        // A zlib stream ends with a 4-byte Adler-32 checksum, so cutting 6 bytes removes it and 2
        // bytes of compressed data.
        byte[] truncated = java.util.Arrays.copyOf(packed, packed.length - 6);
        // A daemon thread with a 5-second limit turns a hang into a test failure and cannot keep
        // the JVM alive afterwards.
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        assertEquals(null, worker.submit(() -> com.evrovan.udp.push.util.ZLibUtils.decompress(truncated))
                .get(5, TimeUnit.SECONDS));
        byte[] corrupt = packed.clone();
        // As the first header byte, 0x12 names compression method 2, which zlib does not accept.
        corrupt[0] = 0x12;
        assertEquals(null, com.evrovan.udp.push.util.ZLibUtils.decompress(corrupt));
        assertEquals(null, com.evrovan.udp.push.util.ZLibUtils.decompress(new java.io.ByteArrayInputStream(truncated)));
    }

    /** Without the phone-state permission the device id comes from the Android id. */
    @Test
    public void withoutPhonePermissionTheAndroidIdStandsIn() throws Exception {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setReadPhoneStatePermission(false);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // nameUUIDFromBytes gives the MD5-based (type 3) UUID of the Android id's UTF-8 bytes.
        assertEquals(java.util.UUID.nameUUIDFromBytes("0123456789abcdef".getBytes("utf8")).toString(),
                com.evrovan.udp.push.util.PhoneUtil.getPhoneIMEI(app));
    }

    /** A scan timeout reaches only a listener whose flags ask for it. */
    @Test
    public void scanTimeoutFollowsTheFlags() {
        com.evrovan.m.android.t.l.WifiMonitor monitor = new com.evrovan.m.android.t.l.WifiMonitor(app,
                new android.os.Handler(Looper.getMainLooper()));
        int[] timeouts = {0};
        com.evrovan.m.android.t.l.WifiMonitor.WifiListener listener = new com.evrovan.m.android.t.l.WifiMonitor.WifiListener() {
            public void onWifiStateChanged() { }
            public void onMoveUpdate(int m) { }
            public void onScanUpdate(long time, List<com.evrovan.m.android.t.l.domain.WifiInfoVO> result) { }
            public void onScanTimeout() { timeouts[0]++; }
        };
        monitor.setWifiListener(listener, com.evrovan.m.android.t.l.WifiMonitor.FLAG_MOVE_UPDATE);
        monitor.tryScan(5000);
        // Six seconds of looper time is past the 5000 ms timeout, so a timeout would have fired if
        // the flags allowed it.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(0, timeouts[0]);

        monitor.setWifiListener(listener, com.evrovan.m.android.t.l.WifiMonitor.FLAG_SCAN_TIMEOUT);
        monitor.tryScan(5000);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(1, timeouts[0]);
    }

    /** The move reported after the same two wifis are seen twice, this far apart; -1 for none (DRIVE). */
    private int moveAfter(long lifetime) {
        com.evrovan.m.android.t.l.WifiMonitor monitor = new com.evrovan.m.android.t.l.WifiMonitor(app,
                new android.os.Handler(Looper.getMainLooper()));
        // It stays -1 when no move update arrives.
        int[] move = {-1};
        monitor.setWifiListener(new com.evrovan.m.android.t.l.WifiMonitor.WifiListener() {
            public void onWifiStateChanged() { }
            public void onMoveUpdate(int m) { move[0] = m; }
            public void onScanUpdate(long time, List<com.evrovan.m.android.t.l.domain.WifiInfoVO> result) { }
            public void onScanTimeout() { }
        }, com.evrovan.m.android.t.l.WifiMonitor.FLAG_MOVE_UPDATE);
        List<com.evrovan.m.android.t.l.domain.WifiInfoVO> wifis = new ArrayList<>();
        wifis.add(com.evrovan.m.android.t.l.domain.WifiInfoVO.create("00:11:22:33:44:55", -40, false));
        wifis.add(com.evrovan.m.android.t.l.domain.WifiInfoVO.create("66:77:88:99:aa:bb", -60, false));
        monitor.mWifiStatist.provide(1000000, wifis);
        monitor.mWifiStatist.provide(1000000 + lifetime, wifis);
        // The move update is delivered through the main looper, so it is read only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return move[0];
    }
}
