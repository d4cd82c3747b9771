/*
 * Selects which of the two avatar loading modes the holder uses.
 */
package ru.meldator.vipnetcomm.chats.bottom_view_selection

enum class AvatarPlaceholder {
    INITIALS,
    GROUP_CHAT_ICON
}
