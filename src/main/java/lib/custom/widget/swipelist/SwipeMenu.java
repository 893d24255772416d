/*
 * Holds one row's menu items in the order they were added; the package-private constructor and
 * list mean only code in this package creates menus and reads their items.
 */
package lib.custom.widget.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单，菜单项自左向右排列
 */
public class SwipeMenu {
    final List<SwipeMenuItem> _items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        _items.add(item);
    }
}
