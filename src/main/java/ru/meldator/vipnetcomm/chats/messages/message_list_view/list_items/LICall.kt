/*
 * Base list item for a call message: it hands time, call and view type to ListItem and keeps the
 * three SenderGroupable values (header flag, footer flag, group id) in private fields that callers
 * set and read.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

abstract class LICall(
    time: Long,
    call: CallMessageInfo,
    type: ViewType
) : ListItem<CallMessageInfo>(time, call, type), SenderGroupable {

    /**
     * Header and footer start false and the group id starts at 0 until a setter is called.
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
