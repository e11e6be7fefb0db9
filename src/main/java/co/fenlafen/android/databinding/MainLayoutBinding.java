/*
 * Gives typed access to the views of the main screen's main_layout: the bottom navigation bar, the
 * fragment container, the loading container, the snackbar area and the toolbar. The inflate forms
 * build the tree and pass it to bind, which finds each child by ID and fails on the first one
 * missing. The root must be a DrawerLayout, returned by getRoot for use as the screen's content.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

/**
 * Holds the views of the main_layout layout (the main screen), whose root must be a DrawerLayout.
 */
public final class MainLayoutBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The bottom bar comes from the AHBottomNavigation library, so the layout must use that class
   * for this ID.
   */
  @NonNull
  public final AHBottomNavigation bottomNavigationBar;

  @NonNull
  public final FrameLayout frameFragmentContainers;

  @NonNull
  public final FrameLayout mainLoadingContainer;

  @NonNull
  public final CoordinatorLayout snackbarLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances only come from bind after all five children have been found.
   */
  private MainLayoutBinding(@NonNull DrawerLayout rootView,
      @NonNull AHBottomNavigation bottomNavigationBar,
      @NonNull FrameLayout frameFragmentContainers,
      @NonNull FrameLayout mainLoadingContainer,
      @NonNull CoordinatorLayout snackbarLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavigationBar = bottomNavigationBar;
    this.frameFragmentContainers = frameFragmentContainers;
    this.mainLoadingContainer = mainLoadingContainer;
    this.snackbarLayout = snackbarLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root; attaching happens in the next step, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.main_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so when a break leaves the block it names the view that
    // could not be found.
    missingId: {
      id = R.id.bottom_navigation_bar;
      AHBottomNavigation bottomNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationBar == null) {
        break missingId;
      }

      id = R.id.frame_fragment_containers;
      FrameLayout frameFragmentContainers = ViewBindings.findChildViewById(rootView, id);
      if (frameFragmentContainers == null) {
        break missingId;
      }

      id = R.id.main_loading_container;
      FrameLayout mainLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainLoadingContainer == null) {
        break missingId;
      }

      id = R.id.snackbar_layout;
      CoordinatorLayout snackbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (snackbarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a DrawerLayout.
      return new MainLayoutBinding((DrawerLayout) rootView, bottomNavigationBar, frameFragmentContainers, mainLoadingContainer, snackbarLayout, toolbar);
    }
    // The exception carries the resource name of the first missing ID, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
