/*
 * Binds one comment row: the author's name and avatar, the text, one line that combines a star
 * rating with a formatted reward, and an inline translation panel. setComment is called once per
 * bind and sets every view again, including the close listener, so a recycled holder keeps nothing
 * from the comment it showed before.
 */
package co.fenlafen.android.bounty;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.TranslationsHandler;
import co.fenlafen.android.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A comment: its author, text, and the rating or reward it gives.
 */
public class CommentHolder extends RecyclerView.ViewHolder {
    private final ImageView avatar;
    private final TextView author;
    private final TextView text;
    private final TextView rating;
    private final TextView translateButton;
    private final TextView translationLabel;
    private final TextView translation;
    private final TextView closeTranslation;

    public CommentHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.comment_avatar);
        author = itemView.findViewById(R.id.comment_author);
        text = itemView.findViewById(R.id.comment_text);
        rating = itemView.findViewById(R.id.comment_rating);
        translateButton = itemView.findViewById(R.id.comment_translate_btn);
        translationLabel = itemView.findViewById(R.id.comment_translation_lbl);
        translation = itemView.findViewById(R.id.comment_translation);
        closeTranslation = itemView.findViewById(R.id.comment_translation_close);
    }

    /**
     * The extra line is built in order: stars first, then the reward after a two-space gap.
     */
    public void setComment(Comment comment, Bounty bounty, @Nullable BountyResponse response, BaseActivity activity) {
        ViewUtils.populateUser(comment.getAuthor(), author, avatar);
        ViewUtils.populateOrHide(text, comment.getText());
        StringBuilder extra = new StringBuilder();
        if (comment.getRating() != null) {
            // A negative rating is clamped to zero stars; a rating of 3 gives three star
            // characters.
            extra.append(StringUtils.repeat('\u2605', Math.max(0, comment.getRating())));
        }
        // When valueOf gives null or an empty reward, nothing is added for the reward.
        Reward reward = Reward.valueOf(comment.getReward());
        if (reward != null && !reward.isEmpty()) {
            // The gap is added only when stars come before the reward, so a reward alone has no
            // leading spaces.
            if (extra.length() > 0) extra.append("  ");
            extra.append(CurrencyUtils.formatReward(activity, reward));
        }
        // With neither a rating nor a reward, this gets an empty string.
        ViewUtils.populateOrHide(rating, extra.toString());

        // the translate button shows when the text's language can be translated to the device's
        TranslationsHandler.handleTranslation(activity, translateButton, translationLabel, closeTranslation,
                translation, comment.getText(), translation::setText);
        // Closing hides the label, the translation and the close button together, and shows the
        // translate button again.
        closeTranslation.setOnClickListener(v -> {
            ViewUtils.setVisibility(View.GONE, translationLabel, translation, closeTranslation);
            translateButton.setVisibility(View.VISIBLE);
        });
    }
}
