/*
 * Drives the launcher activity under Robolectric on the main looper's virtual clock. It checks the
 * splash texts and that the guide fragment arrives between 2.4 and 2.6 s. The guide's two pages
 * must show the right buttons, and the last page must start Home and finish the splash. A later
 * launch must skip the guide, and a second test finishes or stops the splash before its delay runs
 * out.
 */
package cn.prirenix.app.application;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.prirenix.app.application.guide.GuidePageFragment;
import cn.prirenix.app.application.home.HomeActivity;

import java.time.Duration;

import lib.custom.fragment.GuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * setup() takes the activity through create, start and resume with the package's launcher
     * intent, the one an icon tap sends.
     */
    private static ActivityController<LoadingActivity> launch() {
        Context context = TestApp.context();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup();
    }

    /** Job 1: splash texts; first run shows the guide's two pages, the last one's button goes Home; then no guide. */
    @Test
    public void firstRunShowsGuideThenHomeAndNeverAgain() {
        LoadingActivity activity = launch().get();
        assertEquals("Copyright © 2015 - 2017", text(activity, R.id.copyrightTextView));
        assertEquals("考试练习开发组", text(activity, R.id.companyTextView));
        assertEquals("版本 1.0.0", text(activity, R.id.versionNumber));

        // The clock is virtual: 2400 ms is not enough for the guide, while 200 ms more (2600 in
        // all) is, which brackets the splash delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ViewPager pager = (ViewPager) activity.findViewById(lib.custom.R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // the guide's view made again holds its pages again
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment guide = fm.findFragmentById(android.R.id.content);
        // Detaching and attaching the guide destroys and recreates its view, and the count below
        // checks that the new pager holds both pages as children.
        fm.beginTransaction().detach(guide).commitNow();
        fm.beginTransaction().attach(guide).commitNow();
        shadowOf(getMainLooper()).idle();
        pager = (ViewPager) activity.findViewById(lib.custom.R.id.viewPager);
        assertEquals(2, pager.getChildCount());
        View first = page(activity, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.skipButton).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.hideButton).getVisibility());

        // Jumps without smooth scrolling, and the idle lets the pager settle before the last page
        // is read.
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        View last = page(activity, 1);
        assertEquals(View.GONE, last.findViewById(R.id.skipButton).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.hideButton).getVisibility());
        last.findViewById(R.id.hideButton).performClick();

        // The click must start HomeActivity with the "1.0.0" shown on the splash and finish the
        // splash.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1.0.0", home.getStringExtra(Const.APP_VERSION));
        assertTrue(activity.isFinishing());

        // the next start goes straight to Home
        LoadingActivity again = launch().get();
        // Robolectric keeps app state within one test, so this launch sees what the first run
        // stored and goes straight to Home after the delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertFalse(again.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
        home = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Leaving the splash within 2.5 s opens nothing; sending it to the background does not crash the guide's start. */
    @Test
    public void leavingTheSplashEarly() {
        ActivityController<LoadingActivity> left = launch();
        // The splash is finished and destroyed before the delay ends, so idling past it must start
        // nothing.
        left.get().finish();
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        ActivityController<LoadingActivity> away = launch();
        // Here the delay runs out after onSaveInstanceState, when a plain fragment commit throws
        // IllegalStateException, yet the guide must be there once the activity resumes.
        away.pause().stop().saveInstanceState(new Bundle());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        away.start().resume();
        assertTrue(away.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
    }

    /**
     * Finds a guide page by its "current_page" argument among the guide's child fragments rather
     * than by pager child index.
     */
    private static View page(LoadingActivity activity, int position) {
        Fragment guide = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment fragment : guide.getChildFragmentManager().getFragments())
            if (fragment instanceof GuidePageFragment && fragment.getArguments().getInt("current_page") == position)
                return fragment.getView();
        throw new AssertionError("no guide page " + position);
    }

    private static String text(LoadingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
