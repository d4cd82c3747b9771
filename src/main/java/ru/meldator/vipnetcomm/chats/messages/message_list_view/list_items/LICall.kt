package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

/**
 * Call item with sender-group state. Header and footer start false and groupId starts at 0 until a
 * caller assigns them.
 */
abstract class LICall(
    time: Long,
    call: CallMessageInfo,
    type: ViewType
) : ListItem<CallMessageInfo>(time, call, type), SenderGroupable {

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
