/*
 * Receives the contact id of the participant row that was tapped.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

interface ParticipantClickListener {

    void onClick(long contactId);
}
