/*
 * Gives Java access to string encoding and random-key routines in the native CEncryptJNI library,
 * which is loaded when the class is first initialized. Instances hold a public key and a key
 * length so the instance methods can supply those arguments to the static native calls.
 */
package lib.custom.encrypt;

public class CEncrypt {
    static {
        // Because the library is loaded here, a missing library fails class initialization before
        // any constructor or static method runs.
        System.loadLibrary("CEncryptJNI");
    }
    
    public CEncrypt(String publicKey, int randomKeyLength) {
        _publicKey = publicKey;
        _randomKeyLength = randomKeyLength;
    }
    
    public String getRandomKey() {
        return getRandomKeyChars(_randomKeyLength);
    }
    
    public static String getRandomKey(int length) {
        return getRandomKeyChars(length);
    }
    
    public String encodeASCII(String originalCodes, String randomKey) {
        return encodeASCII(originalCodes, randomKey, _publicKey);
    }
    
    public String decodeASCII(String aesCodes, String randomKey) {
        return decodeASCII(aesCodes, randomKey, _publicKey);
    }
    
    public static String encodeUTF8(String s, String randomKey) {
        return encodeUTF8(s);
    }
    
    @Override
    public void finalize() {
        System.out.println("CEncrypt dead");
    }
    
    private int _randomKeyLength;
    private String _publicKey;
    
    private static native String encodeUTF8(String s);
    
    private static native String encodeASCII(String s, String randomKey, String publicKey);
    
    private static native String decodeASCII(String s, String randomKey, String publicKey);
    
    private static native String getRandomKeyChars(int length);
}
