/*
 * Binds the empty_list_main_placeholder layout, a ConstraintLayout with an icon held as a plain
 * View and subtitle and title TextViews. inflate produces a detached view, optionally adds it to a
 * parent, and calls bind. bind resolves icon, subtitle and title in that order. It returns a
 * holder with final references or throws a NullPointerException naming the first id not found.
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

public final class EmptyListMainPlaceholderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * icon is typed as View, so bind accepts any view type with that id, and callers must cast to
   * reach anything beyond View methods.
   */
  @NonNull
  public final View icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private EmptyListMainPlaceholderBinding(@NonNull ConstraintLayout rootView, @NonNull View icon,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyListMainPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyListMainPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.empty_list_main_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyListMainPlaceholderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The icon id is read from another package's R class. The lookup succeeds only if the icon
      // view in this layout carries that same id value.
      id = butterknife.R.id.icon;
      View icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      // When icon is missing, subtitle and title are never searched and the message names icon.
      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new EmptyListMainPlaceholderBinding((ConstraintLayout) rootView, icon, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
