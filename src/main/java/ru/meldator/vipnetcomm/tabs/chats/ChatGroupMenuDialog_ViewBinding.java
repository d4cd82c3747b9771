/*
 * Binds the chat menu dialog's action rows and label views from its inflated content view, and
 * clears them again on unbind. The dialog's ButterKnife.bind call creates this binding, and that
 * must happen before the actions are set up, because every bound field is used there.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class ChatGroupMenuDialog_ViewBinding implements Unbinder {
  private ChatGroupMenuDialog target;

  public ChatGroupMenuDialog_ViewBinding(ChatGroupMenuDialog target, View source) {
    this.target = target;

    // A missing id or a wrong view type makes these lookups throw, so the ids here must match the
    // menu layout.
    target.actionNotifications =
        Utils.findRequiredView(source, R.id.action_notifications, "field 'actionNotifications'");
    target.actionNotificationsText =
        Utils.findRequiredViewAsType(source, R.id.action_notifications_text, "field 'actionNotificationsText'", TextView.class);
    target.actionLeave = Utils.findRequiredView(source, R.id.action_leave, "field 'actionLeave'");
    target.actionDelete = Utils.findRequiredView(source, R.id.action_delete, "field 'actionDelete'");
    target.actionDeleteText = Utils.findRequiredViewAsType(source, R.id.action_delete_text, "field 'actionDeleteText'", TextView.class);
    target.actionPin = Utils.findRequiredView(source, R.id.action_pin, "field 'actionPin'");
    target.pinActionText = Utils.findRequiredViewAsType(source, R.id.action_pin_text, "field 'pinActionText'", TextView.class);
    // The mark-as-read row is bound even when it will be hidden, because the dialog toggles its
    // visibility.
    target.actionRead = Utils.findRequiredView(source, R.id.action_read, "field 'actionRead'");
  }

  @Override
  public void unbind() {
    ChatGroupMenuDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target means a repeated unbind throws at the check above instead of clearing the
    // fields twice.
    this.target = null;

    target.actionNotifications = null;
    target.actionNotificationsText = null;
    target.actionLeave = null;
    target.actionDelete = null;
    target.actionDeleteText = null;
    target.actionPin = null;
    target.pinActionText = null;
    target.actionRead = null;
  }
}
