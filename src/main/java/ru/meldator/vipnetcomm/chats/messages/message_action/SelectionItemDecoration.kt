/*
 * Paints a highlight rectangle behind every visible chat row whose adapter item id the supplied
 * predicate reports as selected. The drawing happens in onDraw, so it lies under the item views.
 * The paint is built lazily on the first draw, because its colour needs a context that only the
 * parent view supplies.
 */
package ru.meldator.vipnetcomm.chats.messages.message_action

import android.graphics.Canvas
import android.graphics.Paint

import androidx.recyclerview.widget.RecyclerView

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.messages.message_list_view.ChatAdapter

/**
 * Дополняет класс отрисовывая бэкграунд под выбранными элементами
 */
class SelectionItemDecoration(
        private val isEventSelected: (Long) -> Boolean
) : RecyclerView.ItemDecoration() {

    private var paint: Paint? = null

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // кисть создаётся один раз при первой отрисовке
        if (paint == null) {
            paint = Paint().apply {
                color = parent.context.resources.getColor(R.color.c_selected_list_item)
            }
        }

        // Without a ChatAdapter or a layout manager, the method returns and nothing is
        // highlighted.
        val adapter = parent.adapter as? ChatAdapter ?: return
        val layoutManager = parent.layoutManager ?: return

        // рисуем фоны у выбранных элементов
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val adapterPosition = parent.getChildAdapterPosition(child)

            // Children that are being removed or are not yet bound have no adapter position, so
            // they are skipped.
            if (adapterPosition == RecyclerView.NO_POSITION)
                continue

            // The adapter's item id is what the predicate checks, so selection is keyed by that
            // id, not by position.
            val eventId = adapter.getItemId(adapterPosition)
            if (isEventSelected(eventId)) {
                // The rectangle uses the child's layout bounds, so a translation applied to the
                // view during animation does not move the highlight.
                c.drawRect(
                        child.left.toFloat(),
                        child.top.toFloat(),
                        child.right.toFloat(),
                        child.bottom.toFloat(),
                        paint!!
                )
            }
        }
    }
}
