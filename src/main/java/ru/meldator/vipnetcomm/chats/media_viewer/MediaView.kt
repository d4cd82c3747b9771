/*
 * Presenter-to-viewer callbacks for media lists, the total count and load errors.
 */
package ru.meldator.vipnetcomm.chats.media_viewer

interface MediaView {
    fun submitMediaList(mediaList: List<MediaItem>)

    fun submitCommonMediaSize(size: Int)

    fun errorOnLoad()
}
