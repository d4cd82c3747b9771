/*
 * Maps each kind of incoming call record, voice or video, to a string resource for its label and a
 * drawable resource for its icon, both read back through the CallType getters.
 */
package ru.meldator.vipnetcomm.common.events.call;

import ru.meldator.vipnetcomm.R;

public enum CallIncomingType implements CallType {
    /**
     * ACTIVE and ACCEPTED share one label and icon, and so do their video forms; only the MISSED
     * variants use the missed-call icon.
     */
    ACTIVE(R.string.call_incoming_accepted, R.drawable.ic_call_in),
    ACCEPTED(R.string.call_incoming_accepted, R.drawable.ic_call_in),
    MISSED(R.string.call_incoming_missed, R.drawable.ic_call_miss),
    ACTIVE_VIDEO(R.string.videocall_incoming_accepted, R.drawable.ic_call_in),
    ACCEPTED_VIDEO(R.string.videocall_incoming_accepted, R.drawable.ic_call_in),
    MISSED_VIDEO(R.string.videocall_incoming_missed, R.drawable.ic_call_miss),
    ;

    private final int descriptionId;
    private final int iconId;

    CallIncomingType(int descriptionId, int iconId) {
        this.descriptionId = descriptionId;
        this.iconId = iconId;
    }

    @Override
    public int getDescriptionId() {
        return descriptionId;
    }

    @Override
    public int getIconId() {
        return iconId;
    }
}
