package co.fenlafen.android.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void signedInUserWithCompleteInfoGoesToTheMainScreen() {
        SplashscreenActivity splash = AppTestRule.launch(SplashscreenActivity.class);
        AppTestRule.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
