/*
 * Reads two device identifiers from platform services: the telephony device id, where any failure
 * or empty value becomes null, and the secure-settings Android ID, returned as the platform gives
 * it.
 */
package lib.custom.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备识别信息
 */
public class Hardware {
    /**
     * 取手机的国际识别码
     *
     * @return 识别码，没有权限、没有电话功能或取不到时为 null
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        // The broad catch turns a missing permission, which the platform reports as a
        // SecurityException, into null instead of a crash.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            // An empty string is turned into null, so callers need only one check.
            return (imei == null || imei.length() == 0) ? null : imei;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
