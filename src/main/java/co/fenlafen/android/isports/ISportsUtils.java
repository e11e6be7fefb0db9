/*
 * Supports the football schedule screens. It checks ids against the company's team list in the
 * user settings, loads team logos from teams/{teamId}/logo in the Realtime Database, and finds the
 * company MATCH bounty for a match id. Both lookups read once with a single-value listener and
 * answer asynchronously. The logo load keeps the team id as a view tag, so a result meant for a
 * view that has since been bound to another team is dropped.
 */
package co.fenlafen.android.isports;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Helpers of the football schedule: the company's own teams, team logos (teams/{teamId}/logo)
 * and the app's MATCH bounties.
 */
public class ISportsUtils {
    private static final String TAG = "!ISPORTS!";

    /**
     * Whether one of the ids is a team of the company.
     */
    public static boolean anyIsCurrentTeam(String... teamIds) {
        Settings settings = Services.get().getUserService().getSettings();
        // Settings that are not loaded yet, or have no team list, make every id count as foreign.
        if (settings == null || settings.getTeamIds() == null) return false;
        // Null ids are skipped. The answer is true as soon as any one id is in the list, so no ids
        // at all gives false.
        for (String teamId : teamIds) {
            if (teamId != null && settings.getTeamIds().contains(teamId)) return true;
        }
        return false;
    }

    public static void debug(String message) {
        // Every debug line starts with the same TAG, so the schedule logs can be picked out.
        Timber.d("%s %s", TAG, message);
    }

    public static void debug(String label, String message) {
        Timber.d("%s %s: %s", TAG, label, message);
    }

    /**
     * Loads the team's logo into the view, unless the view shows another team by then.
     */
    public static void populateTeamLogo(LifecycleOwner owner, ImageView view, String teamId) {
        // The tag is set before anything else, so a later bind of the same recycled view replaces
        // it and this call's result no longer matches.
        view.setTag(R.id.tag_team, teamId);
        // The placeholder shows at once. It stays for an empty id, for a cancelled read and for a
        // stale result.
        view.setImageResource(R.drawable.image_placeholder);
        if (StringUtils.isEmpty(teamId)) return;
        FirebaseDatabase.getInstance().getReference("teams").child(teamId).child("logo")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String url = snapshot.getValue(String.class);
                        // The image is loaded only if the view is still tagged with this team and
                        // the owner's lifecycle is at least CREATED, that is, the owner is not
                        // destroyed.
                        if (teamId.equals(view.getTag(R.id.tag_team)) && owner.getLifecycle().getCurrentState()
                                .isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) {
                            ViewUtils.loadImage(view, url, R.drawable.image_placeholder, null, true);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }

    /**
     * The company's MATCH bounty of the iSports match; null when there is none.
     */
    public static void findMatch(LifecycleOwner owner, String iSportsMatchId, BaseService.Consumer<Bounty> callback) {
        // Each call reads all the company's MATCH cards and scans them in snapshot order, and the
        // first card whose match id matches wins.
        Services.get().getBountyService().getCompanySpecialRef(Bounty.BountyType.MATCH)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            Card card = DataUtils.getValue(child, Card.class);
                            // Children that do not map to a Card are skipped rather than ending
                            // the search.
                            if (card == null) continue;
                            card.postParse();
                            Bounty bounty = card.getBounty();
                            if (bounty != null && bounty.getMatchInfo() != null
                                    && StringUtils.equals(bounty.getMatchInfo().getMatchId(), iSportsMatchId)) {
                                callback.accept(bounty);
                                // The return stops the scan, so the callback is called once with
                                // the first matching bounty.
                                return;
                            }
                        }
                        debug("findMatch", "no match " + Arrays.asList(iSportsMatchId));
                        // When no card matches, the callback still gets exactly one call, with
                        // null, as it does when the read is cancelled.
                        callback.accept(null);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        callback.accept(null);
                    }
                });
    }
}
