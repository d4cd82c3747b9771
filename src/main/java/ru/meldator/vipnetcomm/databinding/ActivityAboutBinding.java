/*
 * Holds typed references to the views of the about-screen layout, checked when bound. inflate
 * creates the layout and hands it to bind. bind looks up each required view by id under the given
 * root and fails on the first one absent; otherwise it builds the binding with a FrameLayout root.
 * After that, callers read the public fields directly instead of calling findViewById.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * The inflated or bound root, returned by getRoot; bind requires it to be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public field is resolved once in bind and is never null once the binding exists.
   */
  @NonNull
  public final LinearLayout aboutContentContainer;

  @NonNull
  public final TextView aboutCopyrightLabel;

  @NonNull
  public final LinearLayout aboutCopyrightLayout;

  @NonNull
  public final ScrollView aboutFrame;

  @NonNull
  public final LinearLayout aboutMail;

  @NonNull
  public final TextView aboutMailAddress;

  @NonNull
  public final TextView aboutMailLabel;

  @NonNull
  public final LinearLayout aboutPhonePrimary;

  @NonNull
  public final TextView aboutPhonePrimaryLabel;

  @NonNull
  public final TextView aboutPhonePrimaryNumber;

  @NonNull
  public final LinearLayout aboutPhoneSecondary;

  @NonNull
  public final TextView aboutPhoneSecondaryLabel;

  @NonNull
  public final TextView aboutPhoneSecondaryNumber;

  @NonNull
  public final TextView aboutSiteAddress;

  @NonNull
  public final LinearLayout aboutWeb;

  @NonNull
  public final TextView aboutWebLabel;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView productLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private: instances come only from bind, which has already checked each argument for null.
   */
  private ActivityAboutBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout aboutContentContainer, @NonNull TextView aboutCopyrightLabel,
      @NonNull LinearLayout aboutCopyrightLayout, @NonNull ScrollView aboutFrame,
      @NonNull LinearLayout aboutMail, @NonNull TextView aboutMailAddress,
      @NonNull TextView aboutMailLabel, @NonNull LinearLayout aboutPhonePrimary,
      @NonNull TextView aboutPhonePrimaryLabel, @NonNull TextView aboutPhonePrimaryNumber,
      @NonNull LinearLayout aboutPhoneSecondary, @NonNull TextView aboutPhoneSecondaryLabel,
      @NonNull TextView aboutPhoneSecondaryNumber, @NonNull TextView aboutSiteAddress,
      @NonNull LinearLayout aboutWeb, @NonNull TextView aboutWebLabel, @NonNull TextView appVersion,
      @NonNull TextView productLabel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.aboutContentContainer = aboutContentContainer;
    this.aboutCopyrightLabel = aboutCopyrightLabel;
    this.aboutCopyrightLayout = aboutCopyrightLayout;
    this.aboutFrame = aboutFrame;
    this.aboutMail = aboutMail;
    this.aboutMailAddress = aboutMailAddress;
    this.aboutMailLabel = aboutMailLabel;
    this.aboutPhonePrimary = aboutPhonePrimary;
    this.aboutPhonePrimaryLabel = aboutPhonePrimaryLabel;
    this.aboutPhonePrimaryNumber = aboutPhonePrimaryNumber;
    this.aboutPhoneSecondary = aboutPhoneSecondary;
    this.aboutPhoneSecondaryLabel = aboutPhoneSecondaryLabel;
    this.aboutPhoneSecondaryNumber = aboutPhoneSecondaryNumber;
    this.aboutSiteAddress = aboutSiteAddress;
    this.aboutWeb = aboutWeb;
    this.aboutWebLabel = aboutWebLabel;
    this.appVersion = appVersion;
    this.productLabel = productLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent layout params.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false so that the root is added below explicitly only when asked
    // for; a parent is still passed so the root's layout params are built for it.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that after a break it names the view that was not
    // found.
    int id;
    // Any null lookup breaks out of this labelled block, which skips the return and reaches the
    // exception below. The checks run in field order, so only the first missing view is reported.
    missingId: {
      id = R.id.about_content_container;
      LinearLayout aboutContentContainer = rootView.findViewById(id);
      if (aboutContentContainer == null) {
        break missingId;
      }

      id = R.id.about_copyright_label;
      TextView aboutCopyrightLabel = rootView.findViewById(id);
      if (aboutCopyrightLabel == null) {
        break missingId;
      }

      id = R.id.about_copyright_layout;
      LinearLayout aboutCopyrightLayout = rootView.findViewById(id);
      if (aboutCopyrightLayout == null) {
        break missingId;
      }

      id = R.id.about_frame;
      ScrollView aboutFrame = rootView.findViewById(id);
      if (aboutFrame == null) {
        break missingId;
      }

      id = R.id.about_mail;
      LinearLayout aboutMail = rootView.findViewById(id);
      if (aboutMail == null) {
        break missingId;
      }

      id = R.id.about_mail_address;
      TextView aboutMailAddress = rootView.findViewById(id);
      if (aboutMailAddress == null) {
        break missingId;
      }

      id = R.id.about_mail_label;
      TextView aboutMailLabel = rootView.findViewById(id);
      if (aboutMailLabel == null) {
        break missingId;
      }

      id = R.id.about_phone_primary;
      LinearLayout aboutPhonePrimary = rootView.findViewById(id);
      if (aboutPhonePrimary == null) {
        break missingId;
      }

      id = R.id.about_phone_primary_label;
      TextView aboutPhonePrimaryLabel = rootView.findViewById(id);
      if (aboutPhonePrimaryLabel == null) {
        break missingId;
      }

      // The layout resource name has a double underscore here, although the field name has none;
      // the lookup must keep that exact resource name.
      id = R.id.about_phone__primary_number;
      TextView aboutPhonePrimaryNumber = rootView.findViewById(id);
      if (aboutPhonePrimaryNumber == null) {
        break missingId;
      }

      id = R.id.about_phone_secondary;
      LinearLayout aboutPhoneSecondary = rootView.findViewById(id);
      if (aboutPhoneSecondary == null) {
        break missingId;
      }

      id = R.id.about_phone_secondary_label;
      TextView aboutPhoneSecondaryLabel = rootView.findViewById(id);
      if (aboutPhoneSecondaryLabel == null) {
        break missingId;
      }

      id = R.id.about_phone_secondary_number;
      TextView aboutPhoneSecondaryNumber = rootView.findViewById(id);
      if (aboutPhoneSecondaryNumber == null) {
        break missingId;
      }

      id = R.id.about_site_address;
      TextView aboutSiteAddress = rootView.findViewById(id);
      if (aboutSiteAddress == null) {
        break missingId;
      }

      id = R.id.about_web;
      LinearLayout aboutWeb = rootView.findViewById(id);
      if (aboutWeb == null) {
        break missingId;
      }

      id = R.id.about_web_label;
      TextView aboutWebLabel = rootView.findViewById(id);
      if (aboutWebLabel == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = rootView.findViewById(id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.product_label;
      TextView productLabel = rootView.findViewById(id);
      if (productLabel == null) {
        break missingId;
      }

      // The toolbar id comes from a different R class than the other views, so this lookup depends
      // on that resource set too.
      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the bound view is not a FrameLayout.
      return new ActivityAboutBinding((FrameLayout) rootView, aboutContentContainer,
          aboutCopyrightLabel, aboutCopyrightLayout, aboutFrame, aboutMail, aboutMailAddress,
          aboutMailLabel, aboutPhonePrimary, aboutPhonePrimaryLabel, aboutPhonePrimaryNumber,
          aboutPhoneSecondary, aboutPhoneSecondaryLabel, aboutPhoneSecondaryNumber,
          aboutSiteAddress, aboutWeb, aboutWebLabel, appVersion, productLabel, toolbar);
    }
    // getResourceName turns the int id into package:id/name. For example, if about_mail is
    // missing, the message ends with the package name followed by :id/about_mail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
