/*
 * Wraps the caller's adapter in SwipeAdapter so each row becomes a SwipeRow that holds the
 * caller's view and a menu built by SwipeMenuCreator. onInterceptTouchEvent records the down point
 * and the row. checkDrag decides between swipe and scroll once the finger passes the touch slop.
 * onTouchEvent scrolls the row while swiping and snaps it open or shut on release. _touchRow and
 * _openRow are the shared state: at most one row is recorded as open, and closeRow, a menu click
 * or reuse of that row clears it.
 */
package lib.custom.widget.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 行可左滑露出菜单的列表。
 * setAdapter 给出的适配器被包装：每行是调用者的行视图，右侧接着由 SwipeMenuCreator 建的菜单视图；
 * 横向拖动时滚动被按住的行，松手时超过菜单一半宽度就打开，否则收回。
 * getAdapter 返回包装后的适配器，数量、数据都转给调用者的适配器。
 */
public class SwipeMenuListView extends ListView {
    /**
     * Gesture state for the current touch: not decided yet, swiping a row's menu, or handed to the
     * list for vertical scrolling.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_SWIPE = 1;
    private static final int DRAG_SCROLL = 2;

    private SwipeMenuCreator _menuCreator;
    private OnMenuItemClickListener _menuItemClickListener;
    private OnSwipeListener _swipeListener;

    private int _touchSlop;
    private float _downX;
    private float _downY;
    private int _startScrollX;
    private int _dragMode = DRAG_NONE;
    // 按下时的行，菜单已打开的行
    private SwipeRow _touchRow;
    private SwipeRow _openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movement below this platform slop counts as a tap, not a drag.
        _touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        _menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        _menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        _swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed through unwrapped so clearing the adapter still works; getAdapter then
        // returns the SwipeAdapter, whose getWrappedAdapter gives back the caller's adapter.
        super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = ev.getX();
                _downY = ev.getY();
                _dragMode = DRAG_NONE;
                // rowAt gives null outside any row or on a header or footer that is not a
                // SwipeRow, which rules out swiping for this gesture. For the close test, with a
                // 300 px wide list and a 120 px open menu, a touch at x 150 on the open row closes
                // it, while x 200 lands on the menu and leaves it open for the item click.
                _touchRow = rowAt((int) _downX, (int) _downY);
                // 按在别的行或打开行的内容上时收回打开的菜单
                if (_openRow != null && (_openRow != _touchRow || _downX < getWidth() - _openRow.menuWidth()))
                    closeRow();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once checkDrag starts a swipe, returning true takes the rest of the gesture from
                // the child views, so onTouchEvent receives it.
                if (checkDrag(ev))
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Moves that reach onTouchEvent directly, when no child took the down event, are
        // classified here too.
        if (action == MotionEvent.ACTION_MOVE)
            checkDrag(ev);
        // Until a swipe starts, and for vertical drags, the ListView handles the event as usual,
        // taps and scrolling included.
        if (_dragMode != DRAG_SWIPE)
            return super.onTouchEvent(ev);

        // _touchRow is not null here because checkDrag enters DRAG_SWIPE only with a row.
        int menuWidth = _touchRow.menuWidth();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Dragging left increases scrollX: from 0 with a 120 px menu, moving the finger 50
                // px left scrolls to 50, and the clamp keeps the value between 0, closed, and 120,
                // fully open.
                int x = _startScrollX + (int) (_downX - ev.getX());
                _touchRow.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // More than half open snaps open: with a 120 px menu, scrollX 61 opens and 60
                // closes.
                boolean open = _touchRow.getScrollX() > menuWidth / 2;
                _touchRow.scrollTo(open ? menuWidth : 0, 0);
                // Only this row is remembered as open; an earlier open row was already closed on
                // the down event or when the swipe started.
                _openRow = open ? _touchRow : null;
                _dragMode = DRAG_NONE;
                if (_swipeListener != null)
                    _swipeListener.onSwipeEnd(_touchRow._position, _touchRow._menuView);
                break;
        }
        return true;
    }

    /**
     * 先越过触摸阈值的方向决定手势：横向开始滑动菜单，纵向交给列表滚动
     *
     * @return 是否正在滑动菜单
     */
    private boolean checkDrag(MotionEvent ev) {
        // The decision is made once per gesture and only for a row with a nonzero menu width, so
        // rows without items never swipe.
        if (_dragMode == DRAG_NONE && _touchRow != null && _touchRow.menuWidth() > 0) {
            // Vertical movement is tested first, so a diagonal move past the slop on both axes
            // becomes a scroll.
            if (Math.abs(ev.getY() - _downY) > _touchSlop) {
                _dragMode = DRAG_SCROLL;
            } else if (Math.abs(ev.getX() - _downX) > _touchSlop) {
                _dragMode = DRAG_SWIPE;
                _startScrollX = _touchRow.getScrollX();
                // A row that is already open stays open when it is the one dragged, so the drag
                // continues from its current scroll position.
                if (_openRow != _touchRow)
                    closeRow();
                // 列表自己的按下、滚动状态作废
                MotionEvent cancel = MotionEvent.obtain(ev);
                // Works on a copy, which is recycled afterwards, so the original event stays
                // unchanged for the caller that is still handling it.
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // Stops ancestors, such as a scrolling parent, from taking the gesture away
                // mid-swipe.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                if (_swipeListener != null)
                    _swipeListener.onSwipeStart(_touchRow._position, _touchRow._menuView);
            }
        }
        return _dragMode == DRAG_SWIPE;
    }

