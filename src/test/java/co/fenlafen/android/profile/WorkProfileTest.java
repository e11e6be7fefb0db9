/*
 * Tests the work profile screen under the joblio flavour, reached through the main activity. open
 * stores the flavour in shared preferences and adds a WORK_PROFILE navigation item before
 * launching MainActivity, then selects tab 1. The profile shows its setup steps one at a time in a
 * child fragment container. step idles first so that a pending step change is committed before the
 * lookup. The first test walks both steps, checking prefilled fields, how validation gates the
 * continue button, and what is written to the database. The second drives the ID photo picker.
 */
package co.fenlafen.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.AddImageLayout;
import co.fenlafen.android.util.AppUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkProfileTest {
    @Rule
    public AppTestRule app = new AppTestRule();

    private WorkProfileFragment open() {
        // commit writes synchronously, so the flavour is stored before the activity that reads it
        // is launched.
        RuntimeEnvironment.getApplication().getSharedPreferences(Services.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(AppUtil.PRODUCT_FLAVOUR, "joblio").commit();
        FirebaseDatabase.getInstance().getReference("companies/c1/settings/navItemDefs/0")
                .updateChildren(Map.of("id", "WORK_PROFILE", "order", 30.0));
        MainActivity main = AppTestRule.launch(MainActivity.class);
        AppTestRule.idleUntil(() -> main.findViewById(R.id.main_loading_container).getVisibility() == View.GONE);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_bar)).setCurrentItem(1, true);
        AppTestRule.idle();
        return (WorkProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment_containers);
    }

    private static Fragment step(WorkProfileFragment profile) {
        // A click on continue swaps the child fragment in a pending transaction; idling first
        // returns the new step, not the old one.
        AppTestRule.idle();
        return profile.getChildFragmentManager().findFragmentById(R.id.work_profile_step);
    }

    @Test
    public void bothStepsArePrefilledCheckedAndSaved() {
        WorkProfileFragment profile = open();
        View step1 = step(profile).getView();
        // Name and gender come prefilled from the stored profile of user u1.
        assertEquals("Ana", ((EditText) step1.findViewById(R.id.profile_first_name)).getText().toString());
        assertTrue(((RadioButton) step1.findViewById(R.id.profile_female_rb)).isChecked());
        View next = step1.findViewById(R.id.profile_setup_continue);
        // no latinized name yet
        assertFalse(next.isEnabled());
        ((EditText) step1.findViewById(R.id.profile_latinized_name)).setText("Ana Pop");
        assertTrue(next.isEnabled());
        next.performClick();
        // Continuing saves the latinized name in two places, the profile's basicInfo and the user
        // record.
        assertEquals("Ana Pop", AppTestRule.read("profiles/u1/basicInfo/latinizedName").getValue());
        assertEquals("Ana Pop", AppTestRule.read("users/u1/latinizedName").getValue());

        View step2 = step(profile).getView();
        assertTrue(step(profile) instanceof ProfileBasicStep2);
        // Step 2 is prefilled too, with citizenship shown as a country name.
        assertEquals("ana@example.com", ((EditText) step2.findViewById(R.id.profile_email)).getText().toString());
        assertEquals("Romania", ((EditText) step2.findViewById(R.id.profile_citizenship)).getText().toString());
        View save = step2.findViewById(R.id.profile_setup_continue);
        assertTrue(save.isEnabled());

        // under 18: warned and refused
        EditText birth = step2.findViewById(R.id.profile_date_of_birth);
        // A birth date that puts the user under 18 both shows a toast and disables saving.
        birth.setText("01/01/2020");
        assertEquals(profile.getString(R.string.msg_please_come_back_after_18), AppTestRule.latestToast());
        assertFalse(save.isEnabled());
        // an invalid phone shows the warning icon
        ((EditText) step2.findViewById(R.id.intl_phone_edit__phone)).setText("123");
        // The phone warning icon is VISIBLE for an invalid number; it marks the number as wrong.
        assertEquals(View.VISIBLE, step2.findViewById(R.id.profile_phone_valid).getVisibility());

        // Dates are typed day first: 12/04/1990 is saved below as ISO 1990-04-12.
        birth.setText("12/04/1990");
        ((EditText) step2.findViewById(R.id.intl_phone_edit__phone)).setText("+40721000222");
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals("1990-04-12", AppTestRule.read("profiles/u1/basicInfo/dob").getValue());
        assertEquals("+40721000222", AppTestRule.read("profiles/u1/basicInfo/address/phoneNumber").getValue());
        // Citizenship is shown as "Romania" but stored as the country code "RO".
        assertEquals("RO", AppTestRule.read("profiles/u1/basicInfo/citizenship").getValue());
        AppTestRule.idle();
        // After saving step 2, the profile shows its done view.
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.work_profile_done).getVisibility());
    }

    @Test
    public void anIdPhotoTileShowsThePickedImage() {
        WorkProfileFragment profile = open();
        // The first child of the photos container is the first ID photo tile.
        AddImageLayout front = (AddImageLayout) ((android.view.ViewGroup) profile.getView()
                .findViewById(R.id.work_profile_photos)).getChildAt(0);
        front.performClick();
        MaterialDialog sources = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The source dialog's list is measured and laid out so its rows get view holders; item 1
        // is the choice that starts an ACTION_GET_CONTENT picker.
        sources.getRecyclerView().measure(0, 0);
        sources.getRecyclerView().layout(0, 0, 500, 500);
        sources.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pick = shadowOf(profile.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker result is delivered by calling onActivityResult directly with REQ_PICK, and
        // the tile must then hold the returned content URI.
        profile.onActivityResult(AttachmentsHandler.REQ_PICK, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos/front.jpg")));
        assertEquals("content://photos/front.jpg", front.getUrl());
    }
}
