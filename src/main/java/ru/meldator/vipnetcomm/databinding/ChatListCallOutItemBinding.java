/*
 * Holds typed references for the chat_list_call_out_item layout: a FrameLayout root around a
 * LinearLayout bubble with a call icon and text views for text, time and duration. inflate creates
 * the view tree and bind searches for the five children in order, failing with the name of the
 * first one it cannot find.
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

public final class ChatListCallOutItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A plain LinearLayout rather than a nested binding, so the bubble's children are bound directly
   * here.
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
   * Only bind calls this, after every view has been found.
   */
  private ChatListCallOutItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bubble,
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
  public static ChatListCallOutItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without parent or attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListCallOutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only; attachment, if requested, happens at the explicit
    // addView.
    View root = inflater.inflate(R.layout.chat_list_call_out_item, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListCallOutItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run bubble, call_duration, call_icon, call_text, call_time; the first null breaks
    // out with id still set to that view's id.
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

      // All five views exist; the root must be a FrameLayout or this cast throws.
      return new ChatListCallOutItemBinding((FrameLayout) rootView, bubble, callDuration, callIcon,
          callText, callTime);
    }
    // For example, a missing call_text means three lookups succeeded first, and the exception
    // message ends with id/call_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
