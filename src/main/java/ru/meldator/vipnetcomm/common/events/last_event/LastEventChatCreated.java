/*
 * Describes the creation of a chat, choosing the self-worded string when the creator is the BY_YOU
 * marker and otherwise putting the creator's name before the created string.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public class LastEventChatCreated extends LastEvent {
    /**
     * Matched by reference, not by its null name, so only this exact instance selects the self
     * wording.
     */
    public static final ChangableNameProvider BY_YOU = () -> null;

    private final ChangableNameProvider byName;

    public LastEventChatCreated(long eventId, long time, DeliveryState deliveryState, ChangableNameProvider byName) {
        super(eventId, time, deliveryState);
        this.byName = byName;
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        return byName == BY_YOU ? c.getString(R.string.you_chat_created) :
                byName.getName() + " " + c.getString(R.string.chat_created);
    }
}
