/*
 * Converts transfer data from the connect wrapper's file messages into display values for chat
 * bubbles. The fileViewState property reduces each core FileState and the message direction to one
 * FileViewState, and statusTextRes then turns that view state into a string resource. The
 * isVoiceMessage check feeds into the waiting-state choice. The size helpers produce "done /
 * total" progress labels. The remaining helpers pick a sender name color and read a voice file's
 * duration.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view

import android.content.Context
import android.content.res.ColorStateList
import android.media.MediaMetadataRetriever
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState
import ru.meldator.vipnetcomm.ui_common.view.AvatarColorizer
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

/**
 * Shared by the fileViewState mapping for its fallback warnings and per-call debug output.
 */
private val L = LoggerFactory.getLogger("MapperUtils")

val FileMessageInfo.fileViewState: FileViewState
    get() = this.run {
        // The when is used as an expression without an else, so it must cover every FileState; a
        // new core state will not compile until it gets a branch here.
        val state = when (fileState) {
            FileMessageInfo.FileState.IDLE, FileMessageInfo.FileState.DEFFERED -> {
                // An incoming voice message that is idle or deferred shows an indeterminate wait
                // instead of the plain waiting state. Every other file, and every outgoing voice
                // message, gets WAITING.
                if (isVoiceMessage && this.direction == EventInfo.Direction.INCOMING) FileViewState.INDETERMINATE_WAITING
                else FileViewState.WAITING
            }
            FileMessageInfo.FileState.UPLOADING_TO_SERVER -> when (this.direction) {
                EventInfo.Direction.INCOMING -> FileViewState.REMOTE_UPLOADING
                else -> FileViewState.PROGRESS_OUT
            }
            FileMessageInfo.FileState.NEED_CONFIRMATION -> when (this.direction) {
                EventInfo.Direction.OUTGOING -> FileViewState.NEED_CONFIRMATION_UPLOAD
                else -> FileViewState.NEED_CONFIRMATION_DOWNLOAD
            }
            FileMessageInfo.FileState.IN_PROGRESS -> when (this.direction) {
                EventInfo.Direction.INCOMING -> FileViewState.PROGRESS_IN
                else -> FileViewState.PROGRESS_OUT
            }
            FileMessageInfo.FileState.PAUSED_MANUALLY -> when (this.direction) {
                EventInfo.Direction.INCOMING -> FileViewState.PAUSED_MANUALLY_DOWNLOAD
                else -> {
                    // This point is reached only for non-incoming directions. An outgoing transfer
                    // becomes a temporary upload pause, and any other direction becomes a
                    // temporary download pause. A warning is logged for each such call.
                    val supportedState = when (direction) {
                        EventInfo.Direction.OUTGOING -> FileViewState.PAUSED_TEMPORARY_UPLOAD
                        else -> FileViewState.PAUSED_TEMPORARY_DOWNLOAD
                    }
                    L.warn("state: $fileState unsupported for incoming message")
                    supportedState
                }
            }
            FileMessageInfo.FileState.PAUSED_LOCKED -> FileViewState.PAUSED_LOCKED
            // States with no view counterpart fall back to a temporary pause chosen by direction,
            // and a warning is logged each time.
            FileMessageInfo.FileState.UNKNOWN, FileMessageInfo.FileState.PAUSED_TO_CANCEL_CONFIRM -> {
                val supportedState = when (this.direction) {
                    EventInfo.Direction.OUTGOING -> FileViewState.PAUSED_TEMPORARY_UPLOAD
                    else -> FileViewState.PAUSED_TEMPORARY_DOWNLOAD
                }
                L.warn("state: $fileState unsupported")
                supportedState
            }
            FileMessageInfo.FileState.PAUSED_TEMPORARY -> when (this.direction) {
                EventInfo.Direction.OUTGOING -> FileViewState.PAUSED_TEMPORARY_UPLOAD
                else -> FileViewState.PAUSED_TEMPORARY_DOWNLOAD
            }
            FileMessageInfo.FileState.FAILED_BUSY,
            FileMessageInfo.FileState.FAILED_CONNECT_TIMEOUT,
            FileMessageInfo.FileState.FAILED_CONNECT_REFUSED,
            FileMessageInfo.FileState.FAILED_READ_TIMEOUT,
            FileMessageInfo.FileState.FAILED_NOT_ENOUGH_SPACE,
            FileMessageInfo.FileState.FAILED_ON_OPEN,
            FileMessageInfo.FileState.FAILED_ON_WRITE,
            FileMessageInfo.FileState.FAILED_ON_READ,
            FileMessageInfo.FileState.FAILED_ACCESS_DENIED,
            FileMessageInfo.FileState.FAILED_NOT_FOUND,
            FileMessageInfo.FileState.FAILED_INVALID_SIZE,
            FileMessageInfo.FileState.FAILED_INVALID_CRC32,
            FileMessageInfo.FileState.FAILED_UNEXPECTED -> FileViewState.FAILED

            FileMessageInfo.FileState.CANCELED -> FileViewState.CANCELED
            FileMessageInfo.FileState.NOT_SUPPORTED -> FileViewState.FAILED_NOT_SUPPORTED
            FileMessageInfo.FileState.FINISHED_SUCCESSFULLY -> FileViewState.FINISHED
        }
        // Logged on every read of the property, so frequent rebinding produces many debug lines.
        L.debug("core state: $fileState, view state: $state")
        state
    }

