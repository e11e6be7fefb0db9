/*
 * Walks through the app's screens as the launcher opens them. Each pass lets the current activity
 * settle, reports it with show, then builds the activity that its started intent names, stopping
 * at the first screen that starts nothing or after the fifth. show prints the visible texts, which
 * collectTexts gathers depth-first, and saves a PNG numbered by screen.
 */
package co.fenlafen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.start.SplashscreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Pstart): the app in its host, Robolectric, as a device runs it.
 * The database and server stand-ins start with stubs/seed.json and the session of the seed's Ana
 * Pop; the manifest's launcher starts, and each activity that comes to the front is printed with
 * the texts of its screen and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Rule
    public AppTestRule device = new AppTestRule();

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // Stops after five screens so a flow that keeps starting activities still ends.
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            // idleFor moves the main looper's clock ahead and runs delayed tasks; the real sleep
            // between the two calls lets other threads post their results, which the second
            // idleFor then runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            show(activity, screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // asSubclass throws ClassCastException if the intent names a class that is not an
            // Activity.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        // Both sizes are at least 1, because createBitmap rejects a zero width or height, as an
        // unlaid view has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named like 2-MainActivity.png: the screen number keeps files in order and apart when an
        // activity comes back.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   drawn to " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen prints on a single line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
