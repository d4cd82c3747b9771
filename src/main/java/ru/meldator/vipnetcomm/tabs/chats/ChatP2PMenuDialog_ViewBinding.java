/*
 * Assigns the dialog's seven bound view fields from the inflated menu layout and sets each back to
 * null on unbind.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class ChatP2PMenuDialog_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind; null marks the bindings as cleared.
     */
    private ChatP2PMenuDialog target;

    public ChatP2PMenuDialog_ViewBinding(ChatP2PMenuDialog target, View source) {
        this.target = target;

        // A missing id throws here with the field name, so a layout lacking one of these views
        // fails during onCreateDialog, not later in initActions.
        target.actionNotifications = Utils.findRequiredView(source, R.id.action_notifications, "field 'actionNotifications'");
        // The typed lookups also require a TextView and fail if the layout uses another view
        // class.
        target.actionNotificationsText = Utils.findRequiredViewAsType(source, R.id.action_notifications_text, "field 'actionNotificationsText'", TextView.class);
        target.actionCall = Utils.findRequiredView(source, R.id.action_call, "field 'actionCall'");
        target.actionMessage = Utils.findRequiredView(source, R.id.action_message, "field 'actionMessage'");
        target.actionPin = Utils.findRequiredView(source, R.id.action_pin, "field 'actionPin'");
        target.pinActionText = Utils.findRequiredViewAsType(source, R.id.action_pin_text, "field 'pinActionText'", TextView.class);
        target.actionRead = Utils.findRequiredView(source, R.id.action_read, "field 'actionRead'");
    }

    @Override
    public void unbind() {
        ChatP2PMenuDialog target = this.target;
        // Calling unbind a second time throws, because the target reference was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field drops the dialog's references to its menu views.
        target.actionNotifications = null;
        target.actionNotificationsText = null;
        target.actionCall = null;
        target.actionMessage = null;
        target.actionPin = null;
        target.pinActionText = null;
        target.actionRead = null;
    }
}
