/*
 * Wires a chat-list row holder to its views. The constructor looks up each required child of the
 * row view by id, casts some of them to their widget types, and loads the self-alias string from
 * resources. unbind later nulls the view fields and drops the holder reference. Because of that,
 * unbind works once and a second call throws. Subclasses call this constructor first and then fill
 * their own extra fields.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.view_holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.tabs.chats.list.MissedEventCounterView;
import ru.meldator.vipnetcomm.typing.TypingView;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class ChatVH_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind clears it, which is how a repeated unbind is detected.
   */
  private ChatVH target;

  public ChatVH_ViewBinding(ChatVH target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from source, naming the field in its message,
    // so a layout that lacks any of these views fails here when the holder is built.
    target.foreground = Utils.findRequiredView(source, R.id.foreground, "field 'foreground'");
    target.actionPin = Utils.findRequiredView(source, R.id.action_pin, "field 'actionPin'");
    target.actionPinIcon = Utils.findRequiredView(source, R.id.action_pin_icon, "field 'actionPinIcon'");
    target.actionNotifications = Utils.findRequiredView(source, R.id.action_notifications, "field 'actionNotifications'");
    target.actionNotificationsIcon = Utils.findRequiredView(source, R.id.action_notifications_icon, "field 'actionNotificationsIcon'");
    // The avatar and name ids come from the com.vipnet.connect R class, not this module's; the
    // typed lookup also fails if the view found is of the wrong class.
    target.avatar = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.avatar, "field 'avatar'", Avatar.class);
    target.name = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'time'", TextView.class);
    target.unreadCount = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unreadCount'", MissedEventCounterView.class);
    target.unreadMention = Utils.findRequiredView(source, R.id.unread_mention, "field 'unreadMention'");
    target.pinnedIcon = Utils.findRequiredView(source, R.id.pinned, "field 'pinnedIcon'");
    target.fromName = Utils.findRequiredViewAsType(source, R.id.from_name, "field 'fromName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TypingView.class);
    target.deliveryIcon = Utils.findRequiredView(source, R.id.delivery_icon, "field 'deliveryIcon'");
    target.notificationsOffIcon = Utils.findRequiredView(source, R.id.notificationsOffIcon, "field 'notificationsOffIcon'");
    target.indicators = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'indicators'", ViewGroup.class);

    Context context = source.getContext();
    // This is a string resource, not a view, so unbind leaves it set.
    target.selfNameAlias = context.getResources().getString(R.string.self_user_name_alias);
  }

  @Override
  public void unbind() {
    ChatVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind hit the check above.
    this.target = null;

    target.foreground = null;
    target.actionPin = null;
    target.actionPinIcon = null;
    target.actionNotifications = null;
    target.actionNotificationsIcon = null;
    target.avatar = null;
    target.name = null;
    target.time = null;
    target.unreadCount = null;
    target.unreadMention = null;
    target.pinnedIcon = null;
    target.fromName = null;
    target.description = null;
    target.deliveryIcon = null;
    target.notificationsOffIcon = null;
    target.indicators = null;
  }
}
