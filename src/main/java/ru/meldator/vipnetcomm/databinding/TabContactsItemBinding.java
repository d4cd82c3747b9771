/*
 * Binds the tab_contacts_item layout: a ConstraintLayout root with three FrameLayouts (call
 * action, favorite action, foreground) and two plain Views (favorite icon, divider). Both inflate
 * overloads lead to bind, which finds the five children in field order and constructs the binding
 * only when all are present. The first missing ID stops the lookups and is named in a
 * NullPointerException.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class TabContactsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout actionCall;

  @NonNull
  public final FrameLayout actionFavorite;

  @NonNull
  public final View actionFavoriteIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout foreground;

  /**
   * Three parameters share the FrameLayout type, so their order must match the call in bind; a
   * swap would compile.
   */
  private TabContactsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout actionCall, @NonNull FrameLayout actionFavorite,
      @NonNull View actionFavoriteIcon, @NonNull View divider, @NonNull FrameLayout foreground) {
    this.rootView = rootView;
    this.actionCall = actionCall;
    this.actionFavorite = actionFavorite;
    this.actionFavoriteIcon = actionFavoriteIcon;
    this.divider = divider;
    this.foreground = foreground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabContactsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container layout params apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabContactsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the item's own root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.tab_contacts_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabContactsItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.action_call;
      // Assigning to a FrameLayout casts the found view; another view type with this ID throws
      // ClassCastException.
      FrameLayout actionCall = rootView.findViewById(id);
      if (actionCall == null) {
        break missingId;
      }

      id = R.id.action_favorite;
      FrameLayout actionFavorite = rootView.findViewById(id);
      if (actionFavorite == null) {
        break missingId;
      }

      id = R.id.action_favorite_icon;
      // Typed only as View, so any view type carrying this ID is accepted.
      View actionFavoriteIcon = rootView.findViewById(id);
      if (actionFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.foreground;
      FrameLayout foreground = rootView.findViewById(id);
      if (foreground == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout top element.
      return new TabContactsItemBinding((ConstraintLayout) rootView, actionCall, actionFavorite,
          actionFavoriteIcon, divider, foreground);
    }
    // For example, if action_call and action_favorite are found but action_favorite_icon is not,
    // id is R.id.action_favorite_icon and the remaining two lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
