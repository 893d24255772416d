/*
 * Styles a RadioGroup's buttons as joined segments by giving each RadioButton a state-list
 * background and a text color built from one tint color. The corner radius and stroke width are
 * fixed at construction from the display density. setTintColor must run after the buttons are
 * added, and again whenever buttons are added or removed, because the rounding depends on each
 * child's index and on the child count.
 */
package lib.custom.widget.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 显示为相连分段的单选组。setTintColor 按子按钮现有的个数与顺序给出背景：
 * 选中段以主色填充，未选段仅有主色边框，两端的段为圆角。
 */
public class SegmentedGroup extends RadioGroup {
    private float _radius;
    private int _strokeWidth;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 5dp corners, and a 1dp stroke rounded to whole pixels, e.g. 2 px at density 2.
        _radius = 5 * density;
        _strokeWidth = (int) (density + 0.5f);
    }

    /**
     * 在子按钮都加入之后调用
     *
     * @param tintColor        主色：选中段的底色、未选段的文字与边框
     * @param checkedTextColor 选中段的文字颜色
     */
    public void setTintColor(int tintColor, int checkedTextColor) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton))
                continue;
            RadioButton button = (RadioButton) child;
            // Ends are judged by child index against the total child count, non-RadioButton
            // children included, so a non-button child at either end leaves the neighboring
            // button's outer corners square.
            float left = i == 0 ? _radius : 0;
            float right = i == count - 1 ? _radius : 0;
            // 左上、右上、右下、左下
            float[] radii = {left, left, right, right, right, right, left, left};

            StateListDrawable background = new StateListDrawable();
            // The checked entry must come before the empty state set, because a StateListDrawable
            // uses the first entry that matches and the empty set matches every state.
            background.addState(new int[]{android.R.attr.state_checked}, createSegment(radii, tintColor, tintColor));
            background.addState(new int[]{}, createSegment(radii, Color.TRANSPARENT, tintColor));
            button.setBackground(background);
            // The checked color comes first for the same reason; unchecked buttons show the tint
            // color as text over a transparent fill.
            button.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{checkedTextColor, tintColor}));
        }
    }

    /**
     * Each call builds a new drawable, so no two buttons or states share one shape.
     */
    private GradientDrawable createSegment(float[] radii, int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(fillColor);
        drawable.setStroke(_strokeWidth, strokeColor);
        return drawable;
    }
}
