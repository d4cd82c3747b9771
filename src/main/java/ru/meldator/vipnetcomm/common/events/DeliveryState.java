/*
 * Delivery states of a message, each tied to the drawable resource id of the icon shown for it.
 */
package ru.meldator.vipnetcomm.common.events;

import ru.meldator.vipnetcomm.R;

public enum DeliveryState {
    READ(R.drawable.ic_msg_read_delivered),
    DELIVERED(R.drawable.ic_msg_delivered),
    SENT(R.drawable.ic_msg_read),
    SENDING(R.drawable.ic_msg_send),
    FAILED(R.drawable.ic_msg_not_send);

    public final int iconId;

    DeliveryState(int iconId){
        this.iconId = iconId;
    }
}
