/*
 * Base for an event summary: it holds the event id, time and delivery state, plus optional sender
 * info, and leaves each subclass to render its own description text for a given icon size.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;

import ru.meldator.vipnetcomm.common.events.DeliveryState;

public abstract class LastEvent {
    public static class FromInfo {
        public final long contactId;
        public final ChangableNameProvider name;

        public FromInfo(long contactId, ChangableNameProvider name) {
            this.contactId = contactId;
            this.name = name;
        }
    }

    public final long eventId;
    public final long time;
    public final DeliveryState deliveryState;
    /**
     * Unset until setFromInfo is called, so getFromInfo returns null for an event built only
     * through the constructor.
     */
    private FromInfo fromInfo;

    public LastEvent(long eventId, long time, DeliveryState deliveryState) {
        this.eventId = eventId;
        this.time = time;
        this.deliveryState = deliveryState;
    }

    public FromInfo getFromInfo() {
        return fromInfo;
    }

    public void setFromInfo(FromInfo fromInfo) {
        this.fromInfo = fromInfo;
    }

    public abstract CharSequence getDescription(Context c, int iconSize);
}
