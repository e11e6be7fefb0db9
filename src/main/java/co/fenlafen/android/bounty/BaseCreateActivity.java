package co.fenlafen.android.bounty;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

/**
 * Base of the screens that create bounties.
 */
public abstract class BaseCreateActivity extends BaseActivity {

    /**
     * Starts creating a bounty (of the preset type, if one is given), for a result.
     */
    public static void handleCreateClick(Activity activity, @Nullable Bounty.BountyType preset, int requestCode) {
        Intent intent = new Intent(activity, CreatePostActivity.class);
        android.os.Bundle extras = new android.os.Bundle();
        BundleUtil.addBountyTypeToBundle(extras, preset != null ? preset : Bounty.BountyType.POST);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
