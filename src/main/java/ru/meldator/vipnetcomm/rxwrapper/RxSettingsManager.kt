/*
 * Wraps the stop-files-while-talking setting as a Single read and a Completable write; nothing
 * runs until subscription, then each subscription calls the manager again on the subscribing
 * thread.
 */
package ru.meldator.vipnetcomm.rxwrapper

import io.reactivex.Completable
import io.reactivex.Single
import ru.meldator.vipnetconnectwrapper.settingsManager.SettingsManager

class RxSettingsManager(private val settingsManager: SettingsManager) {

    fun isStopFilesWhileTalking(): Single<Boolean> {
        return Single.fromCallable {
            settingsManager.isStopFilesWhileTalking()
        }
    }

    fun setStopFilesWhileTalking(enabled: Boolean): Completable {
        return Completable.fromRunnable {
            settingsManager.setStopFilesWhileTalking(enabled)
        }
    }
}
