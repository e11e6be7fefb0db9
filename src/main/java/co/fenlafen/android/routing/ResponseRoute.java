/*
 * Describes a navigation target for one response to a bounty, identified by the bounty and
 * response ids plus outbound and retracted flags. getAppPath and getNotificationId depend on Part,
 * but getIntent does not: both parts open ResponseDetailsActivity with the same extras. The
 * outbound and retracted extra keys are public, while the ids are written to the bundle through
 * BundleUtil.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import co.fenlafen.android.response.ResponseDetailsActivity;
import co.fenlafen.android.util.BundleUtil;

import java.util.Objects;

public class ResponseRoute extends BaseRoute {

    @NonNull
    private final Context context;

    /**
     * May be null; the constructor does not check it, unlike the arguments marked non-null.
     */
    private final String bountyId;

    private final boolean outbound;

    @NonNull
    private final String responseId;

    private final boolean isRetracted;

    @NonNull
    private final Part part;

    public enum Part {
        EDIT(NotificationIds.RESPONSE_EDIT, "#edit"),
        DETAILS(NotificationIds.RESPONSE_DETAILS, ""),
        ;

        private final NotificationIds detailId;
        private final String path;

        Part(NotificationIds detailId, String path) {
            this.detailId = detailId;
            this.path = path;
        }
    }

    private static final String EXTRA_BOUNTY_ID = "bountyId";
    public static final String EXTRA_OUTBOUND = "outbound";
    private static final String EXTRA_RESPONSE_ID = "responseId";
    public static final String EXTRA_RETRACTED = "retracted";

    /**
     * Shorthand that sets both outbound and retracted to false.
     */
    public ResponseRoute(
            @NonNull Context context,
            String bountyId,
            String responseId,
            @NonNull Part part
    ) {
        this(context, bountyId, false, responseId, false, part);
    }

    public ResponseRoute(
            @NonNull Context context,
            String bountyId,
            boolean outbound,
            @NonNull String responseId,
            boolean isRetracted,
            @NonNull Part part
    ) {
        // Fails fast with NullPointerException on the three non-null arguments; bountyId is
        // allowed to be null.
        Objects.requireNonNull(context, "context is marked non-null but is null");
        Objects.requireNonNull(responseId, "responseId is marked non-null but is null");
        Objects.requireNonNull(part, "part is marked non-null but is null");
        this.context = context;
        this.bountyId = bountyId;
        this.outbound = outbound;
        this.responseId = responseId;
        this.isRetracted = isRetracted;
        this.part = part;
    }

    @Override
    public String getAppPath() {
        // Example: bountyId "b1", responseId "r7" and EDIT give "/bounties/b1/responses/r7#edit";
        // a null bountyId is formatted as the text "null".
        return String.format("/bounties/%s/responses/%s%s", bountyId, responseId, part.path);
    }

    @Override
    public int getNotificationId() {
        // Offset by the part's id, so details and edit notifications for one response get
        // different ids.
        return NotificationIds.generateDynamicId(responseId) + part.detailId
                .getId();
    }

    @Override
    public Intent getIntent() {
        // The part is not consulted here: EDIT and DETAILS produce the same intent.
        Intent intent = new Intent(context, ResponseDetailsActivity.class);

        Bundle b = new Bundle();
        BundleUtil.addBountyIdToBundle(b, bountyId);
        BundleUtil.addResponseIdToBundle(b, responseId);
        // The flags go under the public keys declared above.
        b.putBoolean(EXTRA_OUTBOUND, outbound);
        b.putBoolean(EXTRA_RETRACTED, isRetracted);
        intent.putExtras(b);

        return intent;
    }

    @Override
    @NonNull
    public Context getContext() {
        return context;
    }

    public String getBountyId() {
        return bountyId;
    }

    public boolean isOutbound() {
        return outbound;
    }

    @NonNull
    public String getResponseId() {
        return responseId;
    }

    public boolean isRetracted() {
        return isRetracted;
    }

    @NonNull
    public Part getPart() {
        return part;
    }

    @Override
    public String toString() {
        return "ResponseRoute(context=" + getContext() + ", bountyId=" + getBountyId()
                + ", outbound=" + isOutbound() + ", responseId=" + getResponseId()
                + ", isRetracted=" + isRetracted() + ", part=" + getPart() + ")";
    }
}
