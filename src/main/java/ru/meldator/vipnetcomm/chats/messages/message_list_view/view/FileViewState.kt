/*
 * Display states of a file transfer, each paired with the action its button offers. A null action
 * makes FileMessageButton draw the icon dimmed, or hide the button for finished, canceled and
 * failed states.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view

enum class FileViewState(val action: FileAction?) {
    INDETERMINATE_WAITING(null),
    REMOTE_UPLOADING(null),
    NEED_CONFIRMATION_UPLOAD(null),
    NEED_CONFIRMATION_DOWNLOAD(FileAction.PROCESS),
    WAITING(FileAction.CANCEL),
    PROGRESS_IN(FileAction.PAUSE),
    PROGRESS_OUT(FileAction.CANCEL),
    PAUSED_MANUALLY_DOWNLOAD(FileAction.RESUME),
    PAUSED_LOCKED(FileAction.CANCEL),
    PAUSED_TEMPORARY_UPLOAD(FileAction.PROCESS),
    PAUSED_TEMPORARY_DOWNLOAD(FileAction.PROCESS),
    FINISHED(null),
    CANCELED(null),
    FAILED(null),
    FAILED_NOT_SUPPORTED(null)
}
