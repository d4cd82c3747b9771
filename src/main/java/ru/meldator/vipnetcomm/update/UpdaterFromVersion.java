/*
 * Contract for one migration: detect a matching previous install, then perform its update.
 */
package ru.meldator.vipnetcomm.update;

import android.content.Context;

interface UpdaterFromVersion {
    boolean isCorrespondsToPreviousVersion(Context context);

    void tryToUpdate(Context context);
}
