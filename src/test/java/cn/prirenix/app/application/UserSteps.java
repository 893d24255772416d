package cn.prirenix.app.application;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.prirenix.app.application.home.HomeActivity;
import cn.prirenix.app.application.product.ProductActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What a user does on the way to a job: find a view by its text, wait for replies, choose a subject. */
public final class UserSteps {

    /** Marks the day's update check as done, so its dialog stays out of the way. */
    public static void updateCheckedToday() {
        TestApp.context().getSharedPreferences(Const.CURRENT_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(Const.LAST_CHECK_UPDATE_TIME, System.currentTimeMillis()).commit();
    }

    /** Home's "科目选择", the row at the list position once the catalogue is in, and the result back to Home. */
    public static void chooseSubject(HomeActivity home, int position) throws Exception {
        StubServer.start();
        withText(home.getWindow().getDecorView(), "科目选择").performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        ProductActivity screen = Robolectric.buildActivity(ProductActivity.class, request).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(home).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the main looper until the condition holds, while the app's HTTP threads reply (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
