/*
 * Holds typed references to the views of the backup settings screen, so callers reach its toolbar,
 * two switches, two buttons and text labels without repeated lookups. A caller either inflates the
 * layout through one of the two inflate methods, both of which end in bind, or passes an already
 * inflated root straight to bind. bind checks every required id and builds the object through the
 * private constructor. After that the fields never change.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

/**
 * Instances come only from bind, so every public view field is non-null once an instance exists.
 */
public final class ActivityBackupSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backupBaseSize;

  @NonNull
  public final Button backupButton;

  @NonNull
  public final SwitchCompat backupCompress;

  @NonNull
  public final TextView backupDescription;

  @NonNull
  public final SwitchCompat backupIncludeFiles;

  @NonNull
  public final TextView backupTitle;

  @NonNull
  public final View divider;

  @NonNull
  public final Button restoreButton;

  @NonNull
  public final TextView restoreTitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Kept private so that no instance can exist without the lookup checks in bind; the arguments
   * are stored as given.
   */
  private ActivityBackupSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView backupBaseSize, @NonNull Button backupButton,
      @NonNull SwitchCompat backupCompress, @NonNull TextView backupDescription,
      @NonNull SwitchCompat backupIncludeFiles, @NonNull TextView backupTitle,
      @NonNull View divider, @NonNull Button restoreButton, @NonNull TextView restoreTitle,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backupBaseSize = backupBaseSize;
    this.backupButton = backupButton;
    this.backupCompress = backupCompress;
    this.backupDescription = backupDescription;
    this.backupIncludeFiles = backupIncludeFiles;
    this.backupTitle = backupTitle;
    this.divider = divider;
    this.restoreButton = restoreButton;
    this.restoreTitle = restoreTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout given to the constructor, typed more narrowly than the View that
    // ViewBinding declares.
    return rootView;
  }

  @NonNull
  public static ActivityBackupSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBackupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from
    // it, while attaching is left to the next step; when attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_backup_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBackupSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in field order, and findViewById searches rootView and all its descendants; if
      // several views are missing, only the first in this order is named. Example: with both
      // backup_button and restore_button absent, the message names backup_button.
      id = R.id.backup_base_size;
      TextView backupBaseSize = rootView.findViewById(id);
      if (backupBaseSize == null) {
        break missingId;
      }

      id = R.id.backup_button;
      Button backupButton = rootView.findViewById(id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.backup_compress;
      SwitchCompat backupCompress = rootView.findViewById(id);
      if (backupCompress == null) {
        break missingId;
      }

      id = R.id.backup_description;
      TextView backupDescription = rootView.findViewById(id);
      if (backupDescription == null) {
        break missingId;
      }

      id = R.id.backup_include_files;
      SwitchCompat backupIncludeFiles = rootView.findViewById(id);
      if (backupIncludeFiles == null) {
        break missingId;
      }

      id = R.id.backup_title;
      TextView backupTitle = rootView.findViewById(id);
      if (backupTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.restore_button;
      Button restoreButton = rootView.findViewById(id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.restore_title;
      TextView restoreTitle = rootView.findViewById(id);
      if (restoreTitle == null) {
        break missingId;
      }

      // The toolbar id is read from com.vipnet.connect.R rather than the module's own R, so the
      // toolbar in the layout must carry that id value.
      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityBackupSettingsBinding((LinearLayout) rootView, backupBaseSize,
          backupButton, backupCompress, backupDescription, backupIncludeFiles, backupTitle, divider,
          restoreButton, restoreTitle, toolbar);
    }
    // Reached only after a break; id still holds the last attempted lookup, which is the missing
    // one, and getResourceName turns it into a full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
