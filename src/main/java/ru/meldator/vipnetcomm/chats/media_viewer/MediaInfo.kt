/*
 * Sender name, description text and direction shown for one media event.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

data class MediaInfo(
    val fromName: String,
    val description: String,
    val isOutgoing: Boolean,
)
