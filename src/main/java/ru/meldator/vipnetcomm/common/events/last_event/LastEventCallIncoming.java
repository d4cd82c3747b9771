/*
 * Renders an incoming call event from its CallIncomingType, which supplies the label and the icon;
 * accepted calls also show how long they lasted.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;

import java.util.Locale;

import ru.meldator.vipnetcomm.common.events.DeliveryState;
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType;

public class LastEventCallIncoming extends LastEventCall {
    private final CallIncomingType type;

    public LastEventCallIncoming(long eventId, long time, DeliveryState deliveryState, long duration,
                                 CallIncomingType type) {
        super(eventId, time, deliveryState, duration);
        this.type = type;
    }

    public CallIncomingType getType() {
        return type;
    }

    @Override
    String getTypedText(Context c) {
        // Only ACCEPTED and ACCEPTED_VIDEO produce the label, a comma, then the duration text;
        // ACTIVE, MISSED and their video forms show the bare label, so their duration is never
        // shown.
        switch (type) {
            case ACCEPTED:
            case ACCEPTED_VIDEO:
                return String.format(Locale.getDefault(), "%s, %s", c.getString(type.getDescriptionId()),
                        getDurationText(c));
            default:
                return c.getString(type.getDescriptionId());
        }
    }

    @Override
    int getTypedIconRes() {
        return type.getIconId();
    }
}
