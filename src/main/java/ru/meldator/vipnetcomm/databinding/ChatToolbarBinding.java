/*
 * Gives typed access to the avatar, title, subtitle and typing indicator of the chat_toolbar
 * layout. Unlike the sibling bindings, inflate adds the layout's content straight into the given
 * parent and then binds that parent. The binding's root is therefore the caller's container rather
 * than a newly made view.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.typing.TypingView;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ChatToolbarBinding implements ViewBinding {
  /**
   * Typed as a plain View because it can be any container: after inflate it is the parent that was
   * passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TypingView typingView;

  private ChatToolbarBinding(@NonNull View rootView, @NonNull Avatar avatar,
      @NonNull TextView subtitleText, @NonNull TextView titleText, @NonNull TypingView typingView) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.typingView = typingView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is inflated into it and it becomes the root; a
    // null parent is rejected here with the message "parent".
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent and no third argument, the inflater attaches the inflated views to
    // parent.
    inflater.inflate(R.layout.chat_toolbar, parent);
    return bind(parent);
  }

  @NonNull
  public static ChatToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(com.vipnet.connect.R.id.avatar);
      if (avatar == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.subtitleText;
      TextView subtitleText = rootView.findViewById(com.vipnet.connect.R.id.subtitleText);
      if (subtitleText == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.titleText;
      TextView titleText = rootView.findViewById(com.vipnet.connect.R.id.titleText);
      if (titleText == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.typingView;
      TypingView typingView = rootView.findViewById(com.vipnet.connect.R.id.typingView);
      if (typingView == null) {
        break missingId;
      }

      // No cast is needed because the root is kept as a View, so bind accepts any view that
      // contains the four ids.
      return new ChatToolbarBinding(rootView, avatar, subtitleText, titleText, typingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
