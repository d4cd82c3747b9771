/*
 * Shows one phonebook entry as a RecyclerView row. create inflates the row layout without
 * attaching it to the parent. bind fills in the avatar, name and number, and hands this entry's
 * name and number to the caller's audio or video callback when the matching button is tapped.
 */
package ru.meldator.vipnetcomm.tabs.calls.sip_phonebook

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.databinding.SipPhonebookItemBinding

class PhonebookItemVH private constructor(
    private val binding: SipPhonebookItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(
        item: PhonebookItem,
        onAudioCall: (name: String, number: String) -> Unit,
        onVideoCall: (name: String, number: String) -> Unit
    ) = binding.run {
        avatar.loadForInitials(
            null,
            item.name,
            item.number.hashCode().toLong()
        )
        name.text = item.name
        sipNumber.text = item.number
        // Listeners are replaced on every bind, so a recycled row never keeps the previous entry's
        // callbacks.
        audioCall.setOnClickListener { onAudioCall(item.name, item.number) }
        videoCall.setOnClickListener { onVideoCall(item.name, item.number) }
    }

    companion object {
        fun create(
            parent: ViewGroup
        ) = PhonebookItemVH(
            SipPhonebookItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }
}
