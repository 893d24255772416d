/*
 * Exercises ExamSettingActivity, opened from home's 模拟考试 entry, across its three tabs. The info
 * tab shows the exam type, the range row and the draw conditions; the settings tab toggles
 * subjects in the range; the history tab lists stored scores. Exams start from the info tab and
 * are driven through ExamSteps. A finished exam's result reaches the setting screen only through
 * receiveResult, since Robolectric does not hand it back by itself. The second test checks how
 * many questions of each type and chapter the draw picks for a given type and range.
 */
package cn.prirenix.app.application.exam;

import static cn.prirenix.app.application.exam.ExamSteps.answer;
import static cn.prirenix.app.application.exam.ExamSteps.click;
import static cn.prirenix.app.application.exam.ExamSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.question.EQuestionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExamSettingActivityTest {

    @After
    public void tearDown() throws InterruptedException {
        ExamSteps.cleanUp();
    }

    private static ExamSettingActivity open(Activity home) throws Exception {
        click(text(home.getWindow().getDecorView(), "模拟考试"));
        return ExamSteps.next(home);
    }

    /**
     * Returns the current tab's content, so every lookup by text is limited to that tab.
     */
    private static View tab(Activity setting) {
        return setting.findViewById(android.R.id.tabcontent);
    }

    /** Robolectric's TabHost keeps no tab views in the TabWidget, so a tab is chosen as its tap does. */
    private static void tab(Activity setting, int index) {
        ((FragmentTabHost) setting.findViewById(R.id.tabHost)).setCurrentTab(index);
        TestApp.idle();
    }

    /** The texts of each row of the tab's list. */
    private static List<String> shown(Activity setting) {
        ListView list = (ListView) tab(setting).findViewById(android.R.id.list);
        List<String> found = new ArrayList<>();
        // Rows are built from the adapter with no recycled view, so rows outside the visible
        // window are read as well; a row's texts are joined by spaces in view order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (TextView view : ExamSteps.texts(list.getAdapter().getView(i, null, list)))
                row.append(row.length() == 0 ? "" : " ").append(view.getText());
            found.add(row.toString());
        }
        return found;
    }

    /** Unchecks the subjects on the settings tab (设置范围), then goes back (返回考试讯息). */
    private static void leaveOut(Activity setting, String... subjects) {
        click(text(tab(setting), "设置范围"));
        // The title switching to 讯息设置 proves the settings tab is showing before the subjects are
        // clicked.
        text(setting.getWindow().getDecorView(), "模拟考试 - 讯息设置");
        for (String subject : subjects)
            click(text(tab(setting), subject));
        click(text(tab(setting), "返回考试讯息"));
    }

    private static ExamActivity start(Activity setting) throws Exception {
        click(text(tab(setting), "开始考试"));
        return ExamSteps.next(setting);
    }

    private static void abandon(ExamActivity exam) {
        ExamSteps.leave(exam);
        // Leaving an unfinished exam asks first, so the positive button confirms abandoning it.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Job 10: info, settings and history tabs; a mock exam's score shows in the history and can be swiped away. */
    @Test
    public void mockExamShowsItsScoreInTheHistory() throws Exception {
        Activity home = ExamSteps.home();
        ExamSettingActivity setting = open(home);
        text(setting.getWindow().getDecorView(), "模拟考试 - 考试讯息");
        // Mock exam is checked by default, and 快速测验 is offered beside it.
        assertTrue(((RadioButton) text(tab(setting), "模拟考试")).isChecked());
        text(tab(setting), "快速测验");
        // Row 1 holds the range subjects, and the rows from index 3 on give each question type's
        // draw count.
        assertEquals(Arrays.asList("考试额外抽题范围 设置范围", "会计基础理论 账务处理 会计电算化", "考试随机抽题条件",
                "一、单项选择题 5", "二、多项选择题 2", "三、判断题 3", "四、共用题干题 1", "五、备选答案题 1",
                "六、配伍题 1"), shown(setting));
        leaveOut(setting, "会计电算化");
        text(setting.getWindow().getDecorView(), "模拟考试 - 考试讯息");
        // With 会计电算化 unchecked, the range row lists only the other two subjects.
        assertEquals("会计基础理论 账务处理", shown(setting).get(1));

        ExamActivity exam = start(setting);
        text(exam.getWindow().getDecorView(), "模拟考试");
        List<String> drawn = new ArrayList<>();
        // The exam's groups must match the conditions shown on the info tab, in both title and
        // count.
        for (int group = 0; group < exam.getGroupCount(); group++)
            drawn.add(exam.getGroupTitle(group) + " " + exam.getChildCount(group));
        assertEquals(Arrays.asList("一、单项选择题 5", "二、多项选择题 2", "三、判断题 3", "四、共用题干题 1",
                "五、备选答案题 1", "六、配伍题 1"), drawn);
        answer(exam, true);
        // After one right single choice answer, the result title reads " 4", leading space
        // included.
        assertEquals(" 4", ExamSteps.total(ExamSteps.handIn(exam)));
        ExamSteps.leave(exam);
        assertEquals(ExamActivity.RESULT_UPDATE_HISTORY, shadowOf(exam).getResultCode());
        // Matches the exam's result to the intent that started it.
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent,
                shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());

        tab(setting, 2);
        text(setting.getWindow().getDecorView(), "模拟考试 - 历史成绩");
        String row = shown(setting).get(0);
        // The only row starts with the type and the score and ends with the range subjects and the
        // 删除 control; the middle is not checked.
        assertTrue(row, shown(setting).size() == 1 && row.startsWith("模拟考试 4 ")
                && row.endsWith(" 会计基础理论 账务处理 删除"));

        // the stored score is there on the next visit; swiping it away deletes it
        setting.finish();
        // A new setting screen opened from the same home still shows the score, so the score was
        // stored and not only held in memory.
        setting = open(home);
        tab(setting, 2);
        assertTrue(shown(setting).get(0).startsWith("模拟考试 4 "));
        ListView list = (ListView) tab(setting).findViewById(android.R.id.list);
        // Child 1 of the row holds the delete control as its first child; clicking it empties both
        // the list and EXAM_HISTORY.
        click(((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Collections.emptyList(), ExamSteps.rows("SELECT * FROM EXAM_HISTORY"));
    }

    /**
     * The draw: a condition whose QUESTION_ID has no exercises falls back to its question type;
     * chapters with CHILD_VALUE 0 match any range, others only a range that shares a bit.
     */
    @Test
    public void examDrawFollowsTheTypeAndTheRange() throws Exception {
        ExamSettingActivity setting = open(ExamSteps.home());
        click(text(tab(setting), "快速测验"));
        // Under the quick test, the conditions are three single choice and two judge questions.
        assertEquals(Arrays.asList("一、单项选择题 3", "二、判断题 2"), shown(setting).subList(3, 5));
        ExamActivity exam = start(setting);
        assertEquals(2, exam.getChildCount(1));
        for (int i = 0; i < 2; i++) {
            assertEquals(EQuestionType.Judge, exam.getQuestion(1, i).type);
            assertEquals(3, exam.getQuestion(1, i).questionID);
        }
        // The exam is abandoned, so no score is stored before the next draw.
        abandon(exam);

        click(text(tab(setting), "模拟考试"));
        leaveOut(setting, "会计基础理论", "账务处理");
        exam = start(setting);
        // range 4: single choice only from 211 (4); multiple choice and judge also from 112 (0); none from 121 (2)
        assertEquals(Arrays.asList(2, 2, 3, 0), Arrays.asList(exam.getChildCount(0), exam.getChildCount(1),
                exam.getChildCount(2), exam.getChildCount(3)));
        for (int group = 0; group < 3; group++)
            for (int i = 0; i < exam.getChildCount(group); i++) {
                long chapter = exam.getQuestion(group, i).chapterID;
                // && binds tighter than ||, so group 0 accepts only chapter 211 and later groups
                // accept 211 or 112. Group 3 draws nothing, which is why the loop stops at 3.
                assertTrue(group + ": " + chapter, chapter == 211 || group > 0 && chapter == 112);
            }
        abandon(exam);
    }
}
