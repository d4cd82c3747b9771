/*
 * Places a SIP call only when the account is registered. It queries the registration status on the
 * IO scheduler, then on the main thread either sends the call or shows
 * NotRegisteredSipAccountAlert.
 */
package ru.meldator.vipnetcomm.call.sip

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.FragmentManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.call.CallEntryPoint
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus

object SipCallSender {
    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    /**
     * The subscription is not kept, so it cannot be cancelled. A failed status query shows the
     * same alert as an unregistered account.
     */
    @SuppressLint("CheckResult")
    fun sendSipCallWithRegistrationCheck(context: Context, chatId: Long, withVideo: Boolean, fragmentManager: FragmentManager) {
        RxCore.getInstance(context).rxSipServerManager.registrationStatus()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { L.debug("registration status on send sip call: $it") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any status other than REGISTERED shows the alert instead of placing the call.
                if (it == RegistrationStatus.REGISTERED) {
                    CallEntryPoint.sendCall(context, chatId, withVideo)
                } else {
                    NotRegisteredSipAccountAlert().show(fragmentManager, null)
                }
            }, {
                L.error("registration status request failed on send sip call", it)
                NotRegisteredSipAccountAlert().show(fragmentManager, null)
            })
    }
}
