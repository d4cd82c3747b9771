/*
 * Feeds CallGroupItem rows to a RecyclerView, picking a VipNet or SIP view holder by the item's
 * subclass and handing the listener to each bind. Assigning callItems redraws the whole list.
 */
package ru.meldator.vipnetcomm.tabs.calls.list

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.meldator.vipnetcomm.R

class CallItemAdapter(private val actionListener: CallItemActionListener) :
        RecyclerView.Adapter<CallItemViewHolder<out CallGroupItem>>() {
    init {
        setHasStableIds(true)
    }

    var callItems: List<CallGroupItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemId(position: Int): Long {
        // Each group needs a non-empty calls list, since first() throws otherwise; the stable id
        // is the group's first event id.
        return callItems[position].calls.first().eventId
    }

    /**
     * The ordinal returned here is turned back into ViewType in onCreateViewHolder, so both must
     * index the same enum.
     */
    override fun getItemViewType(position: Int): Int = when (callItems[position]) {
        is VipnetCallGroupItem -> ViewType.VIPNET_CALL.ordinal
        is SipCallGroupItem -> ViewType.SIP_CALL.ordinal
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
    ): CallItemViewHolder<out CallGroupItem> {
        val inflater = LayoutInflater.from(parent.context)
        // Both holder kinds share this row layout.
        val view = inflater.inflate(R.layout.tab_calls_item, parent, false)
        return when (ViewType.values()[viewType]) {
            ViewType.VIPNET_CALL -> VipnetCallItemViewHolder(view)
            ViewType.SIP_CALL -> SipCallItemViewHolder(view)
        }
    }

    override fun getItemCount() = callItems.size

    override fun onBindViewHolder(holder: CallItemViewHolder<out CallGroupItem>, position: Int) {
        // A holder of the wrong kind for the item is left unbound.
        when (val item = callItems[position]) {
            is VipnetCallGroupItem -> if (holder is VipnetCallItemViewHolder) {
                holder.bind(item, actionListener)
            }
            is SipCallGroupItem -> if (holder is SipCallItemViewHolder) {
                holder.bind(item, actionListener)
            }
        }
    }
}
