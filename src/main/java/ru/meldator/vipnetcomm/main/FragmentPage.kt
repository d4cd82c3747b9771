/*
 * Maps the four main tabs to a position index, a menu item id and a factory that builds a new
 * fragment on every call. The companion looks up a page by index or by menu id.
 */
package ru.meldator.vipnetcomm.main

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.tabs.calls.TabCallsFragment
import ru.meldator.vipnetcomm.tabs.chats.ChatListFragment
import ru.meldator.vipnetcomm.tabs.contacts.ContactListFragment
import ru.meldator.vipnetcomm.tabs.profile.TabProfileFragment

enum class FragmentPage(
    val index: Int,
    @IdRes
    val menuId: Int,
    val fragmentConstructor: () -> Fragment
) {
    CONTACTS(
        0,
        R.id.contacts,
        { ContactListFragment() }),
    CHATS(
        1,
        R.id.chats,
        { ChatListFragment() }),
    CALLS(
        2,
        R.id.calls,
        { TabCallsFragment() }),
    PROFILE(
        3,
        R.id.profile,
        { TabProfileFragment() });

    companion object {
        /**
         * Both lookups scan every entry and throw RuntimeException when nothing matches, so
         * callers must pass a known value.
         */
        fun fromIndex(index: Int): FragmentPage {
            return values().find { it.index == index } ?: throw RuntimeException("Unknown index: $index")
        }

        fun fromMenuItem(@IdRes menuId: Int): FragmentPage {
            return values().find { it.menuId == menuId } ?: throw RuntimeException("Unknown menuId: $menuId")
        }
    }
}
