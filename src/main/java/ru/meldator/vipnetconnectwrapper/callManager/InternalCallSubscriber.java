/*
 * Keeps the subscribers of one call, identified by eventId, and forwards that call's events to
 * them. Each event handler turns its raw int into an enum constant by ordinal and then queues a
 * task on one background thread that every instance shares. That task walks the subscriber list
 * and calls the matching CallSubscriber method, passing eventId. add and remove never change a
 * list in place: they build a new list and swap the reference, so a list that a queued task is
 * iterating is not modified under it.
 */
package ru.meldator.vipnetconnectwrapper.callManager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings({"unused"})
class InternalCallSubscriber {
    private static final String TAG = InternalCallSubscriber.class.getSimpleName();
    private List<CallSubscriber> subscribers;
    private final long eventId;
    // Static, so tasks from all instances run one at a time on a single thread, in the order they
    // were submitted.
    private static final Executor executor = Executors.newSingleThreadExecutor();

    InternalCallSubscriber(long eventId) {
        this.eventId = eventId;
        subscribers = new ArrayList<>();
    }

    @SuppressWarnings("Duplicates")
    void add(CallSubscriber subscriber) {
        // Copy-on-write: a task reads the subscribers field when it runs, not when it is queued,
        // so it sees whichever complete list is current at that moment. Duplicates are allowed.
        List<CallSubscriber> tmp = new ArrayList<>();
        tmp.addAll(subscribers);
        tmp.add(subscriber);
        subscribers = tmp;
    }

    @SuppressWarnings("Duplicates")
    void remove(CallSubscriber subscriber) {
        List<CallSubscriber> tmp = new ArrayList<>();
        tmp.addAll(subscribers);
        // Only the first equal occurrence is removed; removing an absent subscriber still replaces
        // the list with an identical copy.
        tmp.remove(subscriber);
        subscribers = tmp;
    }

    int size() {
        return subscribers.size();
    }




    private void onCallFinished(int call_end_reason) {
        Log.d(TAG, "onCallFinished(" + call_end_reason + ")");

        // The ordinal lookup runs on the caller's thread, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException there and nothing is queued.
        final CallEndReason reason = CallEndReason.values()[call_end_reason];
        executor.execute(() -> {
            for (CallSubscriber subscriber : subscribers) {
                // Null entries added through add are skipped rather than failing the whole
                // dispatch.
                if (subscriber != null) {
                    subscriber.onCallFinished(eventId, reason);
                }
            }
        });

    }

    private void onStateChanged(int call_state_value) {
        Log.d(TAG, "onStateChanged(" + call_state_value + ")");

        final CallState state = CallState.values()[call_state_value];
        executor.execute(() -> {
            for (CallSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onStateChanged(eventId, state);
                }
            }
        });
    }

    private void onVideoStateChanged(int callVideoState) {
        Log.d(TAG, "onVideoStateChanged(" + callVideoState + ")");

        final CallVideoState videoState = CallVideoState.values()[callVideoState];
        executor.execute(() -> {
            for (CallSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onVideoStateChanged(eventId, videoState);
                }
            }
        });
    }

    private void onIsConferenceChanged(boolean isConference) {
        Log.d(TAG, "onIsConferenceChanged(" + isConference + ")");

        executor.execute(() -> {
            for (CallSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onIsConferenceChanged(eventId, isConference);
                }
            }
        });
    }

    private void onCallInitError(int callInitError) {
        Log.d(TAG, "onCallInitError(" + callInitError + ")");

        final CallInitError error = CallInitError.values()[callInitError];
        executor.execute(() -> {
            for (CallSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onCallInitError(eventId, error);
                }
            }
        });
    }


}
