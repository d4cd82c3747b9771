package ru.meldator.vipnetcomm.tabs.calls.sip_phonebook

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

/**
 * Paged list of the SIP phone book; the callbacks get the name and number of the tapped row.
 */
class PhonebookAdapter(
    private val onAudioCall: (name: String, number: String) -> Unit,
    private val onVideoCall: (name: String, number: String) -> Unit
) : PagedListAdapter<PhonebookItem, PhonebookItemVH>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhonebookItemVH.create(parent)

    override fun onBindViewHolder(holder: PhonebookItemVH, position: Int) {
        // A placeholder (null item) is left unbound.
        getItem(position)?.let { holder.bind(it, onAudioCall, onVideoCall) }
    }

    private object DiffCallback : DiffUtil.ItemCallback<PhonebookItem>() {
        override fun areItemsTheSame(oldItem: PhonebookItem, newItem: PhonebookItem) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: PhonebookItem, newItem: PhonebookItem) = oldItem == newItem
    }
}
