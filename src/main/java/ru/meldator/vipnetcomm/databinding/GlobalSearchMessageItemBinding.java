/*
 * Binds one global-search result row: an avatar, a name, a sender name, a description, an event
 * time, a delivery icon and a divider inside a ConstraintLayout. Inflate builds the row and passes
 * it to bind. Bind looks up the seven children in order and stops at the first one missing,
 * throwing with that id's resource name. Because the constructor is private and bind checks every
 * child before calling it, fields are never null.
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

public final class GlobalSearchMessageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Avatar avatar;

  /**
   * Both deliveryIcon and divider are plain Views, so they expose only View methods without a
   * cast.
   */
  @NonNull
  public final View deliveryIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final TextView fromName;

  @NonNull
  public final TextView name;

  /**
   * Four of the parameters are TextViews, so an argument order that differs from bind's call would
   * compile and still mix up description, eventTime, fromName and name.
   */
  private GlobalSearchMessageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Avatar avatar, @NonNull View deliveryIcon, @NonNull TextView description,
      @NonNull View divider, @NonNull TextView eventTime, @NonNull TextView fromName,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.deliveryIcon = deliveryIcon;
    this.description = description;
    this.divider = divider;
    this.eventTime = eventTime;
    this.fromName = fromName;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlobalSearchMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GlobalSearchMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, gives layout params to the inflated row. Attaching happens afterwards,
    // so with attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.global_search_message_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlobalSearchMessageItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null result breaks to the throw below. Ids checked after a miss are never looked up.
    missingId: {
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(com.vipnet.connect.R.id.avatar);
      if (avatar == null) {
        break missingId;
      }

      // Avatar and name use ids from a second R class, while the five other ids here come from
      // this module's R. Each must still exist in the inflated layout.
      id = R.id.delivery_icon;
      View deliveryIcon = rootView.findViewById(R.id.delivery_icon);
      if (deliveryIcon == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(R.id.description);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(R.id.divider);
      if (divider == null) {
        break missingId;
      }

      id = R.id.event_time;
      TextView eventTime = rootView.findViewById(R.id.event_time);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.from_name;
      TextView fromName = rootView.findViewById(R.id.from_name);
      if (fromName == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(com.vipnet.connect.R.id.name);
      if (name == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row root is not a ConstraintLayout.
      return new GlobalSearchMessageItemBinding((ConstraintLayout) rootView, avatar, deliveryIcon,
          description, divider, eventTime, fromName, name);
    }
    // The id reported is the first one whose lookup returned null; for example, a row lacking both
    // avatar and divider reports avatar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
