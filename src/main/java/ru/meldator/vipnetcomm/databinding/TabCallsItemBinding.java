/*
 * Binds the tab_calls_item layout: a ConstraintLayout root plus an Avatar, four TextViews (call
 * count, description, name, time) and two plain Views (divider and call icon). Both inflate
 * overloads lead to bind, which finds the seven children in a fixed order and constructs the
 * binding only when all are present. The avatar and name IDs are read from a second R class rather
 * than the app's own R, so the layout must use those exact resource IDs. All fields are final and
 * public, and callers read them directly after one bind per root view.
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
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class TabCallsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final TextView callCount;

  @NonNull
  public final TextView description;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView time;

  @NonNull
  public final View vipnetCallIcon;

  private TabCallsItemBinding(@NonNull ConstraintLayout rootView, @NonNull Avatar avatar,
      @NonNull TextView callCount, @NonNull TextView description, @NonNull View divider,
      @NonNull TextView name, @NonNull TextView time, @NonNull View vipnetCallIcon) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.callCount = callCount;
    this.description = description;
    this.divider = divider;
    this.name = name;
    this.time = time;
    this.vipnetCallIcon = vipnetCallIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabCallsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabCallsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the item's own root; with true it would return
    // the parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.tab_calls_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabCallsItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      // findViewById searches the whole subtree of rootView, so a view nested at any depth in the
      // layout matches.
      id = com.vipnet.connect.R.id.avatar;
      // The assignment to an Avatar variable casts the found view; a view of another type under
      // this ID throws ClassCastException instead of reaching the null check.
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.call_count;
      TextView callCount = rootView.findViewById(id);
      if (callCount == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.vipnetCallIcon;
      View vipnetCallIcon = rootView.findViewById(id);
      if (vipnetCallIcon == null) {
        break missingId;
      }

      // The root cast needs the layout's top element to be a ConstraintLayout, matching the type
      // getRoot returns.
      return new TabCallsItemBinding((ConstraintLayout) rootView, avatar, callCount, description,
          divider, name, time, vipnetCallIcon);
    }
    // If several views are missing, only the first in lookup order is reported; for example, with
    // both description and time absent, id is R.id.description and the time lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
