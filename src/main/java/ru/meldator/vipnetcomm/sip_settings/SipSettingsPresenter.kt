/*
 * Operations the SIP settings screen asks of its presenter. isLocalAddress answers asynchronously
 * as an RxJava Single.
 */
package ru.meldator.vipnetcomm.sip_settings

import io.reactivex.Single

interface SipSettingsPresenter {
    fun subscribe()
    fun unsubscribe()
    fun destroy()
    fun setAccountEnabled(enabled: Boolean)
    fun delete()

    fun save(data: SipSettingsData, enableAccount: Boolean)
    fun isLocalAddress(address: String): Single<Boolean>
}
