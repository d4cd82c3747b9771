/*
 * Wraps the calls-tab layout so callers reach its call list, dial button and placeholder as typed
 * fields instead of repeated id lookups. Both inflate overloads end in bind, which is also the
 * entry point for a view tree that already exists. Bind checks every required child before the
 * private constructor runs, so a built instance never holds a null field.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.tabs.ContactListPlaceholder;

public final class FragmentTabCallsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView callList;

  @NonNull
  public final FloatingActionButton dialButton;

  @NonNull
  public final ContactListPlaceholder placeholder;

  private FragmentTabCallsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView callList,
      @NonNull FloatingActionButton dialButton, @NonNull ContactListPlaceholder placeholder) {
    this.rootView = rootView;
    this.callList = callList;
    this.dialButton = dialButton;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabCallsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabCallsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params, while
    // the root itself is returned and bound. With attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.fragment_tab_calls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabCallsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = com.vipnet.connect.R.id.callList;
      RecyclerView callList = rootView.findViewById(com.vipnet.connect.R.id.callList);
      if (callList == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.dialButton;
      FloatingActionButton dialButton = rootView.findViewById(com.vipnet.connect.R.id.dialButton);
      if (dialButton == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.placeholder;
      ContactListPlaceholder placeholder = rootView.findViewById(com.vipnet.connect.R.id.placeholder);
      if (placeholder == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a FrameLayout. The three
      // children may sit anywhere beneath it.
      return new FragmentTabCallsBinding((FrameLayout) rootView, callList, dialButton, placeholder);
    }
    // Control reaches this line only after a break, so id holds the first lookup that failed.
    // getResourceName turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
