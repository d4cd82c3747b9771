/*
 * Empty implementations of every CallSubscriber callback, so a subscriber can extend this class
 * and override only the events it needs.
 */
package ru.meldator.vipnetconnectwrapper.callManager;

public class CallSubscriberAdapter implements CallSubscriber {
    @Override
    public void onCallFinished(long id, CallEndReason reason) {

    }

    @Override
    public void onStateChanged(long id, CallState state) {

    }

    @Override
    public void onVideoStateChanged(long id, CallVideoState state) {

    }

    @Override
    public void onCallInitError(long id, CallInitError error) {

    }

    @Override
    public void onIsConferenceChanged(long id, boolean isConference) {

    }
}
