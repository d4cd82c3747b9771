/*
 * Callbacks a chat screen implements to receive search state, drafts, new-event notices, feature
 * availability and group menu configuration.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import ru.meldator.vipnetcomm.chats.messages.search.SearchState

interface ChatView {
    fun setSearchState(searchState: SearchState, jumpBetweenResults: Boolean)

    fun onNewIncomingEvent()

    fun setDraft(draft: Draft)

    fun setChatFeatureAvailable(available: Boolean)

    fun groupChatConfigureMenu(isChatClosed: Boolean)

    fun updateSearchStateByRemovedEvents(eventIds: Collection<Long>)
}
