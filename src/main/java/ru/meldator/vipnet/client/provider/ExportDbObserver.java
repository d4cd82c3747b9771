/*
 * Forwards change notifications for a list of content URIs to one listener. register starts a
 * dedicated HandlerThread and subscribes a single ContentObserver to each URI and its descendants,
 * and the observer's callbacks run on that thread; unregister detaches the observer and stops the
 * thread. A non-null contentObserver marks the registered state, so calls must alternate, and a
 * repeated call in either state only logs an error.
 */
package ru.meldator.vipnet.client.provider;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnet.client.Utils;

public class ExportDbObserver {
    private static final Logger L = LoggerFactory.getLogger(ExportDbObserver.class);

    public interface DbChangeListener {
        void onDbChange(Uri uri);
    }

    private DbChangeListener dbChangeListener;
    private HandlerThread handlerThread = null;
    private ContentResolver contentResolver = null;
    private ContentObserver contentObserver = null;


    public ExportDbObserver(DbChangeListener dbChangeListener) {
        this.dbChangeListener = dbChangeListener;
    }

    public void register(ContentResolver contentResolver, List<Uri> tableUris) {
        if (contentObserver != null) {
            L.error("Observer is already registered");
            return;
        }
        this.contentResolver = contentResolver;
        handlerThread = new HandlerThread("ExportDbHandlerThread");
        handlerThread.start();
        // getLooper blocks until the new thread has prepared its looper and returns null only when
        // the thread is no longer alive; in that case nothing is subscribed and contentObserver
        // stays null.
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
        // Passing true for notifyForDescendants means a change to any URI below a listed URI also
        // reaches the observer.
        for (Uri uri: tableUris)
            contentResolver.registerContentObserver(uri, true, contentObserver);
    }

    public void unregister() {
        if (contentObserver == null) {
            L.error("Observer is not registered");
            return;
        }
        L.debug("Unregistering: {} \u2192 {}", contentResolver, Utils.getClassNameAndHashCode(contentObserver));
        // The resolver is detached first so no new callbacks get posted; quit then drops queued
        // ones, and join waits for one already running, so no listener call is still running once
        // unregister returns.
        contentResolver.unregisterContentObserver(contentObserver);
        contentObserver = null;
        handlerThread.quit();
        L.debug("Waiting handler thread...");
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            L.error("Thread join failed", e);
        }
        handlerThread = null;
    }
}
