/*
 * Wraps an edit text for passcode entry. Setting passcodeType switches the keyboard class and the
 * length filter, and softInputAvailable turns touch focus on or off. submitChar and eraseChar let
 * an outside keypad change the text. A text watcher added in init calls inputEndListener with the
 * whole text each time its length equals the type's exactLength.
 */
package ru.meldator.vipnetcomm.lock_screen.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import ru.meldator.vipnetcomm.lock_screen.manage.PasscodeType

class PasscodeEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var passcodeType: PasscodeType = PasscodeType.PIN_4
        set(value) {
            field = value

            // Both branches use a password variation so typed characters are masked, and PIN types
            // get the numeric keyboard.
            inputType = when (value) {
                PasscodeType.PIN_4, PasscodeType.PIN_6 -> InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_VARIATION_PASSWORD

                PasscodeType.PASSWORD -> InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
            }

            // Only LengthFilter entries are replaced and other filters keep their order: [A,
            // LengthFilter(old)] becomes [A, LengthFilter(maxLength)], and a null maxLength leaves
            // just [A].
            value.maxLength?.let { maxLength ->
                filters = filters.filterNot { it is InputFilter.LengthFilter }
                    .plus(InputFilter.LengthFilter(maxLength)).toTypedArray()
            } ?: run {
                filters = filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray()
            }
        }

    var softInputAvailable: Boolean = false
        set(value) {
            field = value
            // With false the view takes no focus or clicks from touch, so tapping it does not
            // raise the soft keyboard.
            isFocusableInTouchMode = value
            isFocusable = softInputAvailable
            isClickable = softInputAvailable
            isLongClickable = softInputAvailable
        }

    var inputEndListener: ((String) -> Unit)? = null

    /**
     * The property initializer sets the field without running the setter, so the type is assigned
     * again here to apply inputType and filters.
     */
    init {
        passcodeType = PasscodeType.PIN_4
        softInputAvailable = false
        setText("", TextView.BufferType.EDITABLE)
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (passcodeType.exactLength == s?.length)
                    inputEndListener?.invoke(s.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { /* unused */
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { /* unused */
            }
        })
    }

    fun submitChar(ch: Char) {
        editableText?.append(ch)
    }

    fun eraseChar() {
        // Removes the last character, and does nothing when the text is null or empty.
        text?.let { editableText ->
            if (editableText.isNotEmpty()) {
                editableText.delete(editableText.length - 1, editableText.length)
            }
        }
    }
}
