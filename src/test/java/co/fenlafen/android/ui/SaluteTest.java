/*
 * Checks the Salute toast helpers: error, info and warn return a toast holding the given text
 * without showing it, makeTop shows a toast placed at the top centre, and errorAsync called from a
 * worker thread shows nothing until the main looper runs.
 */
package co.fenlafen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaluteTest {

    private static String textOf(Toast toast) {
        // Throws if the toast has no view containing android.R.id.message.
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachKindIsMadeUnshownAndShowsWhereAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Toast error = Salute.error(activity, "Failed", Toast.LENGTH_SHORT);
        // Building a toast does not show it, so the count is still zero.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Failed", textOf(error));

        // without a context the application context is used
        Toast info = Salute.info(null, "Saved", Toast.LENGTH_SHORT);
        assertEquals("Saved", textOf(info));

        Salute.makeTop(Salute.warn(activity, "Careful", Toast.LENGTH_SHORT));
        Toast shown = ShadowToast.getLatestToast();
        assertEquals("Careful", textOf(shown));
        // makeTop both shows the toast and sets its gravity to top and horizontally centred.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, shown.getGravity());
    }

    @Test
    public void asyncVariantsShowFromAnotherThread() throws Exception {
        Thread worker = new Thread(() -> Salute.errorAsync(null, "Later", Toast.LENGTH_SHORT));
        worker.start();
        worker.join();
        // The worker posts the toast to the main looper, which runs only when idled here, so
        // nothing has been shown yet.
        assertEquals(0, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper();
        assertEquals("Later", textOf(ShadowToast.getLatestToast()));
        assertSame(1, ShadowToast.shownToastCount());
    }
}
