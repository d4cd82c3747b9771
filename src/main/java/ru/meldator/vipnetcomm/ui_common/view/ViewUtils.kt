package ru.meldator.vipnetcomm.ui_common.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

/**
 * Получение [Activity] из [View]
 */
fun View.getActivity(): Activity? {
    var context: Context? = context
    // Unwraps ContextWrapper layers until an Activity is found. Returns null if the chain ends
    // without one.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

/**
 * Поиск [View] в иерархии вью элемента [View], охватываемых фильтром [predicate]
 */
inline fun View.findViewBy(predicate: (view: View) -> Boolean): List<View> {
    val result = mutableListOf<View>()
    // Breadth-first walk that also tests the receiver itself, so matches come back in level order.
    val queue = mutableListOf(this)
    while (queue.isNotEmpty()) {
        val scanView = queue.first()
        queue.removeAt(0)
        if (predicate(scanView)) result.add(scanView)
        if (scanView is ViewGroup) for (i in 0 until scanView.childCount) {
            queue.add(scanView.getChildAt(i))
        }
    }
    return result
}

/**
 * Получение прямоугольного участка [View], который видим на экране
 */
fun View.getLocalVisibleRect() = Rect().also { getLocalVisibleRect(it) }

/**
 * Вызов анимированного изменения лейаута связанного с элементом вью, при ближайшем его изменении
 */
fun View.beginDelayedTransition(duration: Long = 100L) {
    // Without a ViewGroup parent there is nothing to animate, so the call does nothing.
    val viewParent = parent as? ViewGroup ?: return

    val changeBounds = ChangeBounds()
    val set = TransitionSet().apply {
        this.duration = duration
        ordering = TransitionSet.ORDERING_TOGETHER
        addTransition(changeBounds)
    }
    TransitionManager.beginDelayedTransition(viewParent, set)
}
