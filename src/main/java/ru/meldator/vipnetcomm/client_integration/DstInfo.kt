/*
 * Publishes two flags through BehaviorSubjects: whether keys are installed in the ViPNet client,
 * and whether the own node has the connect task. Each ClientPackageInfo from ClientPackage
 * triggers reinitApi on an io thread. reinitApi disposes the previous client API, builds one for
 * the current package, publishes both flags and registers a content observer on the node task URI.
 * That observer runs on its own HandlerThread and recomputes the flags on each change. reinitApi,
 * the observer and the task lookup all lock on the DstInfo instance, so a reinit and an update
 * never interleave.
 */
package ru.meldator.vipnetcomm.client_integration

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.slf4j.LoggerFactory
import ru.meldator.vipnet.client.ViPNetClientApi
import ru.meldator.vipnetcomm.client_integration.clientprovider.model_provider.ModelProvider

/**
 * Следит за установкой ключей (DST) в ViPNet Client и наличием задачи подключения
 * у собственного узла. chatFeatureAvailability() сообщает, что оба условия выполнены.
 *
 * DstInfo.getInstance(context).apply {
 *   isDstInstalled.subscribe { ... }
 *   ...
 * }
 */
class DstInfo private constructor(context: Context) {

    private val appContext = context.applicationContext

    private val isDstInstalledSubject = BehaviorSubject.create<Boolean>()
    private val isConnectTaskSubject = BehaviorSubject.create<Boolean>()

    /**
     * Each subscriber first gets the latest flag, then only changes; repeated equal values are
     * dropped.
     */
    val isDstInstalled : Observable<Boolean>
        get() {
            return isDstInstalledSubject.distinctUntilChanged()
        }

    val isConnectTask : Observable<Boolean>
        get() {
            return isConnectTaskSubject.distinctUntilChanged()
        }

    private val changeObserver: ContentObserver
    private val handlerThread: HandlerThread

    /**
     * combineLatest emits nothing until both flags have a value, then true only while both are
     * true. For example, keys installed but no connect task gives false.
     */
    fun chatFeatureAvailability(): Observable<Boolean> {
        return Observable.combineLatest(isDstInstalled, isConnectTask,
                BiFunction { a: Boolean, b: Boolean -> (a && b) }).distinctUntilChanged()
    }

    /**
     * Non-null only after a successful reinit; the observer reads it under the instance lock.
     */
    @Volatile
    private var clientApi: ViPNetClientApi? = null

    /**
     * Looks up the own node id from the client info, then the tasks of that node. A missing id
     * gives false, and any exception is logged and also gives false. Calls from reinitApi or the
     * observer re-enter the lock they already hold.
     */
    private fun isContainsConnectTask(clientApi: ViPNetClientApi): Boolean {
        return synchronized(this) {
            try {
                val contentResolver = appContext.contentResolver
                val clientPackage = clientApi.clientPackage
                val clientInfo = ModelProvider.getClientInfo(contentResolver, clientPackage)
                val ownId = clientInfo?.ownId
                val clientTasksList = if (ownId != null)
                    ModelProvider.getTasksForNodeId(contentResolver, clientPackage, ownId)
                        .map { it.task }
                else
                    null
                L.debug("own id: $ownId, tasks: " + clientTasksList?.map { Integer.toHexString(it) })
                // 101 — код задачи подключения
                clientTasksList?.contains(101) == true
            } catch (e: Throwable) {
                L.error(e.toString(), e)
                false
            }
        }
    }

    private fun reinitApi(currentPackage: String?)
    {
        L.debug("reinit api")
        synchronized(this) {
            // The old API is disposed and the observer dropped first, so updates stop coming from
            // the previous client while the new one is set up.
            clientApi?.dispose()

            clientApi = null

            appContext.contentResolver.unregisterContentObserver(changeObserver)

            // Both flags stay false if the API cannot be built or its status cannot be read, and
            // false is still published.
            var isDstInstalled = false
            var isConnectTask = false

            try {
                ViPNetClientApi.from(appContext, currentPackage).also { clientApi ->
                    val clientInfo = try {
                        clientApi.contentProviderDetails.getClientStatusInfo()
                    } catch (e: Throwable) {
                        // Disposing before rethrowing means a failed status read leaves no live
                        // API, and clientApi stays null.
                        clientApi.dispose()
                        throw e
                    }
                    isDstInstalled = clientInfo?.isKeysInstalled == true
                    // Without keys the task lookup is skipped, so the connect flag is false.
                    if(isDstInstalled) {
                        isConnectTask = isContainsConnectTask(clientApi)
                    }
                    this.clientApi = clientApi
                }
            } catch (e: Throwable) {
                L.error(e.toString())
            }

            L.debug("on reinit: dst installed: {}, connect task: {}", isDstInstalled, isConnectTask)
            isDstInstalledSubject.onNext(isDstInstalled)
            isConnectTaskSubject.onNext(isConnectTask)

            clientApi?.let {
                L.debug("init listener")
                try {
                    // Passing true makes the observer also fire for URIs below nodeTaskUri.
                    appContext.contentResolver.registerContentObserver(
                            it.contentProviderDetails.exportDbUriProvider.nodeTaskUri,
                            true, changeObserver
                    )
                } catch (e: Throwable) {
                    L.error("failed to register observer." + e.message, e)
                }
            }
        }
    }

    init {
        // The thread and observer are created before the subscription below, because that
        // subscription can call reinitApi, which uses changeObserver, right away.
        handlerThread = HandlerThread("DstInfoObserverThread").also { it.start() }
        changeObserver = object : ContentObserver(Handler(handlerThread.looper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                L.debug("on change uri: $uri")

                // this@DstInfo is needed because a plain this would be the observer object and
                // would not share the lock with reinitApi.
                synchronized(this@DstInfo) {
                    clientApi?.let {
                        val clientInfo = it.contentProviderDetails.getClientStatusInfo()
                        val isDstInstalled = clientInfo?.isKeysInstalled == true
                        val isConnectTask = if(isDstInstalled) {
                            isContainsConnectTask(it)
                        } else {
                            false
                        }

                        L.debug("on update: dst installed: {}, connect task: {}", isDstInstalled, isConnectTask)
                        isDstInstalledSubject.onNext(isDstInstalled)
                        isConnectTask.also {
                            isConnectTaskSubject.onNext(it)
                        }
                    }
                }
            }
        }

        // The sticky stream delivers the current package immediately, so the first reinit does not
        // wait for a package event.
        ClientPackage.getInstance(context).clientPackageInfosSticky
                .observeOn(Schedulers.io())
                .subscribe {
                    reinitApi(it.currentPackage)
                }
    }

    companion object {
        private val L = LoggerFactory.getLogger(DstInfo::class.java.simpleName);
        @Volatile private var instance: DstInfo? = null

        fun getInstance(context: Context): DstInfo {
            return instance ?: synchronized(DstInfo::class) {
                instance ?: DstInfo(context).also {
                    instance = it
                }
            }
        }
    }
}
