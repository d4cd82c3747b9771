/*
 * Fills a CallViewHolder's views, padding sizes and unit strings from its item view, and can clear
 * those views once.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class CallViewHolder_ViewBinding implements Unbinder {
    private CallViewHolder target;

    public CallViewHolder_ViewBinding(CallViewHolder target, View source) {
        this.target = target;

        // Each lookup is required and fails with the quoted field name if the id is missing or the
        // view has the wrong type.
        target.iconView = Utils.findRequiredViewAsType(source, R.id.call_icon, "field 'iconView'", ImageView.class);
        target.callTextView = Utils.findRequiredViewAsType(source, R.id.call_text, "field 'callTextView'", TextView.class);
        target.callDurationView = Utils.findRequiredViewAsType(source, R.id.call_duration, "field 'callDurationView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.call_time, "field 'timeView'", TextView.class);
        target.bubble = Utils.findRequiredView(source, R.id.bubble, "field 'bubble'");

        // The padding sizes and strings come from the source view's resources.
        Resources res = source.getContext().getResources();

        target.verticalPadding = res.getDimensionPixelSize(R.dimen.msg_vertical_padding);
        target.verticalPaddingGrouped = res.getDimensionPixelSize(R.dimen.msg_vertical_padding_grouped);
        target.minutes = res.getString(R.string.call_in_chat_duration_minutes);
        target.seconds = res.getString(R.string.call_in_chat_duration_seconds);

    }

    @Override
    public void unbind() {
        CallViewHolder target = this.target;
        // A second unbind throws, since the target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view fields are cleared; the padding sizes and unit strings stay on the holder.
        target.iconView = null;
        target.callTextView = null;
        target.callDurationView = null;
        target.timeView = null;
        target.bubble = null;
    }
}
