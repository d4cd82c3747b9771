/*
 * Binds a CallItem to one row of the call-group list: the type's icon and title, the duration only
 * for accepted calls, and the formatted time.
 */
package ru.meldator.vipnetcomm.tabs.calls.group

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import ru.meldator.vipnetcomm.common.events.call.CallType
import ru.meldator.vipnetcomm.databinding.CallGroupScreenItemBinding

internal class CallItemVH(private val binding: CallGroupScreenItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(call: CallItem) {
        // The incoming type takes precedence; with neither set, the icon and title are left
        // unchanged.
        val callType: CallType? = call.typeIn ?: call.typeOut
        callType?.let {
            binding.icon.setImageResource(it.iconId)
            binding.title.setText(it.descriptionId)
        }

        if (call.isAccepted) {
            binding.duration.visibility = View.VISIBLE
            binding.duration.text = call.durationText
        } else {
            binding.duration.visibility = View.GONE
        }

        // The time is read as epoch milliseconds and shown as day.month.two-digit-year hour:minute
        // in the default locale.
        binding.time.text = String.format(Locale.getDefault(), "%1\$td.%1\$tm.%1\$ty %1\$tH:%1\$tM", call.time)
    }
}
