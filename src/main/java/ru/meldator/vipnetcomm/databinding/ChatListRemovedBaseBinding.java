/*
 * Wraps the chat_list_removed_base layout, a LinearLayout that holds an indicator row, a removed
 * label and a user name, in a holder of typed fields. The inflate overloads create the tree
 * without attaching it, optionally add it to the parent, then call bind. bind looks up five
 * children in a fixed order: indicator_layout, msg_indicator, msg_time, removed_label, user_name.
 * It stops at the first one that is absent and reports it by resource name.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.TightTextView;

public final class ChatListRemovedBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout indicatorLayout;

  @NonNull
  public final ImageView msgIndicator;

  @NonNull
  public final TextView msgTime;

  @NonNull
  public final TightTextView removedLabel;

  @NonNull
  public final TextView userName;

  private ChatListRemovedBaseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout indicatorLayout, @NonNull ImageView msgIndicator,
      @NonNull TextView msgTime, @NonNull TightTextView removedLabel,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.indicatorLayout = indicatorLayout;
    this.msgIndicator = msgIndicator;
    this.msgTime = msgTime;
    this.removedLabel = removedLabel;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListRemovedBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListRemovedBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here and attachToParent is honoured by addView below. This means
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_list_removed_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListRemovedBaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so the break leaves id pointing at the failed
    // child. For example, if msg_time is missing, the error names msg_time and removed_label and
    // user_name are never searched.
    missingId: {
      id = R.id.indicator_layout;
      LinearLayout indicatorLayout = rootView.findViewById(id);
      if (indicatorLayout == null) {
        break missingId;
      }

      id = R.id.msg_indicator;
      ImageView msgIndicator = rootView.findViewById(id);
      if (msgIndicator == null) {
        break missingId;
      }

      id = R.id.msg_time;
      TextView msgTime = rootView.findViewById(id);
      if (msgTime == null) {
        break missingId;
      }

      id = R.id.removed_label;
      TightTextView removedLabel = rootView.findViewById(id);
      if (removedLabel == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only after all five lookups succeed. A root of
      // another class passes every lookup and then fails here with ClassCastException.
      return new ChatListRemovedBaseBinding((LinearLayout) rootView, indicatorLayout, msgIndicator,
          msgTime, removedLabel, userName);
    }
    // getResourceName turns the int id into its package:type/name text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
