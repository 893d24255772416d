/*
 * Drives ProductDataBaseHelper on Robolectric against the test subject that TestApp chooses and
 * downloads before each test, so every test starts with a newly built helper. The first test reads
 * question lists through the helper's chapter and SQL queries. The second feeds a hand-built
 * answer sheet and history record to insertWrongQuestions, then reads EXAM_WRONG and EXAM_HISTORY
 * back by raw SQL. The third walks one question through the collect and note calls and checks the
 * single stored row after each step through getQuestionsWithNote.
 */
package cn.prirenix.app.application.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.model.ExamHistoryData;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.question.ChoiceQuestion;
import cn.prirenix.app.application.question.ENoteType;
import cn.prirenix.app.application.question.Question;
import cn.prirenix.app.application.question.RootQuestion;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trial limit, the wrong-answer counts and the collect / note states. */
@RunWith(RobolectricTestRunner.class)
public class ProductDataBaseHelperTest {
    private ProductDataBaseHelper helper;

    @Before
    public void setUp() throws Exception {
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        Product subject = TestApp.subject(TestApp.SUBJECT);
        // The asserts below expect the trial cap, so setup stops here if the subject comes back
        // valid.
        assertFalse(subject.isValid());
        helper = new ProductDataBaseHelper(TestApp.context(), subject);
    }

    @Test
    public void trialShowsAtMostFiveQuestionsAList() {
        List<Question> chapter = helper.getQuestionsWithChapterID(111);
        assertEquals("7 in the chapter, 5 in trial", 5, chapter.size());
        assertEquals(1005, chapter.get(4).exerciseID);
        // The five-question cap also holds for a raw query over the whole exercise table, not only
        // for chapter lists.
        assertEquals(5, helper.getQuestionsWithSQL("SELECT * FROM TYKW_EXERCISES").size());
        // sub-questions stay inside their roots and do not count
        List<Question> stems = helper.getQuestionsWithChapterID(121);
        assertEquals(2, stems.size());
        // Chapter 121 comes back as two entries, and the second is a RootQuestion carrying its two
        // sub-questions.
        assertEquals(2, ((RootQuestion) stems.get(1)).questionCount());
    }

    @Test
    public void wrongCountsGoUpAndDown() {
        List<Question> questions = helper.getQuestionsWithChapterID(111);
        // earlier misses, as ExamActivity reads them from EXAM_WRONG
        for (int i = 1; i < 5; i++) {
            questions.get(i).wrongTimes = 2;
            questions.get(i).wrongLastTime = 1000;
        }
        // 1001 and 1002 wrong, 1003 and 1004 right (B), 1005 unanswered
        choose(questions.get(0), 3);
        choose(questions.get(1), 3);
        choose(questions.get(2), 1);
        choose(questions.get(3), 1);
        // Question 1004 starts at one miss, so its right answer takes the count to 0; its row
        // still stays, as 1004:0:1000 below shows.
        questions.get(3).wrongTimes = 1;
        ExamHistoryData history = new ExamHistoryData();
        history.EXAM_TYPE_ID = 1;
        history.CHILD_VALUE = 3;
        history.HISTORY_SCORE = 40;
        history.HISTORY_TIME = 5000;
        // Any stored time at or after this moment was written by insertWrongQuestions, so the
        // check prints it as "now" and does not depend on the clock.
        long before = System.currentTimeMillis();
        // Expected per question: 1001 had no count and was missed, giving 1:now; 1002 goes from 2
        // to 3 with a new time; 1003 goes from 2 to 1 and keeps time 1000; 1004 goes from 1 to 0;
        // 1005 is unanswered and gets no row despite its preset count of 2.
        helper.insertWrongQuestions(questions, history);

        // id:times:time of each row, "now" for a time stamped by this call
        String rows = "";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT EXERCISES_ID, WRONG_TIMES, WRONG_LAST_TIME FROM EXAM_WRONG ORDER BY EXERCISES_ID", null);
        while (cursor.moveToNext())
            rows += cursor.getLong(0) + ":" + cursor.getLong(1) + ":" + (cursor.getLong(2) >= before ? "now" : cursor.getLong(2)) + " ";
        cursor.close();
        assertEquals("1001:1:now 1002:3:now 1003:1:1000 1004:0:1000 ", rows);
        cursor = db.rawQuery("SELECT EXAM_TYPE_ID, CHILD_VALUE, HISTORY_SCORE, HISTORY_TIME FROM EXAM_HISTORY", null);
        // There must be exactly one history row, and it copies the four fields set above.
        assertTrue(cursor.moveToNext());
        assertEquals("1 3 40 5000", cursor.getLong(0) + " " + cursor.getLong(1) + " " + cursor.getLong(2) + " " + cursor.getLong(3));
        assertFalse(cursor.moveToNext());
        cursor.close();
        db.close();
    }

    @Test
    public void collectAndNoteMoveThroughTheirStates() {
        Question question = helper.getQuestionsWithChapterID(111).get(0);
        // The sequence checked: collecting gives Like with no note; noting gives Note; collecting
        // again leaves Note untouched; dropping the note falls back to Like with a null note;
        // uncollecting leaves no row and sets the object's noteType to None.
        helper.collectQuestion(question);
        assertRow(1001, ENoteType.Like, null);
        question.note = "核算与监督";
        helper.noteQuestion(question);
        assertRow(1001, ENoteType.Note, "核算与监督");
        helper.collectQuestion(question);
        assertRow(1001, ENoteType.Note, "核算与监督");
        helper.disNoteQuestion(question);
        assertRow(1001, ENoteType.Like, null);
        helper.disCollectQuestion(question);
        assertEquals(ENoteType.None, question.noteType);
        assertEquals(0, helper.getQuestionsWithNote().size());

        // a note on an uncollected question collects it; uncollecting drops the note
        Question other = helper.getQuestionsWithChapterID(111).get(1);
        other.note = "货币计量";
        helper.noteQuestion(other);
        assertRow(1002, ENoteType.Note, "货币计量");
        // A fresh chapter load reports Note for 1002, so the state is read back from storage and
        // is not only set on the object.
        assertEquals(ENoteType.Note, helper.getQuestionsWithChapterID(111).get(1).noteType);
        helper.disCollectQuestion(other);
        assertEquals(0, helper.getQuestionsWithNote().size());
    }

    /**
     * The index counts from 0, so 1 is option B and 3 is option D. Only the selected flag changes;
     * no screen is involved.
     */
    private static void choose(Question question, int option) {
        ((ChoiceQuestion) question).answers.get(option).selected = true;
    }

    /** The one COLLECT_NOTE row, as the collection list reads it. */
    private void assertRow(long id, ENoteType type, String note) {
        List<Question> stored = helper.getQuestionsWithNote();
        // The check requires exactly one stored row, so a leftover or duplicate row fails it.
        assertEquals(1, stored.size());
        assertEquals(id + " " + type + " " + note, stored.get(0).exerciseID + " " + stored.get(0).noteType + " " + stored.get(0).note);
    }
}
