/*
 * Contract for a screen's notification bar: it shows a message, optionally with a progress state
 * or an action button that runs a Runnable, and it tracks progress and visibility and reports the
 * OS type string.
 */
package lib.custom.fragment;

/**
 * 通知栏的操作，界面中没有通知栏时由 NotificationActivity 给出空实现
 */
public interface INotificationFragment {
    /**
     * 显示消息，message 为 null 时隐藏通知栏
     */
    void showMessage(String message);

    void showMessage(String message, NotificationFragment.EProgressState progressState);

    void showMessage(String message, NotificationFragment.EProgressState progressState, String buttonName, Runnable runnable);

    void showMessage(String message, String buttonName, Runnable runnable);

    void setProgress(int progress);

    void setVisibility(int mode);

    void setOnVisibilityListener(NotificationFragment.OnVisibilityListener listener);

    /**
     * @return 发给服务器的系统类型
     */
    String getOSType();
}
