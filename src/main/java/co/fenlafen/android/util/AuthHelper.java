/*
 * Signs the user in with FirebaseAuth and reports the signed-in user through the Listener. signIn
 * reuses an existing session first. Otherwise it takes the requested mode, or for NO_PROMPT the
 * mode derived from the flavour's access mode, and chooses the flavour's PIN, a PIN dialog or
 * anonymous sign-in. A PIN is looked up in the realtime database to find a company id. A hit
 * writes the new user, its data and its employee entry in one update before signing in, and a miss
 * warns and shows the dialog again.
 */
package co.fenlafen.android.util;

import android.text.InputType;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ProductDefaults;
import co.fenlafen.android.model.ProductFlavour;
import co.fenlafen.android.model.RoleDef;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.ui.Salute;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs the user in: the kept session if there is one, else as the product's access mode says:
 * with the company PIN the user enters (PIN, DEFAULT), with the flavour's own PIN (AUTO), or
 * anonymously (NO_PIN, SPLASH_FADE). A PIN names its company under pins/{pin}.
 */
public class AuthHelper {
    private final FragmentActivity activity;
    private final Listener listener;

    public AuthHelper(FragmentActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void signIn(SignInMode mode) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // An existing session short-circuits every mode, an explicit PIN request included.
        if (user != null) {
            listener.onSignedIn(user);
            return;
        }
        ProductFlavour flavour = AppUtil.getProductFlavour();
        ProductDefaults.AccessMode accessMode = flavour.getProductDefaults().getProductConfig().getAccessMode();
        // Only NO_PROMPT defers to the access mode; FADE, whether asked for or mapped, lands in
        // the default branch and signs in anonymously.
        switch (mode == SignInMode.NO_PROMPT ? SignInMode.of(accessMode) : mode) {
            case AUTO_PIN:
                joinWithPin(flavour.getPin());
                break;
            case PIN:
                askPin();
                break;
            default:
                // Only success is handled, so a failed anonymous sign-in calls no listener.
                FirebaseAuth.getInstance().signInAnonymously()
                        .addOnSuccessListener(result -> listener.onSignedIn(result.getUser()));
        }
    }

    private void askPin() {
        // The dialog can't be dismissed and refuses empty input, so the user must submit a number,
        // and each submit starts a lookup.
        new MaterialDialog.Builder(activity)
                .title(R.string.title_enter_pin)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(activity.getString(R.string.hint_pin), null, false, (dialog, input) -> joinWithPin(input.toString()))
                .cancelable(false)
                .show();
    }

    /**
     * Makes a new account in the company that the PIN names; a wrong PIN is asked again.
     */
    private void joinWithPin(String pin) {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // A null PIN reads the "-" key instead, since a child path can't be null; this is a single
        // read, not a live listener.
        root.child("pins").child(pin == null ? "-" : pin).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String companyId = snapshot.getValue(String.class);
                // No company under the PIN means a wrong PIN: warn and ask again, which repeats
                // until a PIN matches.
                if (companyId == null) {
                    Salute.warn(activity, R.string.msg_wrong_pin, Toast.LENGTH_LONG).show();
                    askPin();
                    return;
                }
                // push() makes a unique key on the device without a server trip, and that key
                // becomes the new user's id.
                String uid = root.child("users").push().getKey();
                User me = new User();
                me.setId(uid);
                UserData userData = new UserData();
                userData.setMyself(me);
                userData.setCompanyId(companyId);
                // Copied, so the user's roles are a list of their own rather than the shared
                // default list.
                userData.setRoles(new ArrayList<>(RoleDef.DEFAULT_USER_ROLES));
                Map<String, Object> update = new HashMap<>();
                update.put("users/" + uid, me);
                update.put("userData/" + uid, userData);
                update.put("companies/" + companyId + "/employees/" + uid + "/user", me);
                // One multi-path update writes the user, its data and the company's employee entry
                // together, so all three land or none do. It is not awaited, and sign-in starts
                // right away.
                root.updateChildren(update);
                FirebaseAuth.getInstance().signInWithCustomToken(uid)
                        .addOnSuccessListener(result -> listener.onSignedIn(result.getUser()));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read only shows the error and, unlike a wrong PIN, does not reopen the
                // dialog.
                Salute.error(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public enum SignInMode {
        /** The kept session, else what the access mode allows without asking. */
        NO_PROMPT,
        /** Anonymous, behind the fading splash. */
        FADE,
        /** Ask the company PIN. */
        PIN,
        /** The flavour's own PIN. */
        AUTO_PIN;

        static SignInMode of(ProductDefaults.AccessMode accessMode) {
            // AUTO uses the flavour's PIN, NO_PIN and SPLASH_FADE go anonymous, and every other
            // access mode asks for a PIN.
            switch (accessMode) {
                case AUTO:
                    return AUTO_PIN;
                case NO_PIN:
                case SPLASH_FADE:
                    return FADE;
                default:
                    return PIN;
            }
        }
    }

    public interface Listener {
        /**
         * Receives either the existing session's user or the one from a successful sign-in.
         */
        void onSignedIn(FirebaseUser user);
    }
}
