/*
 * Converts the call manager's raw CallState into the smaller set of states the call screen
 * displays, using the call's direction where the raw state alone is ambiguous.
 */
package ru.meldator.vipnetcomm.call

import ru.meldator.vipnetconnectwrapper.callManager.CallState

enum class CallViewState {
    CONNECTION, // Соединение
    RINGING_INCOMING, // Входящий
    CONNECTION_ON_ANSWER,
    RINGING_OUTGOING, // Исходящий вызов
    SPEAKING, // Соединение успешно
    HOLDING,
    HOLD_BY_LOCAL,
    HOLD_BY_REMOTE,
    UNHOLDING,
    RECONNECTING,
    FINISHING, // Прерывание (завершение звонка)
    CHANGING_VIDEO,
    VIDEO_REQUESTED // Запрос на видеоэфир
}

/**
 * Named like the enum, so call sites read like a constructor. The when has no else branch, so a
 * new CallState value fails compilation until it is mapped here. isIncoming matters only for
 * UNKNOWN and READY: READY gives RINGING_INCOMING when incoming and CONNECTION when outgoing. Some
 * raw states collapse together: STARTED and MEDIA_DATA both give SPEAKING, and FINISHING and
 * FINISHED both give FINISHING.
 */
fun CallViewState(rawState: CallState, isIncoming: Boolean): CallViewState {
    return when (rawState) {
        CallState.UNKNOWN, CallState.READY ->
            if (isIncoming) CallViewState.RINGING_INCOMING else CallViewState.CONNECTION

        CallState.RINGING ->
            CallViewState.RINGING_INCOMING

        CallState.DIALING ->
            CallViewState.RINGING_OUTGOING

        CallState.STARTED, CallState.MEDIA_DATA ->
            CallViewState.SPEAKING

        CallState.RECONNECTING ->
            CallViewState.RECONNECTING

        CallState.HOLDING ->
            CallViewState.HOLDING

        CallState.HOLD_BY_LOCAL ->
            CallViewState.HOLD_BY_LOCAL

        CallState.HOLD_BY_REMOTE ->
            CallViewState.HOLD_BY_REMOTE

        CallState.UNHOLDING ->
            CallViewState.UNHOLDING

        CallState.FINISHING, CallState.FINISHED ->
            CallViewState.FINISHING

        CallState.CHANGING_VIDEO ->
            CallViewState.CHANGING_VIDEO

        CallState.VIDEO_REQUESTED ->
            CallViewState.VIDEO_REQUESTED
    }
}
