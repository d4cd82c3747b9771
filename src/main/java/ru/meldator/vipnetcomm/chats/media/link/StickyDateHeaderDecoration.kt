/*
 * Draws date headers for a list backed by FileListAdapter, using one detached header view that is
 * reused for every draw. `getItemOffsets` leaves a header-high gap above adapter position 0 and
 * above every row whose header id differs from the previous row's. `onDraw` paints a header into
 * each such gap under the rows, and `onDrawOver` pins a header on top for the first visible child.
 * Every draw binds the holder first and measures second, so the height matches the text. Any other
 * adapter type or a missing layout manager throws.
 */
package ru.meldator.vipnetcomm.chats.media.link

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.media.DateHeaderListItem
import ru.meldator.vipnetcomm.chats.media.DateHeaderVH

/**
 * Рисует заголовки с датой над группами элементов списка и закреплённый заголовок сверху.
 */
class StickyDateHeaderDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val headerView: View
    private val headerHolder: DateHeaderVH

    init {
        // Inflated without a parent, so the layout params are set here explicitly.
        headerView = LayoutInflater.from(context).inflate(R.layout.media_date_header, null).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Horizontal padding is doubled relative to the layout; vertical padding is kept.
            it.setPadding(
                it.paddingLeft * 2,
                it.paddingTop,
                it.paddingRight * 2,
                it.paddingBottom
            )
        }
        headerHolder = DateHeaderVH(headerView)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as FileListAdapter
        val lm = parent.layoutManager!!
        if (lm.childCount == 0) {
            return
        }
        // The first child is treated as the one touching the top edge.
        val childInContact = lm.getChildAt(0) ?: return
        val adapterPosition = parent.getChildAdapterPosition(childInContact)
        // A child whose adapter position cannot be resolved gets no pinned header.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return
        }
        val item = adapter.get(adapterPosition)
        val currentHeader = DateHeaderListItem(item.eventTime)

        headerHolder.bind(currentHeader)
        // Measuring after binding lets the height follow the new text.
        this.calculateHeader(parent.width, parent.height)

        var top = 0
        val bottom = childInContact.bottom
        // When the next child starts another group, the pinned header is pushed up. For a header
        // 40 px high and a child bottom of 25, `top` is -15, so it slides out as the next header
        // arrives.
        if (bottom < headerView.height) {
            // With a single child there is no next group to push against.
            if (lm.childCount != 1) {
                lm.getChildAt(1)?.let {
                    parent.getChildAdapterPosition(it).takeIf { it != RecyclerView.NO_POSITION }
                        ?.let {
                            val nextItem = adapter.get(it)
                            val nextHeader = DateHeaderListItem(nextItem.eventTime)
                            if (nextHeader.id != currentHeader.id) {
                                top = childInContact.bottom - headerView.height
                            }
                        }
                }
            }
        }
        // Save and restore keep the translation from affecting later drawing on the canvas.
        c.save()
        c.translate(0.0F, top.toFloat())
        headerView.draw(c)
        c.restore()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as FileListAdapter
        val layoutManager = parent.layoutManager!!

        // The first resolvable visible child always gets a header, even if its group began above
        // the screen.
        var prevId: Int? = null
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val adapterPosition = parent.getChildAdapterPosition(child)
            if (adapterPosition == RecyclerView.NO_POSITION) {
                continue
            }
            val item = adapter.get(adapterPosition)
            val currentHeader = DateHeaderListItem(item.eventTime)

            val currentId = currentHeader.id

            if (prevId == null || currentId != prevId) {
                headerHolder.bind(currentHeader)

                calculateHeader(parent.width, parent.height)

                c.save()
                // The header's bottom edge sits on the child's top, inside the gap reserved by
                // `getItemOffsets`.
                c.translate(0.0F, (child.top - headerView.height).toFloat())
                headerView.draw(c)
                c.restore()

                prevId = currentHeader.id
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A measured height of zero means the header has not been laid out yet, which happens on
        // offsets requested before any draw.
        if (headerView.measuredHeight == 0) {
            calculateHeader(parent.width, parent.height)
        }
        val adapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter as FileListAdapter

        // Position 0 and NO_POSITION (-1) both take header space.
        val top = if (adapterPosition < 1) {
            headerView.height
        } else {
            val topId = DateHeaderListItem(adapter.get(adapterPosition).eventTime).id
            // The comparison is with the previous adapter row, not the previous visible child, so
            // offsets do not change with scrolling.
            val downId = DateHeaderListItem(adapter.get(adapterPosition - 1).eventTime).id
            if (topId == downId) {
                0
            } else {
                headerView.height
            }
        }
        outRect.set(0, top, 0, 0)
    }

    private fun calculateHeader(width: Int, height: Int) {
        // Width is exactly the parent's and height is capped by it; laying out at the origin
        // leaves placement to the canvas translation.
        val measureSpecWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val measureSpecHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        headerView.measure(measureSpecWidth, measureSpecHeight)
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
    }
}
