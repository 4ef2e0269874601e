package com.evrovan.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;
import xiao.com.speechgame.TestSupport;

/** The recognizer as the games drive it: CoreControl with SpeechActivity's settings. */
@RunWith(RobolectricTestRunner.class)
public class CoreControlTest {
    private Context context;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private volatile boolean rmsReported;
    private volatile boolean speechEnded;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
        StubServer.clearRequests();
        StubServer.setSpeechStatus(200);
        StubServer.setSpokenText("apple");
        // Cleared so each test reads the log path its own recognizer sets.
        CommonUtils.sNetworkAudioErrFilePath = null;
        TestSupport.setNetwork(context, ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the scripted microphone input from carrying into the next test.
        ShadowAudioRecord.clearSource();
        StubServer.setSpeechStatus(200);
        TestSupport.awaitSeeded(context);
        TestSupport.resetSingletons();
    }

    private CoreControl recognizer() {
        CoreControl recognizer = new CoreControl(0, 5, 0, 1, 4, 0, 0, 0, 2, "", context, true,
                context.getExternalFilesDir(null).getAbsolutePath(), false);
        // Only asserted callbacks are recorded. Rms and end of speech are flags, since only
        // whether they happened is checked.
        recognizer.setRecognizingListener(new OutsideCallListener() {
            public void onBeginningOfSpeech() { events.add("begin"); }
            public void onBufferReceived(short[] buffer) { }
            public void onClientChoose(int channelNum, int section) { }
            public void onClientClick(int channelNum) { }
            public void onClientUpdate(int channelNum, int realInputVolume) { }
            public void onEndOfSpeech() { speechEnded = true; }
            public void onError(int error) { events.add("error " + error); }
            public void onPartResults(List partResults) { }
            public void onQuitQuietly(int error) { events.add("quiet " + error); }
            public void onReadyForSpeech(Bundle params) { events.add("ready"); }
            public void onResults(List results) { events.add("results " + results); }
            public void onRmsChanged(float rmsdB) { rmsReported = true; }
        });
        return recognizer;
    }

    /** Waits for the first event that starts with one of the prefixes. */
    private String next(String... prefixes) throws InterruptedException {
        // A 25 s limit leaves room for upload and server round trips.
        return nextWithin(25000, prefixes);
    }

