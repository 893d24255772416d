/*
 * Parses ints and longs and returns the caller's default when the text is not a number; null text
 * and out-of-range text such as "99999999999" for an int also give the default, since both parsers
 * throw NumberFormatException for them.
 */
package lib.custom.util;

/**
 * 数字转换，文字不是数字时返回默认值
 */
public class NumberUtil {
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
