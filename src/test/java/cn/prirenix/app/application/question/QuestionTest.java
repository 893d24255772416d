/*
 * Checks how questions read from a downloaded subject package judge selections and score them.
 * Before each test the subject is chosen and downloaded, then ProductDataBaseHelper opens its data
 * and returns questions by chapter id. For a choice question, the set of selected answers decides
 * the right/wrong flags, the highlight type at question and answer level, and whether the full
 * score or 0 is given. For a root question with alternative children, each child is judged alone,
 * and the root scores floor(total / child count) for each right child. A last test checks that an
 * image in question HTML is scaled once by the screen density.
 */
package cn.prirenix.app.application.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.prirenix.app.application.HTML;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.db.ProductDataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the questions read from the package judge and score answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    /**
     * Rebuilt in setUp for each test, so selections made in one test never carry into another.
     */
    private ProductDataBaseHelper helper;

    @Before
    public void setUp() throws Exception {
        // The order matters: the subject is chosen and downloaded before the helper opens that
        // subject's data.
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        helper = new ProductDataBaseHelper(TestApp.context(), TestApp.subject(TestApp.SUBJECT));
    }

    @Test
    public void multipleChoiceNeedsTheExactSet() {
        // 1011: A, B and D are right
        ChoiceQuestion question = (ChoiceQuestion) helper.getQuestionsWithChapterID(112).get(0);
        // With no answer selected, the question has no highlight.
        assertEquals(EAnswerHighlightType.None, question.getHighlightType());
        assertTrue(question.getRightAnswer().contains("D : 所有者权益"));
        assertFalse(question.getRightAnswer().contains("C : "));

        // A and B without D: nothing chosen is wrong, yet the set is incomplete. So the question
        // and the missed answer D (index 3) are marked NotChoosingButRight, and the score is 0 out
        // of 2.
        select(question, true, true, false, false); // partial
        assertFalse(question.hasChoosingWrong());
        assertFalse(question.isChoosingRight());
        assertEquals(EAnswerHighlightType.NotChoosingButRight, question.getHighlightType());
        assertEquals(EAnswerHighlightType.NotChoosingButRight, question.getAnswer(3).getHighLightType());
        assertEquals(0, question.getScore(2), 0);

        // Exactly A, B and D earns the full 2 points.
        select(question, true, true, false, true);
        assertTrue(question.isChoosingRight());
        assertEquals(EAnswerHighlightType.ChoosingRight, question.getHighlightType());
        assertEquals(2, question.getScore(2), 0);

        // Adding C (index 2) marks that answer ChoosingWrong, and one wrong choice zeroes the
        // score even though every right answer is chosen.
        select(question, true, true, true, true); // one too many
        assertTrue(question.hasChoosingWrong());
        assertFalse(question.isChoosingRight());
        assertEquals(EAnswerHighlightType.ChoosingWrong, question.getAnswer(2).getHighLightType());
        assertEquals(0, question.getScore(2), 0);
    }

    @Test
    public void alternativeAnswersAndTheirRoot() {
        // 1031: four shared options A-D; 1032 is A, 1033 is C, 1034 is D
        RootQuestion root = (RootQuestion) helper.getQuestionsWithChapterID(122).get(0);
        assertEquals(3, root.questionCount());
        AlternativeQuestion first = (AlternativeQuestion) root.questions.get(0),
                second = (AlternativeQuestion) root.questions.get(1), third = (AlternativeQuestion) root.questions.get(2);
        assertTrue(second.getRightAnswer().contains(">C<"));

        // Indexes are zero-based over the shared options, so 1 is B, which is wrong for a child
        // whose answer is C, and 2 is C.
        second.setSelected(1);
        assertTrue(second.hasChoosingWrong());
        assertEquals(EAnswerHighlightType.ChoosingWrong, second.getHighlightType());
        second.setSelected(4); // no such option: nothing chosen
        assertFalse(second.hasSelected());
        // -1 is the value reported when no option is selected.
        assertEquals(-1, second.getSelected());
        second.setSelected(2);
        assertTrue(second.isChoosingRight());
        // A right child alone earns the full score it is given, here 5 of 5.
        assertEquals(5, second.getScore(5), 0);

        // Only the second child is answered so far, so the root has some selections but not all.
        assertFalse(root.allSelected());
        assertTrue(root.hasSelected());
        first.setSelected(0);
        third.setSelected(0); // wrong
        assertTrue(root.allSelected());
        assertEquals(EAnswerHighlightType.ChoosingWrong, root.getHighlightType());
        // With 10 points and 3 children, each right child is worth floor(10 / 3) = 3. First (A,
        // index 0) and second (C) are right, so the score is 2 × 3 = 6.
        assertEquals("floor(10 / 3) for each right child", 6, root.getScore(10), 0);
        third.setSelected(3);
        assertTrue(root.isChoosingRight());
        assertEquals(EAnswerHighlightType.ChoosingRight, root.getHighlightType());
        // With all three right the score is 3 × 3 = 9, not 10, because the remainder of the
        // division is dropped.
        assertEquals(9, root.getScore(10), 0);
    }

    /** A question's picture is sized once by the screen's density: its pixels count as dp. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void picturesScaleOnceByDensity() {
        // The static current product is set so that the relative src resolves inside this
        // subject's files, the same folder the test reads directly below.
        HTML.currentProduct = TestApp.subject(TestApp.SUBJECT);
        Spanned html = HTML.fromHtml(TestApp.context(), "<img src=\"images/voucher.png\"/>");
        Rect bounds = html.getSpans(0, html.length(), ImageSpan.class)[0].getDrawable().getBounds();
        BitmapFactory.Options picture = new BitmapFactory.Options();
        // Only the picture's dimensions are decoded, to compare them with the drawable's bounds.
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(TestApp.context().getFilesDir() + "/101/images/voucher.png", picture);
        // xhdpi has density 2, so each pixel becomes two: the width is doubled once, not scaled
        // twice.
        assertEquals(picture.outWidth * 2, bounds.width());
        assertEquals(picture.outHeight * 2, bounds.height());
    }

    private static void select(ChoiceQuestion question, boolean... selected) {
        // Flags are set by index, with A as 0. Answers past the given array keep their earlier
        // state, and every call here passes all four.
        for (int i = 0; i < selected.length; i++)
            question.getAnswer(i).selected = selected[i];
    }
}
