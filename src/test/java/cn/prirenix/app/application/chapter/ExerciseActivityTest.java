/*
 * Runs chapter practice end to end on the downloaded subject 101, from Home through the chapter
 * tree to the exercise pager. It checks answer feedback, paging, the answer-card drawer,
 * collecting and noting with what the subject database stores, and the progress keys in
 * preferences. A second test restores the chapter list through a real parcel, and a third checks
 * an empty Chapter.
 */
package cn.prirenix.app.application.chapter;

import static cn.prirenix.app.application.chapter.ChapterScreens.tap;
import static cn.prirenix.app.application.chapter.ChapterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.exam.QuestionFragment;
import cn.prirenix.app.application.home.HomeActivity;
import cn.prirenix.app.application.model.Chapter;
import cn.prirenix.app.application.question.Question;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: chapter practice, from Home's button to one question a page. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    @Test
    public void practiseAChapter() throws Exception {
        // Each test gets a fresh Robolectric app, so the subject is chosen and downloaded and Home
        // is started every time.
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        HomeActivity home = TestApp.home().get();
        tap(home, "章节练习");
        ChapterListActivity chapters = ChapterScreens.next(home, ChapterListActivity.class);
        ListView subChapters = ChapterScreens.openChapter(chapters, 0, 0);
        assertEquals("第一节 会计的概念与目标", text(subChapters.getChildAt(0), android.R.id.title));
        // The row shows 7 while the pager below holds 5, as that assertion's message records.
        assertEquals("7", text(subChapters.getChildAt(0), android.R.id.text1));
        ChapterScreens.tapRow(subChapters, 0);

        ExerciseActivity exercise = ChapterScreens.next(chapters, ExerciseActivity.class);
        ViewPager pager = (ViewPager) exercise.findViewById(R.id.viewPager);
        assertEquals("trial: five questions", 5, pager.getAdapter().getCount());
        View page = page(exercise, 0);
        assertEquals("1. 【单项选择题】会计的基本职能是（ ）。", text(page, R.id.questionContent));
        assertEquals(View.GONE, page.findViewById(R.id.rightAnswer).getVisibility());

        // choosing B (wrong) shows it red, A green, the right answer and the analysis
        ViewGroup answers = (ViewGroup) page.findViewById(R.id.answerGroup);
        // Child 1 of the answer group is option B and child 0 is option A.
        answers.getChildAt(1).performClick();
        assertEquals(Color.parseColor("#E53935"), ((TextView) answers.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.parseColor("#2E9E3E"), ((TextView) answers.getChildAt(0)).getCurrentTextColor());
        assertEquals("正确答案：A : 核算与监督", text(page, R.id.rightAnswer));
        assertEquals("解析：会计的基本职能是进行会计核算和实施会计监督。", text(page, R.id.analytical));

        // Each page has its own prev and next buttons, so going back uses the second page's
        // button. Idling lets the pager move before its item is read.
        page.findViewById(R.id.nextButton).performClick();
        TestApp.idle();
        assertEquals(1, pager.getCurrentItem());
        page(exercise, 1).findViewById(R.id.prevButton).performClick();
        TestApp.idle();
        assertEquals(0, pager.getCurrentItem());

        // the answer card jumps to question 4
        page.findViewById(R.id.cardButton).performClick();
        // a drawer slides as the window draws its frames
        View window = exercise.getWindow().getDecorView();
        // The drawer slides only as frames are drawn, so the window is drawn ten times onto a
        // bitmap of its size with idles between.
        for (int i = 0; i < 10; i++) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            TestApp.idle();
        }
        assertTrue(((DrawerLayout) exercise.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.RIGHT));
        // Tapping "4" on the card selects pager item 3, because items count from 0.
        tap(exercise, "4");
        assertEquals(3, pager.getCurrentItem());

        page = page(exercise, 3);
        page.findViewById(R.id.collectButton).performClick();
        assertEquals("已收藏", text(page.findViewById(R.id.collectButton), android.R.id.title));
        // The note goes into the dialog's EditText and is saved by the positive button, which
        // changes the button's title.
        page.findViewById(R.id.noteButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("持续经营是会计分期的前提");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("已笔记", text(page.findViewById(R.id.noteButton), android.R.id.title));

        List<Question> stored = new ProductDataBaseHelper(exercise, TestApp.subject(TestApp.SUBJECT)).getQuestionsWithNote();
        // The fields are joined so that one assertion checks one stored question, id 1004 for
        // question 4, type Note and the typed text.
        assertEquals("1 1004 Note 持续经营是会计分期的前提", stored.size() + " " + stored.get(0).exerciseID + " " + stored.get(0).noteType + " " + stored.get(0).note);

        // the progress Home's bar reads
        SharedPreferences progress = exercise.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        // Each key carries the subject id 101 as a suffix and holds chapter 111, question 1004 and
        // its number 4.
        assertEquals("111 1004 4", progress.getLong("chapter.id101", 0) + " " + progress.getLong("question.id101", 0)
                + " " + progress.getLong("question.code101", 0));
    }

    /** The sub-chapter list comes back after the process is killed, its chapters and their ids read from a parcel. */
    @Test
    public void subChapterListIsRestoredFromAParcel() throws Exception {
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        HomeActivity home = TestApp.home().get();
        tap(home, "章节练习");
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<ChapterListActivity> first = Robolectric.buildActivity(ChapterListActivity.class, intent).setup();
        ChapterScreens.openChapter(first.get(), 0, 0);
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved);
        // A round trip through a Parcel forces every saved value through marshalling, as after
        // process death. A Bundle passed on directly could still hold the original objects.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);

        // The same intent with the restored bundle recreates the list without opening the chapter
        // again.
        ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, intent).setup(restored).get();
        TestApp.idle();
        ListView subChapters = (ListView) chapters.findViewById(R.id.fragmentContainer).findViewById(android.R.id.list);
        assertEquals("第一节 会计的概念与目标", text(subChapters.getChildAt(0), android.R.id.title));
        ChapterScreens.tapRow(subChapters, 0);
        // The restored row must carry chapter id 111, the id that practice stores for 第一节.
        assertEquals(111, shadowOf(chapters).getNextStartedActivity().getLongExtra("chapter.id", 0));
    }

    /** A chapter with no sub-chapters walks as an empty list, and its list page can be made. */
    @Test
    public void chapterWithoutSubChapters() {
        Chapter leaf = new Chapter();
        // An empty Chapter iterates nothing and gives a zero-length array, and newInstance must
        // accept it without throwing.
        assertFalse(leaf.iterator().hasNext());
        assertEquals(0, leaf.toArray().length);
        ChapterListFragment.newInstance(leaf);
    }

    /** The page of the question with this index. */
    private static View page(ExerciseActivity activity, int index) {
        // Pages without a view are skipped, and a match needs the prefix "n. " with n = index + 1,
        // so "1. " never matches "11. ".
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof QuestionFragment && fragment.getView() != null
                    && text(fragment.getView(), R.id.questionContent).startsWith((index + 1) + ". "))
                return fragment.getView();
        throw new AssertionError("no page for question " + (index + 1));
    }
}
