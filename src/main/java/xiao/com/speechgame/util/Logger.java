package xiao.com.speechgame.util;

import android.util.Log;

/**
 * 调试日志, 只在调试开关打开时输出
 */
public class Logger {
    private static final String TAG = "SpeechGame";

    /**
     * False by default. Messages are dropped until a caller sets this.
     */
    public static boolean debugEnabled = false;

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }
}
