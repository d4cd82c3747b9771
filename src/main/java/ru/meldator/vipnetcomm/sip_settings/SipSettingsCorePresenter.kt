/*
 * Drives the SIP settings screen: it loads server properties into the view, saves or deletes them,
 * toggles the account and shows registration state. Construction starts a cached scan of local
 * host names and addresses for isLocalAddress, then calls loadData. loadData replaces the
 * disposables bag on every call and pushes the stored enabled flag into isAccountEnabled.
 * subscribe combines that subject with registration statuses into a UI status until unsubscribe,
 * while destroy cancels load and save work. The extension functions convert between Properties and
 * SipSettingsData, joining host and port as "host:port".
 */
package ru.meldator.vipnetcomm.sip_settings

import android.content.Context
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxSipServerManager
import ru.meldator.vipnetconnectwrapper.sipServerManager.Properties
import ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus
import ru.meldator.vipnetconnectwrapper.sipServerManager.ServerInfo
import ru.meldator.vipnetconnectwrapper.sipServerManager.TransportType

class SipSettingsCorePresenter(
        context: Context,
        val view: SipSettingsView
) : SipSettingsPresenter {

    internal val L = LoggerFactory.getLogger(this.javaClass)
    internal val rxSipServerManager: RxSipServerManager
    /**
     * A BehaviorSubject, so the combineLatest in subscribe gets the last known flag at once;
     * loadData, save and setAccountEnabled feed it.
     */
    internal val isAccountEnabled = BehaviorSubject.create<Boolean>()
    private val localAddresses: Observable<String>
    private val rxContactManager: RxContactManager
    /**
     * Holds load, save and delete work; because loadData disposes and replaces it, a later
     * loadData also cancels any save or delete still running.
     */
    private var disposables: CompositeDisposable? = null
    private var uiSubscriptions: CompositeDisposable? = null


    init {
        val networkInterfaces = NetworkInterface.getNetworkInterfaces()
        this.localAddresses = Observable.fromIterable(Collections.list<NetworkInterface>(networkInterfaces))
                .subscribeOn(Schedulers.io())
                .flatMap { networkInterface ->
                    L.debug("check on network interface: $networkInterface")
                    val intfName = networkInterface.toString()
                    // Enumerate addresses for this interface.
                    Observable.fromIterable(Collections.list<InetAddress>(networkInterface.inetAddresses))
                            .flatMap { inetAddress ->
                                L.debug("$intfName -- check on inet address: $inetAddress")
                                // getHostName may do a reverse lookup, so both lookups are limited
                                // to 500 ms and fall back to an empty string, which the filter
                                // drops; an address whose name lookup times out contributes only
                                // its numeric form.
                                val getCanonicalHostName = Single.fromCallable {
                                    L.debug("$intfName ---- check on \"host name\"")
                                    inetAddress.hostName
                                }
                                        .subscribeOn(Schedulers.io())
                                        .doOnSuccess { L.debug("$intfName ------ resolved address: $it") }
                                        // timeout if can't resolve
                                        .timeout(500, TimeUnit.MILLISECONDS, Single.just("").doOnSuccess { L.debug("$intfName ------ timeout to resolve, return empty") })
                                val getHostAddress = Single.fromCallable {
                                    L.debug("$intfName ---- check on \"host address\"")
                                    inetAddress.hostAddress
                                }
                                        .subscribeOn(Schedulers.io())
                                        .doOnSuccess { address -> L.debug("$intfName ------ resolved address: $address") }
                                        // timeout if can't resolve
                                        .timeout(500, TimeUnit.MILLISECONDS, Single.just("").doOnSuccess { L.debug("$intfName ------ timeout to resolve, return empty") })

                                // concatWith keeps each address's host name ahead of its numeric
                                // form, though flatMap may interleave entries of different
                                // addresses.
                                getCanonicalHostName.concatWith(getHostAddress).toObservable()
                            }
                }
                .filter { it.isNotEmpty() }
                .cache()

        val rxCore = RxCore.getInstance(context)
        this.rxContactManager = rxCore.rxContactManager
        this.rxSipServerManager = rxCore.rxSipServerManager

        // Must come after rxSipServerManager and rxContactManager are assigned, since loadData
        // uses both; it also creates the first bag that save and delete add to.
        loadData()

        // Starts the cached scan now, so a later isLocalAddress finds it finished or running
        // instead of starting the lookups itself.
        this.localAddresses.subscribe()
    }

    override fun subscribe() {
        // Creates a fresh bag each time; combineLatest emits only after both the registration
        // stream and isAccountEnabled have given a value.
        uiSubscriptions = CompositeDisposable(
                Observable.combineLatest(
                        rxSipServerManager.registrationStatusesInitial()
                                .subscribeOn(Schedulers.io())
                                .doOnNext { status -> L.debug("sip registration status $status") },
                        isAccountEnabled
                                .doOnNext { enabled -> L.debug("sip account enabled: $enabled") },
                        BiFunction<RegistrationStatus, Boolean, UIRegistrationStatus> { status, accountEnabled ->
                            if (accountEnabled) {
                                // A real registration state is shown only for an enabled account:
                                // (REGISTERED, true) shows REGISTERED, (REGISTERED, false) shows
                                // DISABLED, and UNKNOWN or unregistering states show
                                // NOT_CONFIGURED.
                                when (status) {
                                    RegistrationStatus.UNKNOWN,
                                    RegistrationStatus.UNREGISTERING,
                                    RegistrationStatus.UNREGISTERED -> UIRegistrationStatus.NOT_CONFIGURED
                                    RegistrationStatus.REGISTERING -> UIRegistrationStatus.REGISTERING
                                    RegistrationStatus.REGISTERED -> UIRegistrationStatus.REGISTERED
                                    RegistrationStatus.ERROR -> UIRegistrationStatus.ERROR
                                }
                            } else
                                UIRegistrationStatus.DISABLED
                        }
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ uiStatus -> view.showRegistrationStatus(uiStatus) }
                                , { e ->
                            L.error(e.toString(), e)
                        })
        )
    }

    override fun unsubscribe() {
        uiSubscriptions?.dispose()
    }

    override fun destroy() {
        // Leaves uiSubscriptions to unsubscribe.
        disposables?.dispose()
    }

    override fun save(data: SipSettingsData, enableAccount: Boolean) {
        // Conversion and writes run on io; on success loadData(true) reloads the view and also
        // waits for the next REGISTERED status.
        val disposable = Single.just(data)
                .observeOn(Schedulers.io())
                .map { it.toSipServerProperties() }
                .flatMapCompletable {
                    // The flag is written and published before the properties, so the UI status
                    // leaves DISABLED; if setAccountEnabled fails, concatWith never subscribes to
                    // the properties write.
                    if (enableAccount) {
                        // enable the account first, then save the properties
                        rxSipServerManager.setAccountEnabled(true)
                                .doOnComplete { isAccountEnabled.onNext(true) }
                                .concatWith(rxSipServerManager.setServerProperties(it))
                    } else {
                        rxSipServerManager.setServerProperties(it)
                    }
                }
                .subscribe({ loadData(true) }, { error -> L.error(error.toString(), error) })
        // Joins the current bag, so a loadData that runs before the save completes cancels it.
        disposables?.addAll(disposable)
    }

    override fun delete() {
        // Clears stored properties, then on the main thread reports the deletion and reloads,
        // which refills the empty form with the user's display name as callerId.
        val disposable = rxSipServerManager
                .cleanServerProperties()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showSettingsDeletedMessage()
                    loadData()
                }, { error -> L.error(error.toString(), error) })
        disposables?.add(disposable)
    }

    override fun setAccountEnabled(enabled: Boolean) {
        // The subject is updated only after the write completes, so the UI status follows the
        // stored state; on failure the error is only logged.
        rxSipServerManager.setAccountEnabled(enabled)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    L.debug("account enabled: $enabled")
                    isAccountEnabled.onNext(enabled)
                }, { error -> L.error(error.toString(), error) })
    }

    override fun isLocalAddress(address: String): Single<Boolean> {
        L.debug("isLocalAddress: $address")
        return localAddresses.any { it == address }
    }

    private fun loadData(loadAfterSave: Boolean = false) {
        // Disposing the old bag cancels earlier loads, registration waits and saves; after the
        // first call from init the bag is never null.
        disposables?.dispose()
        disposables = CompositeDisposable()

        // Read errors fall back to EMPTY. Empty settings are pre-filled with the own contact's
        // display name as callerId and passed to setData with true; stored settings are passed
        // with false. A failed name lookup leaves callerId empty.
        var disposable = rxSipServerManager
                .getServerProperties()
                .subscribeOn(Schedulers.io())
                .map { it.toSipSettingsData() }
                .doOnError { L.error(it.toString(), it) }
                .onErrorReturnItem(SipSettingsData.EMPTY)
                .flatMap { it ->
                    if (it.isEmpty)
                        rxContactManager.ownId()
                                .flatMap { ownId -> rxContactManager.contact(ownId) }
                                .map { user -> user.displayName }
                                .onErrorReturnItem("")
                                .map { displayName -> it.copy(callerId = displayName) to true }
                    else
                        Single.just(it to false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (data, emptySettings) -> view.setData(data, emptySettings) }

        disposables?.add(disposable)

        if (loadAfterSave) {
            // skipWhile and firstElement wait for the first REGISTERED status and then complete;
            // ERROR or other states keep it waiting until the next loadData disposes it.
            disposable = rxSipServerManager.registrationStatusesInitial()
                    .subscribeOn(Schedulers.io())
                    .skipWhile { status -> status != RegistrationStatus.REGISTERED }
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ view.showSipAccountRegisteredMessage() }, { error -> L.error(error.toString(), error) })
            disposables?.add(disposable)
        }

        // keep the account enabled status in sync
        disposables?.add(
                rxSipServerManager.isAccountEnabled()
                        .subscribeOn(Schedulers.io())
                        .subscribe({ enabled ->
                            isAccountEnabled.onNext(enabled)
                        }, { error ->
                            L.error(error.toString(), error)
                        })
        )
    }
}

