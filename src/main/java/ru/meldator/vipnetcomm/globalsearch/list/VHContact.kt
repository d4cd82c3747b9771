/*
 * Abstract search-result row for a contact: bind shows the avatar from path, name and id plus the
 * name text, and subclasses add the click action after calling super.bind.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.vipnet.connect.R
import ru.meldator.vipnetcomm.ui_common.view.Avatar

abstract class VHContact(itemView: View) : VHBase<ContactItem>(itemView) {
    @BindView(R.id.avatar)
    protected lateinit var avatar: Avatar
    @BindView(R.id.name)
    protected lateinit var name: TextView

    init {
        // This runs once per holder in the constructor, so the divider stays visible across every
        // rebind of a recycled row.
        itemView.findViewById<View>(ru.meldator.vipnetcomm.R.id.optionalDivider).visibility = View.VISIBLE
    }

    override fun bind(item: ContactItem) {
        avatar.loadForInitials(item.avatarPath, item.name, item.id)
        name.text = item.name
    }
}
