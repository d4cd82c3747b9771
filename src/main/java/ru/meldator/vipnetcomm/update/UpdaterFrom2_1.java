/*
 * Migrates data left by a 2.1.x install into the contact manager. The stored version string
 * selects this updater. The update then copies the saved status message into the user's own
 * contact and uploads a cached avatar file. It clears the version key so the check fails on later
 * launches. Both transfers run asynchronously on the io scheduler and report failures only to the
 * log.
 */
package ru.meldator.vipnetcomm.update;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

class UpdaterFrom2_1 implements UpdaterFromVersion {

    private static final Logger L = LoggerFactory.getLogger(UpdaterFrom2_1.class.getSimpleName());

    private static final String PREF_NAME = "ru.meldator.vipnetcomm.infra.VipNetApp__VipPrefs";

    @Override
    public boolean isCorrespondsToPreviousVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An empty default means an install that never stored a version does not match.
        String version = sp.getString("connectVersion", "");
        return version.startsWith("2.1.");
    }

    @Override
    public void tryToUpdate(Context context) {
        RxContactManager rxContactManager = RxCore.getInstance(context).getRxContactManager();
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        updateStatusMessage(rxContactManager, sp);
        updateAvatar(context, rxContactManager);
        // Removing the key makes isCorrespondsToPreviousVersion false from now on, so this
        // migration is attempted once. The key is removed right after the async work is started,
        // not after it completes, so a failed transfer is not retried.
        sp.edit().remove("connectVersion").apply();
    }

    private void updateStatusMessage(RxContactManager rxContactManager, SharedPreferences sp) {
        L.debug("updateStatusMessage()");
        String statusMessage = sp.getString("statusMessage", "");
        L.debug("Status message : {}", statusMessage);
        rxContactManager.ownId()
                .subscribeOn(Schedulers.io())
                .map(ownId -> rxContactManager.contact(ownId).blockingGet())
                .map(contactInfo -> {
                    contactInfo.setProperty(PropertyType.STATUS_TEXT, statusMessage);
                    return contactInfo;
                }).subscribe(contactInfo -> {
            // The contact update is subscribed inside the success callback, so it starts only
            // after the property was set. Its outcome is only logged.
            rxContactManager.updateContact(contactInfo.getId(), contactInfo)
                    .subscribe(() -> L.debug("Status message updated success"),
                            (Throwable throwable) -> L.error(throwable.getMessage(), throwable));
        }, throwable -> L.error(throwable.getMessage(), throwable));
    }

    private void updateAvatar(Context context, RxContactManager rxContactManager) {
        L.debug("updateAvatar");
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            L.debug("External storage is not available");
            return;
        }
        // The avatar path is fixed: <external files dir>/VipNetComm/avatars/1.jpg.
        String avatarCachePath = externalDir.getAbsolutePath() + File.separator + "VipNetComm" + File.separator + "avatars" + File.separator + "1.jpg";
        L.debug("Avatar path : {}", avatarCachePath);
        File file = new File(avatarCachePath);
        if (file.exists()) {
            // The cached file is deleted only when setAvatar succeeds. On error it stays in place
            // and the error is logged at debug level.
            rxContactManager.setAvatar(context, avatarCachePath)
                    .subscribeOn(Schedulers.io())
                    .subscribe(file::delete, throwable -> L.debug(throwable.getMessage(), throwable));
        } else {
            L.debug("Avatar is not exist");
        }
    }
}
