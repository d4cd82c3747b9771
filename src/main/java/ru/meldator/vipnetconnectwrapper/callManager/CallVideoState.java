package ru.meldator.vipnetconnectwrapper.callManager;

/**
 * Reported through onVideoStateChanged. INCOMING_OUTGOING means video flows both ways at once.
 */
public enum CallVideoState {
    /**
     * Unknown
     */
    UNKNOWN,
    /**
     * Call device sends video to the other side
     */
    OUTGOING,
    /**
     * The other side sends video to call device
     */
    INCOMING,
    /**
     * Device sends video to the other side and the other side sends video to device
     */
    INCOMING_OUTGOING,
    /**
     * There is no video in calling
     */
    NO_VIDEO
}
