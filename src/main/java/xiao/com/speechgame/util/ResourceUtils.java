package xiao.com.speechgame.util;

import android.content.Context;

/**
 * 按名字查资源id, 没有时为0
 */
public class ResourceUtils {

    public static int getRawId(Context context, String name) {
        // The name is the resource entry name without extension, looked up in the app's own
        // package.
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
