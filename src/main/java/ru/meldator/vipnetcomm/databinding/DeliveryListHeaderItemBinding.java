/*
 * Binds the delivery_list_header_item layout: a LinearLayout holding a count TextView, a status
 * ImageView and a status TextView. Both inflate overloads produce a detached view, optionally add
 * it to a parent, and pass it to bind. bind resolves the three children in a fixed order and
 * returns a holder whose final fields keep them. If any id is absent it throws a
 * NullPointerException naming that id.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class DeliveryListHeaderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countText;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusText;

  private DeliveryListHeaderItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView countText, @NonNull ImageView statusIcon, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.countText = countText;
    this.statusIcon = statusIcon;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeliveryListHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root receives no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeliveryListHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.delivery_list_header_item, parent, false);
    if (attachToParent) {
      // Reaching this call with a null parent throws, so attachToParent true needs a real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeliveryListHeaderItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, say count_text is found but status_icon is not. The break leaves id set to
    // status_icon, and status_text is never searched. The thrown message is "Missing required view
    // with ID: " followed by the resource name of status_icon.
    missingId: {
      id = R.id.count_text;
      TextView countText = rootView.findViewById(id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = rootView.findViewById(id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      // Casting requires a LinearLayout root; any other type throws ClassCastException before the
      // binding exists.
      return new DeliveryListHeaderItemBinding((LinearLayout) rootView, countText, statusIcon,
          statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
