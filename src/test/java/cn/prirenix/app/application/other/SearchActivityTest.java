/*
 * Tests question search. open reaches the search screen from Home; search types a term, taps 搜索
 * and takes the list of the newest fragment as the results; ids reads question ids from an
 * adapter. The first test checks the ten-row type list, a search whose matches in options and
 * sub-questions list the whole questions, and opening one match in practice. The second checks
 * that a new search replaces the previous results on a single back stack entry, that a quote
 * yields no rows, and that back returns to the type list without finishing.
 */
package cn.prirenix.app.application.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.chapter.ExerciseActivity;
import cn.prirenix.app.application.exam.ExamSteps;
import cn.prirenix.app.application.exam.QuestionFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static SearchActivity open() throws Exception {
        Activity home = ExamSteps.home();
        ExamSteps.click(ExamSteps.text(home.getWindow().getDecorView(), "试题搜索"));
        return ExamSteps.next(home);
    }

    /** Types the text and taps 搜索; gives the results list. */
    private static ListView search(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.searchText)).setText(text);
        ExamSteps.click(ExamSteps.text(search.getWindow().getDecorView(), "搜索"));
        List<Fragment> fragments = search.getSupportFragmentManager().getFragments();
        // The newest search's fragment is last in the manager's list, so its list is the one
        // returned.
        return (ListView) fragments.get(fragments.size() - 1).getView().findViewById(android.R.id.list);
    }

    private static List<Long> ids(ListView list) {
        // Ids come from the adapter's getItemId, which here gives question ids such as 1012.
        Long[] ids = new Long[list.getAdapter().getCount()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = list.getAdapter().getItemId(i);
        return Arrays.asList(ids);
    }

    /** Job 14: the searched types; a search lists the matching questions; one opens in practice. */
    @Test
    public void searchListsMatchesAndOpensOneInPractice() throws Exception {
        SearchActivity search = open();
        ExamSteps.text(search.findViewById(R.id.navigationBarFragment), "试题搜索");
        ListView types = (ListView) search.getCheckListFragment().getView().findViewById(android.R.id.list);
        // Ten rows; the first row holds both the range caption and the first type name.
        assertEquals(10, types.getAdapter().getCount());
        ExamSteps.text(types.getChildAt(0), "搜索范围包涵：");
        ExamSteps.text(types.getChildAt(0), "单项选择题");

        // 应收账款 is in an option of 1012 and in sub-questions of 1024 and 1031: their whole questions are listed
        ListView results = search(search, "应收账款");
        assertEquals(Arrays.asList(1012L, 1024L, 1031L), ids(results));
        View row = results.getAdapter().getView(1, null, results);
        assertTrue(((TextView) row.findViewById(R.id.questionContent)).getText().toString()
                .contains("乙公司本月销售商品一批"));

        // Tapping row 1, id 1024, opens practice with all three results as pages.
        results.performItemClick(row, 1, 1024L);
        ExerciseActivity exercise = ExamSteps.next(search);
        ExamSteps.text(exercise.findViewById(R.id.navigationBarFragment), "搜索『应收账款』结果");
        assertEquals(3, ((ViewPager) exercise.findViewById(R.id.viewPager)).getAdapter().getCount());
        String shown = "";
        // Only the visible QuestionFragment has its user-visible hint set, so shown collects the
        // first text of the page on screen.
        for (Fragment fragment : exercise.getSupportFragmentManager().getFragments())
            if (fragment instanceof QuestionFragment && fragment.getUserVisibleHint())
                shown += ExamSteps.texts(fragment.getView()).get(0).getText();
        assertTrue(shown, shown.startsWith("3. 【共用题干题】乙公司本月销售商品一批"));
    }

    /** A new search replaces the last results; text with a quote finds nothing, no SQL error; back returns to the types. */
    @Test
    public void searchesReplaceEachOtherAndBackReturnsToTheTypes() throws Exception {
        SearchActivity search = open();
        search(search, "会计");
        ListView results = search(search, "资产类");
        // After two searches there is one back stack entry: the second results replaced the first
        // instead of stacking.
        assertEquals(1, search.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList(1031L, 1035L), ids(results));
        // A single quote in the term returns zero rows rather than failing the query.
        assertEquals(0, search(search, "会计'").getAdapter().getCount());

        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        // Back pops the results entry, leaving the activity open with the type list visible.
        assertEquals(0, search.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(!search.isFinishing() && search.getCheckListFragment().isVisible());
    }
}
