/*
 * Sizes a chat text bubble so that a small indicator view fits after the last line of text. After
 * a normal measure, onMeasure finds where the TextView's last line ends, including its padding and
 * margins. If the indicator would overflow, or the last paragraph is right-to-left, it measures
 * again, either wider when there is room or one text line taller. When the text is hidden and has
 * no layout, it widens a spacer to the indicator's width instead. onFinishInflate looks up the
 * text and indicator views, so the layout must contain them.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import ru.meldator.vipnetcomm.R

class MessageTextBubbleLayout : FrameLayout {

    private lateinit var text: TextView
    private var indicatorSpace: View? = null
    private lateinit var indicator: View

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        text = findViewById(R.id.msg_text)
        indicator = findViewById(R.id.indicator)
        indicatorSpace = findViewById(R.id.indicatorSpace)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = text.layout
        if (layout != null && layout.lineCount > 0) {
            // The spacer is reset here because only the text-less branch gives it a width.
            indicatorSpace?.layoutParams?.width = 0
            val lastLine = layout.lineCount - 1
            val dir = layout.getParagraphDirection(lastLine)
            // Width the last line needs: its drawn width plus the TextView's padding and its left
            // and right margins.
            val textEnd = layout.getLineWidth(layout.lineCount - 1) +
                    text.paddingLeft + text.paddingRight +
                    ((text.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                        ?: 0) +
                    ((text.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                        ?: 0)
            val lastLineEnd = paddingLeft + paddingRight + textEnd
            // Widen the bubble or add a line so the indicator fits after the last text line
            if (lastLineEnd + indicator.measuredWidth > measuredWidth || dir == Layout.DIR_RIGHT_TO_LEFT) {
                val availableSize = MeasureSpec.getSize(widthMeasureSpec)
                val lastLineEndSimplified = paddingLeft + paddingRight + textEnd.toInt() + indicator.measuredWidth
                // Widen only when the last line plus the indicator fits the available width and
                // the text is left-to-right or a single line. E.g. 200 available, line ends at
                // 150, indicator 30: 180 < 200, so the width becomes max(180, measured).
                if (lastLineEndSimplified < availableSize && (dir == Layout.DIR_LEFT_TO_RIGHT || lastLine == 0))
                    super.onMeasure(
                        MeasureSpec.makeMeasureSpec(Math.max(lastLineEndSimplified, measuredWidth), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                    )
                else
                    super.onMeasure(
                        MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(measuredHeight + text.lineHeight, MeasureSpec.EXACTLY)
                    )
            }
        } else {
            if (text.visibility == View.GONE) {
                val space = indicatorSpace
                if (space != null) {
                    // Uses the indicator width from the first measure, then measures again so the
                    // spacer reserves that room.
                    space.layoutParams.width = indicator.measuredWidth
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                }
            }
        }
    }
}
