/*
 * Wraps an Android view as a two-state button: it holds the view only weakly, seeds its checked
 * flag from the view's selected state, and on each click asks an OnClickedListener whether to flip
 * that flag. setChecked pushes the flag back to the view as its selected state and, when either
 * label is given, swaps the text of the child with id android.R.id.title between the selected and
 * default labels. The EBottomButton type passed in is only stored, for listeners to read through
 * getType.
 */
package cn.prirenix.app.application.widget;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/*
 * 双态(选中与非选中)按钮控件
 */

public class CheckButton {

    /**
     * Weak, so this object does not keep a detached view alive; getView returns null once the view
     * is gone.
     */
    private WeakReference<View> _weakView;

    private boolean _checked;
    private String _selectText = null;
    private String _defaultText = null;

    private OnClickedListener _listener;
    private EBottomButton _type;

    /**
     * 设置按钮控件，可多次调用，自动切换
     *
     * @param view 指定控件
     */
    public void setView(View view) {
        // Clears the old reference before replacing it; passing null drops the view but keeps the
        // last checked flag.
        if (_weakView != null)
            _weakView.clear();

        if (view == null)
            _weakView = null;
        else {
            _weakView = new WeakReference<>(view);
            _checked = view.isSelected();
        }
    }

    /**
     * 取指定的按钮控件
     *
     * @return 按钮控件
     */
    public View getView() {
        return _weakView == null ? null : _weakView.get();
    }

    /**
     * 按钮的类型
     *
     * @return 按钮类型
     */
    public EBottomButton getType() {
        return _type;
    }

    /**
     * 用户单击按钮后处理事件
     *
     * @param listener 事件监听者
     */
    public void setOnClickedListener(OnClickedListener listener) {
        this._listener = listener;
    }

    /**
     * 创建一个按钮
     *
     * @param button      他所控制的控件
     * @param buttonType  按钮类型
     * @param selectText  选择时文本符号
     * @param defaultText 默认时文本符号
     */
    public CheckButton(View button, EBottomButton buttonType, String selectText, String defaultText) {
        this._type = buttonType;

        setView(button);

        // A null view gets no click handler, so such a button only changes state through
        // setChecked.
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener, or when the listener returns false, a click leaves the
                    // state unchanged.
                    if (_listener != null && _listener.onClicked(CheckButton.this))
                        setChecked(!isChecked());
                }
            });

        _selectText = selectText;
        _defaultText = defaultText;
    }

    /**
     * 创建一个无扩展功能的按钮
     *
     * @param button     他所控制的控件
     * @param buttonType 按钮类型
     */
    public CheckButton(View button, EBottomButton buttonType) {
        this(button, buttonType, null, null);
    }

    /**
     * 判定按钮是否已经选中
     *
     * @return 是否选中
     */
    public boolean isChecked() {
        return _checked;
    }

    /**
     * 设置按钮的显示状态
     *
     * @param checked 是否选中
     */
    public void setChecked(boolean checked) {
        _checked = checked;
        View button = getView();
        if (button != null) {
            button.setSelected(checked);
            if (_selectText != null || _defaultText != null) {
                TextView view = (TextView) button.findViewById(android.R.id.title);
                view.setText(checked ? _selectText : _defaultText);
            }
        }
    }

    /**
     * 用户选择了按钮，处理代码事件
     */
    public interface OnClickedListener {

        /**
         * 事件的处理
         *
         * @param button 发出事件的按钮
         * @return 是否切换选中状态
         */
        boolean onClicked(CheckButton button);
    }
}
