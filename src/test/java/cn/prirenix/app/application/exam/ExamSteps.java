/*
 * Helpers that drive the app like a user on Robolectric. home() resets shared static state and
 * returns the home screen; next() builds whatever activity the previous one started; text() and
 * click() find and tap views by their visible text; the exam helpers answer, hand in, leave and
 * read result dialogs. rows() reads the subject's database file directly. Tests chain these calls
 * in screen order, and the tests' tearDown calls cleanUp to reset the static adapter mode.
 */
package cn.prirenix.app.application.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;
import cn.prirenix.app.application.question.ChoiceQuestion;
import cn.prirenix.app.application.question.Question;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a user takes on the exam, guide and search screens. */
public final class ExamSteps {

    /** Home with subject 101 chosen and downloaded; the exam screens' shared state reset. */
    public static Activity home() throws Exception {
        // Both fields are static, so a value set by an earlier test would otherwise carry over
        // into this one.
        QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
        ExamFragment.examTypeID = 0;
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        return TestApp.home().get();
    }

    /** Starts the screen that the given one started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Consumes the next started intent recorded on the given activity's shadow. If that
        // activity started nothing, this is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, using the class named by the
        // intent's component.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /** The first shown view under root with exactly this text. */
    public static TextView text(View root, String text) {
        // Searches in texts() order, a depth-first walk with parents before children, and returns
        // the first exact match.
        for (TextView view : texts(root))
            if (view.getText().toString().equals(text))
                return view;
        throw new AssertionError("no view shows " + text);
    }

    public static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        // A hidden view, GONE or INVISIBLE, is skipped together with its whole subtree, so text()
        // never finds text on a hidden page or part of a dialog.
        if (root.getVisibility() != View.VISIBLE)
            return found;
        if (root instanceof TextView)
            found.add((TextView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return found;
    }

    public static void click(View view) {
        // performClick calls the click listener directly, without touch events, and TestApp.idle()
        // runs before the caller reads the screen.
        view.performClick();
        TestApp.idle();
    }

    /** Home → 章节测试 → 第一篇 → 第一章 → the given section. */
    static ExamActivity chapterExam(Activity home, String section) throws Exception {
        click(text(home.getWindow().getDecorView(), "章节测试"));
        Activity chapters = next(home);
        ExpandableListView tree = (ExpandableListView) chapters.findViewById(R.id.expandableListView);
        // Flat position 0 is the first group; once it is expanded, flat position 1 is its first
        // child, the chapter.
        tree.performItemClick(tree.getChildAt(0), 0, 0);
        TestApp.idle();
        tree.performItemClick(tree.getChildAt(1), 1, 0);
        TestApp.idle();
        ListView list = (ListView) chapters.findViewById(android.R.id.list);
        // Only rows currently laid out as children are checked, and every row whose first text
        // equals the section is clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).get(0).getText().toString().equals(section))
                list.performItemClick(list.getChildAt(i), i, 0);
        return next(chapters);
    }

    static View page(ExamActivity exam) {
        ViewPager pager = (ViewPager) exam.findViewById(R.id.viewPager);
        // Uses the tag FragmentPagerAdapter gives the fragment at a position, built from the pager
        // id and the current item.
        return exam.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem()).getView();
    }

    static Question question(ExamActivity exam, int index) {
        // Walks the groups, subtracting each group's count from the flat index. With groups of 3
        // and 2, index 4 becomes index 1 in group 1. Past the last question the method returns
        // null.
        for (int group = 0; group < exam.getGroupCount(); index -= exam.getChildCount(group++))
            if (index < exam.getChildCount(group))
                return exam.getQuestion(group, index);
        return null;
    }

    /** Chooses the right or a wrong option of the shown choice question, then taps 下一题. */
    static void answer(ExamActivity exam, boolean right) {
        ViewPager pager = (ViewPager) exam.findViewById(R.id.viewPager);
        // Uses the pager's current item as the flat question index, so pages and questions must
        // line up one to one.
        ChoiceQuestion question = (ChoiceQuestion) question(exam, pager.getCurrentItem());
        ViewGroup options = (ViewGroup) page(exam).findViewById(R.id.answerGroup);
        // Option views are matched to answers by index, and the first answer whose right flag
        // equals the argument is clicked. If none matches, no option is chosen before 下一题.
        for (int i = 0; i < question.answers.size(); i++)
            if (question.answers.get(i).right == right) {
                click(options.getChildAt(i));
                break;
            }
        click(page(exam).findViewById(R.id.nextButton));
    }

    /** Taps 交卷 and the dialog's 交卷评分; gives the result dialog. */
    static AlertDialog handIn(ExamActivity exam) {
        click(page(exam).findViewById(R.id.paperButton));
        // After the 交卷 tap the latest dialog is the confirm; after its positive button, the latest
        // dialog is the result.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String total(AlertDialog result) {
        return ((TextView) shadowOf(result).getView().findViewById(android.R.id.title)).getText().toString();
    }

    /** The result dialog's rows, "part score". */
    static List<String> parts(AlertDialog result) {
        ListView list = (ListView) shadowOf(result).getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows outside the visible window are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.title)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text1)).getText());
        }
        return rows;
    }

    static void leave(ExamActivity exam) {
        click(exam.getNavigationFragment(R.id.navigationBarFragment).getView().findViewById(android.R.id.closeButton));
    }

    /** The query's rows in the subject's database, values joined by commas. */
    static List<String> rows(String sql) {
        // Opens the subject's database file, "<SUBJECT>.sqlite", read-only on its own connection,
        // apart from any helper the app holds.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestApp.context().getDatabasePath(TestApp.SUBJECT
                + ".sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    row.append(i == 0 ? "" : ",").append(cursor.getString(i));
                rows.add(row.toString());
            }
        } finally {
            // The try block closes the cursor, and finally closes the database even when the query
            // fails.
            db.close();
        }
        return rows;
    }

    /** Resets the shared mode and lets the stopped exam clock's thread end. */
    static void cleanUp() throws InterruptedException {
        // Resetting here makes the next test start in Exercise mode, even when this test left an
        // exam open or failed midway.
        QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
        Thread.sleep(1100);
    }
}
