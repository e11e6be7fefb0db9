/*
 * Robolectric tests of the address book screen, the address form and AddressUtil, run against the
 * seeded database with u1 signed in. Each screen is built from an intent whose extras are written
 * with BundleUtil. The main looper is then idled so database reads land before the assertions.
 * Outcomes are checked through result codes and intents, dialog buttons, field errors and the
 * nodes under addresses/u1, read back with AppTestRule.read.
 */
package co.fenlafen.android.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.util.BundleUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.addressinput.common.AddressData;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {
    /**
     * The default rule signs in u1, whose book in the seed holds address a1 only, as the deletion
     * and count checks below show.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * The boolean extra picks select mode: true makes a tapped row the screen's result, false
     * leaves taps inert, as the first two tests show.
     */
    private static MyAddressesActivity myAddresses(boolean select) {
        Bundle extras = new Bundle();
        BundleUtil.putExtraBoolean(extras, select);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyAddressesActivity.class)
                .putExtras(extras);
        // setup drives the activity to resumed; the idle afterward delivers the seeded addresses
        // to the list.
        MyAddressesActivity activity = Robolectric.buildActivity(MyAddressesActivity.class, intent).setup().get();
        AppTestRule.idle();
        return activity;
    }

    /**
     * A null address opens an empty form titled for adding; the boolean decides whether saving
     * also writes the address into u1's book.
     */
    private static CreateAddressActivity form(MailingAddress address, boolean save) {
        Bundle extras = new Bundle();
        BundleUtil.addAddressToBundle(extras, address);
        BundleUtil.putExtraBoolean(extras, save);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CreateAddressActivity.class)
                .putExtras(extras);
        CreateAddressActivity activity = Robolectric.buildActivity(CreateAddressActivity.class, intent).setup().get();
        AppTestRule.idle();
        return activity;
    }

    /**
     * Sets the text directly, with no key events, which is all the form reads on save.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void inSelectModeATappedAddressIsHandedBack() {
        MyAddressesActivity activity = myAddresses(true);
        // row lays the list out at 720 by 1280 so position 0 has a bound view holder.
        View row = AppTestRule.row(activity.findViewById(R.id.my_addresses_list), 0);
        assertEquals("1 Main Street", ((android.widget.TextView) row.findViewById(R.id.address_line_1)).getText().toString());
        assertEquals("Cluj, RO CJ, 400001",
                ((android.widget.TextView) row.findViewById(R.id.address_line_2)).getText().toString());
        row.performClick();
        // The tap ends the screen with RESULT_OK and an intent carrying the seeded address a1.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("a1", BundleUtil.getAddressFromIntent(shadowOf(activity).getResultIntent()).getId());
    }

    @Test
    public void anAddressIsDeletedOnlyOnceConfirmed() {
        MyAddressesActivity activity = myAddresses(false);
        RecyclerView list = activity.findViewById(R.id.my_addresses_list);
        View row = AppTestRule.row(list, 0);
        row.performClick();
        assertFalse("outside select mode a tap picks nothing", activity.isFinishing());

        row.findViewById(R.id.address_more_menu).performClick();
        AppTestRule.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Menu item 1 is Delete; it asks for confirmation rather than deleting.
        shadowOf(menu.getListView()).performItemClick(1);
        AppTestRule.idle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Delete_this_address), confirm.getTitleView().getText().toString());
        // Declining leaves the node in place.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        AppTestRule.idle();
        assertTrue(AppTestRule.read("addresses/u1/a1").exists());

        // The second pass repeats the menu and this time confirms.
        AppTestRule.row(list, 0).findViewById(R.id.address_more_menu).performClick();
        AppTestRule.idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        AppTestRule.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTestRule.idle();
        // Confirming removes the node, and with a1 gone the book is empty, so the empty-state view
        // shows.
        assertFalse(AppTestRule.read("addresses/u1/a1").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_addresses_empty).getVisibility());
    }

    @Test
    public void editingFromTheMenuOpensTheFormWithTheAddress() {
        MyAddressesActivity activity = myAddresses(false);
        AppTestRule.row(activity.findViewById(R.id.my_addresses_list), 0).findViewById(R.id.address_more_menu).performClick();
        AppTestRule.idle();
        // Item 0 is Edit; it starts the form rather than changing anything itself.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        AppTestRule.idle();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateAddressActivity.class.getName(), edit.getComponent().getClassName());

        // Robolectric only records started intents, so the form is built here from the captured
        // one.
        CreateAddressActivity form = Robolectric.buildActivity(CreateAddressActivity.class, edit).setup().get();
        assertEquals(form.getString(R.string.lbl_edit_address), form.getSupportActionBar().getTitle().toString());
        // The form arrives filled from a1, whose postal code is 400001.
        assertEquals("400001", ((EditText) form.findViewById(R.id.address_postal_code_et)).getText().toString());
        type(form, R.id.address_postal_code_et, "400009");
        form.findViewById(R.id.address_save_btn).performClick();
        AppTestRule.idle();
        // Saving writes the edit into a1's node.
        assertEquals("400009", AppTestRule.read("addresses/u1/a1/postalCode").getValue());
    }

    @Test
    public void theFormRefusesAnEmptyRequiredFieldAndABadCountry() {
        CreateAddressActivity form = form(null, true);
        assertEquals(form.getString(R.string.lbl_add_address), form.getSupportActionBar().getTitle().toString());
        // Two spaces count as empty and R1 is no valid country code, so the save is refused. Each
        // of those fields gets an error, the filled city gets none, and the form stays open.
        type(form, R.id.address_line1_et, "  ");
        type(form, R.id.address_city_et, "Iasi");
        type(form, R.id.address_postal_code_et, "700001");
        type(form, R.id.address_country_et, "R1");
        form.findViewById(R.id.address_save_btn).performClick();
        assertEquals(form.getString(R.string.error_field_required), error(form, R.id.address_line1_et));
        assertEquals(form.getString(R.string.error_field_invalid), error(form, R.id.address_country_et));
        assertNull(error(form, R.id.address_city_et));
        assertFalse(form.isFinishing());

        type(form, R.id.address_line1_et, "3 Bridge Street");
        // Lowercase ro is accepted and stored upper-cased, as the check on the result shows.
        type(form, R.id.address_country_et, "ro");
        type(form, R.id.address_instructions_et, "Ring twice");
        form.findViewById(R.id.address_save_btn).performClick();
        AppTestRule.idle();
        assertTrue(form.isFinishing());
        // The saved address's generated id is taken from the result intent to find its new node.
        MailingAddress saved = BundleUtil.getAddressFromIntent(shadowOf(form).getResultIntent());
        assertEquals("RO", saved.getCountryCode());
        assertEquals("Ring twice", AppTestRule.read("addresses/u1/" + saved.getId() + "/instructions").getValue());
    }

    @Test
    public void anAddressFromTheFormIsKeptOutOfTheBookWithoutTheFlag() {
        // Without the save flag the form still returns RESULT_OK, yet u1's book keeps its single
        // seeded entry.
        CreateAddressActivity form = form(null, false);
        type(form, R.id.address_line1_et, "3 Bridge Street");
        type(form, R.id.address_city_et, "Iasi");
        type(form, R.id.address_postal_code_et, "700001");
        type(form, R.id.address_country_et, "RO");
        form.findViewById(R.id.address_save_btn).performClick();
        AppTestRule.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(1, AppTestRule.read("addresses/u1").getChildrenCount());
    }

    @Test
    public void theSummarySkipsBlankPartsAndTheConversionKeepsLineIndices() {
        MailingAddress address = new MailingAddress();
        address.setCity("Austin");
        address.setCountryCode("US");
        address.setState("TX");
        address.setPostalCode("78701");
        // listAddressContent joins city, country and state, and postal code with commas.
        assertEquals("Austin, US TX, 78701", AddressUtil.listAddressContent(address, true));
        // A blank city and a null state drop out with no stray separators, leaving "US, 78701".
        address.setCity(" ");
        address.setState(null);
        assertEquals("US, 78701", AddressUtil.listAddressContent(address, false));
        address.setLine1("5 Elm Road");
        address.setCountryCode(null);
        assertEquals("5 Elm Road, 78701", AddressUtil.listAddressContent(address, true));
        assertEquals("", AddressUtil.listAddressContent(null, true));

        address.setInstructions("Back door");
        AddressData data = AddressUtil.toAddressData(address);
        assertEquals(Arrays.asList("5 Elm Road", null, "Back door"), data.getAddressLines());
        MailingAddress back = new MailingAddress();
        back.setLine2("stale");
        AddressUtil.populateFromAddressData(back, data);
        assertNull(back.getLine2());
        assertEquals("Back door", back.getInstructions());
        assertEquals("78701", back.getPostalCode());
    }
}
