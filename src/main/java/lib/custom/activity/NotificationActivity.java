/*
 * Activity base offering two helpers: a device identifier that falls back to the Android ID, and a
 * notification-bar lookup that never returns null. Subclasses call getNotificationFragment with
 * their layout's fragment id and can use the result without null checks.
 */
package lib.custom.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import lib.custom.R;
import lib.custom.fragment.INotificationFragment;
import lib.custom.fragment.NotificationFragment;
import lib.custom.util.Hardware;

/*
 * 该界面带有通知栏
 */

public class NotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 取手机的国际识别码，取不到时改用 Android ID
     * @return 识别码
     */
    protected String getIMEI() {
        // When no IMEI is available the Android ID is returned instead and a long toast tells the
        // user; the toast is posted with runOnUiThread so the method can be called off the UI
        // thread.
        String imei = Hardware.getIMEI(this);
        if (imei == null) {
            imei = Hardware.getAndroidID(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NotificationActivity.this, R.string.no_imei, Toast.LENGTH_LONG).show();
                }
            });
        }
        return imei;
    }

    /**
     * 取通知栏的对象
     * 该过程需要 常数R 中相关资源 Id
     *
     * @param stateBarFragmentId 通知栏的资源Id
     * @return 通知栏的对象，找不到时返回一个空实现
     */
    public INotificationFragment getNotificationFragment(int stateBarFragmentId) {
        INotificationFragment notification = (NotificationFragment) getSupportFragmentManager().
                findFragmentById(stateBarFragmentId);
        // If the layout has no fragment under that id, an object whose methods do nothing is
        // returned, so callers can post messages without checking for null.
        if (notification == null)
            notification = new INotificationFragment() {
                @Override
                public void showMessage(String message) {

                }

                @Override
                public void showMessage(String message, NotificationFragment.EProgressState progressState) {

                }

                @Override
                public void showMessage(String message, NotificationFragment.EProgressState progressState, String buttonName, Runnable runnable) {

                }

                @Override
                public void showMessage(String message, String buttonName, Runnable runnable) {

                }

                @Override
                public void setProgress(int progress) {

                }

                @Override
                public void setVisibility(int mode) {

                }

                @Override
                public void setOnVisibilityListener(NotificationFragment.OnVisibilityListener listener) {
                }

                @Override
                public String getOSType() {
                    // The only method here with a result: it reports a fixed OS type string.
                    return "aPhone";
                }
            };

        return notification;
    }
}
