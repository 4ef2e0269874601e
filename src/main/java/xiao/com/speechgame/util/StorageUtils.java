package xiao.com.speechgame.util;

import android.os.Environment;

public class StorageUtils {

    public static String getExternalStoragePath() {
        // Absolute path of the primary shared storage root, as a string.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
