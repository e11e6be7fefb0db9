package co.fenlafen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import co.fenlafen.android.service.Services;
import co.fenlafen.server.EdgeServer;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as it starts on a device holding the seed's data (stubs/seed.json), its server, and the
 * session of a seed user; each test gets a fresh process.
 */
public class AppTestRule extends ExternalResource {
    public EdgeServer server;
    private final String uid;

    public AppTestRule(String uid) {
        this.uid = uid;
    }

    public AppTestRule() {
        this("u1");
    }

    @Override
    protected void before() throws Throwable {
        EventBus.getDefault().removeAllStickyEvents();
        FirebaseDatabase.getInstance().reset();
        try (FileInputStream seed = new FileInputStream("stubs/seed.json")) {
            FirebaseDatabase.getInstance().load(seed);
        }
        server = EdgeServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Services.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(Services.API_BASE_URL, server.getBaseUrl()).commit();
        Services.init(context);
        FirebaseAuth.getInstance().restoreSession(uid, uid == null ? null : "Ana Pop");
        idle();
    }

    @Override
    protected void after() {
        server.stop();
        FirebaseAuth.getInstance().restoreSession(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the given time pass, for work on other threads too.
     */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper (and its delayed work) until the condition holds; server calls run on
     * their own threads.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The text of the last toast shown (the app's toasts carry their own text view).
     */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The row at the position of a list, laid out on a phone-sized screen.
     */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The database's value at the path now.
     */
    public static com.google.firebase.database.DataSnapshot read(String path) {
        return FirebaseDatabase.getInstance().getReference(path).get().getResult();
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        idle();
        return controller.get();
    }

    /**
     * The texts of the view and its descendants, one a line.
     */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof android.widget.TextView) text.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) text.append(texts(group.getChildAt(i)));
        }
        return text.toString();
    }
}