    private SwipeRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION)
            return null;
        // Child views are indexed from the first visible position, so the adapter position is
        // shifted before the lookup.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void closeRow() {
        if (_openRow != null) {
            _openRow.scrollTo(0, 0);
            _openRow = null;
        }
    }

    /**
     * 菜单项点击后，监听返回 false 时收回菜单
     */
    private void onMenuItemClick(SwipeRow row, int index) {
        // Without a listener the menu always closes after a tap.
        boolean keepOpen = _menuItemClickListener != null
                && _menuItemClickListener.onMenuItemClick(row._position, row._menu, index);
        if (!keepOpen)
            closeRow();
    }

    /**
     * 一行：调用者的行视图占满列表宽度，菜单视图在它右侧，滚动该行时露出
     */
    private class SwipeRow extends LinearLayout {
        private View _contentView;
        private final SwipeMenu _menu;
        private final LinearLayout _menuView;
        private int _position;

        /**
         * Builds the menu strip once from the menu's items; the strip's width is the sum of the
         * item widths and stays fixed, which is what menuWidth reads.
         */
        SwipeRow(View contentView, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            setOrientation(HORIZONTAL);
            // Children are aligned by their tops rather than by their text baselines.
            setBaselineAligned(false);
            _menu = menu;
            _menuView = new LinearLayout(getContext());
            int width = 0;
            for (int i = 0; i < menu._items.size(); i++) {
                SwipeMenuItem item = menu._items.get(i);
                _menuView.addView(createItemView(item, i),
                        new LinearLayout.LayoutParams(item._width, LayoutParams.MATCH_PARENT));
                width += item._width;
            }
            // The content spans the full row width, so the menu placed after it starts just past
            // the list's right edge and shows only when the row scrolls.
            setContentView(contentView);
            addView(_menuView, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        }

        void setContentView(View contentView) {
            if (_contentView != null)
                removeView(_contentView);
            _contentView = contentView;
            // 保留调用者给的行高
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            // Index 0 keeps the content left of the menu when it is replaced; the caller's height
            // is kept, and WRAP_CONTENT is used when the view has no params yet.
            addView(contentView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        int menuWidth() {
            // Reads the configured width, not a measured one, so it is valid before layout; 0
            // means the menu has no items.
            return _menuView.getLayoutParams().width;
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item._background);
            if (item._icon != null) {
                ImageView iconView = new ImageView(getContext());
                iconView.setImageDrawable(item._icon);
                itemView.addView(iconView);
            }
            if (item._title != null) {
                TextView titleView = new TextView(getContext());
                titleView.setText(item._title);
                titleView.setGravity(Gravity.CENTER);
                // A size of 0 or below keeps the TextView's default text size.
                if (item._titleSize > 0)
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item._titleSize);
                if (item._titleColor != null)
                    titleView.setTextColor(item._titleColor);
                itemView.addView(titleView);
            }
            // Each item view captures its own index, and the click goes through the list so the
            // open-row state is updated.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(SwipeRow.this, index);
                }
            });
            return itemView;
        }
    }

    /**
     * 把调用者的行包进 SwipeRow，其余都转给调用者的适配器
     */
    private class SwipeAdapter implements WrapperListAdapter {
        private final ListAdapter _adapter;

        SwipeAdapter(ListAdapter adapter) {
            _adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return _adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            // Only new rows get a SwipeMenu and run the creator, so a reused row keeps the menu
            // items it was first built with.
            if (convertView == null) {
                SwipeMenu menu = new SwipeMenu();
                if (_menuCreator != null)
                    _menuCreator.create(menu);
                row = new SwipeRow(_adapter.getView(position, null, parent), menu);
            } else {
                // 复用的行先收回菜单
                row = (SwipeRow) convertView;
                // A reused row may still be scrolled open; _openRow is cleared too so the list no
                // longer treats this row, which now shows another position, as the open one.
                row.scrollTo(0, 0);
                if (row == _openRow)
                    _openRow = null;
                // The caller's adapter gets its own previous view to reuse; if it returns a
                // different view, that view replaces the old content.
                View content = _adapter.getView(position, row._contentView, parent);
                if (content != row._contentView)
                    row.setContentView(content);
            }
            // Set on every bind because reused rows move between positions, and menu clicks and
            // swipe callbacks report this value.
            row._position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return _adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return _adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the caller's adapter, so its change notifications refresh this
            // list directly.
            _adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            _adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return _adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return _adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return _adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return _adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, so ListView reuses a SwipeRow only for a position
            // of the same type, and the caller gets back content of its own matching type.
            return _adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return _adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return _adapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position 行在适配器中的位置
         * @param menu     该行的菜单
         * @param index    菜单项的序号
         * @return true 保持菜单打开，false 收回
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Called when a swipe starts and when it snaps open or shut on release, with the row's
     * position and its menu strip view.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position, View swipeMenuView);

        void onSwipeEnd(int position, View swipeMenuView);
    }
}
