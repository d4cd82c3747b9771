/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view, using the
 * corner radius set through radius.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundedCornersImageView: AppCompatImageView {

    private var cornerRadius: Float = 0f

    private val clipPath: Path = Path()

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    var radius: Float
        get() = cornerRadius
        set(value) {
            cornerRadius = value
            // Redraws at once so that a new radius takes effect without waiting for another layout
            // pass.
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // save and restore keep the clip confined to this view's own drawing.
        canvas.save()
        // The path is rewound and rebuilt each frame so it tracks the current size, and a radius
        // of 0 gives a plain rectangle.
        clipPath.rewind()
        clipPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(),
            cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }

}
