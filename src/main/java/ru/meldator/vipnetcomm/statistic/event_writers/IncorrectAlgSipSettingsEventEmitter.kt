/*
 * Emits a WARNING event keyed incorrect_alg_sip_settings when an installed, supported client
 * reports AlgSettings that fail isAlgSettingsCorrect. Watching begins in init, independently of
 * start(). For each qualifying package-info emission, the code tears down any earlier content
 * observer and its HandlerThread, checks once, and then registers a fresh observer on the client's
 * AlgSettings URI that repeats the check on change. Results go into a PublishSubject, which keeps
 * no history, so checks made before start() subscribes are lost. An uninstall, an unsupported
 * version or destroy() unregisters the observer and quits its thread.
 */
package ru.meldator.vipnetcomm.statistic.event_writers

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.client_integration.ClientPackage
import ru.meldator.vipnetcomm.client_integration.client_support.isVersionSupported
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.CursorProvider
import ru.meldator.vipnetcomm.statistic.common_db.Event

class IncorrectAlgSipSettingsEventEmitter(context: Context) : EventEmitter(context) {

    private val eventSubject = PublishSubject.create<Event>()
    private val disposable: Disposable

    init {

        val contentResolver = context.contentResolver
        // Shared by the doOnNext, doOnDispose and subscribe lambdas; every path unregisters and
        // quits the current observer before replacing it or setting it to null.
        var currentObserver: AlgSettingsChangedListener? = null

        disposable = ClientPackage.getInstance(context).clientPackageInfosSticky
                .observeOn(Schedulers.io())
                .doOnNext { info ->
                    if (!info.isInstalled || !isVersionSupported(info.version)) {
                        currentObserver?.let {
                            contentResolver.unregisterContentObserver(it)
                            it.thread.quit()
                        }
                        currentObserver = null
                    }
                }
                .filter { it.isInstalled }
                .filter { isVersionSupported(it.version) }
                .doOnDispose {
                    currentObserver?.let {
                        contentResolver.unregisterContentObserver(it)
                        it.thread.quit()
                    }
                    currentObserver = null
                }
                .subscribe({ clientPackageInfo ->

                    //Отменяю подписку если уже подписан
                    currentObserver?.let {
                        contentResolver.unregisterContentObserver(it)
                        it.thread.quit()
                    }

                    // The !! throws if an installed package has no currentPackage; the error
                    // consumer receives it, and the whole watch ends.
                    val clientPackage = clientPackageInfo.currentPackage!!
                    // The check runs once now, because the observer fires only on later changes.
                    checkAlg(contentResolver, clientPackage)

                    currentObserver = AlgSettingsChangedListener({ checkAlg(contentResolver, clientPackage) }).also {
                        // notifyForDescendants is true, so changes to URIs below AlgSettings also
                        // trigger a check.
                        contentResolver.registerContentObserver(Uri.parse( CursorProvider.getUriPrefix(clientPackage) + "AlgSettings"), true, it)
                    }

                }, { L.error(it.toString(), it) })
    }

    fun destroy() {
        // Disposing runs doOnDispose, which releases the current observer and its thread.
        disposable.dispose()
    }

    override fun events(): Observable<Event> = eventSubject

    private fun checkAlg(contentResolver: ContentResolver, clientPackage: String) {
        L.debug("check alg settings, client package: $clientPackage")
        // A failure, including a null cursor, is logged and produces no event, so a failed check
        // is not reported as wrong settings.
        try {
            if (!isAlgSettingsCorrect(contentResolver, clientPackage)) {
                eventSubject.onNext(Event(key = key,
                                          severity = severity))
            } else {
                L.debug("alg sip settings is correct")
            }
        } catch (th: Throwable) {
            L.error(th.toString(), th)
        }
    }

    companion object {
        private const val key = "incorrect_alg_sip_settings"
        internal val L = LoggerFactory.getLogger(IncorrectAlgSipSettingsEventEmitter::class.java.simpleName)
        private val severity = Event.Severity.WARNING
    }

    /**
     * Each listener creates and starts its own HandlerThread, whose looper delivers onChange; the
     * owner quits it after unregistering.
     */
    private class AlgSettingsChangedListener(val onChange: () -> Unit,
                                             val thread: HandlerThread =
                                                     HandlerThread(
                                                             AlgSettingsChangedListener::class.java.simpleName +
                                                             "Thread")
                                                             .apply { start() })
        : ContentObserver(Handler(thread.looper)) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            L.debug("on change: " + uri)
            onChange.invoke()
        }
    }
}
