/*
 * Exposes the SIP server manager through RxJava. Property, status, error and account calls become
 * deferred Single or Completable values that call the manager on each subscription. Two
 * Observables start with the current status or error and then push later changes reported through
 * a subscriber callback. Each callback is unregistered when its stream is disposed.
 */
package ru.meldator.vipnetcomm.rxwrapper

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import ru.meldator.vipnetconnectwrapper.ErrorCode
import ru.meldator.vipnetconnectwrapper.sipServerManager.Properties
import ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus
import ru.meldator.vipnetconnectwrapper.sipServerManager.SipServerManager
import ru.meldator.vipnetconnectwrapper.sipServerManager.SipServerSubscriber

class RxSipServerManager(private val sipServerManager: SipServerManager) {

    /**
     * fromCallable reads the properties when subscribed, not when this method is called, so every
     * subscription can see a different value.
     */
    fun getServerProperties(): Single<Properties> {
        return Single.fromCallable {
            sipServerManager.getSipServerProperties()
        }
    }

    fun setServerProperties(properties: Properties): Completable {
        return Completable.fromRunnable {
            sipServerManager.setSipServerProperties(properties)
        }
    }

    fun cleanServerProperties(): Completable {
        return Completable.fromRunnable {
            sipServerManager.cleanSipServerProperties()
        }
    }

    fun registrationStatus(): Single<RegistrationStatus> {
        return Single.fromCallable {
            sipServerManager.getCurrentSipServerStatus()
        }
    }

    fun error(): Single<ErrorCode> {
        return Single.fromCallable {
            sipServerManager.getCurrentSipServerError()
        }
    }

    fun isAccountEnabled(): Single<Boolean> {
        return Single.fromCallable {
            sipServerManager.isAccountEnabled()
        }
    }

    fun setAccountEnabled(enabled: Boolean): Completable {
        return Completable.fromRunnable {
            sipServerManager.setAccountEnabled(enabled)
        }
    }

    /**
     * Each subscription emits the current status at once, then registers its own callback that
     * forwards status changes and ignores error changes.
     */
    fun registrationStatusesInitial(): Observable<RegistrationStatus> {
        return Observable.create { emitter ->
            emitter.onNext(sipServerManager.getCurrentSipServerStatus())

            val subscriber = object : SipServerSubscriber {
                override fun onStatusChanged(status: RegistrationStatus) {
                    emitter.onNext(status)
                }

                override fun onRegistrationErrorChanged(error: ErrorCode) {}
            }

            sipServerManager.addSubscriber(subscriber)

            // Runs on dispose or termination, removing this subscription's callback so the manager
            // stops calling an emitter with no listener.
            emitter.setCancellable {
                sipServerManager.removeSubscriber(subscriber)
            }
        }
    }

    /**
     * Mirrors the status stream: it emits the current error first, then forwards error changes and
     * ignores status changes.
     */
    fun errorsInitial(): Observable<ErrorCode> {
        return Observable.create { emitter ->
            emitter.onNext(sipServerManager.getCurrentSipServerError())

            val subscriber = object : SipServerSubscriber {
                override fun onStatusChanged(status: RegistrationStatus) {}

                override fun onRegistrationErrorChanged(error: ErrorCode) {
                    emitter.onNext(error)
                }
            }

            sipServerManager.addSubscriber(subscriber)

            emitter.setCancellable {
                sipServerManager.removeSubscriber(subscriber)
            }
        }
    }
}
