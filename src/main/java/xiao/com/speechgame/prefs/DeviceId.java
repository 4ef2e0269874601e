package xiao.com.speechgame.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本次安装的标识, 第一次取时生成并保存
 */
public class DeviceId {
    private static final String KEY_UUID = "uuid";

    /**
     * Synchronized so two first calls cannot each create and store a different id. commit writes
     * before the id is returned.
     */
    public static synchronized String getDeviceUuid(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
