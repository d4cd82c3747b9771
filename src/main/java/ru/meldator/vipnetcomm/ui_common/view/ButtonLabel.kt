package ru.meldator.vipnetcomm.ui_common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView

/**
 * The word beside a button that shows only an icon. The button is the sibling that
 * `android:labelFor` names; the label shows, hides, fades and scales with it, as the code does
 * these to the button alone.
 */
class ButtonLabel : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val followButton = ViewTreeObserver.OnPreDrawListener {
        val button = (parent as? View)?.findViewById<View>(labelFor)
        if (button != null) {
            alpha = button.alpha
            scaleX = button.scaleX
            scaleY = button.scaleY
        }
        if (button == null || button.visibility == visibility) {
            true
        } else {
            // This frame is skipped, and the next one lays the label out with the button.
            visibility = button.visibility
            false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(followButton)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(followButton)
        super.onDetachedFromWindow()
    }
}
