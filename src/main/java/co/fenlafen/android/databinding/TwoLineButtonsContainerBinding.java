/*
 * Binds the two_line_buttons_container layout, whose root is a ConstraintLayout, to four typed
 * child views, one of them a ProgressView. inflate builds the view tree, optionally attaches it,
 * and passes the root to bind. bind looks up each child by ID in a fixed order. It either returns
 * a binding with all four set or throws NullPointerException naming the first missing ID.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.ProgressView;

public final class TwoLineButtonsContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView leftAction;

  @NonNull
  public final FrameLayout leftContainer;

  @NonNull
  public final ProgressView leftTimer;

  @NonNull
  public final TextView rightAction;

  /**
   * Only bind calls this, and only after confirming all four views exist.
   */
  private TwoLineButtonsContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView leftAction, @NonNull FrameLayout leftContainer,
      @NonNull ProgressView leftTimer, @NonNull TextView rightAction) {
    this.rootView = rootView;
    this.leftAction = leftAction;
    this.leftContainer = leftContainer;
    this.leftTimer = leftTimer;
    this.rightAction = rightAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoLineButtonsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoLineButtonsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and then added by hand, so the method keeps a reference to the
    // inflated root itself. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.two_line_buttons_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoLineButtonsContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, so on break it identifies the missing view. Example:
    // if left_timer is absent, left_action and left_container are found and the message names
    // left_timer.
    missingId: {
      id = R.id.left_action;
      TextView leftAction = ViewBindings.findChildViewById(rootView, id);
      if (leftAction == null) {
        break missingId;
      }

      id = R.id.left_container;
      FrameLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.left_timer;
      ProgressView leftTimer = ViewBindings.findChildViewById(rootView, id);
      if (leftTimer == null) {
        break missingId;
      }

      id = R.id.right_action;
      TextView rightAction = ViewBindings.findChildViewById(rootView, id);
      if (rightAction == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound view is not a ConstraintLayout.
      return new TwoLineButtonsContainerBinding((ConstraintLayout) rootView, leftAction,
          leftContainer, leftTimer, rightAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
