/*
 * Actions a file button offers; each FileViewState carries one or none.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view

enum class FileAction {
    PAUSE,
    RESUME,
    PROCESS,
    CANCEL,
}
