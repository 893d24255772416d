/*
 * Starts the stub server, then for each screen builds the activity through Robolectric's
 * lifecycle, captures it, advances the main looper in steps and takes the next intent the activity
 * started. The run ends when an activity starts nothing or after 19 screens.
 */
package cn.prirenix.app.application;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here (README: the start command). It launches the
 * manifest's launcher activity as Android does, runs the main looper through posted and delayed
 * work, follows each activity that the app itself starts, and for each screen writes a PNG into
 * target/screens and prints the texts that show. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The bound of 19 screens stops screens that keep starting each other from looping
        // forever.
        for (int screen = 1; intent != null && screen < 20; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and visible, so the decor view is
            // attached and laid out before the first capture.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            show(activity, screen + "-" + type.getSimpleName());
            // Thirty rounds of 100 ms of looper time, about 3 s, each followed by a short real
            // sleep, let delayed posts and results from other threads arrive before the next
            // intent is read.
            for (int i = 0; i < 30; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Takes the earliest intent this activity started; any later ones are not followed.
            intent = shadowOf(activity).getNextStartedActivity();
            // The last screen is captured a second time after the looper ran, so content that
            // arrived late shows; screens that lead elsewhere get only the first capture.
            if (intent == null)
                show(activity, screen + "-" + type.getSimpleName() + "-after");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sizes are clamped to 1 because createBitmap rejects a zero width or height, as from a
        // decor view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the output folder.
        File folder = new File(System.getProperty("screens.dir", "target/screens"));
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown checks the whole ancestor chain, so a hidden subtree is skipped at its root.
        if (!view.isShown())
            return;
        // getGlobalVisibleRect leaves out texts that are clipped entirely out of view.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect()))
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
