/*
 * Callback the presenter uses to deliver contact data.
 */
package ru.meldator.vipnetcomm.profiles.sip

interface SipContactProfileView {
    fun showContactData(data: SipContactData)
}
