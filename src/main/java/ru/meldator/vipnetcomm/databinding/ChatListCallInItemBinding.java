/*
 * Holds typed references for the chat_list_call_in_item layout: a LinearLayout bubble inside a
 * FrameLayout root, with an icon and text views for the call's text, time and duration. It
 * declares the same fields as ChatListCallOutItemBinding but inflates its own layout. inflate
 * produces the tree, and bind resolves the five children in order, throwing on the first one
 * absent.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListCallInItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Unlike the call-group items, the bubble here is a plain LinearLayout, not a nested binding;
   * its children are found by searching from the root.
   */
  @NonNull
  public final LinearLayout bubble;

  @NonNull
  public final TextView callDuration;

  @NonNull
  public final ImageView callIcon;

  @NonNull
  public final TextView callText;

  @NonNull
  public final TextView callTime;

  /**
   * Private, so a binding exists only after bind has found all five views.
   */
  private ChatListCallInItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bubble,
      @NonNull TextView callDuration, @NonNull ImageView callIcon, @NonNull TextView callText,
      @NonNull TextView callTime) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.callDuration = callDuration;
    this.callIcon = callIcon;
    this.callText = callText;
    this.callTime = callTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListCallInItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the root gets no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListCallInItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled below, not by the inflater, so root is always the layout's own
    // root view.
    View root = inflater.inflate(R.layout.chat_list_call_in_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListCallInItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its id before searching, so after a break id names the view that failed;
    // bubble is checked first and call_time last.
    missingId: {
      id = R.id.bubble;
      LinearLayout bubble = rootView.findViewById(id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.call_duration;
      TextView callDuration = rootView.findViewById(id);
      if (callDuration == null) {
        break missingId;
      }

      id = R.id.call_icon;
      ImageView callIcon = rootView.findViewById(id);
      if (callIcon == null) {
        break missingId;
      }

      id = R.id.call_text;
      TextView callText = rootView.findViewById(id);
      if (callText == null) {
        break missingId;
      }

      id = R.id.call_time;
      TextView callTime = rootView.findViewById(id);
      if (callTime == null) {
        break missingId;
      }

      // Reached with all five views found; a root that is not a FrameLayout fails this cast with
      // ClassCastException.
      return new ChatListCallInItemBinding((FrameLayout) rootView, bubble, callDuration, callIcon,
          callText, callTime);
    }
    // Reports the missing view by resource name; for example, if call_icon is absent, the two
    // lookups before it succeed and the message names call_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
