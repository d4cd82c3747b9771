/*
 * Wraps the incoming text-message row layout, a FrameLayout root with an avatar placeholder, a
 * message bubble and a citation icon. Both inflate overloads end in bind, which also takes roots
 * inflated elsewhere. bind finds the three children in order and throws a NullPointerException
 * naming the first absent id. The citation icon becomes a nested ChatListCitationIconBinding, and
 * the root is also exposed a second time as itemLayout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.MessageTextBubbleLayout;

public final class ChatListMsgInItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Space avatarPlaceholder;

  @NonNull
  public final MessageTextBubbleLayout bubble;

  @NonNull
  public final ChatListCitationIconBinding citationIcon;

  @NonNull
  public final FrameLayout itemLayout;

  /**
   * Private; instances come only from bind.
   */
  private ChatListMsgInItemBinding(@NonNull FrameLayout rootView, @NonNull Space avatarPlaceholder,
      @NonNull MessageTextBubbleLayout bubble, @NonNull ChatListCitationIconBinding citationIcon,
      @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
    this.avatarPlaceholder = avatarPlaceholder;
    this.bubble = bubble;
    this.citationIcon = citationIcon;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListMsgInItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListMsgInItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching later keeps the parent's role to layout params alone.
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_list_msg_in_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListMsgInItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Example: if avatar_placeholder is absent, the first lookup fails and the exception names
    // avatar_placeholder, even when bubble and citation_icon are absent too.
    missingId: {
      id = R.id.avatar_placeholder;
      Space avatarPlaceholder = rootView.findViewById(R.id.avatar_placeholder);
      if (avatarPlaceholder == null) {
        break missingId;
      }

      id = R.id.bubble;
      MessageTextBubbleLayout bubble = rootView.findViewById(R.id.bubble);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.citation_icon;
      View citationIcon = rootView.findViewById(R.id.citation_icon);
      if (citationIcon == null) {
        break missingId;
      }
      ChatListCitationIconBinding binding_citationIcon = ChatListCitationIconBinding.bind(citationIcon);

      // The cast throws ClassCastException unless the root is a FrameLayout.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ChatListMsgInItemBinding((FrameLayout) rootView, avatarPlaceholder, bubble,
          binding_citationIcon, itemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
