/*
 * Covers Home's main screen for a trial subject: the header name and days counter, the bottom
 * state bar, the eight menu buttons and the intents they start, the exam-date picker, the purchase
 * page and the once-a-day update check. setUp clears the server-time offset and marks today's
 * update check done. updateCheckOncePerDay removes that mark and talks to StubServer. Static
 * helpers read views by id, find a Button by its label with a recursive search, and replay back
 * presses; subjectName and text are shared with DrawerFragmentTest.
 */
package cn.prirenix.app.application.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.R;
import cn.prirenix.app.application.StubServer;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.chapter.ChapterListActivity;
import cn.prirenix.app.application.chapter.ReaderListActivity;
import cn.prirenix.app.application.exam.ExamSettingActivity;
import cn.prirenix.app.application.model.EChapterMode;
import cn.prirenix.app.application.model.RegisterInfo;
import cn.prirenix.app.application.other.GuideActivity;
import cn.prirenix.app.application.other.SearchActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Before
    public void setUp() {
        // The server-time offset is static, so each test starts from zero and validity follows the
        // device clock.
        RegisterInfo.serverTimeValue = 0;
        // today's update check is done: no version dialog over these screens
        prefs().edit().putLong(Const.LAST_CHECK_UPDATE_TIME, System.currentTimeMillis()).commit();
    }

    /** Job 2: trial subject's name, days left, the bottom bar, the menu buttons, back twice leaves. */
    @Test
    public void homeShowsTrialSubjectAndItsButtons() throws Exception {
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        // The exam time is stored per subject under "ExamTime" plus the subject id. It is set 30 ×
        // 86,400,000 ms ahead, so the counter reads 30.
        prefs().edit().putLong("ExamTime" + TestApp.SUBJECT, System.currentTimeMillis() + 30 * 86400000L).commit();
        HomeActivity home = TestApp.home().get();

        assertEquals("会计基础（试用）", subjectName(home));
        assertEquals("30", days(home));
        View bar = home.findViewById(R.id.bottomStateBar);
        assertEquals("欢迎使用考试练习 v 1.0.0", text(bar, android.R.id.title));
        assertEquals("『会计基础』尚未注册（试用模式）", text(bar, android.R.id.text1));
        assertEquals("建议购买注册码 解锁『VIP』权限", text(bar, android.R.id.text2));
        assertEquals("立即\n注册", text(bar, android.R.id.button1));

        // The two arrays run in parallel with main_button_title1..8: entry i holds the screen and
        // chapter mode that the i-th button must start. A null mode means no mode extra is
        // expected.
        Class<?>[] screens = { ChapterListActivity.class, ChapterListActivity.class, ChapterListActivity.class,
                ExamSettingActivity.class, ChapterListActivity.class, ReaderListActivity.class, GuideActivity.class,
                SearchActivity.class };
        EChapterMode[] modes = { EChapterMode.Exercise, EChapterMode.Reader, EChapterMode.Exam, null,
                EChapterMode.Wrong, null, null, null };
        for (int i = 0; i < screens.length; i++) {
            // Each title is looked up by resource name, so the label matches whatever the strings
            // resource holds.
            int title = home.getResources().getIdentifier("main_button_title" + (i + 1), "string", home.getPackageName());
            button(home.getWindow().getDecorView(), home.getString(title)).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Every screen must receive the current subject's id under "product.id"; the default 0
            // would fail the check.
            assertEquals(TestApp.SUBJECT, started.getLongExtra("product.id", 0));
            assertEquals(modes[i], started.getSerializableExtra("chapter.mode"));
        }

        // The first back press only shows a toast and keeps Home; the second finishes it.
        back(home);
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出考试练习", ShadowToast.getTextOfLatestToast());
        back(home);
        assertTrue(home.isFinishing());
    }

    /** Job 15: the days counter opens a date picker; the chosen date's days left show and stay for the subject. */
    @Test
    public void examDateSetsDaysLeftForTheSubject() throws Exception {
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        HomeActivity home = TestApp.home().get();

        ((View) home.findViewById(R.id.daysText).getParent()).performClick();
        // The tap lands on the days counter's parent view, which shows a DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        // The date is set ten days ahead, so the counter should read 10 and the toast should show
        // the date as yyyy-MM-dd.
        date.add(Calendar.DAY_OF_MONTH, 10);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's queued callback before the counter is read.
        shadowOf(getMainLooper()).idle();

        assertEquals("10", days(home));
        assertEquals("设置 会计基础 考试时间为:" + new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()),
                ShadowToast.getTextOfLatestToast());

        // A fresh Home reads the stored date back, showing that the 10 days persisted for the
        // subject.
        HomeActivity again = TestApp.home().get();
        assertEquals("10", days(again));
    }

    /** Job 16: with no subject the button opens the purchase page; with one, the dialog's "在线购买" opens it for that subject. */
    @Test
    public void buyOnlineOpensThePurchasePage() throws Exception {
        HomeActivity home = TestApp.home().get();
        button(home.getWindow().getDecorView(), "在线购买").performClick();
        // With no subject chosen, the purchase URL carries subject_id=0 and no dialog comes first.
        assertPurchasePage(shadowOf(home).getNextStartedActivity(), "0");

        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        home = TestApp.home().get();
        button(home.getWindow().getDecorView(), "在线购买").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("会计基础", text(dialog.getWindow().getDecorView(), R.id.subjectCardTitle));
        // The neutral button is the dialog's purchase action; idling runs its click before the
        // started intent is read.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertPurchasePage(shadowOf(home).getNextStartedActivity(), String.valueOf(TestApp.SUBJECT));
    }

    /** The update check runs on Home's resume at most once a day: a later resume the same day doesn't ask the server. */
    @Test
    public void updateCheckOncePerDay() throws Exception {
        // Removing the timestamp makes the first resume due for a check.
        prefs().edit().remove(Const.LAST_CHECK_UPDATE_TIME).commit();
        StubServer.start();
        ActivityController<HomeActivity> home = TestApp.home();
        // One dialog appears once the stub server's reply arrives.
        assertEquals(1, dialogsAfterReply(1)); // the server's 1.1.0 asks
        long checked = prefs().getLong(Const.LAST_CHECK_UPDATE_TIME, 0);
        // The check time is stored as now, within one minute.
        assertTrue(System.currentTimeMillis() - checked < 60000);

        // A same-day resume must not ask again: there is still one dialog after waiting for two,
        // and the timestamp is unchanged.
        home.pause().resume();
        assertEquals(1, dialogsAfterReply(2));
        assertEquals(checked, prefs().getLong(Const.LAST_CHECK_UPDATE_TIME, 0));

        // Moving the last check 25 hours back makes the next resume due again, so a second dialog
        // appears.
        prefs().edit().putLong(Const.LAST_CHECK_UPDATE_TIME, checked - 25 * 60 * 60 * 1000L).commit();
        home.pause().resume();
        assertEquals(2, dialogsAfterReply(2));
    }

    /**
     * Polls up to 20 times, 100 ms apart, idling the main looper each round so a reply from
     * another thread can show its dialog. It returns the count of shown dialogs, which can be
     * below expected when the time runs out.
     */
    private static int dialogsAfterReply(int expected) throws InterruptedException {
        for (int i = 0; i < 20 && ShadowDialog.getShownDialogs().size() < expected; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return ShadowDialog.getShownDialogs().size();
    }

    private static void assertPurchasePage(Intent intent, String subjectId) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri url = intent.getData();
        assertEquals("127.0.0.1", url.getHost());
        assertEquals(Const.SERVER_PORT, url.getPort());
        assertEquals("/ExamAdmin/zhucemaAction!buyList.action", url.getPath());
        assertEquals(subjectId, url.getQueryParameter("subject_id"));
    }

    private static SharedPreferences prefs() {
        return TestApp.context().getSharedPreferences(Const.CURRENT_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The subject name is the text of the TextSwitcher's current child.
     */
    static String subjectName(HomeActivity home) {
        TextSwitcher switcher = (TextSwitcher) home.findViewById(R.id.textSwitcher);
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    private static String days(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.daysText)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first from the given view and returns the first Button whose text equals
     * label. It returns null when none matches, so a caller's performClick then throws.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText()))
            return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Sends a full down/up pair, then idles so the activity's back handling and toast have run.
     */
    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }
}
