/*
 * Keeps the notification bar's state in fields and pushes it into the view through updateView, so
 * calls made before onCreateView are kept and applied once the view is inflated. Every showMessage
 * overload ends in the four-argument form, which replaces the whole state and clears any numeric
 * progress. setProgress then swaps the busy indicator for a determinate value. updateView derives
 * the text, the progress bar, the button and the bar's own visibility from those fields.
 * Visibility changes reach the listener only when the mode actually differs.
 */
package lib.custom.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import lib.custom.R;

/**
 * 导航栏下的通知栏：一条消息，可带忙碌指示或进度，可带一个按钮。
 * 消息为 null 时通知栏隐藏。状态存在字段中，视图创建后再套用。
 */
public class NotificationFragment extends Fragment implements INotificationFragment {
    private String _message;
    private EProgressState _progressState;
    // 小于 0 时不显示进度
    private int _progress = -1;
    private String _buttonName;
    private Runnable _runnable;
    private OnVisibilityListener _visibilityListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        // The listener reads _runnable at click time, so a later showMessage retargets the button
        // without binding again; a null runnable makes the tap do nothing.
        v.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_runnable != null)
                    _runnable.run();
            }
        });
        // Applies any state set before the view existed; getView() is still null at this point, so
        // the freshly inflated view is passed in explicitly.
        updateView(v);
        return v;
    }

    @Override
    public void showMessage(String message) {
        showMessage(message, null, null, null);
    }

    @Override
    public void showMessage(String message, EProgressState progressState) {
        showMessage(message, progressState, null, null);
    }

    @Override
    public void showMessage(String message, String buttonName, Runnable runnable) {
        showMessage(message, null, buttonName, runnable);
    }

    @Override
    public void showMessage(String message, EProgressState progressState, String buttonName, Runnable runnable) {
        _message = message;
        _progressState = progressState;
        // Resets progress so a new message never inherits the previous percentage; setProgress
        // therefore has to be called after showMessage, not before.
        _progress = -1;
        _buttonName = buttonName;
        _runnable = runnable;
        // Before onCreateView, or after the view is destroyed, getView() is null and updateView
        // returns early; the fields still hold the state for the next inflate.
        updateView(getView());
    }

    /**
     * 以进度条显示进度（0 - 100），替代忙碌指示
     */
    @Override
    public void setProgress(int progress) {
        // The state must be cleared because updateView checks ACTIVITY first and would otherwise
        // keep showing the indeterminate indicator.
        _progressState = null;
        _progress = progress;
        updateView(getView());
    }

    /**
     * @param mode View.VISIBLE、View.INVISIBLE 或 View.GONE
     */
    @Override
    public void setVisibility(int mode) {
        setVisibility(getView(), mode);
    }

    private void setVisibility(View v, int mode) {
        // Skipping unchanged modes keeps the listener from firing on every updateView; two
        // messages in a row fire VISIBLE only once.
        if (v != null && v.getVisibility() != mode) {
            v.setVisibility(mode);
            if (_visibilityListener != null)
                _visibilityListener.onVisibilityChanged(mode);
        }
    }

    @Override
    public void setOnVisibilityListener(OnVisibilityListener listener) {
        _visibilityListener = listener;
    }

    @Override
    public String getOSType() {
        return "aPhone";
    }

    private void updateView(View v) {
        if (v == null)
            return;
        ((TextView) v.findViewById(android.R.id.message)).setText(_message);

        ProgressBar progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
        // ACTIVITY wins over a numeric value; the reset value -1 hides the bar, while 0 shows an
        // empty determinate bar.
        if (_progressState == EProgressState.ACTIVITY) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        } else if (_progress >= 0) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(_progress);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        Button button = (Button) v.findViewById(android.R.id.button1);
        button.setText(_buttonName);
        button.setVisibility(_buttonName == null ? View.GONE : View.VISIBLE);

        // A null message hides the whole bar, even when a button or progress is set.
        setVisibility(v, _message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 消息旁的进度状态
     */
    public enum EProgressState {
        // 忙碌指示
        ACTIVITY
    }

    public interface OnVisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
