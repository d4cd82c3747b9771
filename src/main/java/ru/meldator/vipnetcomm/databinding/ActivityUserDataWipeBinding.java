/*
 * Binds the user data wipe screen layout to a holder with typed references to its title, size and
 * message texts, two buttons, a progress bar and two inner layouts. Both inflate overloads end in
 * bind, which finds the eight children one by one in a fixed order. The first lookup that returns
 * null ends the search and is reported by resource name in a NullPointerException. Otherwise every
 * field is filled and the root is cast to LinearLayout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityUserDataWipeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final LinearLayout messageLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView title;

  /**
   * Takes views that have already been checked. It is private, so bind is the only path that
   * builds a holder.
   */
  private ActivityUserDataWipeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull LinearLayout messageLayout,
      @NonNull TextView messageText, @NonNull Button negativeButton, @NonNull Button positiveButton,
      @NonNull ProgressBar progressBar, @NonNull TextView size, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.messageLayout = messageLayout;
    this.messageText = messageText;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.progressBar = progressBar;
    this.size = size;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserDataWipeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserDataWipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, with parent supplying layout parameters. attachToParent
    // then decides whether it is added, and it requires a non-null parent when true.
    View root = inflater.inflate(R.layout.activity_user_data_wipe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserDataWipeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of the fields. Each found view is kept in a local and reaches the
    // constructor only if all eight succeed, so a partial holder is never built.
    missingId: {
      id = ru.meldator.vipnetcomm.R.id.buttonsLayout;
      LinearLayout buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }

      // This id, like progressBar below, comes from com.vipnet.connect.R rather than
      // ru.meldator.vipnetcomm.R, which supplies the other ids here.
      id = com.vipnet.connect.R.id.messageLayout;
      LinearLayout messageLayout = rootView.findViewById(id);
      if (messageLayout == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.messageText;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.negativeButton;
      Button negativeButton = rootView.findViewById(id);
      if (negativeButton == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.positiveButton;
      Button positiveButton = rootView.findViewById(id);
      if (positiveButton == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.size;
      TextView size = rootView.findViewById(id);
      if (size == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ActivityUserDataWipeBinding((LinearLayout) rootView, buttonsLayout, messageLayout,
          messageText, negativeButton, positiveButton, progressBar, size, title);
    }
    // id holds the last value assigned before the break, so the message names the first child that
    // was not found. For example, it gives the negative button's resource name when the first
    // three lookups passed.
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
