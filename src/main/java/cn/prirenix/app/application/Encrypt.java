/*
 * Scrambles a string into printable ASCII with cyclic additive character shifts under three keys,
 * and reverses the process. encodeJSON escapes non-ASCII text and makes a fresh random digit key.
 * It shifts the text forward, then backward, with that key, and puts the key behind an
 * eight-hex-digit length header. It then shifts everything backward with the private key and
 * forward with the public key. decodeJSON undoes these steps in the opposite order, so both sides
 * need the same public key and private key.
 */
package cn.prirenix.app.application;

import java.security.SecureRandom;

/**
 * @brief <b>加密类</b>
 */

public class Encrypt {

    /** 默认密钥 */
    private String _publicKey;
    /** 随机密钥的长度 */
    private int _randomKeyLength = 32;
    /** 随机数生成器 */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Every key must be non-empty whenever the text is non-empty, because each loop starts by
     * reading charAt(0) of its key.
     */
    public Encrypt(String publicKey, int randomKeyLength) {
        this._publicKey = publicKey;
        this._randomKeyLength = randomKeyLength;
    }

    public String encodeJSON(String targetJson, String privateKey) {

        int i, j, k;
        int t;
        String str;
        // The key holds only digits, so each character it shifts moves by 16 to 25.
        String mKey = getRandomKey(_randomKeyLength);
        String pKey = bufferWithString(_publicKey);
        String prKey = bufferWithString(privateKey);
        // '~' (126) and ' ' (32) wrap to the same code, so '~' is sent as its JSON escape
        StringBuilder target = new StringBuilder(bufferWithString(targetJson).replace("~", "\\u007E"));

        // step1
        for (i = 0, j = 0; i < target.length(); i++) {
            t = target.charAt(i);

            // Example: 'z' (122) with key digit '5' (53 - 32 = 21) gives 143, which is above 126,
            // so it becomes 49 ('1').
            t += mKey.charAt(j++) - 32;
            if (j >= mKey.length()) {
                j = 0;
            }
            if (t > 126) {
                t -= 94;
            }
            target.setCharAt(i, (char) t);
        }

        // step2
        for (i = target.length() - 1, j = 0; i >= 0; i--) {
            t = target.charAt(i);

            t += mKey.charAt(j++) - 32;
            if (j >= mKey.length()) {
                j = 0;
            }
            if (t > 126) {
                t -= 94;
            }
            target.setCharAt(i, (char) t);
        }

        // 布局: 随机密钥前加8位十六进制长度 (最低位先插入, 最终高位在前)
        target.insert(0, mKey);
        // Example: a length of 16 has nibbles 0, 1, 0, 0, 0, 0, 0, 0 from the lowest up, which
        // gives the header "00000010".
        for (i = 0, j = _randomKeyLength; i < 8; i++) {
            k = (j >> (i * 4)) & 0x0F;
            // Digits above 9 become uppercase 'A' to 'F', which is the only case decodeJSON parses
            // correctly.
            t = (k > 9 ? 'A' - 10 : '0') + k;
            target.insert(0, (char) t);
        }

        // step3
        for (i = target.length() - 1, j = 0; i >= 0; i--) {
            t = target.charAt(i);

            t += prKey.charAt(j++) - 32;
            if (j >= prKey.length()) {
                j = 0;
            }
            if (t > 126) {
                t -= 94;
            }
            target.setCharAt(i, (char) t);
        }

        // step4
        for (i = 0, j = 0; i < target.length(); i++) {
            t = target.charAt(i);

            t += pKey.charAt(j++) - 32;
            if (j >= pKey.length()) {
                j = 0;
            }
            if (t > 126) {
                t -= 94;
            }
            target.setCharAt(i, (char) t);
        }
        str = target.toString();

        return str;
    }

    public String decodeJSON(String targetJson, String privateKey) {

        int i, j;
        int t, len;
        String str;
        StringBuffer mKey;
        String pKey = bufferWithString(_publicKey);
        String prKey = bufferWithString(privateKey);

        StringBuilder target = new StringBuilder(bufferWithString(targetJson));

        // step1
        for (i = 0, j = 0; i < target.length(); i++) {
            t = target.charAt(i);
            t -= pKey.charAt(j++) - 32;
            if (j >= pKey.length()) {
                j = 0;
            }
            if (t < 32) {
                t += 94;
            }
            target.setCharAt(i, (char) t);
        }

        // step2
        for (i = target.length() - 1, j = 0; i >= 0; i--) {
            t = target.charAt(i);

            t -= prKey.charAt(j++) - 32;
            if (j >= prKey.length()) {
                j = 0;
            }
            if (t < 32) {
                t += 94;
            }
            target.setCharAt(i, (char) (t & 0x7f));
        }

        // 解析布局
        for (len = 0, i = 0; i < 8; i++) {
            t = target.charAt(i) - '0';
            if (t >= 10) {
                t -= 'A' - '0' - 10;
            }
            len += t << (4 * (7 - i));
        }
        // len is negative only when the first header digit is 8 or more, which sets the sign bit.
        // A length that runs past the end makes substring throw StringIndexOutOfBoundsException.
        if (len < 0) {
            return null;
        } else {
            mKey = new StringBuffer(target.substring(8, len + 8));
            target.delete(0, len + 8);
        }

        // step3
        for (i = target.length() - 1, j = 0; i >= 0; i--) {
            t = target.charAt(i);
            t -= mKey.charAt(j++) - 32;
            if (j >= mKey.length()) {
                j = 0;
            }

            if (t < 32) {
                t += 94;
            }
            target.setCharAt(i, (char) (t & 0x7f));
        }

        // step4
        for (i = 0, j = 0; i < target.length(); i++) {
            t = target.charAt(i);
            t -= mKey.charAt(j++) - 32;
            if (j >= mKey.length()) {
                j = 0;
            }
            if (t < 32) {
                t += 94;
            }
            target.setCharAt(i, (char) (t & 0x7f));
        }
        str = target.toString();

        return str;
    }

    public static String bufferWithString(String string) {
        int i;
        int j;
        int unicode;
        char c;
        StringBuilder buffer = new StringBuilder();
        for (i = 0; i < string.length(); i++) {
            unicode = string.codePointAt(i);
            c = string.charAt(i);
            if (unicode > 127) {
                buffer.append("\\u");
                for (j = 0; j < 16; j += 4) {
                    buffer.append(Integer.toHexString((unicode >> (12 - j)) & 0xF)
                                         .toUpperCase());
                }
            } else {
                buffer.append(c);
            }

        }

        return buffer.toString();
    }

    /**
     * Draws each character from SecureRandom as a single decimal digit.
     */
    public static String getRandomKey(int length) {

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buffer.append(RANDOM.nextInt(10));
        }
        return buffer.toString();

    }
}
