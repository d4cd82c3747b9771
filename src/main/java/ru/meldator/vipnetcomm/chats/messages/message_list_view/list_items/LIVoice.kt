/*
 * Sealed base for voice message items that adds the recording duration to the text handling of
 * LITextMessage and keeps its own SenderGroupable header flag, footer flag and group id.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import ru.meldator.vipnetcomm.chats.messages.message_list_view.getVoiceMessageDuration
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

sealed class LIVoice(context: Context, event: FileMessageInfo, type: ViewType)
    : LITextMessage<FileMessageInfo>(context, event.time, event, type), SenderGroupable {

    /**
     * Grouping state starts as false, false and 0.
     */
    private var _isGroupHeader = false
    private var _isGroupFooter = false
    private var _groupId = 0

    /**
     * The duration is read from filePath only when the file state is FINISHED_SUCCESSFULLY or the
     * message is outgoing; otherwise it is null. It is computed once here, so an item built before
     * the file reached that state keeps null until a new item is made.
     */
    val duration: Long? = if (event.fileState == FileMessageInfo.FileState.FINISHED_SUCCESSFULLY
            || event.direction == EventInfo.Direction.OUTGOING){
        getVoiceMessageDuration(event.filePath)
    } else null

    // SenderGroupable is a Java interface, so its accessors are overridden as functions.
    override fun isGroupHeader(): Boolean = _isGroupHeader

    override fun setGroupHeader(groupHeader: Boolean) {
        _isGroupHeader = groupHeader
    }

    override fun isGroupFooter(): Boolean = _isGroupFooter

    override fun setGroupFooter(groupFooter: Boolean) {
        _isGroupFooter = groupFooter
    }

    override fun getGroupId(): Int = _groupId

    override fun setGroupId(groupId: Int) {
        _groupId = groupId
    }
}
