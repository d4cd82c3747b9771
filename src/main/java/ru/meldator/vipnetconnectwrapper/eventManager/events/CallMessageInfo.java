/*
 * Holds one call event: the shared event header inherited from EventInfo plus duration, current
 * state, result, end reason, mute flag and video state, which BufferReader.readCallMessageInfo
 * fills in that order.
 */
package ru.meldator.vipnetconnectwrapper.eventManager.events;

import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState;

public class CallMessageInfo extends EventInfo {

    /**
     * Decoded from one byte used as an ordinal, so reordering these constants changes how existing
     * data is read.
     */
    public enum CallResult {
        UNKNOWN,
        ACCEPTED,
        MISSED,
        REJECTED,
        FAILED
    }

    /**
     * Adds the call fields to the 56-byte base: 8 bytes of duration plus five one-byte values
     * (state, result, end reason, mute, video), so 56 + 13 = 69.
     */
    public static final int MAX_SIZE = EventInfo.MAX_SIZE + 8 + 2 * 1 + 2 * 1 + 1;

    private long duration;
    private CallState currentState;
    private CallResult callResult;
    private CallEndReason callEndReason;
    private boolean isCallMuted;
    private CallVideoState videoState;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public CallState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(CallState currentState) {
        this.currentState = currentState;
    }

    public void setCallResult(CallResult callResult) {
        this.callResult = callResult;
    }

    public CallResult getCallResult() {
        return callResult;
    }

    public void setCallEndReason(CallEndReason callEndReason) {
        this.callEndReason = callEndReason;
    }

    public CallEndReason getCallEndReason() {
        return callEndReason;
    }

    public boolean isMuted() {
        return isCallMuted;
    }

    public void setMuted(boolean muted) {
        isCallMuted = muted;
    }

    public CallVideoState getVideoState() {
        return videoState;
    }

    public void setVideoState(CallVideoState videoState) {
        this.videoState = videoState;
    }
}
