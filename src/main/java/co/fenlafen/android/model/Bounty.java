/*
 * Bounty data mapped to and from Firebase and Jackson, with accessors generated by Lombok and kept
 * in fields that match the stored keys. The type and state are stored as text and read through
 * lenient parsers that fall back to NONE and ACTIVE, so neither getter returns null. The
 * client-side flags carry both @Exclude and @JsonIgnore, so neither mapper reads or writes them.
 * Nested types describe the parent, origin, contest, stats, product and match parts, and
 * ParentBounty.toBounty turns a parent reference into a stub Bounty for the same viewer.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import co.fenlafen.android.isports.ISports;

import java.util.Locale;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * A bounty: a post, a contest and its questions, an album, a product, an order, a match... The
 * flags marked as client-side are set on a loaded bounty and never written back.
 */
@Data
@IgnoreExtraProperties
public class Bounty {
    private String id;
    private String type;
    private String state;
    private String title;
    private String description;
    private String shortId;
    /**
     * Zero means the creation time was never set; isStoredInFirebase depends on it being above
     * zero.
     */
    private long createdAt;
    private User author;
    private User myself;
    /**
     * Reward text, parsed by Reward.valueOf in hasReward rather than stored as an object.
     */
    private String reward;
    /**
     * Free text that getAsPrivateListing parses as a PrivateListing.
     */
    private String meta;
    private Integer timeLimit;
    private ParentBounty parentBounty;
    private OriginBounty originBounty;
    /**
     * getMyResponse scans only the values of this map, so its keys play no part in finding a
     * user's response.
     */
    private Map<String, BountyResponse> outboundResponses;
    private ContestInfo contestInfo;
    private Summary summary;
    private Stats stats;
    private Product product;
    private MatchInfo matchInfo;
    private Attachments attachments;

    // client-side flags
    @Exclude
    @JsonIgnore
    private boolean outbound;
    /**
     * Like outbound above, this flag is kept out of both the Firebase and the Jackson mapping, so
     * it starts false on every loaded bounty.
     */
    @Exclude
    @JsonIgnore
    private boolean canAddSuccessMessage;
    @Exclude
    @JsonIgnore
    private boolean parentInProgress;
    /**
     * A client-side position that defaults to 0 and is never stored.
     */
    @Exclude
    @JsonIgnore
    private int index;

    @Exclude
    @JsonIgnore
    public BountyType getTypeAsEnum() {
        return BountyType.asEnum(type);
    }

    @Exclude
    @JsonIgnore
    public BountyState getStateAsEnum() {
        // A blank or unrecognised state reads as ACTIVE, so a bounty without a state is treated as
        // live rather than as a draft.
        return BountyState.asEnum(state);
    }

    @Exclude
    @JsonIgnore
    public String getDescriptionText() {
        // A null description comes back as "" and surrounding whitespace is dropped, so callers
        // need no null check.
        return StringUtils.trimToEmpty(description);
    }

    @Exclude
    @JsonIgnore
    public boolean isValid() {
        // Type text such as " post" still passes, because asEnum trims and uppercases it; only an
        // unrecognised type fails this check.
        return StringUtils.isNotEmpty(id) && getTypeAsEnum() != BountyType.NONE;
    }

    public boolean hasReward() {
        // A null result from Reward.valueOf and a reward that is empty both count as no reward.
        Reward r = Reward.valueOf(reward);
        return r != null && !r.isEmpty();
    }

    /**
     * A bounty read from the server's lists has no creation time of its own node.
     */
    @Exclude
    @JsonIgnore
    public boolean isStoredInFirebase() {
        return StringUtils.isNotEmpty(id) && createdAt > 0;
    }

    @Exclude
    @JsonIgnore
    public boolean isSubBounty() {
        // A parent object that has a type but no id does not make this a sub-bounty.
        return parentBounty != null && StringUtils.isNotEmpty(parentBounty.getId());
    }

    public boolean canAddSuccessMessage() {
        return canAddSuccessMessage;
    }

    public void setCanAddSuccessMessage(boolean canAddSuccessMessage) {
        this.canAddSuccessMessage = canAddSuccessMessage;
    }

    /**
     * The response of the given user among my responses, or null.
     */
    @Nullable
    public BountyResponse getMyResponse(@Nullable User me) {
        // Returns early when there is no user or no response map, rather than scanning.
        if (me == null || outboundResponses == null) {
            return null;
        }
        // Returns the first match in the map's iteration order, so if one user has several
        // responses the map decides which is returned.
        for (BountyResponse response : outboundResponses.values()) {
            // StringUtils.equals treats two nulls as equal, so a user without an id matches a
            // response without an author id.
            if (response != null && StringUtils.equals(me.getId(), response.getAuthorId())) {
                return response;
            }
        }
        return null;
    }

