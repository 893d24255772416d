/*
 * Collects one menu item's settings in package-private fields that SwipeMenuListView reads when it
 * builds the item's view; the setters only store values, so changes made after a row is built do
 * not reach that row.
 */
package lib.custom.widget.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 滑动菜单中的一项：宽度（像素）、背景、图标、标题
 */
public class SwipeMenuItem {
    private Context _context;
    /**
     * Width in pixels; a row's menu width is the sum of its items' widths.
     */
    int _width;
    Drawable _background;
    Drawable _icon;
    String _title;
    // 标题字号，单位 sp，0 为默认字号
    int _titleSize;
    /**
     * Boxed so that null means the TextView keeps its default color.
     */
    Integer _titleColor;

    public SwipeMenuItem(Context context) {
        _context = context;
    }

    public void setWidth(int width) {
        _width = width;
    }

    public void setBackground(Drawable background) {
        _background = background;
    }

    public void setIcon(int resId) {
        _icon = ContextCompat.getDrawable(_context, resId);
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setTitleSize(int size) {
        _titleSize = size;
    }

    public void setTitleColor(int color) {
        _titleColor = color;
    }
}
