/*
 * Binds the updates dialog layout: a LinearLayout root with a title TextView and a RecyclerView of
 * updates. inflate creates the tree and calls bind. bind checks both ids and returns the binding,
 * or throws with the resource name of the first id not found.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class FragmentDialogUpdatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView updatesList;

  /**
   * Private; bind is the only caller, so title and updatesList are never null.
   */
  private FragmentDialogUpdatesBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull RecyclerView updatesList) {
    this.rootView = rootView;
    this.title = title;
    this.updatesList = updatesList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogUpdatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent for LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogUpdatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_dialog_updates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogUpdatesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // title is checked first; if both children are missing, the error names title.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // This id is camelCase, unlike title, so the constant's name must match the layout's id
      // exactly.
      id = R.id.updatesList;
      RecyclerView updatesList = rootView.findViewById(id);
      if (updatesList == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new FragmentDialogUpdatesBinding((LinearLayout) rootView, title, updatesList);
    }
    // Converts the failing id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
