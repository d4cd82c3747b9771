/*
 * Gives typed access to the description and time text views of the
 * chat_list_call_group_detailed_item layout, under a ConstraintLayout root. The inflate overloads
 * create the tree and delegate to bind, which checks description before time and throws naming the
 * first one absent.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListCallGroupDetailedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView time;

  private ChatListCallGroupDetailedItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull TextView time) {
    this.rootView = rootView;
    this.description = description;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListCallGroupDetailedItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListCallGroupDetailedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root receive that container's LayoutParams, while attaching waits
    // for the explicit addView below.
    View root = inflater.inflate(R.layout.chat_list_call_group_detailed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListCallGroupDetailedItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If description is missing, time is never searched and the error names description.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      // Both views were found; the root cast throws ClassCastException if the layout root is not a
      // ConstraintLayout.
      return new ChatListCallGroupDetailedItemBinding((ConstraintLayout) rootView, description,
          time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
