/*
 * Tells whether a recipient row stands for a chat or a contact.
 */
package ru.meldator.vipnetcomm.chats.recipient_selection

enum class RecipientType {
    CHAT,
    CONTACT
}
