/*
 * A text view that reports who is typing in a chat, with an animated icon drawn to the left of the
 * text. Callers set type for the chat kind and then pass the current typists to submitTyping.
 * submitTyping picks the wording and shows or hides the icon. The icon is created once for each
 * view from the text size and text color in effect when the property initializer runs.
 */
package ru.meldator.vipnetcomm.typing

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.cache.ContactData

class TypingView : AppCompatTextView {
    enum class Type {
        P2P, GROUP
    }

    // Scaled to the text height, keeping the drawable's aspect ratio, and tinted with the text color.
    private val typingIcon: Drawable = context.getDrawable(R.drawable.typing)!!.apply {
        val textHeight = textSize.toInt()
        val drawableHeight = intrinsicHeight.toFloat()
        val drawableWidth = intrinsicWidth.toFloat()
        // The width keeps the drawable's proportions at the text height; for a 40x20 drawable and
        // a 30 px text size, the width is 30 * (40 / 20) = 60 px.
        val intrinsicWidth = (textHeight * (drawableWidth / drawableHeight)).toInt()
        this.bounds = Rect(0, 0, intrinsicWidth, textHeight)
        setTint(textColors.defaultColor)
        setTintMode(PorterDuff.Mode.SRC_IN)
    }

    /**
     * The value is read only inside getTypingText, so changing it has no visible effect until the
     * next submitTyping call.
     */
    var type = Type.P2P

    /**
     * An 8 dp gap is kept between the icon and the text, converted to pixels for the current
     * density; at density 2.0 it is 16 px.
     */
    constructor(context: Context) : super(context) {
        compoundDrawablePadding =
            resources.run {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics).toInt()
            }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        compoundDrawablePadding =
            resources.run {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics).toInt()
            }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        compoundDrawablePadding =
            resources.run {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, displayMetrics).toInt()
            }
    }

    fun submitTyping(contacts: List<ContactData>) {
        setText(getTypingText(contacts))
        // An empty list clears the text and stops the animation, so the view takes no room for the
        // icon.
        if (contacts.isEmpty()) hideTypingIcon() else showTypingIcon()
    }

    fun showTypingIcon() {
        // This uses the bounds set on typingIcon rather than its intrinsic size, which keeps the
        // icon at text height.
        setCompoundDrawables(typingIcon, null, null, null)
        (typingIcon as? Animatable)?.start()
    }

    fun hideTypingIcon() {
        (typingIcon as? Animatable)?.stop()
        setCompoundDrawables(null, null, null, null)
    }

    /**
     * The order of the cases matters: a P2P chat always shows the fixed string, whatever the
     * count. In a group, one contact shows that contact's displayName, and two or more show the
     * count formatted into the group string.
     */
    private fun getTypingText(contacts: List<ContactData>): CharSequence {
        return when {
            contacts.isEmpty() -> ""
            type == Type.P2P -> context.getString(R.string.typing_p2p_chat)
            contacts.size == 1 -> contacts[0].displayName
            else -> context.getString(R.string.typing_group_chat, contacts.size)
        }
    }
}
