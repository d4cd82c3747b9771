/*
 * Maps each kind of outgoing call record, voice or video, to a string resource for its label and a
 * drawable resource for its icon, read back through the CallType getters.
 */
package ru.meldator.vipnetcomm.common.events.call;

import ru.meldator.vipnetcomm.R;

public enum CallOutgoingType implements CallType {
    ACTIVE(R.string.call_outgoing_accepted, R.drawable.ic_call_out),
    ACCEPTED(R.string.call_outgoing_accepted, R.drawable.ic_call_out),
    /**
     * REJECTED, REJECTED_VIDEO and FAILED all share the unsuccessful-call icon; FAILED has no
     * video counterpart.
     */
    REJECTED(R.string.call_outgoing_canceled, R.drawable.ic_call_unsuccessed),
    ACTIVE_VIDEO(R.string.videocall_outgoing_accepted, R.drawable.ic_call_out),
    ACCEPTED_VIDEO(R.string.videocall_outgoing_accepted, R.drawable.ic_call_out),
    REJECTED_VIDEO(R.string.videocall_outgoing_canceled, R.drawable.ic_call_unsuccessed),
    FAILED(R.string.call_outgoing_failed, R.drawable.ic_call_unsuccessed),
    ;

    private final int descriptionId;
    private final int iconId;

    CallOutgoingType(int descriptionId, int iconId) {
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
