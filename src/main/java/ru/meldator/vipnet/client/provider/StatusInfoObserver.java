/*
 * Works like ExportDbObserver but takes an array of URIs: register starts a HandlerThread and
 * subscribes one ContentObserver, called on that thread, to each URI and its descendants, and
 * unregister detaches it, quits the thread and joins it. Both methods here are synchronized on the
 * instance, so concurrent calls cannot interleave. unregister also carries on when the resolver
 * call throws NullPointerException or when no thread is recorded.
 */
package ru.meldator.vipnet.client.provider;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnet.client.Utils;

public class StatusInfoObserver {
    private static final Logger L = LoggerFactory.getLogger(StatusInfoObserver.class);

    public interface DbChangeListener {
        void onDbChange(Uri uri);
    }

    private DbChangeListener dbChangeListener;
    private HandlerThread handlerThread = null;
    private ContentResolver contentResolver = null;
    private ContentObserver contentObserver = null;


    public StatusInfoObserver(DbChangeListener dbChangeListener) {
        this.dbChangeListener = dbChangeListener;
    }

    /**
     * The instance lock is held through the whole setup, including the wait inside getLooper; an
     * empty array still starts the thread and sets contentObserver, but subscribes nothing.
     */
    public synchronized void register(ContentResolver contentResolver, Uri[] tableUris) {
        if (contentObserver != null) {
            L.error("Observer is already registered");
            return;
        }
        this.contentResolver = contentResolver;
        handlerThread = new HandlerThread("StatusInfoObserverHandlerThread");
        handlerThread.start();
        final Looper looper = handlerThread.getLooper();
        if (looper == null) {
            L.error("Failed to get looper");
            handlerThread.interrupt();
            handlerThread = null;
            return;
        }
        contentObserver = new ContentObserver(new Handler(looper)) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                L.trace("StatusInfo changed: {}", uri);
                if (dbChangeListener != null)
                    dbChangeListener.onDbChange(uri);
            }
        };
        for (Uri uri: tableUris)
            contentResolver.registerContentObserver(uri, true, contentObserver);
    }

    /**
     * The join runs while the instance lock is held, so a listener running on the handler thread
     * must not call register or unregister on this observer, or the join never completes.
     */
    public synchronized void unregister() {
        if (contentObserver == null) {
            L.error("Observer is not registered");
            return;
        }
        L.debug("Unregistering: {} \u2192 {}", contentResolver, Utils.getClassNameAndHashCode(contentObserver));
        try {
            contentResolver.unregisterContentObserver(contentObserver);
        } catch (NullPointerException e) {
            L.error("Observer is already disposed");
        }
        // This is cleared even when detaching threw, so the instance counts as unregistered and a
        // later register can start afresh.
        contentObserver = null;
        if (handlerThread == null) {
            L.debug("Handler thread is not running");
            return;
        }
        handlerThread.quit();
        L.debug("Waiting handler thread...");
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            L.error("Thread join failed", e);
        } catch (NullPointerException e) {
            L.error("HandlerThread is null!", e);
        }
        // This is cleared even when the join was interrupted, so the old thread may still be
        // finishing its last message after this method returns.
        handlerThread = null;
        L.debug("Unregistered!");
    }
}
