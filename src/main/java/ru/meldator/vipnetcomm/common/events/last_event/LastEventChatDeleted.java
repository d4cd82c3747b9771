/*
 * Describes a deleted chat with one fixed string; iconSize is ignored and the class keeps no
 * fields beyond the base ones.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public class LastEventChatDeleted extends LastEvent {

    public LastEventChatDeleted(long eventId, long time, DeliveryState deliveryState) {
        super(eventId, time, deliveryState);
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        return c.getString(R.string.chat_deleted);
    }
}
