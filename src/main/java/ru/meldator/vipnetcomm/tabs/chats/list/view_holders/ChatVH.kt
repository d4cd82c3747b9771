/*
 * Fills one chat row from a ChatItem and turns swipes into pin and notification actions. bind sets
 * the shared fields, then bindDescription picks a single description source, then the subclass
 * adds the avatar and click handlers through setAvatar and setActions. The swipe callbacks run
 * lambdas stored by the latest bind, so a recycled holder acts on the chat it shows now.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.view_holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.tabs.EventTimeText
import ru.meldator.vipnetcomm.tabs.chats.list.ChatItemActionListener
import ru.meldator.vipnetcomm.tabs.chats.list.MissedEventCounterView
import ru.meldator.vipnetcomm.tabs.chats.list.data.ChatItem
import ru.meldator.vipnetcomm.typing.TypingView
import ru.meldator.vipnetcomm.ui_common.view.Avatar
import ru.meldator.vipnetcomm.view.swipe_items.SwipeableItemVH

/**
 * Chat row holder (layout tab_chats_item); fields are bound by ChatVH_ViewBinding. Swiping right
 * reveals the pin action (the left one), swiping left the notifications action (the right one).
 */
abstract class ChatVH<T : ChatItem>(itemView: View) : RecyclerView.ViewHolder(itemView), SwipeableItemVH {
    lateinit var foreground: View
    lateinit var actionPin: View
    lateinit var actionPinIcon: View
    lateinit var actionNotifications: View
    lateinit var actionNotificationsIcon: View
    lateinit var avatar: Avatar
    lateinit var name: TextView
    lateinit var time: TextView
    lateinit var unreadCount: MissedEventCounterView
    lateinit var unreadMention: View
    lateinit var pinnedIcon: View
    lateinit var fromName: TextView
    lateinit var description: TypingView
    lateinit var deliveryIcon: View
    lateinit var notificationsOffIcon: View
    lateinit var indicators: ViewGroup
    /**
     * Shown as the sender name when the last event has a delivery state.
     */
    lateinit var selfNameAlias: String

    private val eventTimeText = EventTimeText(itemView.context)
    /**
     * Replaced on every bind; a swipe before the first bind does nothing.
     */
    private var leftAction: (() -> Unit)? = null
    private var rightAction: (() -> Unit)? = null

    init {
        // Binding in init sets every lateinit view before bind can run.
        ButterKnife.bind(this, itemView)
    }

    open fun bind(item: T, actionListener: ChatItemActionListener) {
        setAvatar(item)
        name.text = item.name
        // An activity time of 0, meaning no event and no draft, leaves the time text empty.
        time.text = item.activityTime.takeIf { it > 0 }?.let { eventTimeText.getTimeText(it) } ?: ""

        unreadCount.visibility = if (item.unreadCount > 0) View.VISIBLE else View.GONE
        unreadCount.text = item.unreadCount.toString()
        unreadMention.visibility = if (item.mentionUnreadCount > 0) View.VISIBLE else View.GONE
        pinnedIcon.visibility = if (item.isPinned) View.VISIBLE else View.GONE
        // The logic is inverted: the icon is visible when notifications are off.
        notificationsOffIcon.visibility = if (item.isNotificationsEnabled) View.GONE else View.VISIBLE
        // The selected state shows the current value of each flag, which the matching swipe
        // toggles.
        actionPinIcon.isSelected = item.isPinned
        actionNotificationsIcon.isSelected = item.isNotificationsEnabled

        bindDescription(item)

        leftAction = { actionListener.onChatPinAction(item.chatId) }
        rightAction = { actionListener.onChatNotificationAction(item.chatId) }
        setActions(item, actionListener)
    }

    /**
     * Typing contacts win over a draft, a draft wins over the last event. The delivery icon shows
     * only for an outgoing last event (the only kind with a delivery state).
     */
    private fun bindDescription(item: T) {
        val lastEvent = item.lastEvent
        val draft = item.draftPreview
        // Icons inside the description are sized to one text line.
        val iconSize = description.lineHeight
        // Reset first, because a recycled holder may still show the delivery or typing icon of
        // another chat.
        deliveryIcon.visibility = View.GONE
        description.hideTypingIcon()
        when {
            item.typingContacts.isNotEmpty() -> {
                fromName.visibility = View.GONE
                description.submitTyping(item.typingContacts)
            }
            draft != null -> {
                fromName.visibility = View.VISIBLE
                fromName.setText(R.string.draft_preview_prefix)
                description.text = draft.getDescription(itemView.context, iconSize)
            }
            lastEvent != null -> {
                val deliveryState = lastEvent.deliveryState
                // A delivery state marks the user's own event, so the alias is the sender.
                // Otherwise the name comes from fromInfo and may be null.
                val sender = if (deliveryState != null) selfNameAlias else lastEvent.fromInfo?.name?.name
                // The sender prefix shows only when fromInfo is present, own events included.
                fromName.visibility = if (sender != null && lastEvent.fromInfo != null) View.VISIBLE else View.GONE
                // A sender X gives the prefix "X:", and no sender gives an empty prefix.
                fromName.text = sender?.let { "$it:" } ?: ""
                description.text = lastEvent.getDescription(itemView.context, iconSize)
                if (deliveryState != null) {
                    deliveryIcon.visibility = View.VISIBLE
                    deliveryIcon.setBackgroundResource(deliveryState.iconId)
                }
            }
            else -> {
                fromName.visibility = View.GONE
                description.text = ""
            }
        }
    }

    abstract fun setAvatar(item: T)

    abstract fun setActions(item: T, actionListener: ChatItemActionListener)

    override fun computeSwipe(dx: Float) {
        // A positive dx is a right swipe: the foreground slides right and the pin action behind it
        // shows. A dx of 0 or less shows the notifications action.
        foreground.translationX = dx
        actionPin.visibility = if (dx > 0) View.VISIBLE else View.GONE
        actionNotifications.visibility = if (dx > 0) View.GONE else View.VISIBLE
    }

    override fun onLeftAction() {
        leftAction?.invoke()
    }

    override fun onRightAction() {
        rightAction?.invoke()
    }

    /**
     * For a row 400 px wide, this gives 100 px for each swipe size and 10 px for the cancel size.
     */
    override fun getLeftSwipeSize() = (itemView.width * SWIPE_SIZE_FACTOR).toInt()

    override fun getRightSwipeSize() = (itemView.width * SWIPE_SIZE_FACTOR).toInt()

    override fun getCancelSwipeSize() = (itemView.width * CANCEL_SWIPE_FACTOR).toInt()

    private companion object {
        const val SWIPE_SIZE_FACTOR = 0.25f
        const val CANCEL_SWIPE_FACTOR = 0.025f
    }
}
