/*
 * Immutable row model. Key decides row identity across list updates, id goes to avatar loading,
 * and the defaults give an initials avatar for a non-self contact.
 */
package ru.meldator.vipnetcomm.chats.bottom_view_selection

data class SelectionItem<T>(val id: Long,
                            val key: T,
                            val name: String,
                            val avatarPath: String,
                            val removeAvailable: Boolean,
                            val avatarPlaceholder: AvatarPlaceholder = AvatarPlaceholder.INITIALS,
                            val isSelfContact: Boolean = false)
