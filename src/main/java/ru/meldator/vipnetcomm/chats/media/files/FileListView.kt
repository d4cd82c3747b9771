/*
 * Lets the presenter hand a freshly built list of rows to the file list screen.
 */
package ru.meldator.vipnetcomm.chats.media.files

interface FileListView {
    fun submitFileList(list: List<ListItem>)
}