fun getProgressText(
    progress: Long,
    size: Long,
    metricMB: String,
    metricKB: String,
    metricB: String,

    ): CharSequence {
    // Both sides share one unit scale rule, so 1536 of 2097152 bytes gives "1.50" + metricKB + " /
    // " + "2.00" + metricMB.
    return getSizeText(progress, metricMB, metricKB, metricB) + " / " + getSizeText(size, metricMB, metricKB, metricB)
}

fun getSizeText(
    bytes: Long,
    metricMB: String,
    metricKB: String,
    metricB: String,

    ): String = when {
    // The comparisons are strict: exactly 1048576 bytes is not above the MB limit and prints as
    // 1024.00 KB, while exactly 1024 prints as "1024" with metricB. The format uses the default
    // locale, so the decimal separator can vary.
    bytes > 1024 * 1024 -> "%.2f%s".format(bytes / 1024f / 1024f, metricMB)
    bytes > 1024 -> "%.2f%s".format(bytes / 1024f, metricKB)
    else -> "${bytes}${metricB}"
}

/**
 * The id's lowercase hex form is the key given to the colorizer; for example, 255 becomes "ff",
 * and a negative id becomes its 16-digit two's-complement form.
 */
fun getFromNameTextColorForBubble(context: Context, id: Long): ColorStateList =
    ColorStateList.valueOf(AvatarColorizer.with(context).getColor(java.lang.Long.toHexString(id)))

val FileViewState.statusTextRes: Int
    get() = when (this) {
        FileViewState.INDETERMINATE_WAITING,
        FileViewState.WAITING -> R.string.filetransfer_state_info_waiting
        FileViewState.REMOTE_UPLOADING -> R.string.filetransfer_state_info_remote_uploading
        FileViewState.PROGRESS_IN,
        FileViewState.PROGRESS_OUT -> R.string.filetransfer_state_info_progress
        FileViewState.PAUSED_MANUALLY_DOWNLOAD,
        FileViewState.PAUSED_TEMPORARY_UPLOAD,
        FileViewState.PAUSED_TEMPORARY_DOWNLOAD,
        FileViewState.PAUSED_LOCKED -> R.string.filetransfer_state_info_paused
        FileViewState.NEED_CONFIRMATION_UPLOAD -> R.string.filetransfer_state_info_ready_to_upload
        FileViewState.NEED_CONFIRMATION_DOWNLOAD -> R.string.filetransfer_state_info_ready_to_download
        // A finished transfer shows no status text.
        FileViewState.FINISHED -> R.string.empty
        FileViewState.CANCELED -> R.string.filetransfer_state_info_canceled
        FileViewState.FAILED -> R.string.filetransfer_state_info_error
        FileViewState.FAILED_NOT_SUPPORTED -> R.string.filetransfer_state_not_supported
    }

val FileMessageInfo.isVoiceMessage: Boolean
    get() {
        // The type must split into exactly two parts: "audio/ogg" qualifies, "audio" or
        // "audio/ogg/x" do not, and any subtype containing "ogg" is accepted. The display type
        // must also be MEDIA.
        val mimeType = mimeType.split('/')
        return mimeType.size == 2 && mimeType[0] == "audio" && mimeType[1].contains("ogg") && displayType == FileMessageInfo.DisplayType.MEDIA
    }

val FileMessageInfo.isImage: Boolean
    get() = mimeType.startsWith("image/") && displayType == FileMessageInfo.DisplayType.MEDIA

fun getVoiceMessageDuration(path: String): Long? {
    val retriever = MediaMetadataRetriever()
    return try {
        // The duration is returned in milliseconds as parsed from the metadata string. The result
        // is null when the key is missing, and any failure in opening the file or parsing the
        // number is swallowed and also returns null.
        retriever.setDataSource(path)
        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

        time?.toLong()
    } catch (e: Exception) {
        null
    } finally {
        // Runs on success and on failure, so the retriever is released on every call.
        retriever.release()
    }
}
