/*
 * Wraps the contact picker layout, whose root is itself the contacts RecyclerView, so getRoot and
 * contactList return the same view. inflate loads the layout and passes it to bind, which only
 * checks for null and casts.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.contact_mention_selector.R;

public final class SelectContactToNotifyFragmentBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView contactList;

  private SelectContactToNotifyFragmentBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView contactList) {
    this.rootView = rootView;
    this.contactList = contactList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectContactToNotifyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectContactToNotifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never inflated attached; when attachToParent is true the root is added by
    // hand, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.select_contact_to_notify_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectContactToNotifyFragmentBinding bind(@NonNull View rootView) {
    // The check is explicit because no child lookup runs here that would otherwise fail on a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no findViewById because the layout's root is the list itself; a root of any other
    // view type throws ClassCastException.
    RecyclerView contactList = (RecyclerView) rootView;

    return new SelectContactToNotifyFragmentBinding((RecyclerView) rootView, contactList);
  }
}
