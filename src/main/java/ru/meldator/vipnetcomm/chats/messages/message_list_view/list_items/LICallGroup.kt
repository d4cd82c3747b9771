/*
 * List item for a run of call messages of one GroupType, built on LIEventGroup so the first call
 * stands for the whole item while all calls stay reachable through events. Like the single call
 * item, it stores its own SenderGroupable header flag, footer flag and group id.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

class LICallGroup(
    val groupType: GroupType,
    time: Long,
    events: List<CallMessageInfo>,
    type: ViewType
) : LIEventGroup<CallMessageInfo>(time, events, type), SenderGroupable {

    /**
     * Kind of calls the group holds; the shown class only stores it in groupType and never reads
     * it.
     */
    enum class GroupType { MISSED, INCOMING, OUTGOING }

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
