/*
 * Checks that Home's drawer lists each subject that has a database file and switches the current
 * subject when a row is tapped. The setup downloads one subject through the test helpers and
 * copies its database as 102.sqlite, so exactly two subjects have data. The slide helper draws
 * frames and advances the looper so the drawer's animation finishes before its open state is read.
 * A fresh Home start at the end shows that the choice was kept.
 */
package cn.prirenix.app.application.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.model.RegisterInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    /** Job 18: the drawer lists the downloaded subjects with their state; tapping one makes it current. */
    @Test
    public void drawerSwitchesTheCurrentSubject() throws Exception {
        // The server-time offset is a static field, so it is reset here to keep another test's
        // value from leaking in.
        RegisterInfo.serverTimeValue = 0;
        Context context = TestApp.context();
        // Stores now as the last update check, so Home raises no version dialog over the drawer.
        context.getSharedPreferences(Const.CURRENT_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(Const.LAST_CHECK_UPDATE_TIME, System.currentTimeMillis()).commit();
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        // subject 102's data in place as a download leaves it; the catalogue's other subjects have none
        File data = context.getDatabasePath(TestApp.SUBJECT + ".sqlite");
        Files.copy(data.toPath(), context.getDatabasePath("102.sqlite").toPath());
        HomeActivity home = TestApp.home().get();

        home.findViewById(R.id.openDrawerButton).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView list = (ListView) home.findViewById(R.id.drawerListView);
        // Two rows: the downloaded subject and the copied 102. Subjects without data are left out.
        assertEquals(2, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("会计基础", HomeActivityTest.text(first, android.R.id.text1));
        assertEquals("尚未注册", HomeActivityTest.text(first, android.R.id.text2));
        assertEquals("财经法规与会计职业道德", HomeActivityTest.text(second, android.R.id.text1));
        assertEquals("尚未注册", HomeActivityTest.text(second, android.R.id.text2));

        // Tapping row 1 makes subject 102 current and closes the drawer, so the drawer is slid
        // again before the checks.
        list.performItemClick(second, 1, list.getItemIdAtPosition(1));
        slide(drawer);
        assertEquals("财经法规与会计职业道德（试用）", HomeActivityTest.subjectName(home));
        assertEquals("『财经法规与会计职业道德』尚未注册（试用模式）",
                HomeActivityTest.text(home.findViewById(R.id.bottomStateBar), android.R.id.text1));
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // still current on the next start
        assertEquals("财经法规与会计职业道德（试用）", HomeActivityTest.subjectName(TestApp.home().get()));
    }

    /** Runs the drawer's slide: it moves on each frame drawn. */
    private static void slide(DrawerLayout drawer) {
        // A 1x1 bitmap is enough, because the draw only has to run to drive the drawer's per-frame
        // movement.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 frames of 20 ms each advance the main looper by 800 ms, which has to cover the whole
        // slide.
        for (int i = 0; i < 40; i++) {
            drawer.getRootView().draw(canvas);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
