/*
 * Opens the exam guide from Home through ExamSteps and checks its grouped list, where disabled
 * rows are group headers and enabled rows are entries. An entry without content gives a toast and
 * starts nothing. One with content opens WebActivity with its title in the navigation bar and its
 * HTML loaded. The end of the test builds both navigation bar fragment types directly to check
 * that a null text hides its view.
 */
package cn.prirenix.app.application.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.exam.ExamSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.custom.fragment.NavigationFragment;
import lib.custom.fragment.NavigationFragmentTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** Job 13: guide groups with their entries; an entry opens its page, one without content shows a toast. */
    @Test
    public void guideEntryOpensItsPage() throws Exception {
        Activity home = ExamSteps.home();
        ExamSteps.click(ExamSteps.text(home.getWindow().getDecorView(), "考试指南"));
        GuideActivity guide = ExamSteps.next(home);
        ExamSteps.text(guide.findViewById(R.id.navigationBarFragment), "考试指南");

        ListView list = (ListView) guide.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((list.getAdapter().isEnabled(i) ? "  " : "") + ((TextView) list.getAdapter()
                    .getView(i, null, list).findViewById(android.R.id.title)).getText());
        assertEquals(Arrays.asList("考试介绍", "  考试题型与分值", "  考试时间", "备考指导", "  复习方法", "  常见问题"), rows);

        // Row 5 is 常见问题, whose content is missing, so only a toast appears.
        list.performItemClick(list.getChildAt(5), 5, list.getAdapter().getItemId(5));
        assertEquals("常见问题\n找不到数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        // Row 1 is 考试题型与分值, which has content and opens a web page.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        WebActivity web = ExamSteps.next(guide);
        ExamSteps.text(web.findViewById(R.id.navigationBarFragment), "考试题型与分值");
        // The HTML is read from the last loadDataWithBaseURL call recorded by the WebView shadow.
        String html = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h3>考试题型与分值</h3><table") && html.endsWith("满分100分，60分及格。</p>"));

        // navigation bars made with their texts show them; a null text hides its view
        NavigationFragment bar = NavigationFragment.newInstance("返回", "考试指南", null);
        // NavigationFragment takes its texts through newInstance, while NavigationFragmentTitle
        // takes them through its constructor, here with a null back text.
        NavigationFragmentTitle titled = new NavigationFragmentTitle(null, "考试指南", "完成");
        // commitNow attaches both fragments at once, so their views exist for the checks below.
        web.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar)
                .add(android.R.id.content, titled).commitNow();
        assertEquals("返回|考试指南|-", texts(bar.getView()));
        assertEquals("-|考试指南|完成", texts(titled.getView()));
    }

    /** The back text, the title and the button's text, "-" for a hidden one. */
    private static String texts(View bar) {
        // Reads text1, title and button1 in that order, writing "-" for any view that is not
        // visible.
        List<String> texts = new ArrayList<>();
        for (int id : new int[] { android.R.id.text1, android.R.id.title, android.R.id.button1 }) {
            TextView view = (TextView) bar.findViewById(id);
            texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-");
        }
        return String.join("|", texts);
    }
}
