/*
 * Shows ChatItem rows through two view holder types that share one layout, keyed by chat id.
 * setChats replaces the whole list and rebinds every row. The view type decides which holder
 * onCreateViewHolder builds, and onBindViewHolder casts back to that holder, so the two must
 * agree.
 */
package ru.meldator.vipnetcomm.tabs.chats.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItem
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItemGroup
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItemP2P
import ru.meldator.vipnetcomm.tabs.chats.list.view_holders.ChatGroupVH
import ru.meldator.vipnetcomm.tabs.chats.list.view_holders.ChatP2PVH
import ru.meldator.vipnetcomm.tabs.chats.list.view_holders.ChatVH

/**
 * Chat rows in the order the presenter delivers them. setChats reports a full change, which is
 * what ChatListFragment's placeholder observer listens for.
 */
class ChatListAdapter(private val actionListener: ChatItemActionListener) : RecyclerView.Adapter<ChatVH<*>>() {
    private var chats: List<ChatItem> = emptyList()

    init {
        // Stable ids are chat ids, so RecyclerView can keep a row's holder across full changes.
        // This depends on each chat id appearing only once in the list.
        setHasStableIds(true)
    }

    fun setChats(chats: List<ChatItem>) {
        this.chats = chats
        notifyDataSetChanged()
    }

    override fun getItemCount() = chats.size

    override fun getItemId(position: Int) = chats[position].chatId

    /**
     * The when needs no else because ChatItem is sealed. A new subclass needs its own type here
     * and a branch in both methods below.
     */
    override fun getItemViewType(position: Int) = when (chats[position]) {
        is ChatItemP2P -> TYPE_P2P
        is ChatItemGroup -> TYPE_GROUP
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatVH<*> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tab_chats_item, parent, false)
        // Any type other than TYPE_P2P gets a group holder.
        return if (viewType == TYPE_P2P) ChatP2PVH(view) else ChatGroupVH(view)
    }

    override fun onBindViewHolder(holder: ChatVH<*>, position: Int) {
        when (val item = chats[position]) {
            is ChatItemP2P -> (holder as ChatP2PVH).bind(item, actionListener)
            is ChatItemGroup -> (holder as ChatGroupVH).bind(item, actionListener)
        }
    }

    private companion object {
        const val TYPE_P2P = 0
        const val TYPE_GROUP = 1
    }
}
