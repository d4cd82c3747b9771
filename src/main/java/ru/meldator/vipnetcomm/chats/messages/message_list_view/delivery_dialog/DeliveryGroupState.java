/*
 * Defines four delivery states, each carrying a label string id and an icon drawable id.
 * DeliveryListAdapter walks values(), so the declaration order is the order in which groups are
 * shown.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import ru.meldator.vipnetcomm.R;

enum DeliveryGroupState {
    READ(R.string.group_chat_delivery_read, R.drawable.ic_msg_read_delivered),
    DELIVERED(R.string.group_chat_delivery_delivered, R.drawable.ic_msg_delivered),
    SENDING(R.string.group_chat_delivery_sending, R.drawable.ic_msg_send),
    FAILED(R.string.group_chat_delivery_failed, R.drawable.ic_msg_not_send);

    final int labelId;
    final int iconId;

    DeliveryGroupState(int labelId, int iconId) {
        this.labelId = labelId;
        this.iconId = iconId;
    }
}
