/*
 * Checks the download path for a subject whose data is not on the device. The study button asks
 * first, and a confirmed download unpacks the package into a database and an images folder, after
 * which the next tap opens the chapter list. The second test picks a subject with no package on
 * the server and expects a toast, no database file and no screen started. Both tests start from
 * chooseWithoutData, which dismisses the registration dialog that choosing a subject raises.
 */
package cn.prirenix.app.application.home;

import static cn.prirenix.app.application.UserSteps.waitFor;
import static cn.prirenix.app.application.UserSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.UserSteps;
import cn.prirenix.app.application.chapter.ChapterListActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a study button on a subject without data offers the download; the data lands and the next tap opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProductTest {

    @Test
    public void downloadsFromStudyButton() throws Exception {
        View exercise = chooseWithoutData(1);
        exercise.performClick();
        HomeActivity home = (HomeActivity) exercise.getContext();
        // Without data the click starts nothing and only raises the download question.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("会计基础", shadowOf(ask).getTitle().toString());
        assertEquals("立即下载科目", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();

        // Subject 101 lands as 101.sqlite under the database path; the loop polls up to 200 times
        // at 50 ms each, about ten seconds.
        File data = home.getDatabasePath("101.sqlite");
        for (int i = 0; i < 200 && !data.exists(); i++)
            Thread.sleep(50); // the main thread idles: the package is unzipped off it
        assertTrue(data.exists());
        // The progress dialog closing marks the end of the unpack, so the image folder and the
        // removal of the cached zip are checked only after it.
        waitFor(() -> !progress.isShowing());
        assertTrue(new File(new File(home.getFilesDir(), "101"), "images").isDirectory()); // the pictures
        waitFor(() -> !new File(home.getCacheDir(), "101.zip").exists());

        // With the data now present, the same button starts the chapter list.
        exercise.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedDownloadShowsToast() throws Exception {
        View exercise = chooseWithoutData(2); // 102 has no package on the server
        exercise.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "下载失败，请检查网络环境，或下次再试！".equals(ShadowToast.getTextOfLatestToast()));
        HomeActivity home = (HomeActivity) exercise.getContext();
        // The failed download leaves no database for 102, so the same button still starts nothing.
        assertFalse(home.getDatabasePath("102.sqlite").exists());
        exercise.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Home with the subject at the list position chosen and its registration dialog left for the trial. */
    private static View chooseWithoutData(int position) throws Exception {
        UserSteps.updateCheckedToday();
        HomeActivity home = TestApp.home().get();
        UserSteps.chooseSubject(home, position);
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing a subject raises the registration dialog; its negative button keeps the trial
        // and closes it.
        register.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !register.isShowing());
        // Returns the view labelled 章节练习, used as the study button; its context is the Home
        // activity that the tests cast to.
        return withText(home.getWindow().getDecorView(), "章节练习");
    }
}
