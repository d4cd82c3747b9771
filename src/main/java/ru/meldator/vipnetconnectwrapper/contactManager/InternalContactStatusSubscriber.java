/*
 * Collects the Java listeners for one contact id and delivers status and invalidation events to
 * them. add and remove build a new list and swap the reference, so a delivery already iterating
 * keeps an unchanged list. Delivery runs on one executor shared by every instance, so events for
 * all contacts reach listeners in submission order on a single background thread. ContactManager
 * creates one instance per id and registers it with the core.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class InternalContactStatusSubscriber {
    private final static String TAG = InternalContactStatusSubscriber.class.getSimpleName();
    private final long contactId;
    private List<ContactStatusSubscriber> subscribers;
    /**
     * Static, so one worker thread serves every contact's events.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    InternalContactStatusSubscriber(long contactId) {
        this.contactId = contactId;
        this.subscribers = new ArrayList<>();
    }

    /**
     * Copy-on-write: the list being delivered to is never mutated, only replaced.
     */
    void add(ContactStatusSubscriber subscriber) {
        List<ContactStatusSubscriber> newSubscribers = new ArrayList<>();
        newSubscribers.addAll(subscribers);
        newSubscribers.add(subscriber);
        subscribers = newSubscribers;
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice needs two
     * removes.
     */
    void remove(ContactStatusSubscriber subscriber) {
        List<ContactStatusSubscriber> newSubscribers = new ArrayList<>();
        newSubscribers.addAll(subscribers);
        newSubscribers.remove(subscriber);
        subscribers = newSubscribers;
    }

    int size() {
        return subscribers.size();
    }

    private void onStatusChanged(int status) {
        Log.d(TAG, "onStatusChanged(" + status + ")");
        // The integer is a ContactStatus ordinal, so 2 gives AVAILABLE. A value outside 0 to 3
        // throws before anything is queued.
        ContactStatus contactStatus = ContactStatus.values()[status];
        if (contactStatus != null) {
            executor.execute(() -> {
                // The subscribers field is read when the task runs, not when it was queued, so
                // listeners added in between also receive the event.
                for (ContactStatusSubscriber subscriber : subscribers) {
                    if (subscriber != null) subscriber.onStatusChanged(contactId, contactStatus);
                }
            });
        }
    }

    public void onInvalidated() {
        Log.d(TAG, "onInvalidated()");
        executor.execute(() -> {
            for (ContactStatusSubscriber subscriber : subscribers) {
                if (subscriber != null) subscriber.onInvalidated(contactId);
            }
        });
    }
}
