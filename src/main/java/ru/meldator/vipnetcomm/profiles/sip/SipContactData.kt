/*
 * Holds a SIP contact's display name, number and SIP URI as plain value data.
 */
package ru.meldator.vipnetcomm.profiles.sip

data class SipContactData(val name: String, val number: String, val sipUri: String)
