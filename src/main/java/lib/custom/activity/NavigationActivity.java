/*
 * Activity base that pairs the notification activity with a navigation bar fragment, looked up by
 * resource id, and reacts to its callbacks: going back finishes the activity, and button clicks do
 * nothing unless a subclass overrides them.
 */
package lib.custom.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import lib.custom.fragment.NavigationFragment;

/*
 * 一个和导航栏一起使用的界面
 */

public class NavigationActivity extends NotificationActivity implements NavigationFragment.OnNavigationBarListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 取导航栏的相关控制实例
     * 该过程需要 常数R 中相关资源 Id，如果你使仅需要通知栏，请用 getNotificationFragment 获得相关控件
     *
     * @param navigationBarFragmentId 导航栏的资源Id
     * @return 导航栏的对象或为null
     */
    public NavigationFragment getNavigationFragment(int navigationBarFragmentId) {
        return (NavigationFragment) getSupportFragmentManager().findFragmentById(navigationBarFragmentId);
    }

    /*
     * 实现 NavigationFragment.OnNavigationBarListener 接口的方法
     */

    @Override
    public void onNavigationBack() {
        finish();
    }

    @Override
    public void onNavigationButtonClick(Button button) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet;
        // The assignment takes the whole condition, so a first Back press (repeat count 0)
        // finishes through onNavigationBack and returns true; held-key repeats and other keys go
        // to the default handling.
        if (bRet = (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
            onNavigationBack();
        else
            bRet = super.onKeyDown(keyCode, event);
        return bRet;
    }

}
