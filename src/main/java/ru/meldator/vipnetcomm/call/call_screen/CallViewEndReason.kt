/*
 * Reasons a call ended, each turned into status text by descriptionResId.
 */
package ru.meldator.vipnetcomm.call.call_screen

enum class CallViewEndReason {
    CONNECTION_ERROR,
    CALL_INIT_ERROR,
    INVALID_NUMBER,
    NOT_REGISTERED,
    UNSUPPORTED_MEDIA,
    DECLINE,
    BUSY,
    UNAVAILABLE,
    NO_RESPOND,
    HANGUP
}
