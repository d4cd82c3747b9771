/*
 * Binds the chat_list_date_item layout: a FrameLayout root holding one TextView for the date. The
 * root is exposed twice, through getRoot and as itemLayout, so callers can use either. inflate
 * creates the tree, and bind finds date_view or throws naming it.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListDateItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dateView;

  /**
   * The same object as rootView; bind takes it from the root itself, not from a lookup.
   */
  @NonNull
  public final FrameLayout itemLayout;

  private ChatListDateItemBinding(@NonNull FrameLayout rootView, @NonNull TextView dateView,
      @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
    this.dateView = dateView;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListDateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListDateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_list_date_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListDateItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // date_view is the only lookup, so it is the only id this error path can report.
    missingId: {
      id = R.id.date_view;
      TextView dateView = rootView.findViewById(id);
      if (dateView == null) {
        break missingId;
      }

      // itemLayout comes from the root itself, so it cannot be missing and needs no null check.
      FrameLayout itemLayout = (FrameLayout) rootView;

      // The root is cast twice to the same FrameLayout; a different root type throws
      // ClassCastException here.
      return new ChatListDateItemBinding((FrameLayout) rootView, dateView, itemLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
