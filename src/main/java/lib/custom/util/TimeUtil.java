package lib.custom.util;

/**
 * 时间文字
 */
public class TimeUtil {
    /**
     * 秒数显示为 分:秒，如 75 秒为 "01:15"，超过一小时分钟继续累加
     */
    public static String minuteTime(long seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
