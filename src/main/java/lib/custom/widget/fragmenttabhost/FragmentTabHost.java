/*
 * Passes both constructors straight to the support library's FragmentTabHost and adds no behavior,
 * so it works exactly like that class.
 */
package lib.custom.widget.fragmenttabhost;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 以 Fragment 为页面的 TabHost，做法交给 support-v4 的 FragmentTabHost
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
