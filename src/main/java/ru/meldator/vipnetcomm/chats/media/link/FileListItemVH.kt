/*
 * Binds one link row: the message text goes through MessageSpanSetter, and the URL is shown with a
 * scheme, alongside its host and a formatted event time. A click is offered first to the selection
 * controller and opens the URL only if the controller does not consume it. A long click goes to
 * the controller alone, and the background shows whether the row is selected. ButterKnife fills
 * the view fields in `init`, so they are ready before any `bind`.
 */
package ru.meldator.vipnetcomm.chats.media.link

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.util.MessageSpanSetter

class FileListItemVH(
    view: View,
    private val selectionController: SelectionController
) : RecyclerView.ViewHolder(view) {

    companion object {
        private val L = LoggerFactory.getLogger(FileListItemVH::class.java.simpleName)
    }

    @BindView(R.id.messageText) protected lateinit var messageText: TextView
    @BindView(R.id.link) protected lateinit var link: TextView
    @BindView(R.id.host) protected lateinit var host: TextView
    @BindView(R.id.time) protected lateinit var time: TextView
    @BindColor(R.color.c_selected_list_item) @JvmField protected var selectedColor: Int = 0

    private val timeFormat = SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault())

    init {
        // The lateinit view fields throw if read before this binding runs.
        ButterKnife.bind(this, view)
    }

    fun bind(item: LinkListItem) {
        val context = itemView.context

        // Текст сообщения
        messageText.text = MessageSpanSetter.getSpannable(context, item.messageText)

        // URL
        val url = item.url
        var uri = Uri.parse(url)
        if (uri.scheme == null) {
            uri = Uri.parse("http://$url")
        }
        link.text = uri.toString()

        // Host
        val host = try {
            // If java.net.URL rejects the string, the error is logged and the host is shown empty.
            URL(uri.toString()).host
        } catch (e: Exception) {
            L.error(e.toString(), e)
            ""
        }
        this.host.text = host

        // Time
        val eventTimeString = timeFormat.format(Date(item.eventTime))
        time.text = eventTimeString

        // Click listener
        itemView.setOnClickListener {
            // True means the controller handled the click, for example in selection mode, so the
            // link is not opened.
            if (!selectionController.consumeClick(item)) {
                val intent = Intent(Intent.ACTION_VIEW)
                    .setData(uri)
                try {
                    // Starting the activity throws when no app handles the URI; it is caught and
                    // logged so the tap does not crash.
                    context.startActivity(intent)
                } catch (e: Exception) {
                    L.error(e.toString(), e)
                }
            }
        }

        // Long click listener
        itemView.setOnLongClickListener {
            // The returned Boolean tells Android whether the long click was handled.
            selectionController.consumeLongClick(item)
        }

        // Background
        val backgroundColor = if (selectionController.isSelected(item.eventId, item.attachId)) {
            selectedColor
        } else {
            Color.TRANSPARENT
        }
        itemView.background = ColorDrawable(backgroundColor)
    }
}
