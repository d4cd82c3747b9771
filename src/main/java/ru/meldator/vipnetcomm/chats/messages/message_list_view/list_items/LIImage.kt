package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

/**
 * Image items take their time from the event. Being sealed, subclasses stay in this package. Group
 * flags start false, groupId 0.
 */
sealed class LIImage(context: Context, event: FileMessageInfo, type: ViewType)
    : LITextMessage<FileMessageInfo>(context, event.time, event, type), SenderGroupable {

    private var _isGroupHeader = false
    private var _isGroupFooter = false
    private var _groupId = 0

    override var isGroupHeader: Boolean
        get() = _isGroupHeader
        set(value) {
            _isGroupHeader = value
        }

    override var isGroupFooter: Boolean
        get() = _isGroupFooter
        set(value) {
            _isGroupFooter = value
        }

    override var groupId: Int
        get() = _groupId
        set(value) {
            _groupId = value
        }
}
