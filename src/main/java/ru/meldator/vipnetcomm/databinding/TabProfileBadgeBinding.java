/*
 * Binds the tab_profile_badge layout, a FrameLayout root with one counter view. The inflate
 * overloads inflate the layout and pass the root to bind, which finds the counter and builds the
 * binding. If the counter is missing, bind throws a NullPointerException naming its ID.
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

public final class TabProfileBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a plain View, unlike the chats badge's MissedEventCounterView, so no cast can fail
   * for this ID.
   */
  @NonNull
  public final View counter;

  private TabProfileBadgeBinding(@NonNull FrameLayout rootView, @NonNull View counter) {
    this.rootView = rootView;
    this.counter = counter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabProfileBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabProfileBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the badge root itself is returned and bound.
    View root = inflater.inflate(R.layout.tab_profile_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabProfileBadgeBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.counter;
      View counter = rootView.findViewById(id);
      if (counter == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a FrameLayout.
      return new TabProfileBadgeBinding((FrameLayout) rootView, counter);
    }
    // R.id.counter is the only lookup, so it is the ID reported here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
