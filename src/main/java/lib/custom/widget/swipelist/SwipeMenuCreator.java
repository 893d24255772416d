/*
 * Called with an empty menu for each row that is built fresh, not reused, and the implementer
 * fills it by adding items.
 */
package lib.custom.widget.swipelist;

/**
 * 为每个新建的行向菜单加入菜单项
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
