/*
 * Binds the contest_result_fragment layout: a LinearLayout root that holds the result options
 * container, the share button and the rich result text. inflate builds the view tree, and bind
 * resolves the three children by id, throwing if one is absent.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.RichTextView;

/**
 * Instances come only from bind, so every public field is non-null once a binding exists.
 */
public final class ContestResultFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout resultOptions;

  @NonNull
  public final Button resultShareBtn;

  @NonNull
  public final RichTextView resultText;

  private ContestResultFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout resultOptions, @NonNull Button resultShareBtn,
      @NonNull RichTextView resultText) {
    this.rootView = rootView;
    this.resultOptions = resultOptions;
    this.resultShareBtn = resultShareBtn;
    this.resultText = resultText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContestResultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContestResultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the root gets layout params. The view is added to it below when
    // attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.contest_result_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContestResultFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Ids are checked in field order. A missing one breaks out with id set to it, so the message
    // names the first absent view.
    missingId: {
      id = R.id.result_options;
      LinearLayout resultOptions = ViewBindings.findChildViewById(rootView, id);
      if (resultOptions == null) {
        break missingId;
      }

      id = R.id.result_share_btn;
      Button resultShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (resultShareBtn == null) {
        break missingId;
      }

      id = R.id.result_text;
      RichTextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new ContestResultFragmentBinding((LinearLayout) rootView, resultOptions, resultShareBtn,
          resultText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
