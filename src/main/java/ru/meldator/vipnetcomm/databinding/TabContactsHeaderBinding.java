/*
 * Binds the tab_contacts_header layout, a FrameLayout root with one TextView for the letter.
 * Inflation through either overload ends in bind, which finds the letter view by ID. If it is
 * absent, bind throws a NullPointerException naming that ID.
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

public final class TabContactsHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView letter;

  private TabContactsHeaderBinding(@NonNull FrameLayout rootView, @NonNull TextView letter) {
    this.rootView = rootView;
    this.letter = letter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabContactsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabContactsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the header root itself is returned and bound.
    View root = inflater.inflate(R.layout.tab_contacts_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabContactsHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.letter;
      // Assigning to a TextView casts the found view; a non-TextView under this ID throws
      // ClassCastException.
      TextView letter = rootView.findViewById(id);
      if (letter == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a FrameLayout.
      return new TabContactsHeaderBinding((FrameLayout) rootView, letter);
    }
    // The only lookup is letter, so id is always R.id.letter when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
