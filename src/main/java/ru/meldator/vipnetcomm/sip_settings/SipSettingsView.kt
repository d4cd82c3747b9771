package ru.meldator.vipnetcomm.sip_settings

/**
 * Screen side of the SIP settings; isEmpty is passed alongside the data.
 */
interface SipSettingsView {
    fun setData(data: SipSettingsData, isEmpty: Boolean)
    fun showRegistrationStatus(status: UIRegistrationStatus)
    fun showSettingsDeletedMessage()
    fun showSipAccountRegisteredMessage()
}
