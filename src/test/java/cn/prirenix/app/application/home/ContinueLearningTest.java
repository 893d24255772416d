/*
 * Drives Home in trial mode for one subject that has been chosen and downloaded, then taps the
 * bottom bar's action button. The tap must raise the registration dialog rather than start a
 * practice screen. Cancelling the dialog closes it and leaves the subject invalid, so the trial
 * survives the round trip.
 */
package cn.prirenix.app.application.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: Home's bottom-bar button, in trial. */
@RunWith(RobolectricTestRunner.class)
public class ContinueLearningTest {

    @Test
    public void trialAsksForRegistration() throws Exception {
        TestApp.chooseSubject(TestApp.SUBJECT);
        TestApp.downloadSubject(TestApp.SUBJECT);
        HomeActivity home = TestApp.home().get();
        // Drains the activity started while Home came up, so the later null check sees only what
        // the button click starts.
        shadowOf(home).getNextStartedActivity();

        Button button = (Button) home.findViewById(R.id.bottomStateBar).findViewById(android.R.id.button1);
        assertEquals("立即\n注册", button.getText().toString());
        button.performClick();
        // Runs queued main-thread work so the dialog has been built and shown before it is read.
        TestApp.idle();
        assertNull("no practice in trial", shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册获取VIP会员权限", shadowOf(dialog).getTitle().toString());
        assertEquals("会计基础", ((TextView) dialog.findViewById(R.id.subjectCardTitle)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());
        assertFalse("still in trial", TestApp.subject(TestApp.SUBJECT).isValid());
    }
}
