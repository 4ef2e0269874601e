/*
 * Static helpers over Android SharedPreferences: every read, write and clear opens the file named
 * by the app package name plus "." plus prefsName, in MODE_PRIVATE, so callers pass only the short
 * name. A null context or an empty file name or key makes reads return the default, and makes
 * writes and clears do nothing. Writes use commit, which saves synchronously on the calling
 * thread; its success result is dropped.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;
import android.text.TextUtils;

public class BasePreferences {

    public static void clearPrefs(Context context, String prefsName) {
        if (context == null || TextUtils.isEmpty(prefsName)) {
            return;
        }

        // Removes every key in the named file; for package "com.app" and name "push_hosts" that is
        // the file "com.app.push_hosts".
        context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean readBoolPrefs(Context context, String prefsName,
            String key, boolean defValue) {
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return defValue;
        }

        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // and the typed readers here do not catch it.
        return context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static int readIntPrefs(Context context, String prefsName,
            String key, int defValue) {
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return defValue;
        }

        return context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static long readLongPrefs(Context context, String prefsName,
            String key, long defValue) {
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return defValue;
        }

        return context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static String readStringPrefs(Context context, String prefsName,
            String key, String defValue) {
        String result = null;
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return defValue;
        }

        // Reads with a null default, so a missing key and a stored empty string both fall through
        // to defValue; an empty string written here reads back as defValue.
        result = context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).getString(key, null);
        if (TextUtils.isEmpty(result)) {
            return defValue;
        } else {
            return result;
        }
    }

    public static void writeBoolPrefs(Context context, String prefsName,
            String key, boolean value) {
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return;
        }

        context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    public static void writeIntPrefs(Context context, String prefsName,
            String key, int value) {
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return;
        }

        context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).edit().putInt(key, value)
                .commit();
    }

    public static void writeLongPrefs(Context context, String prefsName,
            String key, long value) {
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return;
        }

        context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).edit().putLong(key, value)
                .commit();
    }

    public static void writeStringPrefs(Context context, String prefsName,
            String key, String value) {
        if (context == null || TextUtils.isEmpty(prefsName)
                || TextUtils.isEmpty(key)) {
            return;
        }

        // A null value passed to putString removes the key from the file.
        context.getSharedPreferences(context.getPackageName() + "."
                + prefsName, Context.MODE_PRIVATE).edit().putString(key, value)
                .commit();
    }

}
