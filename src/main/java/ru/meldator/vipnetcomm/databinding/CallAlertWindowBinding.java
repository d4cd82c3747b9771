/*
 * Gives typed access to the call alert window layout: a FrameLayout root holding an Avatar view
 * and an inner FrameLayout named contentView. inflate and bind follow the same pattern as the
 * other bindings here, with bind checking the avatar first and then the content view.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class CallAlertWindowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final FrameLayout contentView;

  private CallAlertWindowBinding(@NonNull FrameLayout rootView, @NonNull Avatar avatar,
      @NonNull FrameLayout contentView) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.contentView = contentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallAlertWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallAlertWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.call_alert_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallAlertWindowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatar;
      // findViewById returns the view cast to the target type, so a view with this id that is not
      // an Avatar throws ClassCastException instead of taking the missing-id branch.
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.contentView;
      FrameLayout contentView = rootView.findViewById(id);
      if (contentView == null) {
        break missingId;
      }

      return new CallAlertWindowBinding((FrameLayout) rootView, avatar, contentView);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
