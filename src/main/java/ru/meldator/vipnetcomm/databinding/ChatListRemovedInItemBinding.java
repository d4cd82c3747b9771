/*
 * Binds the chat_list_removed_in_item layout, a FrameLayout root holding a Space placeholder and a
 * FrameLayout named bubble. inflate builds the tree, optionally adds it to a parent, and then
 * calls bind. bind resolves the two children by id and reuses the root itself as itemLayout, so
 * itemLayout and getRoot return the same object.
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

public final class ChatListRemovedInItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Space avatarPlaceholder;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final FrameLayout itemLayout;

  private ChatListRemovedInItemBinding(@NonNull FrameLayout rootView,
      @NonNull Space avatarPlaceholder, @NonNull FrameLayout bubble,
      @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
    this.avatarPlaceholder = avatarPlaceholder;
    this.bubble = bubble;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListRemovedInItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListRemovedInItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout parameters here. Attaching happens through addView, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.chat_list_removed_in_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListRemovedInItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The lookups run in this order, so with both children absent the error names
      // avatar_placeholder.
      id = R.id.avatar_placeholder;
      Space avatarPlaceholder = rootView.findViewById(id);
      if (avatarPlaceholder == null) {
        break missingId;
      }

      id = R.id.bubble;
      FrameLayout bubble = rootView.findViewById(id);
      if (bubble == null) {
        break missingId;
      }

      // No lookup is needed for itemLayout because the root is that layout. The cast runs after
      // both lookups, so a root that is not a FrameLayout fails here.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ChatListRemovedInItemBinding((FrameLayout) rootView, avatarPlaceholder, bubble,
          itemLayout);
    }
    // id holds whichever lookup failed last. getResourceName renders it as package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
