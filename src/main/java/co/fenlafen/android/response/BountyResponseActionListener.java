/*
 * Opens a comment dialog for a response from its card, sends the typed text through the response
 * service, then confirms with a short message.
 */
package co.fenlafen.android.response;

import android.widget.Toast;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;

import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * The actions on a response that its card offers: comment on it.
 */
public class BountyResponseActionListener {
    private final BaseActivity activity;

    public BountyResponseActionListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for a comment and posts it on the response.
     */
    public void onComment(Bounty bounty, BountyResponse response) {
        new MaterialDialog.Builder(activity)
                .title(R.string.lbl_comment)
                .input(activity.getString(R.string.hint_comment), null, false, (dialog, input) -> {
                    if (StringUtils.isBlank(input)) return;
                    Services.get().getResponseService().comment(bounty, response, input.toString().trim());
                    // The confirmation shows right after comment is called, and no result of that
                    // call is checked here.
                    Salute.info(activity, R.string.msg_comment_sent, Toast.LENGTH_SHORT).show();
                })
                .negativeText(R.string.cancel)
                .show();
    }
}
