package xiao.com.speechgame.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    /**
     * 短振动, 按下说话按钮时提示
     */
    public static void vibrate2(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 50 ms pulse. The null check covers a missing vibrator service.
            vibrator.vibrate(50);
        }
    }
}
