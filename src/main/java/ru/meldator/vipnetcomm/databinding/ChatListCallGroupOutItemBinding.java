/*
 * Binds the chat_list_call_group_out_item layout: a FrameLayout root whose bubble child reuses the
 * call-group base layout. bind locates that bubble and delegates to
 * ChatListCallGroupBaseBinding.bind, giving typed access to the bubble's icon, title, arrow and
 * list through one object.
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

public final class ChatListCallGroupOutItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the nested binding, not the bubble view; use bubble.getRoot() for the view.
   */
  @NonNull
  public final ChatListCallGroupBaseBinding bubble;

  private ChatListCallGroupOutItemBinding(@NonNull FrameLayout rootView,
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
  public static ChatListCallGroupOutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListCallGroupOutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_list_call_group_out_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListCallGroupOutItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.bubble;
      View bubble = rootView.findViewById(id);
      if (bubble == null) {
        break missingId;
      }
      // Any child missing inside the bubble makes this nested call throw with that child's name
      // before this binding is built.
      ChatListCallGroupBaseBinding binding_bubble = ChatListCallGroupBaseBinding.bind(bubble);

      return new ChatListCallGroupOutItemBinding((FrameLayout) rootView, binding_bubble);
    }
    // Only a missing bubble leads here, since the nested bind throws on its own.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
