package ru.meldator.vipnetconnectwrapper.callManager;

/**
 * Registered per call id through CallManager.addSubscriber. Each callback carries the call id, so
 * one subscriber can serve several calls at once.
 */
public interface CallSubscriber {
    /**
     * Called when call is finished
     *
     * @param id     - call id
     * @param reason - reason why call was finished
     */
    void onCallFinished(long id, CallEndReason reason);

    /**
     * Called when calling state changed
     *
     * @param id    - call id
     * @param state - new calling state
     */
    void onStateChanged(long id, CallState state);

    /**
     * Called when call video state changed
     *
     * @param id    - call id
     * @param state - new video state
     */
    void onVideoStateChanged(long id, CallVideoState state);

    /**
     * Called when call was initialized with error
     *
     * @param id    - call id
     * @param error - error type
     */
    void onCallInitError(long id, CallInitError error);

    /**
     * Called when call type changed (for example we add participant to current call)
     *
     * @param id           - call id
     * @param isConference - current is conference flag
     */
    void onIsConferenceChanged(long id, boolean isConference);
}
