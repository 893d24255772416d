/*
 * Joins the string forms of a collection's items with a separator; null items are appended as
 * "null", and an empty collection gives "".
 */
package lib.custom.util;

import java.util.Collection;

/**
 * 字符串工具
 */
public class StringUtil {
    /**
     * 以分隔符连接各元素的文字，如 [1, 2, 3] 与 ", " 得到 "1, 2, 3"
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            // The flag puts separators only between items, so a single item gives its text with no
            // trailing separator.
            if (!first)
                builder.append(separator);
            builder.append(item);
            first = false;
        }
        return builder.toString();
    }
}
