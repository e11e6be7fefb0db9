/*
 * Fills the comments area of a bounty, or of a response to it, from a Firebase query and moves
 * reward-only entries into a ratings area that can be opened and closed. The constructor reads the
 * bounty type's behaviour to decide whether comments and ratings are allowed. setupComments sets
 * the container's starting visibility and then adds a value listener. On each data change that
 * listener clears and rebuilds both holders from the full list. The container and activity are
 * held weakly, and the listener removes itself once either is gone or the activity is finishing.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.CommentHolder;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentsLoader {

    /**
     * Used as the toggle button's tag: a non-null tag means the ratings area is showing.
     */
    private static final Object VISIBILITY_TAG = new Object();

    /**
     * Weak references keep the long-lived Firebase listener from holding the views and activity in
     * memory.
     */
    private final WeakReference<LinearLayout> mContainer;
    private final WeakReference<BaseActivity> mActivity;
    private final boolean mHideContainerIfNoComments;
    private final Bounty mBounty;
    private final BountyResponse mBountyResponse;
    private final boolean allowRatings;
    private final boolean allowComments;

    public CommentsLoader(final Bounty bounty,
                          final LinearLayout container,
                          final BaseActivity activity) {
        // No response is given, so the bounty's own rules apply, and the container is not hidden
        // while there are no comments.
        this(bounty, null, container, activity, false);
    }

    public CommentsLoader(final Bounty bounty,
                          @Nullable final BountyResponse bountyResponse,
                          final LinearLayout container,
                          final BaseActivity activity,
                          final boolean hideContainerIfNoComments){
        mContainer = new WeakReference<>(container);
        mActivity = new WeakReference<>(activity);
        mHideContainerIfNoComments = hideContainerIfNoComments;
        mBounty = bounty;
        mBountyResponse = bountyResponse;

        final Bounty.BountyBehaviour behaviour = bounty.getTypeAsEnum().getBehaviour();
        // A response uses the rules for responses; otherwise the bounty's own rules apply.
        final Bounty.BountyBehaviour.UserOps userOps = bountyResponse != null ?
                behaviour.getUserResponseOps() : behaviour.getUserBountyOps();
        allowComments = userOps.isAllowComments();
        allowRatings = userOps.isAllowRating();
    }

    /**
     * With removeAllViews true only the visibility is set and no listener is added. Each call with
     * false adds a new listener to the query.
     */
    public void setupComments(final Query commentsQuery, final boolean removeAllViews) {
        if (mContainer.get() != null) {
            // When hiding is requested the container starts hidden and is shown only once a
            // comment arrives.
            mContainer.get().setVisibility(allowComments && !mHideContainerIfNoComments ?
                    View.VISIBLE : View.GONE);
        }

        if (allowComments && !removeAllViews) {
            commentsQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot snapshot) {
                    // Data can arrive after the activity has finished or the views were released;
                    // the listener is then dropped.
                    if (mContainer.get() == null ||
                            mActivity.get() == null || mActivity.get().isFinishing()) {
                        commentsQuery.removeEventListener(this);
                        return;
                    }
                    final LinearLayout commentsHolder = mContainer.get()
                            .findViewById(R.id.comments_holder);
                    // Both holders are emptied on each update because a value listener always
                    // delivers the whole list, not just the changes.
                    commentsHolder.removeAllViews();

                    final LinearLayout ratingsHolder = mContainer.get()
                            .findViewById(R.id.comments_ratings_holder);
                    ratingsHolder.removeAllViews();

                    boolean anyRatings = false;

                    if (snapshot.exists() && snapshot.getChildrenCount() > 0) {
                        final List<Comment> commentsList = new ArrayList<>();

                        for (DataSnapshot snapshotChild : snapshot.getChildren()) {
                            // Children that cannot be read as a Comment come back null and are
                            // skipped.
                            final Comment comment = DataUtils.getValue(snapshotChild, Comment.class);

                            if (comment == null) {
                                continue;
                            }
                            comment.setId(snapshotChild.getKey());
                            commentsList.add(comment);
                        }

                        // Only shows the container; this listener never hides it again if comments
                        // are later removed.
                        if (mHideContainerIfNoComments &&
                                mContainer.get() != null && !commentsList.isEmpty()) {
                            mContainer.get().setVisibility(View.VISIBLE);
                        }

                        for (final Comment comment : commentsList) {
                            final View commentView = LayoutInflater
                                    .from(mActivity.get()).inflate(R.layout.item_bounty_comment,
                                    commentsHolder, false);
                            final CommentHolder commentHolder = new CommentHolder(commentView);

                            commentHolder.setComment(comment, mBounty,
                                    mBountyResponse, mActivity.get());

                            // Reward-only entries go to the ratings area when ratings are allowed
                            // and are left out entirely when they are not.
                            if (ViewUtils.isRewardOnly(comment)) {
                                if (allowRatings) {
                                    anyRatings = true;
                                    ratingsHolder.addView(commentView);
                                }
                            } else {
                                commentsHolder.addView(commentView);
                            }
                        }
                    }

                    final TextView toggleDetailsBtn = mContainer.get()
                            .findViewById(R.id.comments_toggle_rate_details_btn);

                    if (anyRatings) {
                        toggleDetailsBtn.setVisibility(View.VISIBLE);
                        // The click listener is replaced on each update, but the tag stays. An
                        // open ratings area therefore stays open, and the next click closes it.
                        toggleDetailsBtn.setOnClickListener(v -> {
                            final boolean visible = toggleDetailsBtn.getTag() == null;
                            toggleDetailsBtn.setTag(visible ? VISIBILITY_TAG : null);
                            toggleDetailsBtn.setText(visible ? R.string.lbl_hide_rate_details
                                    : R.string.lbl_see_rate_details);
                            ratingsHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
                        });
                    } else {
                        // With no ratings both the button and the ratings area are hidden, so a
                        // stale open state cannot show an empty area.
                        toggleDetailsBtn.setVisibility(View.GONE);
                        ratingsHolder.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) { }
            });
        }
    }
}
