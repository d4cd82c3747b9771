/*
 * Fetches the message for the current call from the event manager by the service's callId.
 */
package ru.meldator.vipnetcomm.call.service

internal suspend fun CallService.loadCallMessage() = eventManager.getCallMessage(callId)
