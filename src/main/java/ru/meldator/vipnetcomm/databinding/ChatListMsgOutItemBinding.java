/*
 * Wraps the outgoing text-message row layout, a FrameLayout root with a message bubble and a
 * citation icon, and no avatar placeholder. Both inflate overloads finish in bind, which also
 * accepts an existing root. bind finds bubble, then citation_icon, and throws a
 * NullPointerException naming the first one it cannot find. The citation icon is wrapped as a
 * nested binding, and the root is exposed again as itemLayout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.MessageTextBubbleLayout;

public final class ChatListMsgOutItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MessageTextBubbleLayout bubble;

  @NonNull
  public final ChatListCitationIconBinding citationIcon;

  @NonNull
  public final FrameLayout itemLayout;

  /**
   * Private, reached only from bind once both children are found.
   */
  private ChatListMsgOutItemBinding(@NonNull FrameLayout rootView,
      @NonNull MessageTextBubbleLayout bubble, @NonNull ChatListCitationIconBinding citationIcon,
      @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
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
  public static ChatListMsgOutItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListMsgOutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params only; attachment follows below when attachToParent is
    // true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_list_msg_out_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListMsgOutItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Example: when bubble is found but citation_icon is not, id is R.id.citation_icon at the
    // break, so the message names citation_icon.
    missingId: {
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

      // Throws ClassCastException if the root is not a FrameLayout.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ChatListMsgOutItemBinding((FrameLayout) rootView, bubble, binding_citationIcon,
          itemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
