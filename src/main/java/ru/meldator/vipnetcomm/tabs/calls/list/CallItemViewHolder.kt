/*
 * Fills one row of the call history from a call group. ButterKnife binds the views and the two
 * name colours when the holder is created, and then bind writes the contact name, the call count
 * and the time of the first call. It also builds a description whose leading placeholder
 * characters are replaced by call-direction icons. Missed groups show the name and count in the
 * missed colour. A long-press menu deletes all of the group's call events through the action
 * listener, and subclasses call super.bind before filling the avatar and click handling.
 */
package ru.meldator.vipnetcomm.tabs.calls.list

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallIncoming
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallOutgoing
import ru.meldator.vipnetcomm.tabs.EventTimeText
import ru.meldator.vipnetcomm.ui_common.view.Avatar

abstract class CallItemViewHolder<T : CallGroupItem>(
	view: View,
	private val eventTimeText: EventTimeText = EventTimeText(view.context),
) : RecyclerView.ViewHolder(view) {
	@BindView(com.vipnet.connect.R.id.avatar)
	protected lateinit var avatar: Avatar
	@BindView(com.vipnet.connect.R.id.name)
	protected lateinit var name: TextView
	@BindView(R.id.description)
	protected lateinit var description: TextView
	@BindView(R.id.call_count)
	protected lateinit var callCount: TextView
	@BindView(R.id.time)
	protected lateinit var time: TextView
	@BindView(R.id.vipnetCallIcon)
	protected lateinit var vipnetCallIcon: View

	@ColorInt
	@BindColor(R.color.c_text_0)
	@JvmField
	protected var normalNameColor: Int = 0

	@ColorInt
	@BindColor(R.color.c_missed_call)
	@JvmField
	protected var missedNameColor: Int = 0

	init {
		ButterKnife.bind(this, view)
	}

	open fun bind(item: T, actionListener: CallItemActionListener) {
		// Inside this block the receiver is the description view, so the bare textSize used below
		// is its text size in pixels, which also sets the icon edge.
		with(description) {
			// Имя контакта
			name.text = item.contactName

			// Количество событий
			val callsListSize = item.calls.size
			// A single call hides the count, and three calls show "(3)".
			if (callsListSize == 1) {
				callCount.visibility = View.GONE
			} else {
				callCount.visibility = View.VISIBLE
				val callCountString = "($callsListSize)"
				callCount.text = callCountString
			}

			// Время события
			val formattedTime = eventTimeText.getTimeText(item.calls.first().time)
			time.text = formattedTime

			// Цвета для шрифтов
			val callColor = if (item.groupType == CallGroupType.MISSED) missedNameColor else normalNameColor
			name.setTextColor(callColor)
			callCount.setTextColor(callColor)

			/* Иконки вызовов для Description */
			fun setIconSpan(spannable: Spannable, start: Int, end: Int, iconRes: Int, iconSize: Int) {
				// The drawable is sized as a square of iconSize and aligned to the text baseline,
				// and a null drawable throws here because of the !! operator.
				val icon = itemView.context.getDrawable(iconRes)!!
				icon.setBounds(0, 0, iconSize, iconSize)
				spannable.setSpan(ImageSpan(icon, ImageSpan.ALIGN_BASELINE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
			fun getStr(res: Int): String = itemView.context.getString(res)

			description.text = when (item.groupType) {
				CallGroupType.MISSED -> {
					// The leading 0 is only a placeholder character, and the icon span over range
					// 0 to 1 covers it.
					SpannableString("0 ${getStr(R.string.call_group_missed)}").apply {
						setIconSpan(this, 0, 1, R.drawable.ic_call_miss, textSize.toInt())
					}
				}
				else -> {
					val hasIncoming = item.calls.any { it is LastEventCallIncoming }
					val hasOutgoing = item.calls.any { it is LastEventCallOutgoing }
					when {
						hasIncoming && hasOutgoing -> {
							// Characters 0 and 2 become the incoming and outgoing icons, with the
							// space at index 1 between them.
							SpannableString("0 2 ${getStr(R.string.call_group_incoming_outgoing)}").apply {
								setIconSpan(this, 0, 1, R.drawable.ic_call_in, textSize.toInt())
								setIconSpan(this, 2, 3, R.drawable.ic_call_out, textSize.toInt())
							}
						}
						hasIncoming -> {
							SpannableString("0 ${getStr(R.string.call_group_incoming)}").apply {
								setIconSpan(this, 0, 1, R.drawable.ic_call_in, textSize.toInt())
							}
						}
						else -> {	// hasOutgoing
							// This branch is also reached when no call in the group is incoming,
							// including groups with neither kind of call.
							SpannableString("0 ${getStr(R.string.call_group_outgoing)}").apply {
								setIconSpan(this, 0, 1, R.drawable.ic_call_out, textSize.toInt())
							}
						}
					}
				}
			}

			/* Контекстное меню */
			itemView.setOnCreateContextMenuListener { menu, _, _ ->
				menu.add(R.string.action_delete)
				// Item 0 is the delete entry added just above.
				menu.getItem(0).setOnMenuItemClickListener {
					val chatId = item.chatId
					val callEvents = item.calls.map { it.eventId }
					actionListener.onCallDeleteClicked(chatId, callEvents)
					// Returning true marks the click as handled.
					true
				}
			}
		}
	}
}
