/*
 * Sends a registration code from the dialog that choosing a subject raises, and checks the refusal
 * path. The state bar fragment shows the refusal with a retry button, a toast repeats it, and
 * retry sends the code again. Afterwards the name keeps its trial suffix and the stored subject
 * stays unregistered.
 */
package cn.prirenix.app.application.home;

import static cn.prirenix.app.application.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.prirenix.app.application.R;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the registration dialog sends the code; the licence server refuses and the subject stays in trial. */
@RunWith(RobolectricTestRunner.class)
public class RegisterProductTest {
    /**
     * The refusal text expected both in the state bar and in the toast.
     */
    private static final String REFUSAL = "注册码无效，注册服务暂不可用";

    @Test
    public void registrationIsRefusedWithRetry() throws Exception {
        UserSteps.updateCheckedToday();
        HomeActivity home = TestApp.home().get();
        // Choosing the first subject in the list raises the registration dialog read below.
        UserSteps.chooseSubject(home, 1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("会计基础", ((TextView) dialog.findViewById(R.id.subjectCardTitle)).getText().toString());
        ((EditText) dialog.findViewById(R.id.registerCodeText)).setText("ABCD-1234-EFGH");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The state bar is the view of the fragment in stateBarFragment; the message and retry
        // views are looked up inside it.
        View bar = home.getSupportFragmentManager().findFragmentById(R.id.stateBarFragment).getView();
        TextView message = (TextView) bar.findViewById(android.R.id.message);
        TextView retry = (TextView) bar.findViewById(android.R.id.button1);
        // The reply arrives asynchronously, so the test waits until the message changes to the
        // refusal.
        waitFor(() -> REFUSAL.equals(message.getText().toString()));
        assertEquals(REFUSAL, ShadowToast.getTextOfLatestToast());
        assertTrue(bar.isShown() && retry.isShown());
        assertEquals("重试", retry.getText().toString());

        retry.performClick(); // sends the code again
        // Right after the retry tap, the bar shows the in-progress text until the next refusal
        // arrives.
        assertEquals("正在注册『会计基础』", message.getText().toString());
        waitFor(() -> REFUSAL.equals(message.getText().toString()));

        TextSwitcher name = (TextSwitcher) home.findViewById(R.id.textSwitcher);
        assertEquals("会计基础（试用）", ((TextView) name.getCurrentView()).getText().toString());
        assertFalse(TestApp.subject(TestApp.SUBJECT).isRegister());
    }
}
