/*
 * Binds the draggable_item layout, whose ConstraintLayout root holds a handle image, an icon, a
 * separator view and a text. The inflate overloads build the tree and pass it to bind. bind finds
 * all four children by id or throws, naming the first one missing.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

/**
 * Created only through bind. getRoot returns the ConstraintLayout under which the four fields were
 * found.
 */
public final class DraggableItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView draggableHandle;

  @NonNull
  public final ImageView draggableIcon;

  /**
   * Typed as plain View, so a view of any class carrying this id satisfies bind.
   */
  @NonNull
  public final View draggableSeparator;

  @NonNull
  public final TextView draggableText;

  private DraggableItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView draggableHandle, @NonNull ImageView draggableIcon,
      @NonNull View draggableSeparator, @NonNull TextView draggableText) {
    this.rootView = rootView;
    this.draggableHandle = draggableHandle;
    this.draggableIcon = draggableIcon;
    this.draggableSeparator = draggableSeparator;
    this.draggableText = draggableText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DraggableItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not applied as params until a container
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DraggableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Adding to parent happens below only when requested, which
    // then requires parent to be non-null.
    View root = inflater.inflate(R.layout.draggable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DraggableItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The four ids are checked in order, and the first one missing leaves id set to it for the
    // error message below.
    missingId: {
      id = R.id.draggable_handle;
      ImageView draggableHandle = ViewBindings.findChildViewById(rootView, id);
      if (draggableHandle == null) {
        break missingId;
      }

      id = R.id.draggable_icon;
      ImageView draggableIcon = ViewBindings.findChildViewById(rootView, id);
      if (draggableIcon == null) {
        break missingId;
      }

      id = R.id.draggable_separator;
      View draggableSeparator = ViewBindings.findChildViewById(rootView, id);
      if (draggableSeparator == null) {
        break missingId;
      }

      id = R.id.draggable_text;
      TextView draggableText = ViewBindings.findChildViewById(rootView, id);
      if (draggableText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new DraggableItemBinding((ConstraintLayout) rootView, draggableHandle, draggableIcon,
          draggableSeparator, draggableText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
