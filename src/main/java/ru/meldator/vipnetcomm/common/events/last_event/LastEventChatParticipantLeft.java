/*
 * Describes a participant leaving the chat: it uses self wording when whoLeft is the YOU marker,
 * and otherwise the participant's name followed by the left-chat string.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

import android.content.Context;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.common.events.DeliveryState;

public class LastEventChatParticipantLeft extends LastEvent {
    /**
     * Compared by reference; its null name is never read, because the YOU check comes first.
     */
    public static final ChangableNameProvider YOU = () -> null;

    private final ChangableNameProvider whoLeft;

    public LastEventChatParticipantLeft(long eventId, long time, DeliveryState deliveryState, ChangableNameProvider whoLeft) {
        super(eventId, time, deliveryState);
        this.whoLeft = whoLeft;
    }

    @Override
    public CharSequence getDescription(Context c, int iconSize) {
        return whoLeft == YOU ? c.getString(R.string.you_left_chat) :
                whoLeft.getName() + " " + c.getString(R.string.leaved_chat);
    }
}
