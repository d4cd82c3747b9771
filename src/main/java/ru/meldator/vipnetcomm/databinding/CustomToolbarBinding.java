/*
 * Gives typed access to the title and scrolling subtitle of the custom_toolbar layout. inflate
 * builds the tree and hands it to bind, which finds the two text views and throws naming the first
 * missing one. The title container is not looked up; it is the root itself.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.view.ScrollingTextView;

public final class CustomToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollingTextView actionBarSubtitle;

  @NonNull
  public final TextView actionBarTitle;

  /**
   * Refers to the same object as rootView, exposed under its own name.
   */
  @NonNull
  public final LinearLayout actionBarTitleView;

  private CustomToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollingTextView actionBarSubtitle, @NonNull TextView actionBarTitle,
      @NonNull LinearLayout actionBarTitleView) {
    this.rootView = rootView;
    this.actionBarSubtitle = actionBarSubtitle;
    this.actionBarTitle = actionBarTitle;
    this.actionBarTitleView = actionBarTitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the root; attaching happens below when asked, and
    // then the parent must not be null.
    View root = inflater.inflate(R.layout.custom_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Both ids come from another package's R class; the lookup matches the integer, so the
      // layout must give these views the same ids. The subtitle must be a ScrollingTextView or a
      // subclass.
      id = androidx.biometric.R.id.action_bar_subtitle;
      ScrollingTextView actionBarSubtitle = rootView.findViewById(androidx.biometric.R.id.action_bar_subtitle);
      if (actionBarSubtitle == null) {
        break missingId;
      }

      id = androidx.biometric.R.id.action_bar_title;
      TextView actionBarTitle = rootView.findViewById(androidx.biometric.R.id.action_bar_title);
      if (actionBarTitle == null) {
        break missingId;
      }

      // No lookup here: the root serves as the title container, so a root that is not a
      // LinearLayout throws ClassCastException at this line, before the constructor's own cast.
      LinearLayout actionBarTitleView = (LinearLayout) rootView;

      return new CustomToolbarBinding((LinearLayout) rootView, actionBarSubtitle, actionBarTitle,
          actionBarTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
