/*
 * Keeps a live list of available software updates for whichever client package is current and
 * publishes it through an RxJava BehaviorSubject. The constructor subscribes to the sticky
 * client-package stream on the io scheduler, and each emitted package re-runs initClientPackage.
 * That method tears down the previous content observer and its handler thread, registers a new
 * observer on the new package's SoftwareUpdateInfo table and queries it at once. Each change
 * notification for that table re-queries through checkUpdates. A failure or a missing package
 * publishes an empty list, so subscribers get an empty list rather than an error.
 */
package ru.meldator.vipnetcomm.client_integration.software_updates;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.client_integration.ClientPackage;
import ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model.SoftwareUpdateInfo;
import ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model_provider.SoftwareUpdatesProvider;

public class SoftwareUpdates {
    private static final Logger L = LoggerFactory.getLogger(SoftwareUpdates.class.getSimpleName());
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile SoftwareUpdates INSTANCE;

    /**
     * Starts with an empty list, so a new subscriber receives a value immediately and then every
     * later published list.
     */
    private BehaviorSubject<List<SoftwareUpdateInfo>> updates = BehaviorSubject.createDefault(Collections.emptyList());
    private volatile String clientPackage;
    private ContentResolver contentResolver;
    private volatile UpdatesChangedListener updatesChangedListener;
    private HandlerThread updatesChangedThread;

    /**
     * Only the first context passed is used; later calls return the same instance whatever context
     * they pass.
     */
    public static SoftwareUpdates getInstance(Context context){
        if (INSTANCE == null) {
            synchronized (SoftwareUpdates.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SoftwareUpdates(context);
                }
            }
        }
        return INSTANCE;
    }

    private SoftwareUpdates(Context context){
        contentResolver = context.getContentResolver();
        ClientPackage.Companion.getInstance(context).getClientPackageInfosSticky()
                .observeOn(Schedulers.io())
                .subscribe(clientPackageInfos -> initClientPackage(clientPackageInfos.getCurrentPackage()));
    }

    public Observable<List<SoftwareUpdateInfo>> softwareUpdates() {
        return updates
                .doOnNext(softwareUpdateInfos -> L.debug("New updates size : {}", softwareUpdateInfos.size()));
    }

    private synchronized void initClientPackage(String currentPackage) {
        if(this.clientPackage != null){
            contentResolver.unregisterContentObserver(updatesChangedListener);
            updatesChangedThread.quit();
        }
        clientPackage = currentPackage;
        L.debug("client package : {}", clientPackage);
        if(clientPackage != null){
            updatesChangedThread = new HandlerThread("UpdatesChangedListenerThread");
            updatesChangedThread.start();
            updatesChangedListener = new UpdatesChangedListener(new Handler(updatesChangedThread.getLooper()));
            try {
                Uri softwareUpdateInfoUri = Uri.parse(SoftwareUpdatesProvider.getUriPrefix(clientPackage) + SoftwareUpdatesProvider.TABLE_SOFTWARE_UPDATE_INFO);
                contentResolver.registerContentObserver(softwareUpdateInfoUri, true, updatesChangedListener);
                checkUpdates();
            } catch (Throwable e) {
                L.error(e.toString(), e);
                updates.onNext(Collections.emptyList());
            }
        } else {
            updates.onNext(Collections.emptyList());
        }
    }

    private synchronized void checkUpdates() {
        try {
            List<SoftwareUpdateInfo> softwareUpdateInfoList = SoftwareUpdatesProvider.getSoftwareUpdateInfoList(contentResolver, clientPackage);
            updates.onNext(softwareUpdateInfoList);
        } catch (Exception e) {
            L.error(e.toString(), e);
            updates.onNext(Collections.emptyList());
        }
    }

    private class UpdatesChangedListener extends ContentObserver {
        UpdatesChangedListener(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            L.debug("onChange Uri : " + uri);
            String tableName = uri.getLastPathSegment();
            if (tableName.equals(SoftwareUpdatesProvider.TABLE_SOFTWARE_UPDATE_INFO)) {
                checkUpdates();
            }
        }
    }
}
