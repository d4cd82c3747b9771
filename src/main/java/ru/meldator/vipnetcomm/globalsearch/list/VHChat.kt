/*
 * Common holder for chat rows: it shows the optional divider when created, binds avatar and name,
 * and sets the name on each bind.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.vipnet.connect.R

import ru.meldator.vipnetcomm.ui_common.view.Avatar

internal abstract class VHChat<T : ChatItem>(itemView: View) : VHBase<T>(itemView) {

    init {
        itemView.findViewById<View>(ru.meldator.vipnetcomm.R.id.optionalDivider)
            .visibility = View.VISIBLE
    }

    @BindView(R.id.avatar)
    protected lateinit var avatar: Avatar

    @BindView(R.id.name)
    protected lateinit var name: TextView

    /**
     * Subclasses call this first, then load the avatar and set the click.
     */
    override fun bind(item: T) {
        name.text = item.name
    }
}
