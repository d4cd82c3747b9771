/*
 * Binds the call group screen to an avatar, a list, title and subtitle texts and a toolbar under a
 * FrameLayout root. inflate loads the layout and passes its root to bind. bind finds the five
 * views in a fixed order, mixing ids from the module's R and from com.vipnet.connect.R. It builds
 * a binding whose fields never change, or throws for the first id not found.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ActivityCallGroupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances only arise after bind has found every view.
   */
  private ActivityCallGroupBinding(@NonNull FrameLayout rootView, @NonNull Avatar avatar,
      @NonNull RecyclerView list, @NonNull TextView subtitleText, @NonNull TextView titleText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.list = list;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the returned root must be attached by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then calling addView keeps a single path to bind for both
    // attach choices; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_call_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallGroupBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Four of the five ids come from com.vipnet.connect.R; only list uses the module's own R.
      // Each search covers rootView and all its descendants.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.subtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; passing a root of another view type to bind throws
      // ClassCastException after all lookups succeed.
      return new ActivityCallGroupBinding((FrameLayout) rootView, avatar, list, subtitleText,
          titleText, toolbar);
    }
    // Example: if titleText is absent but avatar, list and subtitleText exist, id holds the
    // titleText id here and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
