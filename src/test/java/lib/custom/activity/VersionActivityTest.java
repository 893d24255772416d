package lib.custom.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import cn.prirenix.app.application.Const;
import cn.prirenix.app.application.StubServer;
import cn.prirenix.app.application.TestApp;
import cn.prirenix.app.application.home.HomeActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stub serves version 1.1.0 and an update package that is not an APK. */
@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    /** Job 17: a newer minor version asks; the downloaded package, not signed as the app, is refused. */
    @Test
    public void newerMinorAsksAndUnsignedPackageIsRefused() throws Exception {
        HomeActivity home = home("1.0.0");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        AlertDialog ask = (AlertDialog) shown.get(0);
        assertEquals("考试练习有新版本", shadowOf(ask).getTitle().toString());
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("最新版本是:1.1.0\n当前版本是:1.0.0"));

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载", shadowOf(progress).getTitle().toString());
        awaitReply(home);
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100); // the package is read on the download's thread
            shadowOf(getMainLooper()).idle();
        }

        assertFalse(progress.isShowing());
        assertEquals(314, new File(Environment.getExternalStorageDirectory(), "application.apk").length());
        assertEquals("下载失败，请检查网络环境，或下次再试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Current version (intent extra) against the server's 1.1.0: only a newer major downloads, only a newer minor of the same major asks. */
    @Test
    public void majorAndMinorVersionsDecide() throws Exception {
        assertEquals("download", outcome("0.9.1"));
        assertEquals("ask", outcome("1.0.9"));
        assertEquals("none", outcome("1.1.0"));
        assertEquals("none", outcome("1.2.0"));
        assertEquals("none", outcome("2.0.0"));
    }

    private static String outcome(String version) throws Exception {
        int before = ShadowDialog.getShownDialogs().size();
        HomeActivity home = home(version);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        if (shown.size() == before)
            return "none";
        assertEquals(before + 1, shown.size());
        if (!(shown.get(before) instanceof ProgressDialog))
            return "ask";
        awaitReply(home); // the download ends before the next case
        return "download";
    }

    /** Home as LoadingActivity starts it, with the day's update check not yet done. */
    private static HomeActivity home(String version) throws Exception {
        TestApp.context().getSharedPreferences(Const.CURRENT_PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(Const.LAST_CHECK_UPDATE_TIME).commit();
        StubServer.start();
        Intent intent = new Intent(TestApp.context(), HomeActivity.class);
        intent.putExtra(Const.APP_VERSION, version);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        awaitReply(home);
        return home;
    }

    /** Waits until the request in flight has answered, then runs what it posted. */
    private static void awaitReply(VersionActivity activity) throws InterruptedException {
        for (int i = 0; i < 250 && activity._http != null; i++)
            Thread.sleep(20);
        assertNull(activity._http);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}