    @Exclude
    @JsonIgnore
    @Nullable
    public Survey getAsSurvey() {
        // The survey is parsed from the description text, not from a field of its own.
        return Survey.valueOf(description);
    }

    @Exclude
    @JsonIgnore
    @Nullable
    public PrivateListing getAsPrivateListing() {
        return PrivateListing.valueOf(meta);
    }

    public enum BountyType {
        NONE, POST, CLASSIFIED, CONTEST, MCQ, THREAD, ALBUM, BUNDLE, PRODUCT, ORDER, JOB,
        TALENT_RECOMMENDATION, DEAL, BULLETIN, BANNER, MATCH, NEWS;

        /**
         * Unknown or empty types give NONE.
         */
        public static BountyType asEnum(String type) {
            if (StringUtils.isBlank(type)) {
                return NONE;
            }
            try {
                // Trimming and upper-casing with Locale.US lets "contest " map to CONTEST
                // regardless of the device locale.
                return BountyType.valueOf(type.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return NONE;
            }
        }

        public boolean isContest() {
            return this == CONTEST;
        }

        public boolean isBundle() {
            // A contest also counts as a bundle, so code that checks isBundle handles contests
            // too.
            return this == BUNDLE || this == CONTEST;
        }

        /**
         * Comments and ratings are for what people share, not for contests, orders or the
         * company's banners, matches and news.
         */
        public BountyBehaviour getBehaviour() {
            switch (this) {
                case POST:
                case CLASSIFIED:
                case ALBUM:
                case PRODUCT:
                case JOB:
                case DEAL:
                case BULLETIN:
                    // A new object on each call; the first UserOps is for responses and the second
                    // for the bounty, both allowing comments and rating.
                    return new BountyBehaviour(new BountyBehaviour.UserOps(true, true),
                            new BountyBehaviour.UserOps(true, true));
                default:
                    return new BountyBehaviour(new BountyBehaviour.UserOps(false, false),
                            new BountyBehaviour.UserOps(false, false));
            }
        }
    }

    public enum BountyState {
        DRAFT, ACTIVE, CLOSED;

        public static BountyState asEnum(String state) {
            if (StringUtils.isBlank(state)) {
                // A missing state means ACTIVE, matching the fallback for unknown names below.
                return ACTIVE;
            }
            try {
                return BountyState.valueOf(state.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return ACTIVE;
            }
        }

        public boolean isDraft() {
            return this == DRAFT;
        }
    }

    @Data
    public static class BountyBehaviour {
        /**
         * Lombok makes a constructor from the final fields in declaration order, so the arguments
         * are (userResponseOps, userBountyOps).
         */
        private final UserOps userResponseOps;
        private final UserOps userBountyOps;

        @Data
        public static class UserOps {
            /**
             * The constructor order is (allowComments, allowRating).
             */
            private final boolean allowComments;
            private final boolean allowRating;
        }
    }

    @Data
    public static class ParentBounty {
        private String id;
        private String type;

        /**
         * A bounty standing for the parent, seen by the same user as the child.
         */
        public Bounty toBounty(Bounty child) {
            // The stub carries only id, type, myself and outbound; createdAt stays 0, so
            // isStoredInFirebase is false for it.
            Bounty parent = new Bounty();
            parent.setId(id);
            parent.setType(type);
            // child must be non-null, because its viewer and direction are copied onto the parent.
            parent.setMyself(child.getMyself());
            parent.setOutbound(child.isOutbound());
            return parent;
        }
    }

    /**
     * The bounty this one was derived or forwarded from.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class OriginBounty extends Bounty {
    }

    @Data
    public static class ContestInfo {
        /**
         * Nullable boxes, so a contest that has not started or ended can leave these unset instead
         * of 0.
         */
        private Long startedAt;
        private Long endedAt;
    }

    @Data
    public static class Summary {
        private Survey.SurveyResult surveyResult;
    }

    @Data
    public static class Stats {
        /**
         * A count that reads as 0 when absent.
         */
        private int subBounties;
    }

    @Data
    public static class Product {
        private String merchantId;
    }

    /**
     * The match that a MATCH bounty is about.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class MatchInfo extends ISports.MatchInfo {
        /**
         * A client-side mark that is never stored, like the flags of Bounty.
         */
        @Exclude
        @JsonIgnore
        private boolean mainMatch;
    }
}
