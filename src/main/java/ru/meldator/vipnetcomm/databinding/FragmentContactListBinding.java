/*
 * Binds the contact list layout: a FrameLayout root with a RecyclerView and a
 * ContactListPlaceholder view. Both inflate overloads lead to bind, which requires both children.
 * The binding is built only when both are found; otherwise bind throws with the missing id's name.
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

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.tabs.ContactListPlaceholder;

public final class FragmentContactListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ContactListPlaceholder placeholder;

  /**
   * Private constructor; only bind creates instances, with both children non-null.
   */
  private FragmentContactListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView list,
      @NonNull ContactListPlaceholder placeholder) {
    this.rootView = rootView;
    this.list = list;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for LayoutParams. A true attachToParent needs a non-null parent
    // for addView.
    View root = inflater.inflate(R.layout.fragment_contact_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // list is looked up first, so it is the one reported when both children are missing.
      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // This constant comes from a different package's R class than the list id. The lookup
      // succeeds only if it matches the id the layout gives the placeholder.
      id = com.vipnet.connect.R.id.placeholder;
      ContactListPlaceholder placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws.
      return new FragmentContactListBinding((FrameLayout) rootView, list, placeholder);
    }
    // id holds whichever constant was assigned just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
