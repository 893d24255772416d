/*
 * Runs ExamActivity end to end through ExamSteps: open a chapter test or a quick test from home,
 * answer choice questions on the pager, hand in through the confirm dialog, then read the result
 * dialog and the subject database. The tests assert on the screen (clock, answer visibility,
 * buttons), on the static QuestionExerciseAdapter.mode, on the activity's result code, and on the
 * EXAM_WRONG and EXAM_HISTORY rows. tearDown calls ExamSteps.cleanUp after each test because the
 * mode is static and the exam clock runs on its own thread.
 */
package cn.prirenix.app.application.exam;

import static cn.prirenix.app.application.exam.ExamSteps.answer;
import static cn.prirenix.app.application.exam.ExamSteps.click;
import static cn.prirenix.app.application.exam.ExamSteps.page;
import static cn.prirenix.app.application.exam.ExamSteps.rows;
import static cn.prirenix.app.application.exam.ExamSteps.text;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.adapter.QuestionExerciseAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

    @After
    public void tearDown() throws InterruptedException {
        ExamSteps.cleanUp();
    }

    private static String clock(ExamActivity exam) {
        // The clock is the navigation bar fragment's button1, and it must be visible whenever it
        // is read.
        TextView clock = (TextView) exam.getNavigationFragment(R.id.navigationBarFragment).getView()
                .findViewById(android.R.id.button1);
        assertEquals(View.VISIBLE, clock.getVisibility());
        return clock.getText().toString();
    }

    private static int shown(int id, ExamActivity exam) {
        // Looks only on the page the pager currently shows, not across the whole activity.
        return page(exam).findViewById(id).getVisibility();
    }

    /** Job 9: a chapter test hides the answers, runs a clock, scores the hand-in and stores it. */
    @Test
    public void chapterTestScoresTheHandInAndStoresWrongAnswers() throws Exception {
        ExamActivity exam = ExamSteps.chapterExam(ExamSteps.home(), "第一节 会计的概念与目标");
        text(exam.getWindow().getDecorView(), "章节测试");
        text(page(exam), "1. 【单项选择题】会计的基本职能是（ ）。");
        String started = clock(exam);
        assertTrue(started.matches("\\d\\d:\\d\\d"));
        // Sleeping past one second before idling lets at least one tick through, so the clock text
        // must have changed.
        Thread.sleep(1200);
        TestApp.idle();
        assertNotEquals(started, clock(exam));

        answer(exam, false);
        text(page(exam), "2. 【单项选择题】会计的主要计量单位是（ ）。");
        answer(exam, true);
        // After the second answer the pager is on the third question. Going back shows the
        // answered second one, and its right answer is still hidden during the exam.
        click(page(exam).findViewById(R.id.prevButton));
        assertEquals(View.GONE, shown(R.id.rightAnswer, exam));

        click(page(exam).findViewById(R.id.paperButton));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The trial chapter has five questions and two are answered, which leaves three.
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("有 3 道题尚未答完"));
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // One right answer out of five scores 20.
        assertEquals("20", ExamSteps.total(result));
        assertEquals(singletonList("第一节 会计的概念与目标得分 20"), ExamSteps.parts(result));

        // handed in: the page shows the right answer, 成绩 instead of 交卷, no clock button
        assertEquals(View.VISIBLE, shown(R.id.rightAnswer, exam));
        text(page(exam), "成绩");
        assertEquals(View.GONE, shown(R.id.clockButton, exam));
        // Only the missed 1001, in chapter 111, gets a row, with count 1. The right answer to the
        // second question adds no row.
        assertEquals(singletonList("1001,111,1"), rows("SELECT EXERCISES_ID, CHAPTER_ID, WRONG_TIMES FROM EXAM_WRONG"));
        // home() sets ExamFragment.examTypeID to 0, and the chapter test's history row carries 0
        // for both type and child value.
        assertEquals(singletonList("0,0,20"), rows("SELECT EXAM_TYPE_ID, CHILD_VALUE, HISTORY_SCORE FROM EXAM_HISTORY"));

        ExamSteps.leave(exam);
        assertTrue(exam.isFinishing());
        // A chapter test ends with RESULT_CANCELED, while a handed-in mock exam returns
        // RESULT_UPDATE_HISTORY.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exam).getResultCode());
    }

    /** Hand-in scores each part by its share, keeping what does not divide (quick test: 50 over 3, 50 over 2), and adds them up. */
    @Test
    public void handInScoresEachPartAndTheTotal() throws Exception {
        Activity home = ExamSteps.home();
        click(text(home.getWindow().getDecorView(), "模拟考试"));
        Activity setting = ExamSteps.next(home);
        click(text(setting.getWindow().getDecorView(), "快速测验"));
        click(text(setting.getWindow().getDecorView(), "开始考试"));
        ExamActivity exam = ExamSteps.next(setting);

        // The quick test draws three single choice questions, then two judge questions; the
        // answers right, right, wrong, right leave the fifth unanswered. Two of three single
        // choice at 50/3 each give 33, one of two judge at 25 gives 25, and the total is 58.
        answer(exam, true);
        answer(exam, true);
        answer(exam, false);
        answer(exam, true);
        AlertDialog result = ExamSteps.handIn(exam);
        assertEquals("58", ExamSteps.total(result));
        assertEquals(Arrays.asList("一、单项选择题得分 33", "二、判断题得分 25"), ExamSteps.parts(result));
        // The only wrong row belongs to the third drawn question, the missed single choice, found
        // by flat index 2.
        assertEquals(singletonList(ExamSteps.question(exam, 2).exerciseID + ",1"),
                rows("SELECT EXERCISES_ID, WRONG_TIMES FROM EXAM_WRONG"));
        assertEquals(singletonList("2,7,58"), rows("SELECT EXAM_TYPE_ID, CHILD_VALUE, HISTORY_SCORE FROM EXAM_HISTORY"));
    }

    /** Declining the hand-in or the leave keeps the exam going; abandoning it records nothing. */
    @Test
    public void abandoningAnExamRecordsNothing() throws Exception {
        ExamActivity exam = ExamSteps.chapterExam(ExamSteps.home(), "第一节 会计的概念与目标");
        answer(exam, false);
        click(page(exam).findViewById(R.id.paperButton));
        // Declining the confirm keeps Exam mode and the 交卷 button, so nothing was scored.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(QuestionExerciseAdapter.EMode.Exam, QuestionExerciseAdapter.mode);
        text(page(exam), "交卷");

        // The back key asks before leaving, and declining keeps the activity alive.
        exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(leave).getMessage().toString().startsWith("要放弃本次考试吗？"));
        click(leave.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(exam.isFinishing());

        exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(exam.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exam).getResultCode());
        // Abandoning resets the shared mode to Exercise and writes to neither table, even though a
        // wrong answer was given.
        assertEquals(QuestionExerciseAdapter.EMode.Exercise, QuestionExerciseAdapter.mode);
        assertEquals(emptyList(), rows("SELECT * FROM EXAM_WRONG"));
        assertEquals(emptyList(), rows("SELECT * FROM EXAM_HISTORY"));
    }
}
