package xiao.com.speechgame;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Each Robolectric test gets a new application and data folder; the app's singletons would keep
 * the last test's database and preferences, so tests drop them first.
 */
public final class TestSupport {
    /**
     * Classes missing from the classpath are skipped, so names for modules that are not built can
     * stay here.
     */
    private static final String[] SINGLETONS = {
            "xiao.com.speechgame.db.manager.SessionHolder",
            "xiao.com.speechgame.db.manager.GameLevelManager",
            "xiao.com.speechgame.db.manager.GameProgressManager",
            "xiao.com.speechgame.db.manager.ResourceManager",
            "xiao.com.speechgame.db.manager.RecordManager",
            "xiao.com.speechgame.prefs.LogPrefs",
            "xiao.com.speechgame.prefs.PushPrefs",
            "xiao.com.speechgame.stat.StatReporter",
            "com.evrovan.udp.push.PushSDK",
            "com.evrovan.udp.push.connection.ConnectionManager",
            "com.evrovan.udp.push.label.LabelManager",
            "com.evrovan.udp.push.common.CommonInfo",
            "com.evrovan.udp.push.db.MessageIdManager",
            "com.evrovan.udp.push.db.DBManager",
            "com.evrovan.udp.push.notification.SGNotificationManager",
            "com.evrovan.udp.push.prefs.HostsPreferences",
            "com.evrovan.udp.push.prefs.NetFlowManager",
            "com.evrovan.udp.push.prefs.NetFlowPreferences",
            "com.evrovan.udp.push.prefs.DynasticConfigPreferences",
            "com.evrovan.udp.push.prefs.AssistPreferences",
            "com.evrovan.udp.push.statistics.ActiveManager",
            "com.evrovan.udp.push.statistics.LbsManager",
    };

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared, which is where each
                // instance is held. Static fields of other types keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper and then sleeps 10 ms, giving up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Makes Wi-Fi (or mobile data) the connected network. */
    public static void setNetwork(android.content.Context context, int type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected and available.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    /** Waits until the seeding thread that the Application started has filled the tables. */
    public static void awaitSeeded(android.content.Context context) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Three progress rows mark seeding as finished, the same count ApplicationStartTest
            // expects.
            if (xiao.com.speechgame.db.manager.GameProgressManager.getInstance(context).count() == 3) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("database not seeded");
    }

    /** The microphone plays the recorded word after a little room noise, then room noise, in real time. */
    public static void microphoneHearsAWord() throws Exception {
        short[] word;
        try (java.io.InputStream in = TestSupport.class.getResourceAsStream("/speech/apple.raw")) {
            byte[] bytes = in.readAllBytes();
            // The resource is 16-bit little-endian PCM; an odd trailing byte is dropped.
            word = new short[bytes.length / 2];
            java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(word);
        }
        // A fixed seed makes the noise the same on every run. Each sample lies between -30 and 30.
        java.util.Random noise = new java.util.Random(1);
        // Starting at -4800 gives 4800 frames of noise before the word, which is 300 ms at the
        // pace of 16 frames per millisecond.
        int[] position = {-4800};
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int channels = record.getChannelCount();
                for (int i = 0; i < size; i += channels) {
                    int at = position[0]++;
                    short sample = at >= 0 && at < word.length ? word[at] : (short) (noise.nextInt(61) - 30);
                    // Every channel of a frame gets the same sample, and a read that ends
                    // mid-frame stops at size.
                    for (int c = 0; c < channels && i + c < size; c++) {
                        data[offset + i + c] = sample;
                    }
                }
                // The pace is 16 frames per millisecond. For example, a mono read of 1600 shorts
                // sleeps 100 ms.
                sleep(size / channels / 16);
                return size;
            }
        });
    }

    /** The default microphone source: silence, in real time. */
    public static void microphoneHearsSilence() {
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (short) 0);
                sleep(size / record.getChannelCount() / 16);
                return size;
            }
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

}
