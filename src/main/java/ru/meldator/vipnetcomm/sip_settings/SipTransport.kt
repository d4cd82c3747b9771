/*
 * Transport protocols that can be selected for a SIP account.
 */
package ru.meldator.vipnetcomm.sip_settings

enum class SipTransport {
    UDP,
    TCP
}
