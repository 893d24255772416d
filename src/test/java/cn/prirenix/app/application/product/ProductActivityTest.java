/*
 * Runs one user flow end to end against the stub server. Home's subject button starts
 * ProductActivity for a result, and the test builds that activity from the recorded intent. It
 * waits for the state bar to show the refused restore, then taps the first subject row, which
 * finishes the screen with RESULT_PRODUCT_CHANGED. The result is handed back to Home by hand, and
 * Home then shows the trial name, stores product 101 and opens the register dialog. A second
 * ProductActivity is built from the same intent but only created, and it lists the catalogue kept
 * from the first load.
 */
package cn.prirenix.app.application.product;

import static cn.prirenix.app.application.UserSteps.waitFor;
import static cn.prirenix.app.application.UserSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.StubServer;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.UserSteps;
import cn.prirenix.app.application.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: choosing a subject from Home's "科目选择" (with job 4's refused restore on the first load). */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    @Test
    public void choosingSubjectFromHome() throws Exception {
        // The stub is started before any activity is built, so Home's and the subject screen's
        // requests reach it.
        StubServer.start();
        UserSteps.updateCheckedToday();
        HomeActivity home = TestApp.home().get();
        withText(home.getWindow().getDecorView(), "科目选择").performClick();
        // Robolectric records a start-for-result instead of launching it. The recorded intent is
        // reused both to build the subject screen and to deliver its result back to Home.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;

        // setup() runs create, start and resume, so the catalogue load and the restore attempt
        // begin here.
        ProductActivity screen = Robolectric.buildActivity(ProductActivity.class, request).setup().get();
        View bar = screen.getSupportFragmentManager().findFragmentById(R.id.stateBarFragment).getView();
        TextView stateBar = (TextView) bar.findViewById(android.R.id.message);
        // the catalogue loads, then restoring earlier registrations is refused by the licence server
        waitFor(() -> "未找到本机的注册记录，注册服务暂不可用".equals(stateBar.getText().toString()));
        assertEquals("重试", text(bar, android.R.id.button1));
        // The refused restore is expected to leave the "not.first" flag unset.
        assertFalse(screen.getSharedPreferences("current_preferences", Context.MODE_PRIVATE)
                .getBoolean("not.first", false));

        ExpandableListView list = (ExpandableListView) screen.findViewById(android.R.id.list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        // With group 0 expanded, flat position 0 is that group's header and position 1 is its
        // first child, the subject row.
        View row = list.getChildAt(1);
        assertEquals("会计基础", text(row, android.R.id.text1));
        assertEquals("尚未注册", text(row, android.R.id.text2));

        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        assertTrue(screen.isFinishing());
        assertEquals(ProductActivity.RESULT_PRODUCT_CHANGED, shadowOf(screen).getResultCode());
        // The shadow does not pass results back by itself. receiveResult hands the code and intent
        // to Home's result handling, as the platform would after the screen finishes.
        shadowOf(home).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        TextSwitcher name = (TextSwitcher) home.findViewById(R.id.textSwitcher);
        assertEquals("会计基础（试用）", ((TextView) name.getCurrentView()).getText().toString());
        // 0 is only the default for a missing key, so 101 shows that the chosen subject's id was
        // stored.
        assertEquals(101, home.getSharedPreferences("current_preferences", Context.MODE_PRIVATE)
                .getLong("current.product", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("注册获取VIP会员权限", shadowOf(dialog).getTitle().toString());
        assertEquals("会计基础", text(dialog.getWindow().getDecorView(), R.id.subjectCardTitle));

        // the next start lists the kept catalogue before any reply
        ProductActivity again = Robolectric.buildActivity(ProductActivity.class, request).create().get();
        // The screen is only created, not started or resumed, so any list it shows comes from what
        // the first run kept.
        ExpandableListAdapter kept = ((ExpandableListView) again.findViewById(android.R.id.list))
                .getExpandableListAdapter();
        assertEquals(2, kept.getGroupCount());
        assertEquals("会计基础", text(kept.getChildView(0, 0, false, null, null), android.R.id.text1));
    }

    private static String text(View root, int id) {
        // Throws if the id is absent or its view is not a TextView, which fails the calling test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
