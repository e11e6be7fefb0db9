/*
 * Binds the result_entry_state_view layout: a LinearLayout root with two TextViews found by id.
 * inflate builds the tree, optionally adds it to a parent, and hands it to bind. bind throws,
 * naming the first id it cannot find.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

/**
 * Instances exist only through bind, so both TextView fields are non-null.
 */
public final class ResultEntryStateViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView resultEntryStateQTv;

  @NonNull
  public final TextView resultEntryStateStateTv;

  private ResultEntryStateViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView resultEntryStateQTv, @NonNull TextView resultEntryStateStateTv) {
    this.rootView = rootView;
    this.resultEntryStateQTv = resultEntryStateQTv;
    this.resultEntryStateStateTv = resultEntryStateStateTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResultEntryStateViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not turned into params here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultEntryStateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, and only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.result_entry_state_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultEntryStateViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Both ids are checked in order; a miss breaks out with id holding the missing one.
    missingId: {
      id = R.id.result_entry_state_q_tv;
      TextView resultEntryStateQTv = ViewBindings.findChildViewById(rootView, id);
      if (resultEntryStateQTv == null) {
        break missingId;
      }

      id = R.id.result_entry_state_state_tv;
      TextView resultEntryStateStateTv = ViewBindings.findChildViewById(rootView, id);
      if (resultEntryStateStateTv == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ResultEntryStateViewBinding((LinearLayout) rootView, resultEntryStateQTv,
          resultEntryStateStateTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
