package xiao.com.speechgame.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送设置: 服务器分配的clientid
 */
public class PushPrefs {
    private static final String KEY_CLIENT_ID = "client_id";

    private static PushPrefs instance;
    private final SharedPreferences sp;

    /**
     * Uses the application context so the shared instance does not keep an Activity alive.
     */
    private PushPrefs(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("push_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PushPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PushPrefs(context);
        }
        return instance;
    }

    /**
     * Returns def until setClientId has stored a value.
     */
    public String getClientId(String def) {
        return sp.getString(KEY_CLIENT_ID, def);
    }

    public void setClientId(String clientId) {
        // Synchronous commit: the id is on disk when this returns.
        sp.edit().putString(KEY_CLIENT_ID, clientId).commit();
    }
}
