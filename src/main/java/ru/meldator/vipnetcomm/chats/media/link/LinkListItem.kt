/*
 * One link attachment row; equality of all its fields drives diffing.
 */
package ru.meldator.vipnetcomm.chats.media.link

data class LinkListItem(
    val eventId: Long,
    val attachId: Long,
    val eventTime: Long,
    val url: String,
    val messageText: String
)
