/*
 * Encodes a JSON reply with Encrypt and a random 16-digit key, checks that the cipher text stays
 * within printable ASCII, and decodes it with a fresh Encrypt built the same way. It then shows
 * that a key with every digit shifted does not give the message back.
 */
package cn.prirenix.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The cipher as Server uses it: Encrypt("YOUR_ENCRYPTION_KEY", 32) with a random 16-digit key sent along. */
public class EncryptTest {

    @Test
    public void roundTripKeepsChineseTextAndAWrongKeyDoesNot() throws Exception {
        Encrypt crypt = new Encrypt("YOUR_ENCRYPTION_KEY", 32);
        String key = Encrypt.getRandomKey(16);
        JSONObject sent = new JSONObject().put("success", false).put("msg", "注册码无效，请重试").put("card", "~A ~");
        String data = crypt.encodeJSON(sent.toString(), key);
        // Every character must lie between space (32) and '~' (126), and a failure names the
        // offending code.
        for (char c : data.toCharArray())
            assertTrue("not printable ASCII: " + (int) c, c >= 32 && c <= 126);

        JSONObject back = new JSONObject(new Encrypt("YOUR_ENCRYPTION_KEY", 32).decodeJSON(data, key));
        assertEquals("注册码无效，请重试", back.getString("msg"));
        assertEquals(false, back.getBoolean("success"));
        assertEquals("~A ~", back.getString("card")); // '~' and ' ' wrap onto the same code

        StringBuilder wrong = new StringBuilder();
        for (char c : key.toCharArray())
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        String decoded;
        try {
            decoded = crypt.decodeJSON(data, wrong.toString());
        } catch (RuntimeException e) {
            decoded = null; // the length in front came out wrong
        }
        // Passes when decoding threw, or when the output lacks the message's start as
        // bufferWithString renders it.
        assertTrue(decoded == null || !decoded.contains(Encrypt.bufferWithString("注册码无效")));
    }
}
