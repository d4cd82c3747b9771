/*
 * Abstract row for a message search hit, shared by the P2P and group variants. bind fills the chat
 * name, the formatted event time, a span-styled description cut to the field's real width, and the
 * delivery icon. Subclasses call super.bind first, then set the avatar, the sender label and the
 * click action.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.vipnet.connect.R
import ru.meldator.vipnetcomm.common.events.DeliveryState
import ru.meldator.vipnetcomm.tabs.EventTimeText
import ru.meldator.vipnetcomm.ui_common.view.Avatar
import ru.meldator.vipnetcomm.util.MessageSpanSetter

abstract class VHMessage<T : MessageItem>(itemView: View) : VHBase<T>(itemView) {

    /**
     * One formatter per holder, built from the row's context and reused for every bind.
     */
    private val eventTimeText = EventTimeText(itemView.context)

    @BindView(R.id.avatar)
    protected lateinit var avatar: Avatar
    @BindView(R.id.name)
    protected lateinit var name: TextView
    @BindView(ru.meldator.vipnetcomm.R.id.event_time)
    protected lateinit var time: TextView
    @BindView(ru.meldator.vipnetcomm.R.id.description)
    protected lateinit var description: TextView
    @BindView(ru.meldator.vipnetcomm.R.id.from_name)
    protected lateinit var fromName: TextView
    @BindView(ru.meldator.vipnetcomm.R.id.delivery_icon)
    protected lateinit var deliveryIcon: View

    override fun bind(item: T) {
        name.text = item.chatName
        time.text = eventTimeText.getTimeText(item.event.time)

        // description.textSize -> px, description.textSize.toInt() приблизительно будет подходящим размером текста
        val txt = MessageSpanSetter.getSpannable(itemView.context, item.event.getDescription(itemView.context, description.textSize.toInt()))
        // Posting defers the cut until the view has been laid out, because measuredWidth may still
        // be 0 during bind.
        description.post {
            // Обрезаем текст по фактической ширине поля после разметки
            description.requestLayout()
            // Example: measuredWidth 300 px with 16 px padding on each side leaves 268 px, and any
            // text wider than that is cut at the end with an ellipsis.
            val modifiedText: CharSequence? = TextUtils.ellipsize(txt, description.paint,
                    (description.measuredWidth - description.paddingRight - description.paddingLeft).toFloat(),
                    TextUtils.TruncateAt.END)

            description.text = modifiedText
        }

        setDeliveryState(item.event.deliveryState)
    }

    /**
     * A null state hides the icon with GONE so it takes no space, and a non-null state shows its
     * iconId as the background.
     */
    private fun setDeliveryState(deliveryState: DeliveryState?) {
        if (deliveryState != null) {
            deliveryIcon.visibility = View.VISIBLE
            deliveryIcon.setBackgroundResource(deliveryState.iconId)
        } else {
            deliveryIcon.visibility = View.GONE
        }
    }
}