/**
 * Only the first proxy and STUN entries are shown, and a missing list gives an empty string; any
 * transport other than TCP or UDP is shown as UDP.
 */
internal fun Properties.toSipSettingsData(): SipSettingsData {
    return SipSettingsData(
        serverAddress = registrarServer.getAddress(),
        sipId = this.sipId,
        password = this.registrarServer.password,
        callerId = this.callerId,
        proxyAddress = if (proxyServers.isEmpty()) "" else proxyServers[0].getAddress(),
        stunAddress = if (stunServers.isEmpty()) "" else stunServers[0].getAddress(),
        sipTransport = when (this.transportType) {
            TransportType.TCP -> SipTransport.TCP
            TransportType.UDP -> SipTransport.UDP
            else -> SipTransport.UDP
        },
        authLogin = this.registrarServer.authLogin
    )
}

private fun ServerInfo.getAddress(): String {
    // Port 0 means no port: host "h" with port 0 gives "h", and with port 5060 gives "h:5060".
    return if (this.port == 0) this.domain else "${this.domain}:${this.port}"
}

internal fun SipSettingsData.toSipServerProperties(): Properties {
    // displayName is always written empty and turnServer as ServerInfo.EMPTY; an empty STUN or
    // proxy host gives an empty array, while the registrar is built even from an empty address.
    return Properties(
            sipId = this.sipId,
            displayName = "",
            callerId = this.callerId,
            registrarServer = this.serverAddress.getAddressAndPort().let {
                ServerInfo(it.first, this.authLogin, this.password, it.second)
            },
            transportType = when (this.sipTransport) {
                SipTransport.TCP -> TransportType.TCP
                SipTransport.UDP -> TransportType.UDP
            },
            stunServers = this.stunAddress.getAddressAndPort().let {
                if (it.first.isNotEmpty())
                    arrayOf(ServerInfo(it.first, port = it.second))
                else
                    arrayOf()
            },
            proxyServers = this.proxyAddress.getAddressAndPort().let {
                if (it.first.isNotEmpty())
                    arrayOf(ServerInfo(it.first, port = it.second))
                else
                    arrayOf()
            },
            turnServer = ServerInfo.EMPTY
    )
}

/**
 * Splits at the last colon, and port 0 stands for none: "host:5060" gives ("host", 5060), while
 * "host:abc", "host:" and "host" each give ("host", 0).
 */
private fun String.getAddressAndPort(): Pair<String, Int> {
    val index = this.lastIndexOf(':')
    if (index != -1) {
        val portStr = this.substring(index + 1 until this.length)
        return substring(0 until index) to (try {
            Integer.parseInt(portStr)
        } catch (e: Exception) { 0 })
    } else {
        return this to 0
    }
}
