/*
 * Describes a text message by passing its raw text, with the context, to
 * MessageSpanSetter.getSpannable; iconSize is not used.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;

import ru.meldator.vipnetcomm.common.events.DeliveryState;
import ru.meldator.vipnetcomm.util.MessageSpanSetter;

public class LastEventText extends LastEvent {
    private final String text;

    public LastEventText(long eventId, long time, DeliveryState deliveryState, String text) {
        super(eventId, time, deliveryState);
        this.text = text;
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        return MessageSpanSetter.getSpannable(c, text);
    }
}
