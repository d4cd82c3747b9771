/*
 * Binds the profile tab layout, exposing its header, avatar, name, status text, SIP and theme
 * rows, a switch and several menu items as typed fields. Inflate builds the tree and hands it to
 * bind, and bind runs one findViewById per field in a fixed order. The first child that cannot be
 * found stops binding with an exception naming its id, so the constructor only ever receives
 * non-null views. Most ids come from a second R class, while sipAccountLabel, sipIcon, themeIcon
 * and themeLabel use this module's R. Every one of them must exist in the inflated layout for bind
 * to succeed.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

/**
 * Holds nineteen child views plus the LinearLayout root. All are final and are set once, through
 * bind.
 */
public final class FragmentTabProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView aboutMenuItem;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final AppCompatTextView backupMenuItem;

  @NonNull
  public final TextView currentTheme;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView name;

  @NonNull
  public final AppCompatTextView privacyMenuItem;

  @NonNull
  public final AppCompatTextView sendReportMenuItem;

  @NonNull
  public final AppCompatTextView sipAccountLabel;

  @NonNull
  public final TextView sipAccountStatus;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View sipIcon;

  @NonNull
  public final ConstraintLayout sipSettingsMenuItem;

  @NonNull
  public final TextView statusMessage;

  /**
   * A SwitchCompat, so callers can read or set its checked state directly.
   */
  @NonNull
  public final SwitchCompat stopFileOnCall;

  /**
   * Also a plain View, like sipIcon.
   */
  @NonNull
  public final View themeIcon;

  @NonNull
  public final AppCompatTextView themeLabel;

  @NonNull
  public final ConstraintLayout themeSettingsMenuItem;

  @NonNull
  public final AppCompatTextView updatesMenuItem;

  @NonNull
  public final AppCompatTextView wipeDataMenuItem;

  /**
   * Private, so bind is the only way to build an instance. Many parameters share the type
   * AppCompatTextView or TextView, so arguments swapped in the bind call would still compile and
   * would wire the wrong views to the fields.
   */
  private FragmentTabProfileBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView aboutMenuItem, @NonNull Avatar avatar,
      @NonNull AppCompatTextView backupMenuItem, @NonNull TextView currentTheme,
      @NonNull LinearLayout header, @NonNull TextView name,
      @NonNull AppCompatTextView privacyMenuItem, @NonNull AppCompatTextView sendReportMenuItem,
      @NonNull AppCompatTextView sipAccountLabel, @NonNull TextView sipAccountStatus,
      @NonNull View sipIcon, @NonNull ConstraintLayout sipSettingsMenuItem,
      @NonNull TextView statusMessage, @NonNull SwitchCompat stopFileOnCall,
      @NonNull View themeIcon, @NonNull AppCompatTextView themeLabel,
      @NonNull ConstraintLayout themeSettingsMenuItem, @NonNull AppCompatTextView updatesMenuItem,
      @NonNull AppCompatTextView wipeDataMenuItem) {
    this.rootView = rootView;
    this.aboutMenuItem = aboutMenuItem;
    this.avatar = avatar;
    this.backupMenuItem = backupMenuItem;
    this.currentTheme = currentTheme;
    this.header = header;
    this.name = name;
    this.privacyMenuItem = privacyMenuItem;
    this.sendReportMenuItem = sendReportMenuItem;
    this.sipAccountLabel = sipAccountLabel;
    this.sipAccountStatus = sipAccountStatus;
    this.sipIcon = sipIcon;
    this.sipSettingsMenuItem = sipSettingsMenuItem;
    this.statusMessage = statusMessage;
    this.stopFileOnCall = stopFileOnCall;
    this.themeIcon = themeIcon;
    this.themeLabel = themeLabel;
    this.themeSettingsMenuItem = themeSettingsMenuItem;
    this.updatesMenuItem = updatesMenuItem;
    this.wipeDataMenuItem = wipeDataMenuItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params; attaching is done below, which
    // keeps the returned root the inflated LinearLayout rather than the parent. With
    // attachToParent true and a null parent, addView throws.
    View root = inflater.inflate(R.layout.fragment_tab_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The lookups run in field order, and each null result breaks out at once, so later ids are
    // never searched. A successful pass ends in the return at the bottom of the block and skips
    // the throw.
    missingId: {
      id = com.vipnet.connect.R.id.aboutMenuItem;
      AppCompatTextView aboutMenuItem = rootView.findViewById(com.vipnet.connect.R.id.aboutMenuItem);
      if (aboutMenuItem == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(com.vipnet.connect.R.id.avatar);
      if (avatar == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.backupMenuItem;
      AppCompatTextView backupMenuItem = rootView.findViewById(com.vipnet.connect.R.id.backupMenuItem);
      if (backupMenuItem == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.currentTheme;
      TextView currentTheme = rootView.findViewById(com.vipnet.connect.R.id.currentTheme);
      if (currentTheme == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.header;
      LinearLayout header = rootView.findViewById(com.vipnet.connect.R.id.header);
      if (header == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(com.vipnet.connect.R.id.name);
      if (name == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.privacyMenuItem;
      AppCompatTextView privacyMenuItem = rootView.findViewById(com.vipnet.connect.R.id.privacyMenuItem);
      if (privacyMenuItem == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.sendReportMenuItem;
      AppCompatTextView sendReportMenuItem = rootView.findViewById(com.vipnet.connect.R.id.sendReportMenuItem);
      if (sendReportMenuItem == null) {
        break missingId;
      }

      // This id and three others below are taken from this module's R rather than the second R
      // class used for the rest.
      id = R.id.sipAccountLabel;
      AppCompatTextView sipAccountLabel = rootView.findViewById(R.id.sipAccountLabel);
      if (sipAccountLabel == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.sipAccountStatus;
      TextView sipAccountStatus = rootView.findViewById(com.vipnet.connect.R.id.sipAccountStatus);
      if (sipAccountStatus == null) {
        break missingId;
      }

      id = R.id.sipIcon;
      View sipIcon = rootView.findViewById(R.id.sipIcon);
      if (sipIcon == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.sipSettingsMenuItem;
      ConstraintLayout sipSettingsMenuItem = rootView.findViewById(com.vipnet.connect.R.id.sipSettingsMenuItem);
      if (sipSettingsMenuItem == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.statusMessage;
      TextView statusMessage = rootView.findViewById(com.vipnet.connect.R.id.statusMessage);
      if (statusMessage == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.stopFileOnCall;
      SwitchCompat stopFileOnCall = rootView.findViewById(com.vipnet.connect.R.id.stopFileOnCall);
      if (stopFileOnCall == null) {
        break missingId;
      }

      id = R.id.themeIcon;
      View themeIcon = rootView.findViewById(R.id.themeIcon);
      if (themeIcon == null) {
        break missingId;
      }

      id = R.id.themeLabel;
      AppCompatTextView themeLabel = rootView.findViewById(R.id.themeLabel);
      if (themeLabel == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.themeSettingsMenuItem;
      ConstraintLayout themeSettingsMenuItem = rootView.findViewById(com.vipnet.connect.R.id.themeSettingsMenuItem);
      if (themeSettingsMenuItem == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.updatesMenuItem;
      AppCompatTextView updatesMenuItem = rootView.findViewById(com.vipnet.connect.R.id.updatesMenuItem);
      if (updatesMenuItem == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.wipeDataMenuItem;
      AppCompatTextView wipeDataMenuItem = rootView.findViewById(com.vipnet.connect.R.id.wipeDataMenuItem);
      if (wipeDataMenuItem == null) {
        break missingId;
      }

      // The root must really be a LinearLayout or this cast throws ClassCastException. The
      // arguments are matched to the constructor by position.
      return new FragmentTabProfileBinding((LinearLayout) rootView, aboutMenuItem, avatar,
          backupMenuItem, currentTheme, header, name, privacyMenuItem, sendReportMenuItem,
          sipAccountLabel, sipAccountStatus, sipIcon, sipSettingsMenuItem, statusMessage,
          stopFileOnCall, themeIcon, themeLabel, themeSettingsMenuItem, updatesMenuItem,
          wipeDataMenuItem);
    }
    // Because the lookups stop at the first miss, the message names only one id. For example, if
    // both avatar and name are absent, avatar is reported, since it is checked before name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
