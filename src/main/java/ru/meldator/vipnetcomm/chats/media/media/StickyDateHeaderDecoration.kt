/*
 * Draws a floating date header over the media list, taken from the event time of the topmost
 * child. A single header view and holder are inflated once and rebound, measured and laid out on
 * every draw pass. The public alpha field controls visibility: at 0 nothing is drawn, and
 * otherwise the header is composited at that opacity. The parent's adapter must be a
 * MediaListAdapter.
 */
package ru.meldator.vipnetcomm.chats.media.media

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.media.DateHeaderListItem
import ru.meldator.vipnetcomm.chats.media.DateHeaderVH

class StickyDateHeaderDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val headerView = LayoutInflater.from(context).inflate(R.layout.media_date_header, null).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    private val headerHolder = DateHeaderVH(headerView)

    var alpha = 0f


    // Draws the date of the first visible item as a header over the list
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // A fully transparent header is skipped before any binding or layout work.
        if (alpha == 0f) return

        val layoutManager = parent.layoutManager!!
        val adapter = parent.adapter as MediaListAdapter

        if (layoutManager.childCount == 0) return

        // Child 0 in layout order is treated as the top visible row, whose time labels the header.
        val firstVisibleView = layoutManager.getChildAt(0) ?: return
        val firstVisiblePosition = parent.getChildAdapterPosition(firstVisibleView)

        // A child being removed or not yet bound has no adapter position, so no header is drawn
        // that frame.
        if (firstVisiblePosition == RecyclerView.NO_POSITION) return

        val item = adapter.getItem(firstVisiblePosition)
        headerHolder.bind(DateHeaderListItem(item.eventTime))
        // The header is never attached to a parent, so it is measured and laid out by hand. Width
        // is forced to the list width and height is capped by the list height.
        calculateHeader(parent.width, parent.height)

        c.save()
        // Alpha is mapped to 0–255. For example, 0.5f becomes 127 after toInt truncation.
        c.saveLayerAlpha(0f, 0f, c.width.toFloat(), c.height.toFloat(), (alpha * 255).toInt())
        headerView.draw(c)
        // Two restores pair with the save and the saveLayerAlpha above. The first composites the
        // faded layer, and the second returns the canvas to its state before this method.
        c.restore()
        c.restore()
    }

    private fun calculateHeader(width: Int, height: Int) {
        headerView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        )

        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
    }
}
