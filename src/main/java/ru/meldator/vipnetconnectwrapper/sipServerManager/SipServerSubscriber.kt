/*
 * Callbacks that SipServerManager runs on its single event thread.
 */
package ru.meldator.vipnetconnectwrapper.sipServerManager

import ru.meldator.vipnetconnectwrapper.ErrorCode

interface SipServerSubscriber {
    fun onStatusChanged(status: RegistrationStatus)
    fun onRegistrationErrorChanged(error: ErrorCode)
}
