package com.evrovan.udp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import java.util.function.BooleanSupplier;

import stubs.PushServer;
import xiao.com.speechgame.TestSupport;
import xiao.com.speechgame.prefs.PushPrefs;
import xiao.com.speechgame.push.MessageReceiver;

/** The push SDK as MainActivity starts it, against the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ServicePump android;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        PushServer.start();
        PushServer.clearFrames();
        PushServer.setLoginCode(200);
        PushServer.setHeartbeatSeconds(300);
        android = new ServicePump(app);
        IntentFilter filter = new IntentFilter("com.evrovan.pushservice.action.pushstate.conn");
        filter.addAction("com.evrovan.pushservice.action.pushstate.unconn");
        app.registerReceiver(new MessageReceiver(), filter);
    }

    @After
    public void tearDown() throws Exception {
        ConnectionManager.getInstantce(app).cutFromServer();
        PushServer.cutAll();
        TestSupport.awaitSeeded(app);
        TestSupport.resetSingletons();
    }

    /** Runs the started services and the main looper until the condition holds. */
    private void await(BooleanSupplier condition) throws Exception {
        TestSupport.await(() -> {
            try {
                android.pump();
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

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** initialize → service → server list → login → bind → client id stored by the SDK and the app. */
    private String startAndBind() throws Exception {
        PushManager.initialize(app, null);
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
        await(() -> logged("demo-receive-state-conn"));
    }
}
