/*
 * Renders one SelectionItem into a participant card: an avatar, a display name and an optional
 * remove button. The button hands the item's key to the listener passed to bind.
 */
package ru.meldator.vipnetcomm.chats.bottom_view_selection

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.vipnet.connect.R

import ru.meldator.vipnetcomm.ui_common.view.Avatar

class ParticipantVH<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @BindView(R.id.avatar) protected lateinit var avatar: Avatar
    @BindView(R.id.name) protected lateinit var name: TextView
    @BindView(ru.meldator.vipnetcomm.R.id.remove) protected lateinit var remove: View

    init {
        ButterKnife.bind(this, itemView)
    }

    fun bind(selectionItem: SelectionItem<T>, removeClickListener: ParticipantRemoveClickListener<T>) {
        // The item id goes to the avatar loader in both modes; only GROUP_CHAT_ICON also supplies
        // a fixed group-chat drawable.
        when (selectionItem.avatarPlaceholder) {
            AvatarPlaceholder.INITIALS -> avatar.loadForInitials(selectionItem.avatarPath, selectionItem.name, selectionItem.id)
            AvatarPlaceholder.GROUP_CHAT_ICON -> avatar.loadForIcon(selectionItem.avatarPath, ru.meldator.vipnetcomm.R.drawable.ic_group_chat_avatar, selectionItem.id)
        }
        // For the self contact, a fixed string resource replaces the stored name.
        if (selectionItem.isSelfContact) {
            name.setText(ru.meldator.vipnetcomm.R.string.self_user_name_alias)
        } else {
            name.text = selectionItem.name
        }
        // Holders are recycled, so the hidden branch also clears the listener. A reused view then
        // never keeps a click handler left over from an earlier item.
        if (selectionItem.removeAvailable) {
            remove.visibility = View.VISIBLE
            // The lambda captures this item's key, so each bind replaces the previous handler with
            // one for the current item.
            remove.setOnClickListener {
                removeClickListener.onParticipantRemoveClick(selectionItem.key)
            }
        } else {
            remove.visibility = View.GONE
            remove.setOnClickListener(null)
        }
    }
}
