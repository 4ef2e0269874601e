package xiao.com.speechgame.util;

public class TimeUtil {

    public static long currentTime() {
        // Wall-clock milliseconds since the epoch. It changes if the device clock is reset.
        return System.currentTimeMillis();
    }
}
