package ru.meldator.vipnetcomm.call.service

/**
 * A request of the other side to change the call type, with the answers the user can give.
 */
class CallChangeRequest(
    val type: Type,
    val accept: () -> Unit,
    val cancel: () -> Unit,
) {
    enum class Type {
        TO_VIDEO,
        TO_AUDIO_ONLY,
    }
}
