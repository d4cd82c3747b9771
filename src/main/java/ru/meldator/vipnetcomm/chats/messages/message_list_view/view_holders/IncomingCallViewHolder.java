/*
 * Shows a call placed to the user as a bubble in the message list. After the shared CallViewHolder
 * binding, the icon and description come from the incoming-call type derived from the item's
 * event. The bubble uses the tailed incoming background only for a group's footer item and the
 * plain one otherwise.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIIncomingCall;
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType;
import ru.meldator.vipnetcomm.common.events.call.CallTypeKt;

/**
 * Входящий "звонок" в списке сообщений.
 * Отображается когда кто-то звонит Вам.
 */
class IncomingCallViewHolder extends CallViewHolder<LIIncomingCall> {

    IncomingCallViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(LIIncomingCall msg, int position, CitationClickListener listener) {
        super.bind(msg, position, listener);

        CallIncomingType direction = CallTypeKt.getCallIncomingType(msg.event);
        iconView.setImageResource(direction.getIconId());
        callTextView.setText(direction.getDescriptionId());
        bubble.setBackgroundResource(msg.isGroupFooter() ? R.drawable.msg_bubble_in_tailed : R.drawable.msg_bubble_in);
    }

}
