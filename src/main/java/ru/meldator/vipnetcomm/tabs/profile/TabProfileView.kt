/*
 * Methods a presenter calls to fill the profile tab: header, updates count, SIP registration
 * status and the stop-call switch.
 */
package ru.meldator.vipnetcomm.tabs.profile

import ru.meldator.vipnetcomm.sip_settings.UIRegistrationStatus

interface TabProfileView {
    fun setProfileInfo(info: ProfileInfo)
    fun setNoProfileInfo()
    fun setAvailableUpdatesCount(count: Int)
    fun showRegistrationStatus(status : UIRegistrationStatus)
    fun showIsStopCallWhileTalking(enable: Boolean)
}
