package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

/**
 * A run of call events shown as one item. The list must not be empty, because the base class takes
 * its first event. Group flags start false and groupId at 0.
 */
class LICallGroup(
    val groupType: GroupType,
    time: Long,
    events: List<CallMessageInfo>,
    type: ViewType
) : LIEventGroup<CallMessageInfo>(time, events, type), SenderGroupable {

    enum class GroupType { MISSED, INCOMING, OUTGOING }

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
