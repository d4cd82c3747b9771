/*
 * Sealed base for image message items: the item time is the event's own time, the text is prepared
 * by LITextMessage, and the SenderGroupable header flag, footer flag and group id live in private
 * fields.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

sealed class LIImage(context: Context, event: FileMessageInfo, type: ViewType)
    : LITextMessage<FileMessageInfo>(context, event.time, event, type), SenderGroupable {

    /**
     * All three start as false, false and 0 until the grouping setters run.
     */
    private var _isGroupHeader = false
    private var _isGroupFooter = false
    private var _groupId = 0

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
