/*
 * Holds typed references to the views of the privacy layout and builds them either by inflating
 * that layout or by looking up views under an existing root. Both inflate overloads end in bind,
 * which looks up every required ID in declaration order and either builds the holder or throws an
 * exception naming the first ID it could not find. One layout carries both a scrollable settings
 * area (lock, autolock, hide-content and fingerprint controls) and an unlock area with a passcode
 * field, a check button and an error text. Every reference is fixed once bind returns.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.lock_screen.view.PasscodeEditText;

public final class ActivityPrivacyBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the same object that was passed to bind,
   * cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout autolock;

  @NonNull
  public final TextView autolockDescription;

  @NonNull
  public final TextView autolockTime;

  @NonNull
  public final TextView changePasscode;

  @NonNull
  public final FloatingActionButton checkPassword;

  @NonNull
  public final Switch hideContent;

  @NonNull
  public final TextView hideContentDescription;

  @NonNull
  public final TextView lockDescription;

  @NonNull
  public final Switch lockEnabled;

  /**
   * Typed as the app's own PasscodeEditText, so the view under this ID must be that class or a
   * subclass of it, or the lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final PasscodeEditText passcode;

  @NonNull
  public final TextView passcodeLabel;

  @NonNull
  public final ScrollView privacySettingsLayout;

  /**
   * Its ID comes from the second R class, named in full in bind, not from the imported
   * ru.meldator.vipnetcomm.R.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout unlockLayout;

  @NonNull
  public final Switch useFingerprint;

  @NonNull
  public final TextView wrongPassword;

  private ActivityPrivacyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout autolock,
      @NonNull TextView autolockDescription, @NonNull TextView autolockTime,
      @NonNull TextView changePasscode, @NonNull FloatingActionButton checkPassword,
      @NonNull Switch hideContent, @NonNull TextView hideContentDescription,
      @NonNull TextView lockDescription, @NonNull Switch lockEnabled,
      @NonNull PasscodeEditText passcode, @NonNull TextView passcodeLabel,
      @NonNull ScrollView privacySettingsLayout, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout unlockLayout, @NonNull Switch useFingerprint,
      @NonNull TextView wrongPassword) {
    this.rootView = rootView;
    this.autolock = autolock;
    this.autolockDescription = autolockDescription;
    this.autolockTime = autolockTime;
    this.changePasscode = changePasscode;
    this.checkPassword = checkPassword;
    this.hideContent = hideContent;
    this.hideContentDescription = hideContentDescription;
    this.lockDescription = lockDescription;
    this.lockEnabled = lockEnabled;
    this.passcode = passcode;
    this.passcodeLabel = passcodeLabel;
    this.privacySettingsLayout = privacySettingsLayout;
    this.toolbar = toolbar;
    this.unlockLayout = unlockLayout;
    this.useFingerprint = useFingerprint;
    this.wrongPassword = wrongPassword;
  }

  /**
   * Narrows the ViewBinding return type from View to LinearLayout, so callers get the concrete
   * root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the root element's layout_ attributes, because there
    // is nothing to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root, not parent.
    // The parent is still given so the root receives layout params that match it.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block and set before each lookup, so after any break it still
    // holds the ID that was not found.
    int id;
    // Every failed lookup breaks out of this block, skips the constructor call and falls through
    // to the shared exception. There are 16 lookups here, and each one follows the same pattern.
    missingId: {
      id = R.id.autolock;
      // findViewById searches rootView and all its descendants. The result is cast to the
      // variable's type, so a view of the wrong class under this ID throws a ClassCastException
      // instead of breaking out.
      LinearLayout autolock = rootView.findViewById(id);
      if (autolock == null) {
        break missingId;
      }

      id = R.id.autolock_description;
      TextView autolockDescription = rootView.findViewById(id);
      if (autolockDescription == null) {
        break missingId;
      }

      id = R.id.autolock_time;
      TextView autolockTime = rootView.findViewById(id);
      if (autolockTime == null) {
        break missingId;
      }

      id = R.id.change_passcode;
      TextView changePasscode = rootView.findViewById(id);
      if (changePasscode == null) {
        break missingId;
      }

      id = R.id.check_password;
      FloatingActionButton checkPassword = rootView.findViewById(id);
      if (checkPassword == null) {
        break missingId;
      }

      id = R.id.hide_content;
      Switch hideContent = rootView.findViewById(id);
      if (hideContent == null) {
        break missingId;
      }

      id = R.id.hide_content_description;
      TextView hideContentDescription = rootView.findViewById(id);
      if (hideContentDescription == null) {
        break missingId;
      }

      id = R.id.lock_description;
      TextView lockDescription = rootView.findViewById(id);
      if (lockDescription == null) {
        break missingId;
      }

      id = R.id.lock_enabled;
      Switch lockEnabled = rootView.findViewById(id);
      if (lockEnabled == null) {
        break missingId;
      }

      id = R.id.passcode;
      PasscodeEditText passcode = rootView.findViewById(id);
      if (passcode == null) {
        break missingId;
      }

      id = R.id.passcode_label;
      TextView passcodeLabel = rootView.findViewById(id);
      if (passcodeLabel == null) {
        break missingId;
      }

      id = R.id.privacy_settings_layout;
      ScrollView privacySettingsLayout = rootView.findViewById(id);
      if (privacySettingsLayout == null) {
        break missingId;
      }

      // The only lookup in this method that uses the other R class. The view still has to be
      // present under this root.
      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unlock_layout;
      ConstraintLayout unlockLayout = rootView.findViewById(id);
      if (unlockLayout == null) {
        break missingId;
      }

      id = R.id.use_fingerprint;
      Switch useFingerprint = rootView.findViewById(id);
      if (useFingerprint == null) {
        break missingId;
      }

      id = R.id.wrong_password;
      TextView wrongPassword = rootView.findViewById(id);
      if (wrongPassword == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout. Passing any other root throws a
      // ClassCastException here, even when all 16 child views were found.
      return new ActivityPrivacyBinding((LinearLayout) rootView, autolock, autolockDescription,
          autolockTime, changePasscode, checkPassword, hideContent, hideContentDescription,
          lockDescription, lockEnabled, passcode, passcodeLabel, privacySettingsLayout, toolbar,
          unlockLayout, useFingerprint, wrongPassword);
    }
    // Resolves the numeric ID to its "package:id/name" form. For example, if wrong_password is
    // absent, the message ends in "id/wrong_password".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing ID in lookup order is reported. If both autolock and toolbar are
    // absent, the message names autolock.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
