package ru.meldator.vipnetcomm.sip_settings

/**
 * Screen side of the SIP settings; data may be null, with isEmpty passed alongside it.
 */
interface SipSettingsView {
    fun setData(data: SipSettingsData?, isEmpty: Boolean)
    fun showRegistrationStatus(status: UIRegistrationStatus)
    fun showSettingsDeletedMessage()
    fun showSipAccountRegisteredMessage()
}
