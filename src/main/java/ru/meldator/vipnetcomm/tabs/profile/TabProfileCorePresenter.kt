/*
 * Loads the user's own profile, the file-transfer setting and the SIP registration state through
 * Rx managers and pushes them to a TabProfileView on the main thread. Streams started in the
 * constructor live until destroy, while the update-count and registration streams started in
 * resume are disposed in pause. So resume must run before pause, and the pair can repeat. Work is
 * subscribed on the io scheduler and observed on the Android main thread, so view methods are only
 * called from the UI thread.
 */
package ru.meldator.vipnetcomm.tabs.profile

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.client_integration.software_updates.SoftwareUpdates
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxSettingsManager
import ru.meldator.vipnetcomm.rxwrapper.RxSipServerManager
import ru.meldator.vipnetcomm.sip_settings.UIRegistrationStatus
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType
import ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus

class TabProfileCorePresenter(context: Context, private val view: TabProfileView): TabProfilePresenter {

    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    private val softwareUpdates = SoftwareUpdates.getInstance(context)
    private val rxSipServerManager: RxSipServerManager
    private val rxSettingsManager: RxSettingsManager
    /**
     * Holds the streams opened in init; only destroy disposes it, so they outlive pause/resume
     * cycles.
     */
    private val innerUpdate = CompositeDisposable()
    /**
     * Set only in resume, so pause before the first resume throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var softwareUpdatesSubscription: Disposable
    private lateinit var registrationStatusesSubscription: Disposable

    init {
        val rxCore = RxCore.getInstance(context)
        // select details of profile
        val contactManager = rxCore.rxContactManager
        rxSipServerManager = rxCore.rxSipServerManager
        rxSettingsManager = rxCore.rxSettingsManager
        // The profile stream first emits the current contact once, then follows with every later
        // change to that same contact id.
        innerUpdate
                .addAll(*arrayOf(
                contactManager
                        .ownId()
                        .subscribeOn(Schedulers.io())
                        .flatMap({ ownId: Long -> contactManager.contact(ownId) })
                        .map({ info: ContactInfo -> mapToProfileInfo(info) })
                        .toObservable()
                        .concatWith(
                                contactManager
                                        .ownId()
                                        .flatMapObservable({ id: Long ->
                                            contactManager.changedContacts()
                                                    .flatMapIterable { list: List<ContactInfo> -> list }
                                                    .filter { info: ContactInfo -> info.id == id }
                                                    .map({ info: ContactInfo -> mapToProfileInfo(info) })
                                        }))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { view.setProfileInfo(it) },
                                {
                                    // Rx ends the stream after an error, so the view gets no
                                    // further profile updates after setNoProfileInfo.
                                    e -> L.error(e.toString(), e)
                                    view.setNoProfileInfo()
                                }
                        ),

                //select details of settings
                rxSettingsManager.isStopFilesWhileTalking()
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess { value -> L.debug("stop filetransfer on call: $value") }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { stopFilesOnCall -> view.showIsStopCallWhileTalking(stopFilesOnCall) },
                                { e -> L.error(e.toString(), e) }
                        )
        ))
    }

    override fun resume() {
        softwareUpdatesSubscription = softwareUpdates.softwareUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .map({ it.size })
                .subscribe({ size: Int -> view.setAvailableUpdatesCount(size) })
        // combineLatest emits nothing until both the status stream and the enabled flag have
        // produced a value, then recomputes on each new value from either side.
        registrationStatusesSubscription = Observable.combineLatest<RegistrationStatus, Boolean, UIRegistrationStatus>(
                rxSipServerManager.registrationStatusesInitial()
                        .subscribeOn(Schedulers.io())
                        .doOnNext { value: RegistrationStatus -> L.debug("sip registration status $value") },
                rxSipServerManager.isAccountEnabled()
                        .subscribeOn(Schedulers.io())
                        .toObservable()
                        .doOnNext { value -> L.debug("sip account enabled: $value") },
                BiFunction { status: RegistrationStatus, isAccountEnabled: Boolean -> if (isAccountEnabled) {
                    // The account flag wins: with the account disabled the result is DISABLED
                    // whatever the registration status, e.g. (REGISTERED, false) gives DISABLED.
                    when (status) {
                        // Enabled but not registered or leaving registration is shown as
                        // NOT_CONFIGURED, e.g. (UNREGISTERED, true) gives NOT_CONFIGURED.
                        RegistrationStatus.UNKNOWN,
                        RegistrationStatus.UNREGISTERING,
                        RegistrationStatus.UNREGISTERED -> UIRegistrationStatus.NOT_CONFIGURED

                        RegistrationStatus.REGISTERING -> UIRegistrationStatus.REGISTERING
                        RegistrationStatus.REGISTERED -> UIRegistrationStatus.REGISTERED
                        RegistrationStatus.ERROR -> UIRegistrationStatus.ERROR
                    }
                } else {
                    UIRegistrationStatus.DISABLED
                }})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { status: UIRegistrationStatus -> view.showRegistrationStatus(status) },
                        { e -> L.error(e.toString(), e) }
                )
    }

    override fun pause() {
        // Both fields were assigned by resume; disposing stops view callbacks while the tab is
        // paused.
        softwareUpdatesSubscription.dispose()
        registrationStatusesSubscription.dispose()
    }

    override fun destroy() {
        // Ends the profile and settings streams; the presenter is not meant to keep pushing to the
        // view after this.
        innerUpdate.dispose()
    }

    override fun setStopCallWhileTalking(enable: Boolean) {
        // The returned subscription is kept nowhere, so neither pause nor destroy cancels the
        // write; failures are only logged.
        rxSettingsManager.setStopFilesWhileTalking(enable)
                .subscribeOn(Schedulers.io())
                .doOnComplete { L.debug("set stop filetransfer on call: $enable success") }
                .subscribe(
                        { },
                        { e -> L.error(e.toString(), e) }
                )
    }

    /**
     * Missing status text or avatar preview become empty strings, so ProfileInfo never gets null
     * for those two fields.
     */
    private fun mapToProfileInfo(contactInfo: ContactInfo): ProfileInfo = ProfileInfo(contactInfo.id, contactInfo.displayName, contactInfo.getProperty(PropertyType.STATUS_TEXT) ?: "", contactInfo.avatarPreview ?: "")
}
