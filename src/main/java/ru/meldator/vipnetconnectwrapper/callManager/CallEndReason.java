package ru.meldator.vipnetconnectwrapper.callManager;

/**
 * Ordinals are sent to native finishCall as the reason. Reordering or inserting constants changes
 * what the native side receives.
 */
public enum CallEndReason {
    /**
     * Unknown
     */
    UNKNOWN,
    /**
     * Local hangup
     */
    HANGUP,

    /**
     * The other side hangup the call
     */
    REMOTE_HANGUP,
    /**
     * No response to call
     */
    NO_RESPOND,
    /**
     * Incoming call was declined
     */
    DECLINE,

    /**
     * Incoming call was rejected because of busy state during call
     */
    BUSY,

    /**
     * Failed to reach the other party
     */
    UNAVAILABLE,
    /**
     * There is no media connection
     */
    NO_MEDIA_TIMEOUT,
    /**
     * Can not init calling
     */
    CALL_INIT_ERROR,

    /**
     * Invalid phone number
     */
    INVALID_PHONE_NUMBER,
    /**
     * Not Registered on SIP server
     */
    NOT_REGISTERED,

    /**
     * Call was offered with unsupported media
     */
    UNSUPPORTED_MEDIA
}
