/*
 * Binds the tab_chats_badge layout, a FrameLayout root holding a single MissedEventCounterView.
 * The inflate overloads inflate the layout and hand the root to bind, which finds the counter and
 * builds the binding. If the counter is missing, bind throws a NullPointerException naming its ID.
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
import ru.meldator.vipnetcomm.tabs.chats.list.MissedEventCounterView;

public final class TabChatsBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MissedEventCounterView counter;

  private TabChatsBadgeBinding(@NonNull FrameLayout rootView,
      @NonNull MissedEventCounterView counter) {
    this.rootView = rootView;
    this.counter = counter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabChatsBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means no layout params from a container and no
    // attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabChatsBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the badge root itself, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.tab_chats_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabChatsBadgeBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.counter;
      // The found view is cast to MissedEventCounterView on assignment, so a view of another type
      // with this ID throws ClassCastException.
      MissedEventCounterView counter = rootView.findViewById(id);
      if (counter == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws.
      return new TabChatsBadgeBinding((FrameLayout) rootView, counter);
    }
    // id still holds R.id.counter here, the only lookup that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
