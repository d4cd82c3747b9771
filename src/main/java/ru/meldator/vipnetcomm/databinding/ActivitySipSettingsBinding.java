/*
 * Wraps the SIP settings layout: a FrameLayout container, a toolbar, and an included custom
 * toolbar held as its own nested binding. inflate creates the layout and passes its root to bind.
 * bind checks each ID in order and throws an exception naming the first one it cannot find.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivitySipSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * A nested binding for an included layout, not a View. Its own views are reached through its
   * fields.
   */
  @NonNull
  public final CustomToolbarBinding customToolbarView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so only bind builds instances, once all three lookups have succeeded.
   */
  private ActivitySipSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container, @NonNull CustomToolbarBinding customToolbarView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.customToolbarView = customToolbarView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySipSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySipSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout's root, not parent. A null parent with
    // attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.activity_sip_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySipSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // container and toolbar take their IDs from the other R class.
      id = com.vipnet.connect.R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.custom_toolbar_view;
      // Only the include's root is checked here. The included layout's own children are left to
      // the nested bind below.
      View customToolbarView = rootView.findViewById(id);
      if (customToolbarView == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbarView = CustomToolbarBinding.bind(customToolbarView);

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise the cast throws a ClassCastException.
      return new ActivitySipSettingsBinding((FrameLayout) rootView, container,
          binding_customToolbarView, toolbar);
    }
    // Names the first missing ID in the order container, custom_toolbar_view, toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
