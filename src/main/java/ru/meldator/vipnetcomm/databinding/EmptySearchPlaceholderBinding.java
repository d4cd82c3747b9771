/*
 * Wraps the empty_search_placeholder layout and exposes only its FrameLayout root, with no child
 * views bound. inflate creates the view, optionally adds it to a parent, and bind just checks and
 * casts the root.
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

public final class EmptySearchPlaceholderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private EmptySearchPlaceholderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptySearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptySearchPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.empty_search_placeholder, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptySearchPlaceholderBinding bind(@NonNull View rootView) {
    // No findViewById call exists here to fail on a null root, and casting null succeeds. This
    // check therefore stops a binding with a null root from being built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws ClassCastException at this cast.
    return new EmptySearchPlaceholderBinding((FrameLayout) rootView);
  }
}
