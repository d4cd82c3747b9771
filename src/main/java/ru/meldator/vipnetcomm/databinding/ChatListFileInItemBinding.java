/*
 * Wraps the incoming file-message row layout, whose root is a FrameLayout, and exposes typed
 * references to its avatar placeholder, message bubble and citation icon. Both inflate overloads
 * end in bind, and callers holding an already inflated root can call bind directly. bind finds
 * each required child by id in a fixed order and throws a NullPointerException naming the first
 * one that is absent. The citation icon child is handed on to ChatListCitationIconBinding, so its
 * own children are reached through that nested object.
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

public final class ChatListFileInItemBinding implements ViewBinding {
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
   * Private, so instances come only from bind, after every reference passed here has been found.
   */
  private ChatListFileInItemBinding(@NonNull FrameLayout rootView, @NonNull Space avatarPlaceholder,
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
  public static ChatListFileInItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListFileInItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards lets a parent supply layout params while
    // leaving attachment to the caller. With attachToParent true and a null parent, parent.addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.chat_list_file_in_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListFileInItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Example: if avatar_placeholder and bubble are found but citation_icon is not, id still holds
    // R.id.citation_icon when the break leaves the block. The message then ends with that id's
    // resource name. Because the lookups run in order, only the first absent view is ever
    // reported.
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

      // Throws ClassCastException if the view given to bind is not a FrameLayout.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ChatListFileInItemBinding((FrameLayout) rootView, avatarPlaceholder, bubble,
          binding_citationIcon, itemLayout);
    }
    // getResourceName gives the full package:type/entry form, for example ending in id/bubble.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
