/*
 * Helpers that act as a user on the study screens. Each tap, row click or swipe is followed by
 * TestApp.idle(), so posted work and background replies land before the next check. next() turns
 * an activity's last started intent into the screen it opens.
 */
package cn.prirenix.app.application.chapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;

import java.util.ArrayList;

import org.robolectric.Robolectric;

/** A user's steps on the study screens, shared by the chapter tests. */
final class ChapterScreens {

    /** Taps the view that shows exactly this text. */
    static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so the
        // loop keeps only a shown view whose text is equal.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views)
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                TestApp.idle();
                return;
            }
        throw new AssertionError("no view shows " + text);
    }

    /** Opens the screen that the activity started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** On the chapter tree: opens the group, taps its chapter and gives the sub-chapter list. */
    static ListView openChapter(ChapterListActivity activity, int group, int child) {
        ExpandableListView tree = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // The tree's adapter arrives asynchronously, so this waits up to 20 idle rounds for it.
        for (int i = 0; i < 20 && tree.getExpandableListAdapter() == null; i++)
            TestApp.idle();
        // The group's row is clicked first to expand it, and the child's flat position is looked
        // up only afterwards. getChildAt(position) treats flat positions as child indexes, which
        // holds only while the tree is unscrolled.
        int position = tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        tree.performItemClick(tree.getChildAt(position), position, tree.getItemIdAtPosition(position));
        TestApp.idle();
        position = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        tree.performItemClick(tree.getChildAt(position), position, tree.getItemIdAtPosition(position));
        TestApp.idle();
        return (ListView) activity.findViewById(R.id.fragmentContainer).findViewById(android.R.id.list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        TestApp.idle();
    }

    /** Drags the list's first row to the left until its menu opens, then taps the menu item. */
    static void swipeFirstRow(ListView list) {
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Starts 10 px inside the right edge and moves 40 px left every 20 ms for five steps,
        // lifting 200 px from the start. On a 480 px list it goes from 470 through 430…270.
        float x = list.getWidth() - 10, y = Math.min(row.getHeight(), list.getHeight()) / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x - 200, y, 0));
        // The row's second child is the menu, which counts as open when the row has scrolled by
        // exactly the menu's width.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals("the row's menu is open", menu.getLayoutParams().width, row.getScrollX());
        menu.getChildAt(0).performClick();
        TestApp.idle();
    }
}
