/*
 * Gives typed access to the views of the chat_p2p_menu layout: the call, message, notifications,
 * pin and read actions, and the text labels of three of them. Both inflate overloads end in bind,
 * which searches the tree once in a fixed order and either returns a full instance or throws
 * naming the first view it could not find. All fields are final and set only in the private
 * constructor, so callers get instances through inflate or bind.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatP2pMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This action item is a LinearLayout, while the others are FrameLayouts; bind assigns it with
   * that type, so a layout that uses another class for this id fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout actionCall;

  @NonNull
  public final FrameLayout actionMessage;

  @NonNull
  public final FrameLayout actionNotifications;

  @NonNull
  public final TextView actionNotificationsText;

  @NonNull
  public final FrameLayout actionPin;

  @NonNull
  public final TextView actionPinText;

  @NonNull
  public final FrameLayout actionRead;

  @NonNull
  public final TextView actionReadText;

  private ChatP2pMenuBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionCall,
      @NonNull FrameLayout actionMessage, @NonNull FrameLayout actionNotifications,
      @NonNull TextView actionNotificationsText, @NonNull FrameLayout actionPin,
      @NonNull TextView actionPinText, @NonNull FrameLayout actionRead,
      @NonNull TextView actionReadText) {
    this.rootView = rootView;
    this.actionCall = actionCall;
    this.actionMessage = actionMessage;
    this.actionNotifications = actionNotifications;
    this.actionNotificationsText = actionNotificationsText;
    this.actionPin = actionPin;
    this.actionPinText = actionPinText;
    this.actionRead = actionRead;
    this.actionReadText = actionReadText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatP2pMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatP2pMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater build layout params for the root; attaching happens below,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_p2p_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatP2pMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup, so after a break it holds the id of the first missing view.
      id = R.id.action_call;
      LinearLayout actionCall = rootView.findViewById(R.id.action_call);
      if (actionCall == null) {
        break missingId;
      }

      id = R.id.action_message;
      FrameLayout actionMessage = rootView.findViewById(R.id.action_message);
      if (actionMessage == null) {
        break missingId;
      }

      id = R.id.action_notifications;
      FrameLayout actionNotifications = rootView.findViewById(R.id.action_notifications);
      if (actionNotifications == null) {
        break missingId;
      }

      id = R.id.action_notifications_text;
      TextView actionNotificationsText = rootView.findViewById(R.id.action_notifications_text);
      if (actionNotificationsText == null) {
        break missingId;
      }

      id = R.id.action_pin;
      FrameLayout actionPin = rootView.findViewById(R.id.action_pin);
      if (actionPin == null) {
        break missingId;
      }

      id = R.id.action_pin_text;
      TextView actionPinText = rootView.findViewById(R.id.action_pin_text);
      if (actionPinText == null) {
        break missingId;
      }

      id = R.id.action_read;
      FrameLayout actionRead = rootView.findViewById(R.id.action_read);
      if (actionRead == null) {
        break missingId;
      }

      id = R.id.action_read_text;
      TextView actionReadText = rootView.findViewById(R.id.action_read_text);
      if (actionReadText == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws even when every child was
      // found.
      return new ChatP2pMenuBinding((LinearLayout) rootView, actionCall, actionMessage,
          actionNotifications, actionNotificationsText, actionPin, actionPinText, actionRead,
          actionReadText);
    }
    // getResourceName gives the full name of the id, so the message names the view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
