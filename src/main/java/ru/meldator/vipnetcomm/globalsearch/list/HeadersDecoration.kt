/*
 * Draws a section title above the first row of each run of rows that share a group: chats and
 * contacts, or messages. getItemOffsets reserves a top gap equal to the header height on those
 * rows, and onDraw paints the title into that gap. One detached headerView is reused for every
 * header, with its text reset before each draw. For items [CHAT_P2P, CONTACT_SIP, MESSAGE_GROUP],
 * headers appear above positions 0 and 2.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.meldator.vipnetcomm.R

class HeadersDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val contactsAndChatsText = context.getString(R.string.list_header_chats_and_contacts)
    private val messagesText = context.getString(R.string.list_header_messages)

    /**
     * Inflated with no parent, so it never gets layout params from one; it is never attached and
     * is only drawn onto the canvas.
     */
    @SuppressLint("InflateParams")
    private val headerView: TextView = (LayoutInflater.from(context)
            .inflate(R.layout.select_contact_header, null) as TextView)
        .apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val adapter = parent.adapter as? GlobalSearchAdapter ?: return
        val layoutManager = parent.layoutManager ?: return

        for (i in 0 until layoutManager.childCount) {
            val view = layoutManager.getChildAt(i) ?: continue
            val position = parent.getChildAdapterPosition(view)
            // Skips children whose adapter position is not known, such as rows being removed.
            if (position == -1) continue

            val prev = if (position == 0) {
                null
            } else {
                adapter.items[position - 1]
            }
            val item = adapter.items[position]
            val viewTypeGroup = getViewTypeGroup(item.viewType)
            // Position 0 always gets a header; after that, a header appears only where the group
            // differs from the previous item's.
            if (position == 0 || prev?.viewType?.let { getViewTypeGroup(it) } != viewTypeGroup) {
                headerView.text = when (viewTypeGroup) {
                    ViewTypeGroup.CHATS_AND_CONTACTS -> contactsAndChatsText
                    ViewTypeGroup.MESSAGES -> messagesText
                }
                // Measured again each time because the new text may change the height.
                measureView(parent, true)

                c.save()
                // Moves the canvas so the header's bottom edge meets the row's top, inside the gap
                // that getItemOffsets reserved.
                c.translate(0f, (view.top - headerView.measuredHeight).toFloat())
                headerView.draw(c)
                c.restore()
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Measures only once here, when measuredHeight is still 0, so offsets use the height from
        // the last measured text.
        measureView(parent, false)
        val position = parent.getChildAdapterPosition(view)
        if (position == -1) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (position == 0) {
            // The first row needs no adapter lookup because it always starts a group.
            outRect.set(0, headerView.measuredHeight, 0, 0)
            return
        }
        val adapter = parent.adapter as? GlobalSearchAdapter ?: return
        val prev = adapter.items[position - 1]
        val item = adapter.items[position]
        if (getViewTypeGroup(item.viewType) == getViewTypeGroup(prev.viewType)) {
            outRect.set(0, 0, 0, 0)
        } else {
            outRect.set(0, headerView.measuredHeight, 0, 0)
        }
    }

    private fun measureView(parent: ViewGroup, force: Boolean) {
        if (force || headerView.measuredHeight == 0) {
            // Width is pinned to the RecyclerView's width, and height may grow up to the
            // RecyclerView's height.
            headerView.measure(
                View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.AT_MOST))
            // Lays out the detached view so that draw() uses these bounds.
            headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
        }
    }

    /**
     * Because the when has no else branch, a new ViewType stops compilation until it is mapped to
     * a group here.
     */
    private fun getViewTypeGroup(viewType: ViewType) = when (viewType) {
        ViewType.CHAT_P2P,
        ViewType.CHAT_GROUP,
        ViewType.CONTACT_SIP,
        ViewType.CONTACT_VIPNET -> ViewTypeGroup.CHATS_AND_CONTACTS

        ViewType.MESSAGE_P2P,
        ViewType.MESSAGE_GROUP -> ViewTypeGroup.MESSAGES
    }

    private enum class ViewTypeGroup {
        CHATS_AND_CONTACTS,
        MESSAGES
    }
}
