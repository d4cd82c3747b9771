/*
 * Feeds AppItem rows to a RecyclerView. When a row is tapped, it opens
 * PrepareInstallPackageFragment for that row's uri through the given FragmentManager.
 */
package ru.meldator.vipnetcomm.software_updates

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.install_package.PrepareInstallPackageFragment

internal class UpdatesAdapter(val fm: FragmentManager) : RecyclerView.Adapter<AppItemVH>() {

    /**
     * Assigning this list does not notify the adapter.
     */
    var items: List<AppItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppItemVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.software_update_item, parent, false)
        return AppItemVH(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AppItemVH, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.itemView.setOnClickListener {
            // Container id 0 adds the fragment without placing it in a view. Allowing state loss
            // lets a late click still commit.
            fm.beginTransaction().add(
                0,
                PrepareInstallPackageFragment.create(item.uri)
            ).commitAllowingStateLoss()
        }
    }
}
