/*
 * Holds the icon and label views of one updates-list row and fills them from an AppItem.
 */
package ru.meldator.vipnetcomm.software_updates

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R

/**
 * Views are looked up by id once, when the holder is created, so bind does no lookups.
 */
internal class AppItemVH(
    itemView: View,
    private val appIcon: ImageView = itemView.findViewById(R.id.appIcon),
    private val appName: TextView = itemView.findViewById(R.id.appName)
) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: AppItem) {
        appIcon.setImageDrawable(item.icon)
        appName.text = "${item.name} ${item.version}"
    }
}
