package ru.meldator.vipnetcomm.sip_settings

data class SipSettingsData(
    val serverAddress: String = "",
    val sipId: String = "",
    val password: String = "",
    val callerId: String = "",
    val proxyAddress: String = "",
    val stunAddress: String = "",
    val sipTransport: SipTransport = SipTransport.UDP,
    val authLogin: String = ""
) {
    companion object {
        val EMPTY = SipSettingsData()
    }

    /**
     * Computed on each access; data-class equality compares only constructor fields, not
     * this.
     */
    val isEmpty: Boolean get() = this == EMPTY
}
