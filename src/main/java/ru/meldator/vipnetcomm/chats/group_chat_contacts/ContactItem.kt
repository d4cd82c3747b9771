/*
 * Holds one selectable contact row with its avatar path, name and selection flags, plus an
 * optional recent mark and highlight range, and always reports the CONTACT view type.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts

data class ContactItem(val id: Long,
                       val avatarPath: String,
                       val name: String,
                       val selected: Boolean,
                       val canChangeSelection: Boolean,
                       val isRecent: Boolean = false,
                       val highlightingStart: Int = NO_HIGHLIGHT,
                       val highlightingEnd: Int = NO_HIGHLIGHT) : ListItem() {
    override fun getViewType() = ViewType.CONTACT

    companion object {
        const val NO_RECENT_INDEX = -1
        /**
         * Both highlight bounds default to -1, which marks a row with no highlight range.
         */
        const val NO_HIGHLIGHT = -1
    }
}
