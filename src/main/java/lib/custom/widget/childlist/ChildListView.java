/*
 * Expandable list meant to sit inside another list's row; it measures itself tall enough for every
 * row instead of scrolling.
 */
package lib.custom.widget.childlist;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * 放在另一个列表的行中的二级列表，高度展开到显示全部行，不自己滚动
 */
public class ChildListView extends ExpandableListView {
    public ChildListView(Context context) {
        super(context);
    }

    /**
     * Integer.MAX_VALUE >> 2 is used because the top two bits of a MeasureSpec hold the mode, and
     * a larger size would spill into them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加极大高度时列表量出全部行的高度
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
