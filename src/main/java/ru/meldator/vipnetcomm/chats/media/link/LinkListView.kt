/*
 * Receives a ready list of link rows to show in the view.
 */
package ru.meldator.vipnetcomm.chats.media.link

interface LinkListView {
    fun submitLinkList(linkList: List<LinkListItem>)
}
