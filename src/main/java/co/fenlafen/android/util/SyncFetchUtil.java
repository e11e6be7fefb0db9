/*
 * Resolves the bounty a screen was opened for and hands it to one consumer. fetchArgBounty tries,
 * in order, a bounty object in the arguments, then a bounty id read once from the realtime
 * database. Every result passes through a wrapping callback that marks the user's own bounty as
 * outbound before the consumer sees it. With neither argument present, or on a read error, the
 * consumer receives null.
 */
package co.fenlafen.android.util;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Fetches what a screen's arguments name.
 */
public class SyncFetchUtil {
    /**
     * The bounty of the arguments, else the one their bounty id names; null when neither is had.
     * A bounty of mine comes as mine (outbound), whatever card or route named it.
     */
    public static void fetchArgBounty(BaseActivity activity, LifecycleOwner owner, @Nullable Bundle args,
                                      BaseService.Consumer<Bounty> onBounty) {
        // Every path below goes through this wrapper, so the outbound flag is set the same way
        // whether the bounty came from the bundle or from the database. A null result skips the
        // isMine check and is passed on unchanged.
        BaseService.Consumer<Bounty> callback = fetched -> {
            if (fetched != null && BountyUtils.isMine(fetched)) fetched.setOutbound(true);
            onBounty.accept(fetched);
        };
        // A bounty carried in the arguments wins, and no database read is made.
        Bounty bounty = BundleUtil.getBountyFromBundle(args);
        if (bounty != null) {
            callback.accept(bounty);
            return;
        }
        String bountyId = BundleUtil.getBountyIdFromBundle(args);
        // With no bounty and no id there is nothing to look up, so the consumer is told null right
        // away.
        if (bountyId == null) {
            callback.accept(null);
            return;
        }
        // The single-value listener fires once, either with the data or with an error, so the
        // consumer is called once on this path too.
        Services.get().getBountyService().getBountyRef(bountyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                callback.accept(DataUtils.getValue(snapshot, Bounty.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The error is logged with the id, and the consumer still gets a null answer
                // instead of waiting forever.
                AppUtil.onFirebaseDataError("Cannot read bounty " + bountyId, error);
                callback.accept(null);
            }
        });
    }
}
