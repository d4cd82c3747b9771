/*
 * Keeps a list of ContactSubscriber listeners and passes contact events on to them. Each event
 * handler first decodes its payload from a ByteBuffer on the calling thread. It then posts one
 * task to a single-thread executor, so listeners run off the caller's thread and in the order the
 * events arrived. add and remove swap in a fresh list under the object lock, while delivery tasks
 * read the volatile field without locking.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;

class InternalContactSubscriber {
    private static final String TAG = InternalContactSubscriber.class.getSimpleName();

    /**
     * A single thread runs delivery one task at a time, so a listener that blocks delays every
     * later event.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile so the executor thread sees each new list. A list is never changed after it is
     * assigned here, so iteration cannot hit a concurrent modification.
     */
    private volatile List<ContactSubscriber> subscribers = new ArrayList<>();

    /**
     * 10 * 1024 * 4 = 40960 bytes, allocated as a direct buffer.
     */
    private final ByteBuffer addedBuffer = ByteBuffer.allocateDirect(10 * 1024 * 4);
    private final ByteBuffer removedBuffer = ByteBuffer.allocateDirect(10 * 1024 * 4);
    /**
     * Room for 100 ContactInfo records of MAX_SIZE bytes each.
     */
    private final ByteBuffer changedBuffer = ByteBuffer.allocateDirect(ContactInfo.MAX_SIZE * 100);

    InternalContactSubscriber() {
    }

    /**
     * Synchronized so that concurrent add and remove calls cannot lose each other's update.
     * Duplicates are kept, so a subscriber added twice is notified twice.
     */
    synchronized void add(ContactSubscriber subscriber) {
        // Copy on write, so notifications already running keep their own list
        List<ContactSubscriber> newSubscribers = new ArrayList<>();
        newSubscribers.addAll(subscribers);
        newSubscribers.add(subscriber);
        subscribers = newSubscribers;
    }

    synchronized void remove(ContactSubscriber subscriber) {
        // Copy on write, so notifications already running keep their own list
        List<ContactSubscriber> newSubscribers = new ArrayList<>();
        newSubscribers.addAll(subscribers);
        // Drops only the first equal entry. If the subscriber is absent, the new list is an
        // unchanged copy.
        newSubscribers.remove(subscriber);
        subscribers = newSubscribers;
    }

    /**
     * Reads the current list without locking. Nulls and duplicates are counted.
     */
    int size() {
        return subscribers.size();
    }

    ByteBuffer getAddedBuffer() {
        return addedBuffer;
    }

    ByteBuffer getRemovedBuffer() {
        return removedBuffer;
    }

    ByteBuffer getChangedBuffer() {
        return changedBuffer;
    }

    private void onContactsAdded(ByteBuffer buffer) {
        Log.d(TAG, "onContactsAdded");

        BufferReader reader = new BufferReader(buffer);

        // Read contacts from SDK
        List<Long> ids = reader.readLongList();

        Log.d(TAG, "onContactsAdded(" + getIdsAsString(ids) + ")");

        // The task reads subscribers when it runs, not when it is posted, so a subscriber
        // registered in between still receives this event.
        executor.execute(() -> {
            // Call listeners
            for (ContactSubscriber subscriber : subscribers) {
                // add accepts null, so null entries are skipped here.
                if (subscriber != null) {
                    subscriber.onContactsAdded(ids);
                }
            }
        });
    }

    private void onContactsRemoved(ByteBuffer buffer) {
        Log.d(TAG, "onContactsRemoved");

        BufferReader reader = new BufferReader(buffer);

        // Read contacts from SDK
        List<Long> ids = reader.readLongList();

        Log.d(TAG, "onContactsRemoved(" + getIdsAsString(ids) + ")");

        executor.execute(() -> {
            // Call listeners
            for (ContactSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onContactsRemoved(ids);
                }
            }
        });
    }

    private void onContactsChanged(ByteBuffer buffer) {
        Log.d(TAG, "onContactsChanged()");

        // Read contacts from SDK
        List<ContactInfo> contactInfos = new ArrayList<>();
        BufferReader reader = new BufferReader(buffer);

        // The count comes first, and that many ContactInfo records are read after it. The whole
        // list is built before the task is posted.
        int contactsCount = reader.readInt(2);

        for (int i = 0; i < contactsCount; i++) {
            ContactInfo contactInfo = reader.readContactInfo();
            contactInfos.add(contactInfo);
        }

        executor.execute(() -> {
            // Call listeners
            for (ContactSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onContactsChanged(contactInfos);
                }
            }
        });
    }

    private void onContactAvatarChanged(long id) {
        Log.d(TAG, "onContactAvatarChanged()");

        executor.execute(() -> {
            // Call listeners
            for (ContactSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onContactAvatarChanged(id);
                }
            }
        });
    }

    private void onContactAvatarPreviewChanged(long id) {
        Log.d(TAG, "onContactAvatarPreviewChanged()");

        executor.execute(() -> {
            // Call listeners
            for (ContactSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.onContactAvatarPreviewChanged(id);
                }
            }
        });
    }

    /**
     * Get string with ids from list
     *
     * @param ids list of ids
     * @return string with formatted ids
     */
    private String getIdsAsString(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");

        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }

            // "%08X" on a Long prints uppercase hex padded to at least eight digits. For example,
            // [26, 4096] gives "(0000001A,00001000)", a negative id prints sixteen digits, and an
            // empty list gives "()".
            sb.append(String.format("%08X", ids.get(i)));
        }

        sb.append(")");

        return sb.toString();
    }
}
