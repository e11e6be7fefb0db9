/*
 * Static view helpers used across screens: sizing and visibility, image loading through Glide with
 * placeholder, crop and dim options, filling in user and bounty text and attachments, and dialog,
 * menu, toolbar and pager setup. State that must outlive one call is kept in view tags: a disabled
 * marker under tag_enabled, a state string under tag_state, and a running CountDownTimer under
 * tag_timer. Several overloads only fill in default flags and forward to the full method.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.chat.ChatMessageAttachments;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.ui.RichTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * View helpers.
 */
public class ViewUtils {
    /**
     * Stored under the tag_enabled key by setButtonEnabled and compared by isTagged.
     */
    private static final String TAG_DISABLED = "disabled";

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel. At a density of 2.75, 56 dp becomes 154 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getDefaultActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Uses the theme's action bar size when it resolves, else 56 dp converted to pixels.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dpToPx(context, 56);
    }

    @DrawableRes
    public static int getResource(Context context, @AttrRes int attr) {
        // Returns 0 when the theme does not set the attribute. The array is recycled in finally
        // even on the return path.
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void show(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers can pass views that may be absent.
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void populateOrHide(TextView view, @Nullable String text) {
        // Only null or empty text hides the view; whitespace-only text is shown.
        if (StringUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the views to the style (BOLD or NORMAL) of their current font.
     */
    public static void setTextViewsStyle(int typefaceStyle, TextView... views) {
        for (TextView view : views) {
            // Typeface.create derives the style from the view's current typeface, so its family is
            // kept.
            view.setTypeface(Typeface.create(view.getTypeface(), typefaceStyle));
        }
    }

    public static void loadImage(ImageView view, String url, @DrawableRes int placeholder, @Nullable Object options,
                                 boolean circleCrop) {
        // Forwards with no center crop and no dimming.
        loadImage(view, url, placeholder, options, circleCrop, false, false);
    }

    public static void loadImage(ImageView view, String url, @DrawableRes int placeholder, @Nullable Object options,
                                 boolean circleCrop, boolean centerCrop) {
        // Forwards with no dimming.
        loadImage(view, url, placeholder, options, circleCrop, centerCrop, false);
    }

    /**
     * Loads the image (the placeholder for none), cropped to a circle or to the view; blurred
     * images are shown dimmed.
     */
    public static void loadImage(ImageView view, String url, @DrawableRes int placeholder, @Nullable Object options,
                                 boolean circleCrop, boolean centerCrop, boolean blur) {
        // An empty url makes no Glide request; the placeholder is set directly unless it is 0.
        if (StringUtils.isEmpty(url)) {
            if (placeholder != 0) view.setImageResource(placeholder);
            return;
        }
        // Only a RequestOptions instance is used as options; any other object, or null, starts
        // from fresh options.
        RequestOptions requestOptions = options instanceof RequestOptions ? (RequestOptions) options : new RequestOptions();
        // The placeholder also stands in when loading fails.
        if (placeholder != 0) requestOptions = requestOptions.placeholder(placeholder).error(placeholder);
        // Circle crop takes priority when both crop flags are set.
        if (circleCrop) requestOptions = requestOptions.circleCrop();
        else if (centerCrop) requestOptions = requestOptions.centerCrop();
        RequestBuilder<?> request = Glide.with(view.getContext()).load(url).apply(requestOptions);
        request.into(view);
        // Blurred images are set to half opacity; others to full, which undoes an earlier dim on a
        // reused view.
        view.setAlpha(blur ? 0.5f : 1f);
    }

    /**
     * Name, avatar and reputation of the user; the reputation's colour is the Integer tag of its
     * view.
     */
    public static void populateUser(Context context, User user, TextView nameView, ImageView pictureView,
                                    TextView reputationView) {
        populateUser(user, nameView, pictureView);
        if (reputationView != null) {
            // A null user or reputation leaves the view empty rather than showing "null".
            Integer reputation = user != null ? user.getReputation() : null;
            reputationView.setText(reputation != null ? String.valueOf(reputation) : "");
            // The colour is applied only when the caller stored an Integer tag on the view.
            if (reputationView.getTag() instanceof Integer) reputationView.setTextColor((Integer) reputationView.getTag());
        }
    }

    /**
     * The avatar (a letter placeholder for none) and, if a view is given, the name.
     */
    public static void populateUser(@Nullable User user, @Nullable TextView nameView, ImageView avatar) {
        // A null user or name gives an empty string, so the initial below falls back to "?".
        String name = user != null ? StringUtils.defaultString(user.getName()) : "";
        if (nameView != null) nameView.setText(name);
        if (user != null && StringUtils.isNotEmpty(user.getAvatar())) {
            loadImage(avatar, user.getAvatar(), R.drawable.profile_image_placeholder, null, true);
        } else {
            // For no avatar a drawn oval with one letter is used. A name "ada" gives "A",
            // uppercased in the root locale so the result does not depend on device language.
            avatar.setImageDrawable(TextDrawable.builder(avatar.getContext()).beginConfig()
                    .shape(new android.graphics.drawable.shapes.OvalShape()).fontSize(-1f).endConfig()
                    .build(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(java.util.Locale.ROOT),
                            ContextCompat.getColor(avatar.getContext(), R.color.colorPrimary)));
        }
    }

    /**
     * The company stands as author when the author acts for it (AUTO) or when asked.
     */
    public static User getDisplayAuthor(Bounty bounty, HolderHelper.AuthorPref pref) {
        User author = bounty.getAuthor();
        // The current user's own profile counts as a company only when its kind is COMPANY.
        User company = bounty.getMyself() != null && bounty.getMyself().getKindAsEnum() == User.UserKind.COMPANY
                ? bounty.getMyself() : null;
        switch (pref) {
            case COMPANY:
                // Without a company profile the author is used instead.
                return company != null ? company : User.ensureUser(author);
            case AUTO:
                return author != null && author.getKindAsEnum() == User.UserKind.COMPANY ? author : User.ensureUser(author);
            default:
                // Every other preference shows the author.
                return User.ensureUser(author);
        }
    }

    /**
     * The bounty's title and description; with full, the whole description.
     */
    public static void setRichViewText(TextView view, Bounty bounty, boolean full) {
        StringBuilder text = new StringBuilder();
        if (StringUtils.isNotEmpty(bounty.getTitle())) text.append(bounty.getTitle());
        // For a multiple-choice bounty with a survey, the survey question replaces the
        // description.
        String description = bounty.getAsSurvey() != null && bounty.getTypeAsEnum() == Bounty.BountyType.MCQ
                ? bounty.getAsSurvey().getQuestion() : bounty.getDescriptionText();
        if (StringUtils.isNotEmpty(description)) {
            // The newline is added only when a title is already there, so a bounty with only a
            // description does not start with a blank line.
            if (text.length() > 0) text.append('\n');
            text.append(description);
        }
        if (view instanceof RichTextView) {
            ((RichTextView) view).setRichText(text.toString());
        } else {
            view.setText(text);
        }
        // Applies only when full is false: the max line count is kept at one or more.
        if (!full) view.setMaxLines(Math.max(view.getMaxLines(), 1));
    }

    public static void setRichViewText(RichTextView view, String text) {
        view.setRichText(text);
    }

    public static void setRoundedColorBackground(View view, @ColorInt int color, @DimenRes int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The radius is a dimension resource, converted to pixels for the drawable.
        background.setCornerRadius(view.getResources().getDimension(radius));
        view.setBackground(background);
    }

    /**
     * The same as the overload above with the view last; it only reorders the arguments.
     */
    public static void setRoundedColorBackground(@ColorInt int color, @DimenRes int radius, View view) {
        setRoundedColorBackground(view, color, radius);
    }

    /**
     * Plain clicks of a text-selectable view (a long press still selects).
     */
    public static void listenToSelectableTextViewClicks(TextView view, View.OnClickListener listener) {
        view.setOnClickListener(v -> {
            // A click that ends a text selection is ignored, so selecting text does not also
            // trigger the action.
            if (!view.hasSelection()) listener.onClick(v);
        });
    }

    public static void displayAttachmentsPreview(ImageView view, Bounty bounty) {
        // Only inline image attachments are considered, and the first one is the preview. With
        // none, loadImage shows the image placeholder.
        List<Attachments.Attachment> images = bounty.getAttachments() != null
                ? bounty.getAttachments().getAttachments(Attachments.Attachment.DisplayStyle.INLINE,
                Attachments.Attachment.AttachmentType.IMAGE) : null;
        String url = images != null && !images.isEmpty() ? images.get(0).getUrl() : null;
        loadImage(view, url, R.drawable.image_placeholder, null, false, true);
    }

    public static void populateAlbumInfo(TextView view, Bounty bounty) {
        // Counts all attachments, not only images. The count is passed twice: to pick the plural
        // form and as the format argument, so 3 gives the text for "3 photos".
        int count = bounty.getAttachments() != null && bounty.getAttachments().getAttachments() != null
                ? bounty.getAttachments().getAttachments().size() : 0;
        view.setText(view.getResources().getQuantityString(R.plurals.photos, count, count));
    }

    /**
     * The bounty's attachments as a collage, in the container, described by the text (which its
     * caller shows already).
     */
    public static void displayAttachments(BaseActivity activity, ViewGroup container, @Nullable Object listener,
                                           Bounty bounty, String descriptionText, boolean editable,
                                           ImagesCollage.ImageType imageType, int marginPx, @Nullable Object extra) {
        // Cleared first so that calling it again replaces the collage instead of stacking a second
        // one. A bounty with no attachments leaves the container empty.
        container.removeAllViews();
        if (bounty.getAttachments() != null && bounty.getAttachments().getAttachments() != null) {
            ImagesCollage collage = new ImagesCollage(activity);
            collage.setContentDescription(descriptionText);
            collage.setAttachments(bounty.getAttachments().getAttachments(), imageType,
                    marginPx < 0 ? dpToPx(activity, 4) : marginPx);
            container.addView(collage);
        }
    }

    public static void displayInlineAttachments(BaseActivity activity, ViewGroup container, ChatMessageAttachments owner,
                                                boolean editable, ImagesCollage.ImageType imageType, int marginPx,
                                                @Nullable Object extra, List<Attachments.Attachment> inlineAttachments) {
        // Unlike displayAttachments, the container is not cleared first, so each call adds another
        // collage.
        ImagesCollage collage = new ImagesCollage(activity);
        collage.setAttachments(inlineAttachments, imageType, marginPx < 0 ? dpToPx(activity, 4) : marginPx);
        container.addView(collage);
    }

    /**
     * A link line per video.
     */
    public static void displayYoutubeAttachments(BaseActivity activity, ViewGroup container, List<?> youtubeAttachments) {
        for (Object video : youtubeAttachments) {
            TextView link = new TextView(activity);
            // Each item is shown as its String.valueOf text, and web URLs in it become tappable
            // links.
            link.setText(String.valueOf(video));
            link.setAutoLinkMask(android.text.util.Linkify.WEB_URLS);
            container.addView(link);
        }
    }

    public static void displayAttachment(BaseActivity activity, ImageView view, Attachments.Attachment attachment,
                                         int n, boolean circle, ImageView.ScaleType scaleType) {
        // The scale type is set before loading so it applies to the placeholder too.
        view.setScaleType(scaleType);
        if (attachment.getTypeAsEnum() == Attachments.Attachment.AttachmentType.IMAGE) {
            loadImage(view, attachment.getUrl(), R.drawable.image_placeholder, null, circle);
        } else {
            // Any non-image attachment gets the generic document icon.
            view.setImageResource(R.drawable.ic_document);
        }
    }

    /**
     * A comment with no text that only rates or rewards.
     */
    public static boolean isRewardOnly(Comment comment) {
        Reward reward = Reward.valueOf(comment.getReward());
        // Text that is null or only whitespace counts as none. A rating, or a reward that is
        // present and not empty, is then required.
        return StringUtils.isBlank(comment.getText()) && (comment.getRating() != null || (reward != null && !reward.isEmpty()));
    }

    /**
     * Pages change over the given time when set from code.
     */
    public static void updateViewPagerScrollDuration(ViewPager pager, int millis) {
        try {
            // Replaces the pager's private scroller through reflection. The subclass ignores the
            // requested duration, so every scroll, 200 ms or 600 ms, lasts millis. If the field
            // cannot be reached, the warning is logged and the pager keeps its default timing.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(pager, new Scroller(pager.getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, millis);
                }
            });
        } catch (ReflectiveOperationException e) {
            Timber.w(e, "Cannot set the pager's scroll duration");
        }
    }

    public static void updatePageHeaderBackground(View imageView, String url, String debugTag) {
        // A view that is not an ImageView is not loaded, but the url is still logged.
        if (imageView instanceof ImageView) {
            loadImage((ImageView) imageView, url, R.drawable.startup_bkg, null, false, true);
        }
        Timber.d("%s header %s", debugTag, url);
    }

    public static void setActionBarVisible(Activity activity, boolean visible) {
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            // Nothing happens for activities without a support action bar.
            if (bar != null) {
                if (visible) bar.show();
                else bar.hide();
            }
        }
    }

    public static void setToolbarCollapsible(CollapsingToolbarLayout layout, boolean collapsible) {
        // Only the first child's collapse mode is changed: parallax when collapsible, off
        // otherwise. The collapsing title follows the same flag.
        View child = layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
        if (child != null && child.getLayoutParams() instanceof CollapsingToolbarLayout.LayoutParams) {
            ((CollapsingToolbarLayout.LayoutParams) child.getLayoutParams()).setCollapseMode(collapsible
                    ? CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
                    : CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);
        }
        layout.setTitleEnabled(collapsible);
    }

    public static void removeTitle(Dialog dialog) {
        // The window feature has to be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Fractions in (0,1] of the screen, or LayoutParams constants (-1, -2).
     */
    public static void setDialogSize(DialogFragment fragment, double width, double height) {
        Dialog dialog = fragment.getDialog();
        // Returns without effect before the dialog or its window exists.
        if (dialog == null || dialog.getWindow() == null) return;
        android.util.DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
        dialog.getWindow().setLayout(size(width, metrics.widthPixels), size(height, metrics.heightPixels));
    }

    private static int size(double value, int screen) {
        // A positive value is a fraction of the screen: 0.9 of 1080 px gives 972. Zero or a
        // negative value passes through as is, so -1 and -2 act as MATCH_PARENT and WRAP_CONTENT.
        return value > 0 ? (int) (value * screen) : (int) value;
    }

    /**
     * A text button as the item's action view.
     */
    public static MenuItem setupMenuItem(Context context, MenuItem item, String title, boolean enabled,
                                         View.OnClickListener onClick) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        int padding = dpToPx(context, 12);
        button.setPadding(padding, 0, padding, 0);
        // A disabled item only gets the grey colour. The click listener is attached either way, so
        // callers must check the state in it.
        button.setTextColor(ContextCompat.getColor(context, enabled ? R.color.color_white : R.color.edge_light_grey));
        button.setOnClickListener(onClick);
        item.setTitle(title);
        item.setActionView(button);
        return item;
    }

    /**
     * Looks disabled (and is tagged so) but still takes clicks.
     */
    public static void setButtonEnabled(View button, boolean enabled, @DrawableRes int enabledBg, @DrawableRes int disabledBg) {
        button.setBackgroundResource(enabled ? enabledBg : disabledBg);
        // Enabling stores null, which clears the marker that isTagged looks for.
        button.setTag(R.id.tag_enabled, enabled ? null : TAG_DISABLED);
    }

    public static boolean isTagged(View view) {
        return TAG_DISABLED.equals(view.getTag(R.id.tag_enabled));
    }

    public static boolean isTaggedAsEmpty(View view) {
        // Compares the tag_state tag with the shop state strings; an untagged view is neither
        // empty nor default.
        return ShopUtils.TAG_EMPTY.equals(view.getTag(R.id.tag_state));
    }

    public static boolean isTaggedAsDefault(View view) {
        return ShopUtils.TAG_DEFAULT.equals(view.getTag(R.id.tag_state));
    }

    public static boolean isDestroyed(@Nullable Activity activity) {
        // A null activity counts as destroyed, so callers can use this as one guard before
        // touching the UI.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void cleanupTimer(@Nullable View view, String reason) {
        if (view == null) return;
        Object timer = view.getTag(R.id.tag_timer);
        // Only a CountDownTimer is cancelled, but the tag is cleared in every case.
        if (timer instanceof CountDownTimer) {
            ((CountDownTimer) timer).cancel();
            Timber.d("Timer stopped: %s", reason);
        }
        view.setTag(R.id.tag_timer, null);
    }

    public static void startAndTagTimer(View view, CountDownTimer timer, String label) {
        // Any timer already on the view is cancelled first, so this method keeps at most one
        // running timer per view.
        cleanupTimer(view, label);
        view.setTag(R.id.tag_timer, timer);
        timer.start();
    }

    /**
     * Keeps the last rows in sight when the list's height changes (the keyboard opens).
     */
    public static void fixRecyclerViewScrollIssues(RecyclerView recyclerView, AtomicInteger verticalScrollOffset) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The caller's counter keeps the running sum of vertical scroll; it is not read
                // here.
                verticalScrollOffset.addAndGet(dy);
            }
        });
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // A shrink of the list's bottom edge is scrolled away. With the bottom going from 1800
            // to 1100, the list scrolls down 700 px. Growth gives a negative delta and no scroll.
            int delta = oldBottom - bottom;
            if (delta > 0) recyclerView.scrollBy(0, delta);
        });
    }

    public static void updateWidthParams(View view, ViewGroup.MarginLayoutParams lp, int width) {
        lp.width = width;
        view.setLayoutParams(lp);
    }

    public static void toggleSilently(CompoundButton button, boolean checked,
                                      CompoundButton.OnCheckedChangeListener listenerToRestore) {
        // The listener is removed for the change and restored after, so setting the state from
        // code does not run it.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listenerToRestore);
    }

    public static void addTextChangeListener(TextWatcher watcher, EditText... fields) {
        // The same watcher is added to every field, so it must not assume which field changed.
        for (EditText field : fields) field.addTextChangedListener(watcher);
    }

    /**
     * The field shows the drawable and opens the list on a tap.
     */
    public static void setupEditTextWithDrawable(EditText field, @DrawableRes int drawable, ListAdapter adapter,
                                                 AdapterView.OnItemClickListener onItemClick, boolean focusable) {
        field.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0);
        // With focusable false, a tap goes to the click listener and opens the list instead of the
        // keyboard.
        field.setFocusable(focusable);
        ListPopupWindow popup = new ListPopupWindow(field.getContext());
        popup.setAnchorView(field);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The caller's handler runs first, then the popup closes.
            onItemClick.onItemClick(parent, view, position, id);
            popup.dismiss();
        });
        field.setOnClickListener(v -> popup.show());
    }
}
