package cn.prirenix.app.application.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.exam.ExamSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

        list.performItemClick(list.getChildAt(5), 5, list.getAdapter().getItemId(5));
        assertEquals("常见问题\n找不到数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        WebActivity web = ExamSteps.next(guide);
        ExamSteps.text(web.findViewById(R.id.navigationBarFragment), "考试题型与分值");
        String html = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h3>考试题型与分值</h3><table") && html.endsWith("满分100分，60分及格。</p>"));
    }
}
