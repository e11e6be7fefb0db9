/*
 * Shows a bounty that arrived through a deep link, with an optional message from the person who
 * shared it, and lets the viewer continue into the app or opt out of further deep-link
 * notifications. newIntent packs the bounty, sharer id, link type and message into extras, and
 * onCreate reads them back. If the bounty is missing, the activity closes; otherwise BountyHolder
 * renders it with a no-op action listener. The opt-out dialog's checkbox callbacks fill
 * emailToOptOut and phoneNumberToOptOut, and its positive button sends them with sharerId to the
 * user service.
 */
package co.fenlafen.android.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyHolder;
import co.fenlafen.android.bounty.NoopBountyActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.dialogs.OptOutDlNotificationsDialog;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import timber.log.Timber;

public class DeeplinkBountyActivity extends BaseActivity {

    private static final String EXTRA_SHARER_ID = "EXTRA_SHARER_ID";
    private static final String EXTRA_DEEPLINK_TYPE = "EXTRA_DEEPLINK_TYPE";
    private static final String EXTRA_MSG = "EXTRA_MSG";

    /**
     * Read from the extras in onCreate and used later by the opt-out dialog's positive button; it
     * can be null when the intent carried no sharer id.
     */
    private String sharerId;
    /**
     * The contacts ticked in the opt-out dialog, where null means not ticked. They are kept on the
     * activity because they are set and read in separate dialog callbacks.
     */
    private String emailToOptOut;
    private String phoneNumberToOptOut;

    public static Intent newIntent(@NonNull Context context, String sharerId, @NonNull Bounty bounty,
            @NonNull String deeplinkType, @Nullable String msg) {
        Intent intent = new Intent(context, DeeplinkBountyActivity.class);
        // BundleUtil serialises the bounty into the bundle here, and onCreate reads it back with
        // getBountyFromBundle.
        Bundle bundle = BundleUtil.bountyToBundle(bounty);
        bundle.putString(EXTRA_SHARER_ID, sharerId);
        bundle.putString(EXTRA_DEEPLINK_TYPE, deeplinkType);
        // An empty message is never stored, so a missing EXTRA_MSG stands for "no message".
        if (!TextUtils.isEmpty(msg)) {
            bundle.putString(EXTRA_MSG, msg);
        }
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink_bounty);

        Bundle extras = getIntent().getExtras();

        Bounty bounty = BundleUtil.getBountyFromBundle(extras);
        // Every later step renders or uses the bounty, so the activity finishes and returns before
        // setting up any views.
        if (bounty == null) {
            Timber.e("Missing required Bounty");
            finish();
            return;
        }

        View rootView = findViewById(R.id.activity_deeplink_bounty);
        ViewUtils.updatePageHeaderBackground(
                rootView.findViewById(R.id.bg_image),
                IconsUtils.getLookAndFeelDef(this).getDrawerHeaderBkgndUrl(), "DeeplinkBountyActivity.onSettingsChange");

        BountyHolder bountyHolder = new BountyHolder(this, rootView, new ResCache(this), rootView,
                findViewById(android.R.id.content), DisplayContext.builder()
                .location(DisplayLocation.DEEP_LINK_WELCOME)
                .build(), Lists.DisplayMode.LIST);

        // bounty
        bountyHolder.setBounty(bounty, new NoopBountyActionListener());

        // recommendation msg
        ViewUtils.hide(findViewById(R.id.notification_snippet_layout));
        sharerId = extras.getString(EXTRA_SHARER_ID);
        // Defaults to an empty string so the equals checks below work without a type. Any type
        // other than "recommendation" or "share" leaves both layouts as the XML defines them.
        String deeplinkType = extras.getString(EXTRA_DEEPLINK_TYPE, "");
        // A recommendation shows the message layout and hides the help text. The message view is
        // only filled when a non-empty message was passed.
        if ("recommendation".equals(deeplinkType)) {
            ViewUtils.show(findViewById(R.id.recommendation_msg_layout));
            ViewUtils.hide(findViewById(R.id.help_txt));
            String msg = extras.getString(EXTRA_MSG);
            if (!TextUtils.isEmpty(msg)) {
                TextView msgTxt = findViewById(R.id.recommendation_msg);
                ViewUtils.populateOrHide(msgTxt, msg);
            }
        } else if ("share".equals(deeplinkType)) {
            ViewUtils.hide(findViewById(R.id.recommendation_msg_layout));
        }

        findViewById(R.id.big_bounty_button).setOnClickListener(v -> {
            // A logged-out viewer is sent to the startup route first. In both cases this screen
            // then finishes.
            if (!OpManager.isLoggedIn()) {
                new Router(this).getStartupRoute().startActivity();
            }

            finish();
        });

        // opt out of DL notifications
        findViewById(R.id.opt_out_dl_notifications).setOnClickListener(v -> {
            // Opting out needs a logged-in user; otherwise an error is shown and no dialog opens.
            if (!OpManager.isLoggedIn()) {
                Salute.error(v.getContext(), R.string.not_logged_in).show();
                return;
            }

            OptOutDlNotificationsDialog optOutDlNotificationsDialog = new OptOutDlNotificationsDialog(this);

            optOutDlNotificationsDialog.setDialogActionListener(new OptOutDlNotificationsDialog.OptOutDialogActionListener() {
                        @Override
                        public void onPositiveButton() {
                            // The request is sent only if at least one contact is ticked. The
                            // dialog is dismissed either way.
                            if (emailToOptOut != null || phoneNumberToOptOut != null) {
                                Services.get().getUserService().requestOptOutDLNotifications(sharerId, emailToOptOut, phoneNumberToOptOut);
                            }

                            optOutDlNotificationsDialog.dismiss();
                        }

                        @Override
                        public void onNegativeButton() {
                            optOutDlNotificationsDialog.dismiss();
                        }

                        @Override
                        public void onCheckChanged(int id, String contact, boolean isChecked) {
                            // The checkbox id decides which contact to update. Unticking sets it
                            // back to null, and any other id is ignored.
                            if (id == R.id.email_checkbox) {
                                emailToOptOut = isChecked ? contact : null;
                            } else if (id == R.id.phone_checkbox) {
                                phoneNumberToOptOut = isChecked ? contact : null;
                            }
                        }
                    });

            optOutDlNotificationsDialog.show();
        });
    }

    @Override
    protected boolean isUpgradeAllowed() {
        return false;
    }
}
