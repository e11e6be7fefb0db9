package co.fenlafen.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.drawer.BottomNavigation;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    @Test
    public void opensOnTheHomeTabOnceTheCompanyIsKnown() {
        MainActivity main = AppTestRule.launch(MainActivity.class);
        AppTestRule.idleUntil(() -> main.findViewById(R.id.main_loading_container).getVisibility() == View.GONE);
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation_bar);
        assertTrue(bar.getItemsCount() > 0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(BottomNavigation.NavItem.HOME.name()));
    }
}
