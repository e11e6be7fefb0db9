/*
 * Holds direct references to the eight child views of the chat_message layout under its
 * RelativeLayout root, so ChatMessageHolder reaches them without repeated lookups. Both inflate
 * overloads end in bind, which resolves every child by id and throws as soon as one is absent.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.RichTextView;

/**
 * The fields are final and set once in the private constructor, and only bind creates instances,
 * so an existing binding never holds a null view.
 */
public final class ChatMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout attachmentsContainer;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final Button chatMessageActionBtn;

  @NonNull
  public final ImageView imageStatus;

  @NonNull
  public final LinearLayout lytContainer;

  @NonNull
  public final FrameLayout lytThread;

  @NonNull
  public final TextView msgFooter;

  @NonNull
  public final RichTextView textContent;

  private ChatMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout attachmentsContainer, @NonNull ImageView avatar,
      @NonNull Button chatMessageActionBtn, @NonNull ImageView imageStatus,
      @NonNull LinearLayout lytContainer, @NonNull FrameLayout lytThread,
      @NonNull TextView msgFooter, @NonNull RichTextView textContent) {
    this.rootView = rootView;
    this.attachmentsContainer = attachmentsContainer;
    this.avatar = avatar;
    this.chatMessageActionBtn = chatMessageActionBtn;
    this.imageStatus = imageStatus;
    this.lytContainer = lytContainer;
    this.lytThread = lytThread;
    this.msgFooter = msgFooter;
    this.textContent = textContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params until some
    // container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. Passing parent still lets it build layout params for
    // the root, and attaching happens below only on request. attachToParent true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required id in a fixed order. The first one not found leaves the labeled block
   * with id still holding it, so the exception names exactly that view.
   */
  @NonNull
  public static ChatMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.attachments_container;
      LinearLayout attachmentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsContainer == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.chat_message_action_btn;
      Button chatMessageActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (chatMessageActionBtn == null) {
        break missingId;
      }

      id = R.id.image_status;
      ImageView imageStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageStatus == null) {
        break missingId;
      }

      id = R.id.lyt_container;
      LinearLayout lytContainer = ViewBindings.findChildViewById(rootView, id);
      if (lytContainer == null) {
        break missingId;
      }

      id = R.id.lyt_thread;
      FrameLayout lytThread = ViewBindings.findChildViewById(rootView, id);
      if (lytThread == null) {
        break missingId;
      }

      id = R.id.msg_footer;
      TextView msgFooter = ViewBindings.findChildViewById(rootView, id);
      if (msgFooter == null) {
        break missingId;
      }

      id = R.id.text_content;
      RichTextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ChatMessageBinding((RelativeLayout) rootView, attachmentsContainer, avatar,
          chatMessageActionBtn, imageStatus, lytContainer, lytThread, msgFooter, textContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives "package:type/entry", for example "co.fenlafen.android:id/avatar".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
