/*
 * Binds a bounty to one card view. setBounty fills the author, title, description and image,
 * rebuilds the survey or quiz option buttons, and wires bookmark, share and more to the listener.
 * It also switches between the action row and the contest buttons. Answering an option sends the
 * response and rebinds the same card. setButtonsVisibility lets the owner hide the action row, and
 * later binds respect that.
 */
package co.fenlafen.android.bounty;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.RichTextView;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.ContestUtils;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * One bounty card: author, title, text, picture, the options of a survey or quiz, the action
 * buttons, and for a running contest's question the Next button and countdown.
 */
public class BountyHolder extends RecyclerView.ViewHolder implements HolderHelper {
    /**
     * Description line cap on list cards when the display context asks for ellipsized text.
     */
    private static final int LIST_MAX_LINES = 3;

    private final BaseActivity activity;
    /**
     * Only passed on to the contest setup; may be null.
     */
    @Nullable
    private final View clickIconHolder;
    private final DisplayContext displayContext;
    private final Lists.DisplayMode displayMode;
    private final ImageView avatar;
    private final TextView authorName;
    private final TextView title;
    private final RichTextView description;
    private final ImageView image;
    private final LinearLayout options;
    private final View actions;
    private final ViewGroup contestButtons;
    /**
     * Remembered so that each setBounty keeps the action row hidden once the owner has hidden it.
     */
    private boolean buttonsVisible = true;

    public BountyHolder(BaseActivity activity, @Nullable View clickIconHolder, ResCache resCache, View itemView,
                        View snackbarView, DisplayContext displayContext, Lists.DisplayMode displayMode) {
        super(itemView);
        this.activity = activity;
        this.clickIconHolder = clickIconHolder;
        this.displayContext = displayContext;
        this.displayMode = displayMode;
        avatar = itemView.findViewById(R.id.card_author_avatar);
        authorName = itemView.findViewById(R.id.card_author_name);
        title = itemView.findViewById(R.id.card_title);
        description = itemView.findViewById(R.id.card_description);
        image = itemView.findViewById(R.id.card_image);
        options = itemView.findViewById(R.id.card_options);
        actions = itemView.findViewById(R.id.card_actions);
        contestButtons = itemView.findViewById(R.id.card_contest_buttons);
    }

    public void setBounty(Bounty bounty, OnBountyActionListener listener) {
        // The author shown is chosen with the AUTO preference this holder returns.
        User author = ViewUtils.getDisplayAuthor(bounty, getAuthorPref());
        ViewUtils.populateUser(author, authorName, avatar);
        avatar.setOnClickListener(v -> listener.onUserSelected(this, author));
        // A tap on the name behaves like a tap on the avatar.
        authorName.setOnClickListener(v -> avatar.callOnClick());
        ViewUtils.populateOrHide(title, bounty.getTitle());

        Survey survey = bounty.getAsSurvey();
        // A valid survey shows its question as the text instead of the description.
        String text = survey != null && survey.isValid() ? survey.getQuestion() : bounty.getDescriptionText();
        description.setRichText(text);
        // E.g. a list card with ellipsizing on shows at most 3 lines; a details card, or a context
        // without ellipsizing, shows the full text.
        description.setMaxLines(displayMode == Lists.DisplayMode.LIST && displayContext.isEllipsizeText()
                ? LIST_MAX_LINES : Integer.MAX_VALUE);
        description.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        // The preview shows only when the attachments object has a non-empty list.
        boolean hasImages = bounty.getAttachments() != null && bounty.getAttachments().getAttachments() != null
                && !bounty.getAttachments().getAttachments().isEmpty();
        image.setVisibility(hasImages ? View.VISIBLE : View.GONE);
        if (hasImages) ViewUtils.displayAttachmentsPreview(image, bounty);

        populateOptions(bounty, survey, listener);

        itemView.findViewById(R.id.card_action_bookmark).setOnClickListener(v ->
                listener.onBountyActionSelected(BountyAction.BOOKMARK, bounty, this));
        itemView.findViewById(R.id.card_action_share).setOnClickListener(v ->
                listener.onBountyActionSelected(BountyAction.SHARE, bounty, this));
        itemView.findViewById(R.id.card_action_more).setOnClickListener(v -> {
            // The more button reacts only for a DefaultBountyActionListener; other listeners get
            // no more-options call.
            if (listener instanceof DefaultBountyActionListener) {
                ((DefaultBountyActionListener) listener).onBountyMoreOptions(bounty);
            }
        });
        // Only list cards open the bounty on tap.
        if (displayMode == Lists.DisplayMode.LIST) {
            itemView.setOnClickListener(v -> listener.onBountySelected(this, bounty));
        }

        boolean question = ContestUtils.canActUponQuestion(bounty);
        contestButtons.setVisibility(question ? View.VISIBLE : View.GONE);
        // A question the user can act on shows the contest buttons instead of the action row,
        // whatever buttonsVisible says.
        actions.setVisibility(buttonsVisible && !question ? View.VISIBLE : View.GONE);
        if (question) {
            ContestUtils.setupContestQuestion(clickIconHolder, contestButtons, bounty, this, listener);
        }
    }

