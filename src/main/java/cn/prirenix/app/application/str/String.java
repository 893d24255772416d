package cn.prirenix.app.application.str;

/*
 * 字符数统计，提供计数加法。
 */
public class String {

    /**
     * 字符数
     */
    public long length;

    /**
     * 创建一个字符数统计器
     *
     * @param initialLength 字符数
     */
    public String(long initialLength) {
        // Any value is accepted, including negative ones; add() may change it later.
        this.length = initialLength;
    }


    /**
     * 创建一个字符串统计器
     *
     * @param str 字符串
     */
    public String(java.lang.String str) {
        this.length = str.length();
    }

    /**
     * 字符数统计器
     *
     * @param str       字符串
     * @param maxLength 最大长度
     */
    public String(java.lang.String str, int maxLength) {
        str = str.substring(0, Math.min(maxLength, str.length()));
        this.length = str.length();
    }

    /**
     * 字符数再加上某数，可以为负
     *
     * @param addend 加数
     */
    public void add(long addend) {
        this.length += addend;
    }
}
