/*
 * Runs at most one version migration: the first updater whose check matches the stored previous
 * version has its update run, then the loop stops.
 */
package ru.meldator.vipnetcomm.update;

import android.content.Context;

public class Updater {

    private static final UpdaterFromVersion[] UPDATERS = {new UpdaterFrom2_1()};

    public static void updateIfNeeded(Context context) {
        for (UpdaterFromVersion updater : UPDATERS) {
            if(updater.isCorrespondsToPreviousVersion(context)) {
                updater.tryToUpdate(context);
                return;
            }
        }
    }
}
