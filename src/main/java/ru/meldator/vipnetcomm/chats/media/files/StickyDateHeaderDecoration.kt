/*
 * Draws date headers into a RecyclerView of file items. getItemOffsets reserves a header-high gap
 * above the first item of each date group, and onDraw paints a header into each of those gaps.
 * onDrawOver paints one pinned header for the first visible item on top of the list. All three
 * share one inflated header view and its DateHeaderVH, so each draw binds the holder, measures and
 * lays out the view with calculateHeader, and then draws it into a translated canvas. Items belong
 * to one group when the DateHeaderListItem built from their eventTime has the same id.
 */
package ru.meldator.vipnetcomm.chats.media.files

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
 * Декоратор для закреплённого заголовка даты в списке файлов
 */
class StickyDateHeaderDecoration(
    context: Context
) : RecyclerView.ItemDecoration() {

    /**
     * The view is inflated without a parent, so its layout params are set by hand and it is never
     * attached; it is only measured and drawn directly. Its horizontal padding is doubled once, at
     * creation.
     */
    private val headerView: View = LayoutInflater.from(context)
        .inflate(R.layout.media_date_header, /* root = */ null)
        .apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(paddingLeft * 2, paddingTop, paddingRight * 2, paddingBottom)
        }

    private val headerHolder = DateHeaderVH(headerView)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as FileListAdapter
        val layoutManager = parent.layoutManager!!

        if (layoutManager.childCount == 0) return

        // Первый видимый элемент списка
        val child = layoutManager.getChildAt(0) ?: return
        // A child that has no adapter position, for example one that is being removed, gets no
        // pinned header on this frame.
        val itemPosition = parent.getChildAdapterPosition(child).takeUnless { it == RecyclerView.NO_POSITION } ?: return

        // Параметры для заголовка даты
        val fileListItem = adapter[itemPosition] ?: return
        val dateHeader = DateHeaderListItem(fileListItem.eventTime)

        // Проверяем, следует ли сдвинуть заголовок вверх
        headerHolder.bind(dateHeader)
        // Measuring happens after bind, so the height matches the bound date text.
        calculateHeader(parent.width, parent.height)
        val originalChildHeight = child.bottom
        // The header is pushed up only when the first item's bottom is above the header's bottom
        // and the next visible item starts another group. For example, a bottom of 30 and a header
        // height of 48 give a shift of -18, so the next group appears to push this header out.
        val childHeight = if (originalChildHeight < headerView.height && layoutManager.childCount != 1) {
            val nextChild: View? = layoutManager.getChildAt(1)
            val nextItemPosition = nextChild?.let { parent.getChildAdapterPosition(it) }?.takeUnless { it == RecyclerView.NO_POSITION }
            val nextHeader = nextItemPosition?.let(adapter::get)?.let { DateHeaderListItem(it.eventTime) }

            if (nextHeader != null && nextHeader.id != dateHeader.id) {
                originalChildHeight - headerView.height
            } else {
                0
            }
        } else {
            0
        }

        // Выводим наш заголовок
        c.save()
        c.translate(0f, childHeight.toFloat())
        headerView.draw(c)
        c.restore()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as FileListAdapter
        val layoutManager = parent.layoutManager!!

        // This holds the group id of the last child that got a header, so only the first visible
        // child of each group gets one.
        var currentHeaderId: Int? = null

        for (idx in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(idx) ?: continue
            val itemPosition = parent.getChildAdapterPosition(child).takeUnless { it == RecyclerView.NO_POSITION } ?: continue

            val photoItem = adapter[itemPosition] ?: continue
            val dateHeader = DateHeaderListItem(photoItem.eventTime)

            val newHeaderId = dateHeader.id
            if (newHeaderId == currentHeaderId) {
                continue
            } else {
                currentHeaderId = newHeaderId
            }

            // Устанавливаем новый заголовок, дату текущего элемента
            headerHolder.bind(dateHeader)
            // Измеряем и располагаем новый заголовок
            calculateHeader(parent.width, parent.height)
            // Выводим новый заголовок над дочерним элементом
            c.save()
            // The header is drawn into the gap that getItemOffsets reserved above this child.
            c.translate(0f, child.top.toFloat() - headerView.height)
            headerView.draw(c)
            c.restore()
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Устанавливаем высоту при необходимости
        if (headerView.measuredHeight == 0) calculateHeader(parent.width, parent.height)

        val adapter = parent.adapter as FileListAdapter

        fun getItemTopOffset(position: Int): Int {
            return DateHeaderListItem(adapter[position].eventTime).id
        }

        val position = parent.getChildAdapterPosition(view)

        // The first position always gets a header gap. Later positions get one only when their
        // group id differs from the previous item's.
        outRect.set(0, if (position < 1) headerView.height else if (getItemTopOffset(position) == getItemTopOffset(position - 1)) 0 else headerView.height, 0, 0)
    }

    /**
     * The width is forced to the parent's width and the height is capped by the parent's height.
     * Laying out at 0,0 lets callers place the header by translating the canvas.
     */
    private fun calculateHeader(width: Int, height: Int) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        headerView.measure(widthSpec, heightSpec)
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
    }
}
