/*
 * Binds the chat_list_call_group_in_item layout, whose FrameLayout root wraps a bubble built from
 * the call-group base layout. bind finds the bubble by id and hands it to
 * ChatListCallGroupBaseBinding.bind, so one call yields typed access to both levels.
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

public final class ChatListCallGroupInItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a raw view; the bubble view itself is reached through
   * bubble.getRoot().
   */
  @NonNull
  public final ChatListCallGroupBaseBinding bubble;

  private ChatListCallGroupInItemBinding(@NonNull FrameLayout rootView,
      @NonNull ChatListCallGroupBaseBinding bubble) {
    this.rootView = rootView;
    this.bubble = bubble;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListCallGroupInItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListCallGroupInItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_list_call_group_in_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListCallGroupInItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.bubble;
      View bubble = rootView.findViewById(id);
      if (bubble == null) {
        break missingId;
      }
      // Failures in the nested bind propagate unchanged, so a callsTitle missing inside the bubble
      // throws with that name, not with bubble.
      ChatListCallGroupBaseBinding binding_bubble = ChatListCallGroupBaseBinding.bind(bubble);

      return new ChatListCallGroupInItemBinding((FrameLayout) rootView, binding_bubble);
    }
    // Reached only when the bubble view itself is absent from the tree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