    private String nextWithin(long ms, String... prefixes) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Polling in 100 ms steps rechecks the deadline even when nothing arrives. Events
            // matching no prefix are consumed and dropped. The result is null on timeout.
            String event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null) {
                for (String prefix : prefixes) {
                    if (event.startsWith(prefix)) {
                        return event;
                    }
                }
            }
        }
        return null;
    }

    /** The error log is written right after the error is reported. */
    private static boolean logContains(String text) throws Exception {
        File log = new File(CommonUtils.sNetworkAudioErrFilePath);
        // The file can exist before its write completes. The short sleep lets the content land
        // before it is read.
        TestSupport.await(log::exists);
        Thread.sleep(100);
        return new String(java.nio.file.Files.readAllBytes(log.toPath())).contains(text);
    }

    private int sequenceNo(StubServer.Request request) {
        // Throws NumberFormatException if the request has no sequence_no.
        return Integer.parseInt(StubServer.formValue(request.query, "sequence_no"));
    }

    @Test
    public void recognisesASpokenWord() throws Exception {
        TestSupport.microphoneHearsAWord();
        CoreControl recognizer = recognizer();
        recognizer.startListening();
        assertEquals("results [[apple]]", next("results", "error"));
        assertTrue(rmsReported);
        assertTrue(speechEnded);
        List<StubServer.Request> sent = StubServer.requests();
        // The first request carries sequence_no 0. The loop keeps the last speech request with a
        // negative sequence_no, which must carry the recorded audio as voice_content.
        assertEquals(0, sequenceNo(sent.get(0)));
        StubServer.Request last = null;
        for (StubServer.Request r : sent) {
            if (r.host.equals("speech.example") && sequenceNo(r) < 0) {
                last = r;
            }
        }
        assertTrue(last.bodyText().startsWith("voice_content=") && last.body.length > 100);
        assertEquals("wifi", StubServer.formValue(last.query, "net_type"));
        recognizer.destroy();
    }

    /** Each response is decoded afresh: a second one on the same instance keeps none of the first. */
    @Test
    public void eachResponseIsDecodedAfresh() throws Exception {
        com.evrovan.speech.utils.DecodeSpeech decode = new com.evrovan.speech.utils.DecodeSpeech(2);
        String head = "{\"status\":2,\"message\":\"\",\"amount\":1,\"content\":[{\"num\":";
        decode.parseDecodeSpeech(head + "1,\"res\":[\"apple\"],\"con\":[0.9]}]}");
        decode.parseDecodeSpeech(head + "1,\"res\":[\"pear\"],\"con\":[0.8]}]}");
        assertEquals("[[pear]]", decode.getDecodeContent().toString());
    }

    /** The detector's byte form takes a buffer's byte count, two bytes a sample. */
    @Test
    public void theDetectorTakesABufferOfBytes() {
        com.evrovan.speech.utils.Detectwav detect = new com.evrovan.speech.utils.Detectwav(16, 16000, 10, 10,
                400, 160, 5, 0.003, 10, 20, 1, 30, true);
        // 3200 bytes is 1600 two-byte samples. All are zero, so nothing is voiced.
        assertFalse(detect.detect(new byte[3200], 3200).voiced);
    }

    @Test
    public void silenceEndsInErrorSix() throws Exception {
        TestSupport.microphoneHearsSilence();
        CoreControl recognizer = recognizer();
        recognizer.startListening();
        assertEquals("ready", next("ready"));
        // 1.5 s of silence before stopping. The expected result is error 6, not results.
        Thread.sleep(1500);
        recognizer.stopListening();

        assertEquals("error 6", next("results", "error"));
    }

    @Test
    public void withoutNetworkStartReportsErrorEleven() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        CoreControl recognizer = recognizer();
        recognizer.startListening();
        // Plain poll without waiting: error 11 must arrive inside startListening itself.
        assertEquals("error 11", events.poll());
    }

    @Test
    public void refusedConnectionReportsErrorFourteenAndLogsIt() throws Exception {
        TestSupport.microphoneHearsAWord();
        String port = System.getProperty("http.proxyPort");
        // A port that was bound and then released refuses connections. Used as the proxy port, it
        // makes every recognizer request fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            CoreControl recognizer = recognizer();
            recognizer.startListening();
            assertEquals("error 14", next("results", "error"));
        } finally {
            // Restored in finally so later tests reach the stub again even if the assertion fails.
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(logContains("type=14"));
    }

    @Test
    public void aStatusOtherThan200FourTimesReportsErrorTwo() throws Exception {
        // Every speech request is answered with 503. The result is error 2 plus a type=2 log
        // entry.
        StubServer.setSpeechStatus(503);
        TestSupport.microphoneHearsAWord();
        recognizer().startListening();
        assertEquals("error 2", next("results", "error"));
        assertTrue(logContains("type=2"));
    }

    @Test
    public void aFinalAnswerWithoutContentReportsErrorSeven() throws Exception {
        // With no spoken text, the final answer has no content. That must give error 7, not empty
        // results.
        StubServer.setSpokenText(null);
        TestSupport.microphoneHearsAWord();
        recognizer().startListening();
        assertEquals("error 7", next("results", "error"));
    }

    @Test
    public void aLargeErrorLogIsUploadedOnWifiThenDeleted() throws Exception {
        TestSupport.microphoneHearsAWord();
        CoreControl recognizer = recognizer();
        // The path is only known after the recognizer is built. A 10240-byte log is written before
        // listening starts.
        File log = new File(CommonUtils.sNetworkAudioErrFilePath);
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(new byte[10240]);
        }
        recognizer.startListening();
        assertEquals("results [[apple]]", next("results", "error"));
        // Waiting for deletion first ensures the upload request has been recorded before the scan.
        TestSupport.await(() -> !log.exists());
        boolean uploaded = false;
        for (StubServer.Request r : StubServer.requests()) {
            uploaded |= r.host.equals("speech.vendor.example") && r.body.length == 10240;
        }
        assertTrue(uploaded);
    }

    @Test
    public void cancelAndDestroyEndASessionWithoutResults() throws Exception {
        TestSupport.microphoneHearsAWord();
        CoreControl cancelled = recognizer();
        cancelled.startListening();
        assertEquals("ready", next("ready"));
        cancelled.cancelListening();
        // After cancel, no results may arrive within 8 s.
        assertNull(nextWithin(8000, "results"));

        // Cleared so the second half sees only its own events. Destroy must not report the silence
        // error 6 either.
        events.clear();
        TestSupport.microphoneHearsAWord();
        CoreControl destroyed = recognizer();
        destroyed.startListening();
        assertEquals("ready", next("ready"));
        destroyed.destroy();
        assertNull(nextWithin(8000, "results"));
        assertFalse(events.contains("error 6"));
    }
}
