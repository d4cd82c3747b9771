/*
 * Holds the views of the chat_list_removed_out_item layout: a FrameLayout root and a FrameLayout
 * child named bubble. inflate creates the tree, optionally attaches it, and calls bind. bind
 * performs one lookup and takes the root itself as itemLayout.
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

public final class ChatListRemovedOutItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bubble;

  @NonNull
  public final FrameLayout itemLayout;

  private ChatListRemovedOutItemBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bubble, @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListRemovedOutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListRemovedOutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters without attaching. addView attaches afterwards and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chat_list_removed_out_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListRemovedOutItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      FrameLayout bubble;
      id = R.id.bubble;
      bubble = rootView.findViewById(id);
      if (bubble == null) {
        break missingId;
      }

      // itemLayout and the private root are the same object. A root that is not a FrameLayout gets
      // past the bubble lookup and fails on this cast.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ChatListRemovedOutItemBinding((FrameLayout) rootView, bubble, itemLayout);
    }
    // The only id that can reach this point is bubble, because it is the only lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
