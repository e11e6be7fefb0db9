/*
 * Describes a navigation target for one bounty, either its details screen or its edit screen. Part
 * selects the target: it supplies the suffix for the in-app path and the offset added to the
 * bounty's dynamic notification id, and getIntent switches on it to build the matching activity
 * intent. Routes can be built from explicit values or from an activity whose launch extras carry
 * the bounty id, and navigate builds a route and starts it in one call.
 */
package co.fenlafen.android.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.bounty.CreatePostActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.BundleUtil;

public class BountyRoute extends BaseRoute {

    @NonNull
    private final Context context;

    @NonNull
    private final String bountyId;

    @NonNull
    private final Bounty.BountyType bountyType;

    @NonNull
    private final Part part;

    /**
     * Each constant pairs a notification id, whose value is added to the per-bounty id, with a
     * path suffix appended after the bounty id.
     */
    public enum Part {
        EDIT(NotificationIds.BOUNTIES_EDIT, "#edit"),
        DETAILS(NotificationIds.BOUNTIES_DETAILS, ""),
        ;

        private final NotificationIds detailId;
        private final String path;

        Part(NotificationIds detailId, String path) {
            this.detailId = detailId;
            this.path = path;
        }
    }

    /**
     * Takes the bounty id from the activity's own launch extras, so the route points at the bounty
     * that activity was opened for; the type defaults to NONE.
     */
    private BountyRoute(@NonNull Activity activity, @NonNull Part part) {
        this(
                activity,
                BundleUtil.getBountyIdFromBundle(activity.getIntent().getExtras()),
                part
        );
    }

    public BountyRoute(
            @NonNull Context context,
            @NonNull String bountyId,
            @NonNull Part part
    ) {
        // Bounty type defaults to NONE when the caller does not supply one.
        this(context, bountyId, Bounty.BountyType.NONE, part);
    }

    public BountyRoute(
            @NonNull Context context,
            @NonNull String bountyId,
            @NonNull Bounty.BountyType bountyType,
            @NonNull Part part
    ) {
        this.context = context;
        this.bountyId = bountyId;
        this.bountyType = bountyType;
        this.part = part;
    }

    public BountyRoute(@NonNull BountyDetailsActivity bountyDetailsActivity) {
        this(bountyDetailsActivity, Part.DETAILS);
    }

    public BountyRoute(@NonNull CreatePostActivity createPostActivity) {
        this(createPostActivity, Part.EDIT);
    }

    public static void navigate(@NonNull Activity activity, @NonNull String bountyId,
            @NonNull Part part) {
        // Builds the route and starts it through the inherited startActivity.
        new BountyRoute(activity, bountyId, part).startActivity();
    }

    @Override
    public String getAppPath() {
        // Example: bountyId "abc" gives "/bounties/abc#edit" for EDIT and "/bounties/abc" for
        // DETAILS, since DETAILS has an empty suffix.
        return String.format("/bounties/%s%s", bountyId, part.path);
    }

    @Override
    public int getNotificationId() {
        // One bounty gets a different id per part because the part's id is added to the value
        // derived from the bounty id.
        return NotificationIds.generateDynamicId(bountyId) + part.detailId.getId();
    }

    @Override
    public Intent getIntent() {
        Intent intent = null;

        switch (part) {
            case EDIT:
                // The edit screen receives the bounty id and type as bundle extras.
                intent = new Intent(context, CreatePostActivity.class);

                Bundle b = new Bundle();
                BundleUtil.addBountyIdToBundle(b, bountyId);
                BundleUtil.addBountyTypeToBundle(b, bountyType);
                intent.putExtras(b);
                break;

            case DETAILS:
                // The details intent carries a display context whose location is ROUTE.
                intent = BountyDetailsActivity.newIntent(
                        context, bountyId, bountyType,
                        DisplayContext.builder()
                                .location(DisplayLocation.ROUTE)
                                .build());
                break;
        }

        return intent;
    }

    @Override
    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getBountyId() {
        return bountyId;
    }

    @NonNull
    public Bounty.BountyType getBountyType() {
        return bountyType;
    }

    @NonNull
    public Part getPart() {
        return part;
    }

    @Override
    public String toString() {
        return "BountyRoute(context=" + getContext() + ", bountyId=" + getBountyId()
                + ", bountyType=" + getBountyType() + ", part=" + getPart() + ")";
    }
}
