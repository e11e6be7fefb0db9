package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

/**
 * A comment on a bounty or response, with an optional rating and reward.
 */
@Data
@IgnoreExtraProperties
public class Comment {
    private String id;
    private User author;
    private String text;
    private Integer rating;
    private String reward;
    private long createdAt;
}
