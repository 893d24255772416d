/*
 * Covers three question lists reached from Home: chapter reading, wrong questions and collections
 * with notes. Each test starts on Home with subject 101 downloaded. It checks each screen against
 * what the subject database holds, including rows the test writes through ProductDataBaseHelper,
 * the same helper the assertions read back. A swipe on a row's menu toggles collection in reading
 * and removes the row in the other two lists.
 */
package cn.prirenix.app.application.chapter;

import static cn.prirenix.app.application.chapter.ChapterScreens.tap;
import static cn.prirenix.app.application.chapter.ChapterScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.db.ProductDataBaseHelper;
import cn.prirenix.app.application.exam.ExamSettingActivity;
import cn.prirenix.app.application.home.HomeActivity;
import cn.prirenix.app.application.model.EChapterMode;
import cn.prirenix.app.application.model.ExamHistoryData;
import cn.prirenix.app.application.question.ChoiceQuestion;
import cn.prirenix.app.application.question.Question;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 11 and 12: the question lists of chapter reading, wrong questions and collections. */
@RunWith(RobolectricTestRunner.class)
public class ReaderListActivityTest {
    private HomeActivity home;
    private ProductDataBaseHelper helper;

    /**
     * Runs before each test, and each test gets a fresh app, so the catalogue, the download and
     * Home are set up every time.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        home = TestApp.home().get();
        // The helper opens the downloaded subject's database, so rows it writes appear on the
        // screens, and changes made on the screens can be read back.
        helper = new ProductDataBaseHelper(home, TestApp.subject(TestApp.SUBJECT));
    }

    @Test
    public void readAChapter() {
        tap(home, "章节阅读");
        ChapterListActivity chapters = ChapterScreens.next(home, ChapterListActivity.class);
        ChapterScreens.tapRow(ChapterScreens.openChapter(chapters, 0, 0), 0);
        ReaderListActivity reader = ChapterScreens.next(chapters, ReaderListActivity.class);

        ListView list = (ListView) reader.findViewById(android.R.id.list);
        assertEquals("trial: five questions", 5, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("1. 【单项选择题】会计的基本职能是（ ）。", text(row, R.id.questionContent));
        // Child 1 of the answer group is option B, shown with its letter.
        assertEquals("B. 预测与决策", ((TextView) ((ViewGroup) row.findViewById(R.id.answerGroup)).getChildAt(1)).getText().toString());
        assertEquals("正确答案：A : 核算与监督", text(row, R.id.rightAnswer));
        assertEquals("解析：会计的基本职能是进行会计核算和实施会计监督。", text(row, R.id.analytical));

        // The first swipe collects question 1001 as Like and the second removes it, each with its
        // toast.
        ChapterScreens.swipeFirstRow(list);
        assertEquals("收藏题目成功", ShadowToast.getTextOfLatestToast());
        List<Question> collected = helper.getQuestionsWithNote();
        assertEquals("1 1001 Like", collected.size() + " " + collected.get(0).exerciseID + " " + collected.get(0).noteType);
        ChapterScreens.swipeFirstRow(list);
        assertEquals("取消题目收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, helper.getQuestionsWithNote().size());

        // Practice mode opens the same five questions in the exercise pager.
        tap(reader, "练习模式");
        ExerciseActivity exercise = ChapterScreens.next(reader, ExerciseActivity.class);
        assertEquals(5, ((ViewPager) exercise.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void wrongQuestions() {
        tap(home, "错题练习");
        ChapterListActivity chapters = ChapterScreens.next(home, ChapterListActivity.class);
        // Before any wrong questions exist, five idle rounds let the empty list and its "前往考试"
        // button appear.
        for (int i = 0; i < 5; i++)
            TestApp.idle();
        tap(chapters, "前往考试");
        assertEquals(ChapterListActivity.RESULT_GOTO_EXAM, shadowOf(chapters).getResultCode());
        // The result is handed to Home by hand with receiveResult, after which Home must open the
        // exam settings.
        shadowOf(home).receiveResult(chapters.getIntent(), ChapterListActivity.RESULT_GOTO_EXAM, null);
        assertEquals(ExamSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // two questions of 第一节 answered wrongly in an exam, as its hand-in stores them
        List<Question> questions = helper.getQuestionsWithChapterID(111);
        ((ChoiceQuestion) questions.get(0)).answers.get(3).selected = true;
        ((ChoiceQuestion) questions.get(1)).answers.get(3).selected = true;
        // Option index 3 is selected on both questions, and the call stores them with a
        // default-constructed ExamHistoryData.
        helper.insertWrongQuestions(questions, new ExamHistoryData());

        tap(home, "错题练习");
        chapters = ChapterScreens.next(home, ChapterListActivity.class);
        ListView subChapters = ChapterScreens.openChapter(chapters, 0, 0);
        ExpandableListView tree = (ExpandableListView) chapters.findViewById(R.id.expandableListView);
        assertEquals("only the chapters with wrong answers", 1, tree.getExpandableListAdapter().getGroupCount());
        assertEquals(1, subChapters.getCount());
        // The only sub-chapter row shows 2, the number of wrong questions just stored.
        assertEquals("2", text(subChapters.getChildAt(0), android.R.id.text1));
        ChapterScreens.tapRow(subChapters, 0);

        ReaderListActivity reader = ChapterScreens.next(chapters, ReaderListActivity.class);
        ListView list = (ListView) reader.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        // The swipe removes the row from the list and also from the wrong questions stored for
        // chapter 111.
        ChapterScreens.swipeFirstRow(list);
        assertEquals(1, list.getCount());
        assertEquals(1, helper.getQuestionsWithWrong(111).size());

        // Closing must report CHAPTER_COUNT_CHANGE with the new count of 1 in "chapter.count".
        reader.findViewById(android.R.id.closeButton).performClick();
        assertEquals(ReaderListActivity.CHAPTER_COUNT_CHANGE, shadowOf(reader).getResultCode());
        assertEquals(1, shadowOf(reader).getResultIntent().getIntExtra("chapter.count", -1));
    }

    @Test
    public void collectionsAndNotes() {
        tap(home, "收藏笔记");
        ReaderListActivity reader = ChapterScreens.next(home, ReaderListActivity.class);
        // With nothing collected, "前往练习" ends with result 10010, and Home answers it by opening
        // the chapter list in Exercise mode.
        tap(reader, "前往练习");
        assertEquals(10010, shadowOf(reader).getResultCode());
        shadowOf(home).receiveResult(reader.getIntent(), 10010, null);
        Intent practice = shadowOf(home).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(EChapterMode.Exercise, practice.getSerializableExtra("chapter.mode"));

        // one question collected and one noted in practice
        List<Question> questions = helper.getQuestionsWithChapterID(111);
        // One question is collected and another noted, which gives two rows with note text on only
        // one of them.
        helper.collectQuestion(questions.get(0));
        questions.get(1).note = "主要计量单位是货币";
        helper.noteQuestion(questions.get(1));

        tap(home, "收藏笔记");
        reader = ChapterScreens.next(home, ReaderListActivity.class);
        ListView list = (ListView) reader.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        // Joining both rows' note texts makes the check independent of row order, and an exact
        // match means the other row's note text is empty.
        String notes = text(list.getChildAt(0), R.id.noteContent) + text(list.getChildAt(1), R.id.noteContent);
        assertEquals("笔记：主要计量单位是货币", notes);
        // The first row's item id is kept before the swipe, and the single question left must have
        // a different exerciseID.
        long removed = list.getItemIdAtPosition(0);
        ChapterScreens.swipeFirstRow(list);
        assertEquals(1, list.getCount());
        List<Question> left = helper.getQuestionsWithNote();
        assertTrue(left.size() == 1 && left.get(0).exerciseID != removed);
    }
}
