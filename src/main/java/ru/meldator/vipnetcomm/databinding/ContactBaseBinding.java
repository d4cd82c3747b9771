/*
 * Gives typed access to the avatar, favorite icon, name and optional divider of the contact_base
 * layout. inflate builds the tree and passes it to bind. bind looks up the four views in a fixed
 * order and throws NullPointerException naming the first missing one, so even the divider must be
 * present for binding to succeed.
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

public final class ContactBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Avatar avatar;

  /**
   * Held as a plain View, so any widget class with this id satisfies bind; the same holds for
   * optionalDivider.
   */
  @NonNull
  public final View favoriteIcon;

  @NonNull
  public final TextView name;

  @NonNull
  public final View optionalDivider;

  private ContactBaseBinding(@NonNull ConstraintLayout rootView, @NonNull Avatar avatar,
      @NonNull View favoriteIcon, @NonNull TextView name, @NonNull View optionalDivider) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.favoriteIcon = favoriteIcon;
    this.name = name;
    this.optionalDivider = optionalDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params to the root; the root is attached below when asked,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.contact_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactBaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so after a break it is the first missing view's id. avatar
      // and name use another package's R class; the rest use this app's.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(com.vipnet.connect.R.id.avatar);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.favorite_icon;
      View favoriteIcon = rootView.findViewById(R.id.favorite_icon);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(com.vipnet.connect.R.id.name);
      if (name == null) {
        break missingId;
      }

      id = R.id.optionalDivider;
      View optionalDivider = rootView.findViewById(R.id.optionalDivider);
      if (optionalDivider == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ContactBaseBinding((ConstraintLayout) rootView, avatar, favoriteIcon, name,
          optionalDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
