package xiao.com.speechgame.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 日志相关设置: 调试开关与统计日志的下次上传时间
 */
public class LogPrefs {
    /**
     * Both keys live in the private log_prefs file. Getters return the caller's default when a key
     * is absent.
     */
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_PRODUCT_NEXT_UPLOAD = "product_next_upload";

    private static LogPrefs instance;
    private final SharedPreferences sp;

    /**
     * Holds only the application context, so the singleton does not retain an Activity.
     */
    private LogPrefs(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("log_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized LogPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new LogPrefs(context);
        }
        return instance;
    }

    public boolean isDebug(boolean def) {
        return sp.getBoolean(KEY_DEBUG, def);
    }

    public void setDebug(boolean debug) {
        // commit writes synchronously, so a later read sees the new value.
        sp.edit().putBoolean(KEY_DEBUG, debug).commit();
    }

    public long getProductNextUploadTime(long def) {
        return sp.getLong(KEY_PRODUCT_NEXT_UPLOAD, def);
    }

    public void setProductNextUploadTime(long time) {
        sp.edit().putLong(KEY_PRODUCT_NEXT_UPLOAD, time).commit();
    }
}
