/*
 * Gives typed access to the name and number fields and their labels in the conference_info_dialog
 * layout. inflate builds the tree and passes it to bind. bind searches for the four text views in
 * order and either returns an instance holding all of them or throws NullPointerException naming
 * the first missing one.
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

public final class ConferenceInfoDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView numberLabel;

  private ConferenceInfoDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView name,
      @NonNull TextView nameLabel, @NonNull TextView number, @NonNull TextView numberLabel) {
    this.rootView = rootView;
    this.name = name;
    this.nameLabel = nameLabel;
    this.number = number;
    this.numberLabel = numberLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConferenceInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConferenceInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given so the root receives its layout params, but attaching is left to the
    // check below; that branch requires a non-null parent.
    View root = inflater.inflate(R.layout.conference_info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConferenceInfoDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // name takes its id from another package's R class, while the labels and number use this
      // app's; findViewById compares only the integer value.
      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(com.vipnet.connect.R.id.name);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = rootView.findViewById(R.id.name_label);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = rootView.findViewById(R.id.number);
      if (number == null) {
        break missingId;
      }

      id = R.id.number_label;
      TextView numberLabel = rootView.findViewById(R.id.number_label);
      if (numberLabel == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all four lookups have
      // succeeded.
      return new ConferenceInfoDialogBinding((ConstraintLayout) rootView, name, nameLabel, number,
          numberLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
