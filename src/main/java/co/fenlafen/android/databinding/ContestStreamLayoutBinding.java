/*
 * Gives typed access to the views of the contest_stream_layout card. Both inflate forms build the
 * view tree and hand it to bind, which looks up each required child by ID and builds the binding.
 * bind throws on the first child it cannot find, so the layout must declare all seven IDs, and its
 * root must be a FrameLayout. getRoot returns that root for adding to a parent or using as a list
 * row.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.RichTextView;

/**
 * Holds the views of the contest_stream_layout layout (a contest card row), whose root must be a FrameLayout.
 */
public final class ContestStreamLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView contestStreamBtn;

  @NonNull
  public final ImageView contestStreamCoverImg;

  @NonNull
  public final View coverOverlay;

  @NonNull
  public final RichTextView description;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userPicture;

  @NonNull
  public final TextView userReputation;

  /**
   * Private, so a binding can only come from bind, which has already found every view.
   */
  private ContestStreamLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView contestStreamBtn,
      @NonNull ImageView contestStreamCoverImg,
      @NonNull View coverOverlay,
      @NonNull RichTextView description,
      @NonNull TextView userName,
      @NonNull ImageView userPicture,
      @NonNull TextView userReputation) {
    this.rootView = rootView;
    this.contestStreamBtn = contestStreamBtn;
    this.contestStreamCoverImg = contestStreamCoverImg;
    this.coverOverlay = coverOverlay;
    this.description = description;
    this.userName = userName;
    this.userPicture = userPicture;
    this.userReputation = userReputation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContestStreamLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build the root's layout params for, so the
    // root's XML layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContestStreamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent only lets it build the root's layout params,
    // and attaching is done by addView below when asked.
    View root = inflater.inflate(R.layout.contest_stream_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContestStreamLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so after a break id holds the missing view's
    // ID. Only the first missing view is reported, even when several are absent.
    missingId: {
      id = R.id.contest_stream_btn;
      TextView contestStreamBtn = ViewBindings.findChildViewById(rootView, id);
      if (contestStreamBtn == null) {
        break missingId;
      }

      id = R.id.contest_stream_cover_img;
      ImageView contestStreamCoverImg = ViewBindings.findChildViewById(rootView, id);
      if (contestStreamCoverImg == null) {
        break missingId;
      }

      id = R.id.cover_overlay;
      View coverOverlay = ViewBindings.findChildViewById(rootView, id);
      if (coverOverlay == null) {
        break missingId;
      }

      id = R.id.description;
      RichTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_picture;
      ImageView userPicture = ViewBindings.findChildViewById(rootView, id);
      if (userPicture == null) {
        break missingId;
      }

      id = R.id.user_reputation;
      TextView userReputation = ViewBindings.findChildViewById(rootView, id);
      if (userReputation == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new ContestStreamLayoutBinding((FrameLayout) rootView, contestStreamBtn, contestStreamCoverImg, coverOverlay, description, userName, userPicture, userReputation);
    }
    // getResourceName turns the numeric ID into its resource name, so the exception names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
