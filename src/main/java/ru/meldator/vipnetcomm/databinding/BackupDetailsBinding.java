/*
 * Binds the backup details layout, a ConstraintLayout root, to typed fields for its error
 * container, icon, info text and name text. inflate creates the tree without attaching it,
 * optionally adds it to the parent, and delegates to bind. bind resolves the four children in a
 * fixed order and reports the first one it cannot find.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class BackupDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout error;

  @NonNull
  public final View icon;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView name;

  private BackupDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout error,
      @NonNull View icon, @NonNull TextView info, @NonNull TextView name) {
    this.rootView = rootView;
    this.error = error;
    this.icon = icon;
    this.info = info;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.backup_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.error;
      LinearLayout error = rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      // The icon id comes from the butterknife library's R class instead of the app's own R.
      // findViewById compares plain integers, so this lookup succeeds only if the layout's icon
      // view carries that same value.
      id = butterknife.R.id.icon;
      View icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type raises
      // ClassCastException here rather than the missing-view error.
      return new BackupDetailsBinding((ConstraintLayout) rootView, error, icon, info, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
