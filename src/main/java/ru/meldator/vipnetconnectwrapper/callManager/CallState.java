package ru.meldator.vipnetconnectwrapper.callManager;

/**
 * Reported through CallSubscriber.onStateChanged. HOLDING and UNHOLDING describe transitions,
 * while HOLD_BY_LOCAL and HOLD_BY_REMOTE tell which side holds the call.
 */
public enum CallState {
    /**
     * Unknown
     */
    UNKNOWN,
    /**
     * Call is ready
     */
    READY,

    /**
     * Notify user about incoming call
     */
    RINGING,

    /**
     * Notify user about outgoing call
     */
    DIALING,

    /**
     * Call was answered and started
     */
    STARTED,
    /**
     * Media data was received
     */
    MEDIA_DATA,

    /**
     * Media connection was lost
     */
    RECONNECTING,

    /**
     * Calling is on hold now
     */
    HOLDING,
    /**
     * Call is on hold by local user
     */
    HOLD_BY_LOCAL,
    /**
     * Call is on hold by the other user
     */
    HOLD_BY_REMOTE,
    /**
     * Call is returning from hold to normal state
     */
    UNHOLDING,
    /**
     * The call is in the finish process
     */
    FINISHING,
    /**
     * The call is over
     */
    FINISHED,

    /**
     * Current video state is changing
     */
    CHANGING_VIDEO,
    /**
     * Video was requested
     */
    VIDEO_REQUESTED
}