    /**
     * One button per option. Before I answer, a tap answers (a contest's question only while the
     * contest runs); after, my answer is marked, right in green and wrong in red for a quiz.
     */
    private void populateOptions(Bounty bounty, @Nullable Survey survey, OnBountyActionListener listener) {
        // Old buttons are removed first, because the holder is rebound for other bounties and
        // after answering.
        options.removeAllViews();
        if (survey == null || !survey.isValid()) {
            options.setVisibility(View.GONE);
            return;
        }
        options.setVisibility(View.VISIBLE);
        BountyResponse mine = bounty.getMyResponse(Services.get().getUserService().getMyUser());
        boolean canAnswer = mine == null && (!ContestUtils.isContestSubBounty(bounty) || bounty.isParentInProgress());
        Integer maxWeight = survey.getMaxWeight();
        for (Survey.Option option : survey.getOptions()) {
            Button button = new Button(options.getContext());
            // E.g. an option with code A and text Paris reads as A, then the bullet separator, a
            // space and Paris.
            button.setText(option.getCode() + Survey.BULLET_SEP + " " + option.getText());
            button.setAllCaps(false);
            button.setEnabled(canAnswer);
            // Only my chosen option is coloured. A plain survey uses the accent colour; a quiz
            // uses green when the option is correct at the survey's max weight and red otherwise.
            if (mine != null && StringUtils.equals(mine.getChoice(), option.getCode())) {
                // A quiz is recognised when either the survey's type or the bounty's type is MCQ.
                boolean quiz = survey.getTypeAsEnum() == Survey.SurveyType.MCQ || bounty.getTypeAsEnum() == Bounty.BountyType.MCQ;
                int color = !quiz ? R.color.colorAccent
                        : option.isCorrectChoice(maxWeight) ? R.color.edge_green : R.color.edge_red;
                button.setBackgroundColor(ContextCompat.getColor(options.getContext(), color));
            }
            // Disabled buttons receive no clicks, so the listener fires only while answering is
            // allowed.
            button.setOnClickListener(v -> answer(bounty, option, listener));
            options.addView(button);
        }
    }

    private void answer(Bounty bounty, Survey.Option option, OnBountyActionListener listener) {
        try {
            Services.get().getResponseService().sendSurveyResponse(bounty, option);
            // Rebinding rebuilds the options from the bounty's current state. On a validation
            // error the card is left as it was and the error goes to AppUtil.handle.
            setBounty(bounty, listener);
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
        }
    }

    public void setButtonsVisibility(boolean visible) {
        buttonsVisible = visible;
        // Applies at once; the next setBounty still hides the row for a contest question.
        actions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public AuthorPref getAuthorPref() {
        return AuthorPref.AUTO;
    }

    @Override
    public View getDetailsAnimatedView() {
        return image;
    }

    @Override
    public View getUserAnimatedView() {
        return avatar;
    }
}
