/*
 * Binds the tab_chats_item layout, a ConstraintLayout root with eighteen child views: action
 * containers and their icons, an avatar, a TypingView description, text for name, sender and time,
 * status icons, an indicators sub-layout, a Space and a MissedEventCounterView. The inflate
 * overloads inflate the layout and route the root to bind, which looks up the eighteen children
 * one by one in the order of the fields. The private constructor is reached only after every
 * lookup returns non-null, so each public field is set. The first missing ID ends the lookups and
 * becomes the NullPointerException message.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.tabs.chats.list.MissedEventCounterView;
import ru.meldator.vipnetcomm.typing.TypingView;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class TabChatsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout actionNotifications;

  @NonNull
  public final View actionNotificationsIcon;

  @NonNull
  public final FrameLayout actionPin;

  @NonNull
  public final View actionPinIcon;

  @NonNull
  public final Avatar avatar;

  @NonNull
  public final View deliveryIcon;

  @NonNull
  public final TypingView description;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView eventTime;

  /**
   * foreground is a FrameLayout distinct from the root, and it is found by ID like the other
   * children.
   */
  @NonNull
  public final FrameLayout foreground;

  @NonNull
  public final TextView fromName;

  /**
   * indicators is a ConstraintLayout nested in the root; its own children can still be found from
   * rootView because findViewById searches the whole subtree.
   */
  @NonNull
  public final ConstraintLayout indicators;

  @NonNull
  public final TextView name;

  @NonNull
  public final View notificationsOffIcon;

  @NonNull
  public final View pinned;

  @NonNull
  public final Space space;

  @NonNull
  public final MissedEventCounterView unreadCount;

  @NonNull
  public final View unreadMention;

  /**
   * Takes nineteen positional arguments, several of the same type (FrameLayout and View), so
   * swapping two at the call in bind would compile and silently bind the wrong views.
   */
  private TabChatsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout actionNotifications, @NonNull View actionNotificationsIcon,
      @NonNull FrameLayout actionPin, @NonNull View actionPinIcon, @NonNull Avatar avatar,
      @NonNull View deliveryIcon, @NonNull TypingView description, @NonNull View divider,
      @NonNull TextView eventTime, @NonNull FrameLayout foreground, @NonNull TextView fromName,
      @NonNull ConstraintLayout indicators, @NonNull TextView name,
      @NonNull View notificationsOffIcon, @NonNull View pinned, @NonNull Space space,
      @NonNull MissedEventCounterView unreadCount, @NonNull View unreadMention) {
    this.rootView = rootView;
    this.actionNotifications = actionNotifications;
    this.actionNotificationsIcon = actionNotificationsIcon;
    this.actionPin = actionPin;
    this.actionPinIcon = actionPinIcon;
    this.avatar = avatar;
    this.deliveryIcon = deliveryIcon;
    this.description = description;
    this.divider = divider;
    this.eventTime = eventTime;
    this.foreground = foreground;
    this.fromName = fromName;
    this.indicators = indicators;
    this.name = name;
    this.notificationsOffIcon = notificationsOffIcon;
    this.pinned = pinned;
    this.space = space;
    this.unreadCount = unreadCount;
    this.unreadMention = unreadMention;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabChatsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabChatsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the item root, not the parent, is returned and passed to bind.
    View root = inflater.inflate(R.layout.tab_chats_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabChatsItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its ID.
    int id;
    // Lookups run from action_notifications to unread_mention; with several IDs missing, only the
    // earliest in this sequence is reported.
    missingId: {
      id = R.id.action_notifications;
      FrameLayout actionNotifications = rootView.findViewById(id);
      if (actionNotifications == null) {
        break missingId;
      }

      id = R.id.action_notifications_icon;
      View actionNotificationsIcon = rootView.findViewById(id);
      if (actionNotificationsIcon == null) {
        break missingId;
      }

      id = R.id.action_pin;
      FrameLayout actionPin = rootView.findViewById(id);
      if (actionPin == null) {
        break missingId;
      }

      id = R.id.action_pin_icon;
      View actionPinIcon = rootView.findViewById(id);
      if (actionPinIcon == null) {
        break missingId;
      }

      // The avatar and name IDs come from a second R class, so the layout must declare those exact
      // resources, not same-named IDs in the app's R.
      id = com.vipnet.connect.R.id.avatar;
      Avatar avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.delivery_icon;
      View deliveryIcon = rootView.findViewById(id);
      if (deliveryIcon == null) {
        break missingId;
      }

      id = R.id.description;
      // Assigning to a TypingView casts the found view; a view of another type under this ID
      // throws ClassCastException rather than a missing-view error.
      TypingView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.event_time;
      TextView eventTime = rootView.findViewById(id);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.foreground;
      FrameLayout foreground = rootView.findViewById(id);
      if (foreground == null) {
        break missingId;
      }

      id = R.id.from_name;
      TextView fromName = rootView.findViewById(id);
      if (fromName == null) {
        break missingId;
      }

      id = R.id.indicators;
      // The found view is cast to ConstraintLayout, so this ID must sit on a ConstraintLayout in
      // the layout.
      ConstraintLayout indicators = rootView.findViewById(id);
      if (indicators == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.notificationsOffIcon;
      View notificationsOffIcon = rootView.findViewById(id);
      if (notificationsOffIcon == null) {
        break missingId;
      }

      id = R.id.pinned;
      View pinned = rootView.findViewById(id);
      if (pinned == null) {
        break missingId;
      }

      id = R.id.space;
      // The found view is cast to Space, so this ID must belong to a Space.
      Space space = rootView.findViewById(id);
      if (space == null) {
        break missingId;
      }

      id = R.id.unread_count;
      MissedEventCounterView unreadCount = rootView.findViewById(id);
      if (unreadCount == null) {
        break missingId;
      }

      id = R.id.unread_mention;
      View unreadMention = rootView.findViewById(id);
      if (unreadMention == null) {
        break missingId;
      }

      // Argument order here must match the constructor's parameter order exactly; the root cast
      // needs a ConstraintLayout top element.
      return new TabChatsItemBinding((ConstraintLayout) rootView, actionNotifications,
          actionNotificationsIcon, actionPin, actionPinIcon, avatar, deliveryIcon, description,
          divider, eventTime, foreground, fromName, indicators, name, notificationsOffIcon, pinned,
          space, unreadCount, unreadMention);
    }
    // id holds the ID of the failed lookup; for example, with everything present up to event_time,
    // id is R.id.foreground if foreground is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
