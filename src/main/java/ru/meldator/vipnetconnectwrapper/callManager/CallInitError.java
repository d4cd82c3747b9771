package ru.meldator.vipnetconnectwrapper.callManager;

/**
 * Decoded by ordinal in CallManager.getCallInitError, so the order must match the native
 * numbering.
 */
public enum CallInitError {
    /**
     * Unknown
     */
    UNKNOWN,
    /**
     * Video capture is not supported
     */
    VIDEO_NOT_SUPPORTED
}
