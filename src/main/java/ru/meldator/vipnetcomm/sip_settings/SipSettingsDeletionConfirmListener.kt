/*
 * Callback that SipSettingsDeletionConfirmDialog invokes on its host once deletion is confirmed.
 */
package ru.meldator.vipnetcomm.sip_settings

interface SipSettingsDeletionConfirmListener {
    fun onDeletionConfirmed()
}
