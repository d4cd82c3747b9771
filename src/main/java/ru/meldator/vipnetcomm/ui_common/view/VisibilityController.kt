package ru.meldator.vipnetcomm.ui_common.view

import android.view.View
import android.view.ViewPropertyAnimator

/**
 * Контроллер видимости [View] для использования вне зависимости установлено значение видимости
 * в коде, или через атрибут, например `visibility="gone"`.
 *
 * @property view контролируемый [View]
 * @property visibleAnimate анимация при установке [View] в видимое состояние
 * @property invisibleAnimate анимация при установке [View] в невидимое состояние
 * @property invisibleVisibility состояние видимости при невидимости [View]
 *
 * @constructor создаёт контроллер видимости [View].
 */
class VisibilityController(
    private val view: View,
    private val visibleAnimate: ((animator: ViewPropertyAnimator) -> Unit)? = null,
    private val invisibleAnimate: ((animator: ViewPropertyAnimator) -> Unit)? = null,
    private val invisibleVisibility: Int = View.GONE
) {

    interface Listener {
        fun onVisibilityChange(visible: Boolean)
    }

    /**
     * Visibility votes per key, kept in insertion order. The view is visible only when every vote
     * is true. With no votes yet, the view's current visibility decides.
     */
    private val map = LinkedHashMap<Any, Boolean>()
    private val listeners = arrayListOf<Listener>()

    companion object {
        fun defaultVisibleAnimate(animator: ViewPropertyAnimator) {
            animator.alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(100)
        }

        fun defaultInvisibleAnimate(animator: ViewPropertyAnimator) {
            animator.alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(100)
        }
    }

    /**
     * Является ли [View] видимым
     */
    fun isVisible() = when {
        (map.isEmpty()) -> (view.visibility == View.VISIBLE)
        else -> map.all { it.value == true }
    }

    /**
     * `controller[key] = visible`: [set] with the animation.
     */
    operator fun set(key: Any, visible: Boolean) = set(key, visible, true)

    /**
     * Установка видимости по ключу [key]; [View] видим, только если видимы все ключи
     */
    fun set(key: Any, visible: Boolean, animateIfSet: Boolean = true) {
        // Animation and listeners run only when the combined visibility actually flips. Repeated
        // or non-deciding votes cause no visible change.
        val oldVisible = isVisible()

        map[key] = visible

        val newVisible = isVisible()
        if (oldVisible != newVisible) {
            val endVisibility = if (newVisible) View.VISIBLE else invisibleVisibility

            when {
                animateIfSet && newVisible && visibleAnimate != null -> {
                    // A running show or hide animation is cancelled, so the new one starts from
                    // the current alpha and scale.
                    view.animate().cancel()
                    // When showing, visibility is set at the start so the animation can be seen.
                    // When hiding, it is set at the end.
                    visibleAnimate.invoke(view.animate().withStartAction { view.visibility = endVisibility })
                    view.animate().start()
                }
                animateIfSet && !newVisible && invisibleAnimate != null -> {
                    view.animate().cancel()
                    invisibleAnimate.invoke(view.animate().withEndAction { view.visibility = endVisibility })
                    view.animate().start()
                }
                else -> view.visibility = endVisibility
            }

            // Listeners get the new combined state after visibility has been set or its animation
            // started.
            listeners.forEach {
                it.onVisibilityChange(newVisible)
            }
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
