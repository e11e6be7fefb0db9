/*
 * Drives the app's start-up flow end to end under Robolectric. The launcher activity is built with
 * or without a link, the intent it starts is read back, and that intent builds the next screen, so
 * each test moves through sign-up, address entry, order confirmation or the link welcome as a user
 * would. Before the splash runs, tests change the settings' product flavour or database data, such
 * as u1's name or email or the company's welcome promotion, because the splash and sign-up choose
 * their path from these. Assertions then read views, toasts, dialogs and the database paths the
 * screens write.
 */
package co.fenlafen.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import co.fenlafen.android.AppTestRule;
import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A fresh rule for each test; its server field is where the gift test swaps the payment
     * answer.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /** The product that makes user info mandatory. */
    private static void joblio() {
        // commit() stores the value before returning, so the flavour is in place when a splash is
        // built right after; each test that needs it calls this before splash().
        RuntimeEnvironment.getApplication().getSharedPreferences(Services.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(AppUtil.PRODUCT_FLAVOUR, "joblio").commit();
    }

    /** The launcher, as the device starts it (with a link or not), up to the screen it leads to. */
    private static Intent splash(Uri link) {
        // setData(null) leaves the intent without data, the plain launcher start; a Uri makes it a
        // link start.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class).setData(link);
        // setup() takes the activity through create, start, resume and visible, so the splash has
        // begun its checks on return.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
        // The splash starts its next screen only after work it waits on, so the main looper runs
        // until an intent is queued; peek leaves that intent in place for the line below.
        AppTestRule.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // get, unlike peek, removes the intent from the queue, so a later read sees the one
        // started after it.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The drawer's Invite link, which names no bounty. */
    private static final Uri INVITE = Uri.parse("https://fenlafen.co/app");

    /** A new user of the product that makes user info mandatory: sign-up asks for the name and email. */
    private static Intent signupAfter(Uri link) {
        joblio();
        // With both name and email removed, the user lacks all mandatory info whatever the seed
        // held, so sign-up must ask for each.
        FirebaseDatabase.getInstance().getReference("userData/u1/myself/name").removeValue();
        FirebaseDatabase.getInstance().getReference("userData/u1/email").removeValue();
        Intent next = splash(link);
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Casts the found view, so an id that is absent or not a TextView fails the test with an
     * exception rather than an assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInUserWithCompleteInfoGoesToTheMainScreen() {
        joblio();
        // With the flavour set and the seeded user's info left intact, the splash skips sign-up
        // even for the invite link.
        assertEquals(MainActivity.class.getName(), splash(INVITE).getComponent().getClassName());
    }

    @Test
    public void missingMandatoryInfoLeadsToSignupWhichRefusesBackUntilSaved() {
        joblio();
        // Only the email is removed, so sign-up opens with the stored name filled in, as checked
        // below.
        FirebaseDatabase.getInstance().getReference("userData/u1/email").removeValue();
        Intent next = splash(null);
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
        // Lets the form's load of the stored user finish before its fields are read.
        AppTestRule.idle();
        assertEquals("Ana Pop", text(signup, R.id.signup_name));
        // Back is refused while the info is unsaved: a toast explains this and the activity stays
        // open.
        signup.onBackPressed();
        assertEquals(signup.getString(R.string.msg_info_not_confirmed), AppTestRule.latestToast());
        assertFalse(signup.isFinishing());

        ((EditText) signup.findViewById(R.id.signup_email)).setText("ana@");
        // Save with a malformed address only sets an error on the email field.
        signup.findViewById(R.id.signup_save).performClick();
        assertEquals(signup.getString(R.string.error_field_invalid), ((EditText) signup.findViewById(R.id.signup_email)).getError());
        ((EditText) signup.findViewById(R.id.signup_email)).setText("ana@example.org");
        signup.findViewById(R.id.signup_save).performClick();
        // Idles so the database write and the move to the main screen finish before they are
        // checked.
        AppTestRule.idle();
        assertEquals("ana@example.org", AppTestRule.read("userData/u1/email").getValue());
        assertTrue(signup.isFinishing());
        // Saving both finishes sign-up and starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBountyLinkWaitsForSignupThenOpensItsBounty() {
        joblio();
        FirebaseDatabase.getInstance().getReference("userData/u1/email").removeValue();
        // The bounty link goes through the splash into sign-up's intent, which is how sign-up
        // still has it after the user saves.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
                splash(Uri.parse("https://fenlafen.co/app/bounties/p1?sharer=u2&type=share"))).setup().get();
        AppTestRule.idle();
        ((EditText) signup.findViewById(R.id.signup_email)).setText("ana@example.org");
        signup.findViewById(R.id.signup_save).performClick();
        Intent opened = shadowOf(signup).getNextStartedActivity();
        assertEquals(BountyDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // p1 is the link's last path segment, so after sign-up the linked bounty opens rather than
        // the main screen.
        assertEquals("p1", BundleUtil.getBountyIdFromBundle(opened.getExtras()));
    }

    @Test
    public void theFreeGiftOfALinkIsOrderedAndTheMainScreenTellsSo() {
        // the device opens the invite link with the launcher
        ResolveInfo opener = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, INVITE).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        // Checks the manifest: a browsable VIEW of the invite URL resolves to the splash, so the
        // link enters through the launcher.
        assertEquals(SplashscreenActivity.class.getName(), opener.activityInfo.name);
        // a new account (a PIN sign-in) has no name until sign-up gives it one
        FirebaseAuth.getInstance().restoreSession("u1", null);
        // signupAfter removes the name and email and returns the sign-up intent, which here
        // carries the invite link.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupAfter(INVITE)).setup().get();
        AppTestRule.idle();
        ((EditText) signup.findViewById(R.id.signup_name)).setText("Eva Marin");
        ((EditText) signup.findViewById(R.id.signup_email)).setText("eva@example.org");
        signup.findViewById(R.id.signup_save).performClick();
        // Saving here leads on only after asynchronous work, so the looper runs until an activity
        // is started.
        AppTestRule.idleUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);
        Intent enter = shadowOf(signup).getNextStartedActivity();
        // With the company's welcome promotion in place, sign-up from the link goes to address
        // entry for the gift; withoutAGiftSignupFromALinkEndsOnTheInvitationsWelcome covers the
        // other case.
        assertEquals(EnterAddressActivity.class.getName(), enter.getComponent().getClassName());

        EnterAddressActivity address = Robolectric.buildActivity(EnterAddressActivity.class, enter).setup().get();
        ((EditText) address.findViewById(R.id.enterAddressLineOneEditText)).setText("7 Oak Lane");
        ((EditText) address.findViewById(R.id.enterAddressZipEditText)).setText("400007");
        // City is still empty: continue marks that field and starts nothing.
        address.findViewById(R.id.continueBtn).performClick();
        assertEquals(address.getString(R.string.empty_error_message),
                ((EditText) address.findViewById(R.id.enterAddressCityEditText)).getError());
        assertEquals(null, shadowOf(address).peekNextStartedActivity());
        ((EditText) address.findViewById(R.id.enterAddressCityEditText)).setText("Cluj");
        ((EditText) address.findViewById(R.id.enterAddressStateEditText)).setText("CJ");
        ((EditText) address.findViewById(R.id.enterAddressCountryEditText)).setText("RO");
        // With every field set, continue starts the order confirmation.
        address.findViewById(R.id.continueBtn).performClick();
        Intent confirm = shadowOf(address).getNextStartedActivity();

        OrderConfirmationActivity confirmation = Robolectric.buildActivity(OrderConfirmationActivity.class, confirm).setup().get();
        // The totals arrive after the screen opens, so the test waits until the total text holds a
        // 7.
        AppTestRule.idleUntil(() -> text(confirmation, R.id.orderTotalText).contains("7"));
        assertEquals("Eva Marin", text(confirmation, R.id.deliveryName));
        assertEquals("7 Oak Lane", text(confirmation, R.id.deliveryAddress));
        // A 2.00 fee in a 7.00 total; contains lets currency signs and formatting around the
        // amounts vary.
        assertTrue(text(confirmation, R.id.deliveryFeeText), text(confirmation, R.id.deliveryFeeText).contains("2.00"));
        assertTrue(text(confirmation, R.id.orderTotalText), text(confirmation, R.id.orderTotalText).contains("7.00"));
        // First row of the items list, whose texts must include the product name.
        View product = AppTestRule.row(confirmation.findViewById(R.id.deliveryItemsRecyclerView), 0);
        assertTrue(AppTestRule.texts(product).contains("Fen mug"));

        // the delivery fee goes to the card on file: refused while the payment service answers unpaid
        confirmation.findViewById(R.id.continueBtn).performClick();
        // The first try is declined, and the screen shows the 402 status as a toast.
        AppTestRule.idleUntil(() -> "HTTP 402".equals(AppTestRule.latestToast()));
        // From here a charge succeeds only for a card whose last four digits are 4242, so the
        // retry passes only if u1's card on file ends so.
        app.server.setPaymentProcessor((card, amount) -> "4242".equals(card.getLast4()));
        confirmation.findViewById(R.id.continueBtn).performClick();
        AppTestRule.idleUntil(() -> shadowOf(confirmation).peekNextStartedActivity() != null);
        // Exactly one order: the declined try stored none.
        assertEquals(1, AppTestRule.read("orders/u1").getChildrenCount());
        // The main screen, built from the intent the confirmation started, shows the
        // order-completed message in a MaterialDialog once idled.
        Robolectric.buildActivity(MainActivity.class, shadowOf(confirmation).getNextStartedActivity()).setup();
        AppTestRule.idle();
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(confirmation.getString(R.string.msg_order_completed_fast), done.getContentView().getText().toString());
    }

    @Test
    public void withoutAGiftSignupFromALinkEndsOnTheInvitationsWelcome() {
        // Removing the company's welcome promotion takes the gift away, so sign-up skips address
        // entry.
        FirebaseDatabase.getInstance().getReference("companies/c1/settings/welcomePromotionId").removeValue();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupAfter(INVITE)).setup().get();
        AppTestRule.idle();
        ((EditText) signup.findViewById(R.id.signup_name)).setText("Eva Marin");
        ((EditText) signup.findViewById(R.id.signup_email)).setText("eva@example.org");
        signup.findViewById(R.id.signup_save).performClick();
        Intent main = shadowOf(signup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets INVITE_CALLBACK under the welcome_msg extra instead of an order
        // flow.
        assertEquals("INVITE_CALLBACK", main.getStringExtra("welcome_msg"));
    }

    @Test
    public void aRecommendationLinkShowsTheBountyAndItsMessageAndOffersAnOptOut() {
        // the welcome (the last started) lies over the main screen
        Intent next = splash(Uri.parse("https://fenlafen.co/app/bounties/p1?sharer=u2&type=recommendation&msg=Join%20us"));
        assertEquals(DeeplinkBountyActivity.class.getName(), next.getComponent().getClassName());
        // The main screen's intent is read from the application's queue of started activities
        // after the welcome's was taken.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        DeeplinkBountyActivity welcome = Robolectric.buildActivity(DeeplinkBountyActivity.class, next).setup().get();
        AppTestRule.idle();
        assertEquals("Welcome to the club", text(welcome, R.id.card_title));
        assertEquals("Join us", text(welcome, R.id.recommendation_msg));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.recommendation_msg_layout).getVisibility());
        // With a recommendation message shown, the help text is hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.help_txt).getVisibility());

        welcome.findViewById(R.id.opt_out_dl_notifications).performClick();
        AppTestRule.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox email = dialog.findViewById(R.id.email_checkbox);
        // The checkbox is labelled with the user's stored email, so checking it opts out by email.
        assertEquals("ana@example.com", email.getText().toString());
        email.setChecked(true);
        dialog.findViewById(R.id.opt_out_ok).performClick();
        // The opt-out is written asynchronously under optOuts/u1/u2, the reader and then the
        // link's sharer, so the test waits for that path.
        AppTestRule.idleUntil(() -> AppTestRule.read("optOuts/u1/u2").exists());
        assertEquals("ana@example.com", AppTestRule.read("optOuts/u1/u2/email").getValue());
        // OK also dismisses the dialog.
        assertFalse(dialog.isShowing());

        // its button goes back to the main screen underneath
        welcome.findViewById(R.id.big_bounty_button).performClick();
        // The button only finishes the welcome and starts nothing, since the main screen already
        // lies below it.
        assertTrue(welcome.isFinishing());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }
}
