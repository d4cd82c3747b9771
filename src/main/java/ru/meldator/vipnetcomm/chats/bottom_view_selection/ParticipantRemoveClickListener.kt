/*
 * Receives a participant's key when its remove button is tapped.
 */
package ru.meldator.vipnetcomm.chats.bottom_view_selection

interface ParticipantRemoveClickListener<T> {

    fun onParticipantRemoveClick(participantKey: T)
}
