/*
 * Wires the twelve DTMF keys of the inflated layout to their codes; a tap appends the key's own
 * text to dtmfAccumulator and then reports the code to onKeyListener, if one is set.
 */
package ru.meldator.vipnetcomm.call.dtmf

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import ru.meldator.vipnetcomm.databinding.CallDtmfLayoutBinding
import ru.meldator.vipnetconnectwrapper.callManager.DtmfCode

/**
 * The DTMF keypad: each key press goes to [onKeyListener] and is added to the typed digits shown
 * on top.
 */
class DtmfDialerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This two-argument inflate attaches the layout's views directly to this FrameLayout.
     */
    private val binding = CallDtmfLayoutBinding.inflate(LayoutInflater.from(context), this)

    var onKeyListener: ((DtmfCode) -> Unit)? = null

    init {
        with(binding) {
            listOf(
                key0 to DtmfCode.CODE_0, key1 to DtmfCode.CODE_1, key2 to DtmfCode.CODE_2,
                key3 to DtmfCode.CODE_3, key4 to DtmfCode.CODE_4, key5 to DtmfCode.CODE_5,
                key6 to DtmfCode.CODE_6, key7 to DtmfCode.CODE_7, key8 to DtmfCode.CODE_8,
                key9 to DtmfCode.CODE_9, keyStar to DtmfCode.CODE_ASTERISK, keySharp to DtmfCode.CODE_SHARP,
            ).forEach { (key, code) ->
                key.setOnClickListener {
                    // The shown digit comes from the key's label, not from the code, so the label
                    // and the code must stay in step in the layout.
                    dtmfAccumulator.append(key.text)
                    onKeyListener?.invoke(code)
                }
            }
        }
    }
}
