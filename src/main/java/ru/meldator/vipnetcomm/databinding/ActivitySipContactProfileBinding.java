/*
 * Wraps the SIP contact profile layout: an avatar, the display name and number, the SIP URI with
 * its label, two call buttons, a toolbar and a separate view under the toolbar. inflate creates
 * the layout and hands its root to bind. bind checks all nine IDs in order and throws an exception
 * naming the first one it cannot find, so a holder it returns has every field set.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ActivitySipContactProfileBinding implements ViewBinding {
  /**
   * Private and cast to FrameLayout in bind. getRoot exposes it with that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the app's own Avatar view, so the view under its ID must be that class or a subclass
   * of it.
   */
  @NonNull
  public final Avatar avatar;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView number;

  @NonNull
  public final FloatingActionButton sendCall;

  @NonNull
  public final FloatingActionButton sendVideoCall;

  @NonNull
  public final TextView sipUri;

  @NonNull
  public final TextView sipUriLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Declared as plain View, so any view class is accepted under this ID. Only its presence is
   * checked.
   */
  @NonNull
  public final View toolbarShadow;

  /**
   * Private, so only bind creates instances, after all nine lookups have succeeded.
   */
  private ActivitySipContactProfileBinding(@NonNull FrameLayout rootView, @NonNull Avatar avatar,
      @NonNull TextView displayName, @NonNull TextView number,
      @NonNull FloatingActionButton sendCall, @NonNull FloatingActionButton sendVideoCall,
      @NonNull TextView sipUri, @NonNull TextView sipUriLabel, @NonNull Toolbar toolbar,
      @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.displayName = displayName;
    this.number = number;
    this.sendCall = sendCall;
    this.sendVideoCall = sendVideoCall;
    this.sipUri = sipUri;
    this.sipUriLabel = sipUriLabel;
    this.toolbar = toolbar;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySipContactProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySipContactProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root rather than parent. Attaching,
    // if requested, is done by hand.
    View root = inflater.inflate(R.layout.activity_sip_contact_profile, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySipContactProfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // avatar and toolbar use IDs from the other R class. The other seven use
      // ru.meldator.vipnetcomm.R.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.displayName;
      TextView displayName = rootView.findViewById(id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.number;
      TextView number = rootView.findViewById(id);
      if (number == null) {
        break missingId;
      }

      id = R.id.sendCall;
      FloatingActionButton sendCall = rootView.findViewById(id);
      if (sendCall == null) {
        break missingId;
      }

      id = R.id.sendVideoCall;
      FloatingActionButton sendVideoCall = rootView.findViewById(id);
      if (sendVideoCall == null) {
        break missingId;
      }

      id = R.id.sipUri;
      TextView sipUri = rootView.findViewById(id);
      if (sipUri == null) {
        break missingId;
      }

      id = R.id.sipUriLabel;
      TextView sipUriLabel = rootView.findViewById(id);
      if (sipUriLabel == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarShadow;
      // No cast beyond View here, so this lookup fails only when the ID is absent.
      View toolbarShadow = rootView.findViewById(id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws a ClassCastException here, even after every child
      // was found.
      return new ActivitySipContactProfileBinding((FrameLayout) rootView, avatar, displayName,
          number, sendCall, sendVideoCall, sipUri, sipUriLabel, toolbar, toolbarShadow);
    }
    // Resolves the ID held at the moment of the break. Only the first missing view in lookup order
    // is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
