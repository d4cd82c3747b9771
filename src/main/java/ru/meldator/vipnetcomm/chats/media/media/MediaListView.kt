/*
 * Screen-side callback through which a media list is delivered.
 */
package ru.meldator.vipnetcomm.chats.media.media

interface MediaListView {

    fun submitFileList(mediaList: List<MediaListItem>)

}
