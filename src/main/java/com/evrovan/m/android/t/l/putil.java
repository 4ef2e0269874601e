/*
 * Groups static helpers for the package. Logging runs from LogUtil.log, filtered by logLevel, to
 * the pluggable ILog logger and to logcat; the default logger passes lines to the SDCardLog
 * singleton and then to FileOperate.appendContent. FileOperate runs every file access under one
 * class lock and does nothing unless external storage is mounted. AsyncOpener queues open, close
 * and restart tasks on one looper so they run one at a time, DelayTask re-posts a run so only its
 * latest delay counts, and HitCounter turns a count of users into one on call and one off call.
 */
package com.evrovan.m.android.t.l;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class putil {

    static class BaseUtil {

        /**
         * Bearing from (x1,y1) to (x2,y2) in degrees, measured clockwise from the +y axis and kept
         * in [0, 360). Example: from the origin to (0,1), atan2 gives π/2, so the angle is 0 and
         * the result 0; to (-1,0), the angle is π/2-π = -π/2, which is raised by 2π to 3π/2, so
         * the result is 270. Identical points give atan2(0,0)=0 and so 90.
         */
        public static double azimuth(final double x1, final double y1, final double x2, final double y2) {
            double angle;
            angle = Math.PI / 2 - Math.atan2(y2 - y1, x2 - x1);
            if (angle < 0) {
                angle += Math.PI * 2;
            }
            return angle * RTOD;
        }

        /**
         * Stops the thread behind a handler made by newLoopHandler; a null handler is ignored.
         */
        public static void closeLoopHandler(final Handler h) {
            if (h != null) {
                closeLooper(h.getLooper());
            }
        }

        public static void closeLooper(final Looper l) {
            if (l != null) {
                // Quitting drops the pending messages and ends the loop of the HandlerThread that
                // owns this looper.
                l.quit();
            }
        }

        /**
         * Returns the telephony device id; if that is empty, the Android id prefixed with ad_.
         * Null if neither is available.
         */
        public static String getDeviceId(final Context context) {
            String deviceId = null;
            if (context != null) {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
                if (isEmpty(deviceId)) {
                    final String sysId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                    if (!isEmpty(sysId)) {
                        deviceId = "ad_" + sysId;
                    }
                }
            }
            return deviceId;
        }

        /**
         * Return input's UTF8 byte array. Null if input is null
         */
        public static byte[] getUTF8Bytes(final String input) {
            if (input != null) {
                try {
                    return input.getBytes("UTF8");
                } catch (final UnsupportedEncodingException e) {
                }
            }
            return null;
        }

        /**
         * Check if str is empty, null, blank.
         */
        public static boolean isEmpty(final String str) {
            // Blank means one or more whitespace characters and nothing else, e.g. "  \t" counts
            // as empty but " a " does not.
            return str == null || "".equals(str) || str.matches("\\s+");
        }

        /**
         * Recover mac format string from long value.
         * 
         * @param macval long for mac
         * @return mac string. (NULL if macval is invalid)
         */
        public static String long2Mac(final long macval) {
            // The mask keeps the low 48 bits, and OR-ing in bit 48 forces a 13-digit hex string
            // whose leading 1 is then deleted, so leading zeros survive. The colons are inserted
            // from the right (10, 8, 6, 4, 2) so that earlier inserts don't shift later positions.
            // Example: 0x0a0b0c0d0e0f gives 10a0b0c0d0e0f, then 0a0b0c0d0e0f, then
            // 0a:0b:0c:0d:0e:0f. Hex digits come out lowercase, and only -1 maps to null.
            return macval == -1 ? null : (new StringBuilder(Long.toHexString(macval & 0xffffffffffffl | 0x1000000000000l)))
                    .deleteCharAt(0).insert(10, ':').insert(8, ':').insert(6, ':').insert(4, ':').insert(2, ':').toString();
        }

        /**
         * Convert mac format string to 8 bytes' unsigned long
         * 
         * @param mac for wifi, like 11:22:33:aa:bb:cc
         * @return unsigned long value for mac address. (-1 if mac is invalid)
         */
        public static long mac2Long(final String mac) {
            // Null, or any string that isn't exactly six colon-separated two-digit hex pairs as
            // ptn requires, falls through to -1.
            if (mac != null) {
                final Matcher m = ptn.matcher(mac);
                if (m.matches()) {
                    // The six captured pairs are joined into 12 hex digits, e.g. 11:22:33:aa:bb:cc
                    // gives 112233aabbcc = 0x112233aabbcc; the result fits in 48 bits, so it is
                    // never negative and never equals -1.
                    return Long.parseLong(m.group(1) + m.group(2) + m.group(3) + m.group(4) + m.group(5) + m.group(6), 16);
                }
            }
            return -1;
        }

        public static Handler newLoopHandler() {
            return new Handler(newLooper());
        }

        public static Handler newLoopHandler(final String name, final int priority) {
            return new Handler(newLooper(name, priority));
        }

        public static Looper newLooper() {
            return newLooper("Looper Thread", Process.THREAD_PRIORITY_DEFAULT);
        }

        /**
         * Each call starts a new thread; getLooper blocks until that thread has prepared its
         * looper, so the returned looper is ready for a Handler. The thread keeps running until
         * the looper is quit, e.g. through closeLooper.
         */
        public static Looper newLooper(final String name, final int priority) {
            final HandlerThread thr = new HandlerThread(name, priority);
            thr.start();
            return thr.getLooper();
        }

        public static long now() {
            return System.currentTimeMillis();
        }

        /**
         * A null value is skipped, so the key is neither set nor removed; a JSONException from
         * put, such as for a NaN double, is swallowed and leaves that key unchanged.
         */
        public static void optPut(final JSONObject obj, final String key, final Object val) {
            if (val != null) {
                try {
                    obj.put(key, val);
                } catch (final JSONException e) {
                    // ignore
                }
            }
        }

        /**
         * Returns -1 when the field can't be read or holds anything but an Integer, so a failure
         * can't be told apart from a field whose real value is -1.
         */
        public static int saftyGetIntStaticField(final Class c, final String name) {
            final Object o = saftyGetStaticField(c, name);
            return o instanceof Integer ? ((Integer) o).intValue() : -1;
        }

        /**
         * Looks up a public method, inherited ones included, that takes no arguments; any failure
         * yields null.
         */
        public static Method saftyGetMethod(final Class c, final String mName) {
            Method o = null;
            try {
                o = c.getMethod(mName);
            } catch (final Exception e) {
            }
            return o;
        }

        /**
         * getField finds public fields only, inherited ones included, and the object passed to get
         * is ignored for a static field; any exception leads to null.
         */
        public static Object saftyGetStaticField(final Class c, final String name) {
            try {
                final Field f = c.getField(name);
                f.setAccessible(true);
                if (f != null) {
                    return f.get(c);
                }
            } catch (final Exception e) {
            }
            return null;
        }

        /**
         * Radians-to-degrees factor used by azimuth.
         */
        private static final double RTOD = 180 / Math.PI;

        private static Pattern ptn = Pattern.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):"
                + "([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");

    }

    /**
     * Every method except isMounted and appendLines is synchronized on FileOperate.class, and
     * appendLines calls the synchronized appendContent, so appends, deletes, listings and reads
     * from any thread run one at a time.
     */
    static class FileOperate {
        /**
         * 追加内容到文件末尾，不除重
         */
        public synchronized static boolean appendContent(final File file, final String content) {
            boolean success = false;
            if (isMounted()) {
                BufferedWriter bw = null;
                try {
                    // 目录不存在，先创建目录
                    final File dir = file.getParentFile();
                    // For a path without a parent, dir is null; the exception this causes is
                    // caught below and false is returned.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (!file.exists()) {
                        // 如果文件不存在，建立新文件
                        file.createNewFile();
                    }
                    // The true flag opens the file in append mode, so existing content is kept and
                    // nothing is deduplicated; text is encoded as UTF-8.
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                    // 写入
                    bw.write(content);
                    // 成功
                    success = true;
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing flushes the buffered text to the file; a failure here is only
                    // printed.
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return success;
        }

        /**
         * Each line, the last one included, is followed by \n, and all lines go out in one
         * appendContent call, so other appends can't interleave with them; an empty list appends
         * nothing but still creates the file.
         */
        public static boolean appendLines(final File file, final List<String> lines) {
            final StringBuilder sb = new StringBuilder();
            for (final String l : lines) {
                sb.append(l).append("\n");
            }
            return appendContent(file, sb.toString());
        }

        public synchronized static boolean deleteFile(final File file) {
            if (isMounted()) {
                try {
                    // Only existing regular files are deleted; a directory, a missing file,
                    // unmounted storage or a failed delete all return false.
                    if (file.exists() && file.isFile()) {
                        return file.delete();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        private static boolean isMounted() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        // not recursive
        public synchronized static List<File> listFiles(final File file) {
            // Returns direct children only, as a fixed-size list backed by the array from
            // File.listFiles; null means unmounted storage, a path that isn't a directory, or an
            // exception.
            final List<File> result = null;
            if (isMounted()) {
                try {
                    if (file.exists() && file.isDirectory()) {
                        final File[] fs = file.listFiles();
                        return Arrays.asList(fs);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * 读取文件的全部内容
         */
        public synchronized static List<String> readFromFile(final File file) {
            // Lines come back without their terminators, so an empty file yields an empty list;
            // null means unmounted storage, a path that isn't a regular file, or a read error.
            final List<String> content = null;
            if (isMounted()) {
                try {
                    if (file.exists() && file.isFile()) {
                        final List<String> tmp = new ArrayList<String>();
                        BufferedReader reader = null;
                        // If readLine throws, the reader is still closed; the exception is logged
                        // and null returned.
                        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                        String fileLine;
                        try {
                            while ((fileLine = reader.readLine()) != null) {
                                tmp.add(fileLine);
                            }
                        } finally {
                            reader.close();
                        }

                        return tmp;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return content;
        }
    }

    /**
     * Subclasses supply syncOpen and syncClose. The async methods post task objects to a single
     * handler, so open, close, restart and asyncRun work run one at a time on its looper thread.
     * mState normally cycles CLOSED, OPENING, OPENED, CLOSING, CLOSED. A failing syncOpen lands in
     * CLOSED and a failing syncClose returns to OPENED.
     */
    static abstract class AsyncOpener {

        static final int STATE_CLOSED = 0;

        static final int STATE_CLOSING = 3;

        static final int STATE_OPENED = 2;

        static final int STATE_OPENING = 1;

        private final Runnable mCloseRunner;
        private final Handler mHandler;
        private final Runnable mOpenRunner;

        private final Runnable mRestartRunner;

        /**
         * Written on the handler thread and read by isOpen from any thread; volatile makes the
         * latest write visible to those readers.
         */
        volatile int mState = STATE_CLOSED;

        /**
         * The three tasks are built once and reused for every post, and each holds a reference
         * back to this opener.
         */
        protected AsyncOpener(final Handler h) {
            mOpenRunner = new AsyncOpenerOpenTask(this);
            mCloseRunner = new AsyncOpenerCloseTask(this);
            mRestartRunner = new AsyncOpenerRestartTask(this);
            mHandler = h;
        }

        /**
         * Starts a dedicated HandlerThread named async.<name>, so each opener built this way has
         * its own thread.
         */
        protected AsyncOpener(final String name) {
            this(BaseUtil.newLoopHandler("async." + name, Process.THREAD_PRIORITY_DEFAULT));
        }

        public void asyncClose() {
            mHandler.post(mCloseRunner);
        }

        public void asyncOpen() {
            // Posting the same task twice queues two runs; the second sees the state left by the
            // first, so two asyncOpen calls open only once.
            mHandler.post(mOpenRunner);
        }

        public void asyncRestart() {
            mHandler.post(mRestartRunner);
        }

        public void asyncRun(final Runnable r) {
            mHandler.post(r);
        }

        public boolean isOpen() {
            return mState == STATE_OPENING || mState == STATE_OPENED;
        }

        /**
         * Both run on the handler thread; an Exception thrown from either is caught by the task
         * and only changes mState.
         */
        protected abstract void syncClose();

        protected abstract void syncOpen();

    }

    /**
     * Debounces a runnable: each delayRun replaces any pending run, so only the delay of the last
     * call counts. Example: delayRun(1000) at 0 ms and again at 500 ms gives a single run near
     * 1500 ms.
     */
    static class DelayTask {
        private final Handler mHandler;
        private boolean mScheduled = false;
        private final Runnable mTask;

        public DelayTask(final Handler handler, final Runnable r) {
            mHandler = handler;
            mTask = new Runnable() {
                @Override
                public void run() {
                    // the pending run is consumed, allow scheduling again
                    synchronized (DelayTask.this) {
                        mScheduled = false;
                    }
                    // r runs outside the lock, so a slow r doesn't block delayRun or cancelRun on
                    // other threads.
                    r.run();
                }
            };
        }

        /**
         * The flag guards the removal, so cancelling with nothing pending does nothing.
         */
        public synchronized void cancelRun() {
            if (mScheduled) {
                mHandler.removeCallbacks(mTask);
                mScheduled = false;
            }
        }

        public synchronized void delayRun(final long delay) {
            if (mScheduled) {
                mHandler.removeCallbacks(mTask);
            }
            mHandler.postDelayed(mTask, delay);
            mScheduled = true;
        }
    }

    /**
     * Reference-counts users of something that must stay on while any user holds it. turnOn fires
     * only on the step from 0 to 1 and turnOff only on the step from 1 to 0, and the atomic
     * counter lets exactly one caller see each step. Example: increase, increase, decrease,
     * decrease calls turnOn once and turnOff once.
     */
    static abstract class HitCounter {
        private AtomicInteger counter = new AtomicInteger();

        /**
         * Decreasing below zero gives no callback, and the next increase then only brings the
         * count back to zero without calling turnOn.
         */
        public void decreaseHit() {
            if (counter.decrementAndGet() == 0) {
                turnOff();
            }
        }

        public void increaseHit() {
            if (counter.incrementAndGet() == 1) {
                turnOn();
            }
        }

        /**
         * Sets the count to zero without calling turnOff, even if it was on.
         */
        public void reset() {
            counter.set(0);
        }

        protected abstract void turnOff();

        protected abstract void turnOn();

    }

    public static class LogUtil {

        /**
         * Only messages with type at or above logLevel pass; with the default Log.ERROR that means
         * ERROR and ASSERT. A message that passes is prefixed with xxx and the current thread,
         * then sent to logger, then written to logcat with Log.w under tag locate. For types
         * VERBOSE through ERROR it is written to logcat a second time through the matching Log
         * method, under the caller's tag.
         */
        public static void log(final int type, final String tag, final String msg) {
            if (type >= putil.logLevel) {
                final String out = "xxx" + "[" + Thread.currentThread() + "] " + msg;
                if (logger != null) {
                    logger.log(type, tag, out);
                }
                Log.w("locate", out);
                if (type >= 2 && type <= 6) {
                    try {
                        // The Log methods are static, so the target passed to invoke is ignored; a
                        // null slot or a failed call is swallowed.
                        methodLs[type].invoke(LogUtil.class, tag, out);
                    } catch (final Exception e) {

                    }
                }
            }
        }

        /**
         * Uses Log.DEBUG, which is below the default logLevel of Log.ERROR, so these messages are
         * dropped unless logLevel is lowered.
         */
        public static void log(final String msg) {
            log(Log.DEBUG, "locate", msg);
        }

        /**
         * Gets every message that passes the level check, before logcat does; by default it
         * forwards to SDCardLog.
         */
        private static ILog logger = new LogUtilSdcardLogger();

        /**
         * Indexed by the Log priority constants VERBOSE (2) through ERROR (6); slots 0 and 1 stay
         * null.
         */
        private static Method[] methodLs = new Method[7];

        static {
            // Filled with the Log methods that take two strings; if a lookup fails, that slot and
            // the later ones stay null.
            try {
                methodLs[Log.VERBOSE] = Log.class.getMethod("v", String.class, String.class);
                methodLs[Log.DEBUG] = Log.class.getMethod("d", String.class, String.class);
                methodLs[Log.INFO] = Log.class.getMethod("i", String.class, String.class);
                methodLs[Log.WARN] = Log.class.getMethod("w", String.class, String.class);
                methodLs[Log.ERROR] = Log.class.getMethod("e", String.class, String.class);
            } catch (final NoSuchMethodException e) {
            }
        }

        static interface ILog {

            /**
             * Receives the priority, the caller's tag and the message with the prefix already
             * added.
             */
            void log(int priority, String tag, String content);

        }
    }

    /**
     * A single instance is created when the class loads, and the log file name is fixed at that
     * moment with a millisecond timestamp, so each new process writes a new file under
     * /sdcard/debugx/.
     */
    static class SDCardLog {
        public static SDCardLog getInstance() {
            return instance;
        }

        /**
         * Used for both the file name and each line's timestamp; because addLog is synchronized,
         * its calls to the formatter run one at a time.
         */
        private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

        private File logFile = new File("/sdcard/debugx/", "log_" + df.format(new Date()) + ".txt");

        private SDCardLog() {

        }

        public synchronized void addLog(final String content) {
            // Each entry is written as timestamp -- content followed by a newline, through
            // FileOperate, so nothing is written while storage is unmounted.
            FileOperate.appendContent(logFile, df.format(new Date()) + " -- " + content + "\n");
        }

        private static SDCardLog instance = new SDCardLog();
    }

    /**
     * Read on every LogUtilSdcardLogger.log call; setting it to false stops file output while
     * logcat output goes on.
     */
    static boolean enableSdcardLog = true;

    /**
     * Threshold for LogUtil.log, compared against the Log priority constants.
     */
    private static int logLevel = Log.ERROR;

}
