/*
 * Voice draft preview rendered as a microphone icon followed by the recording length.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.data

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ImageSpan
import ru.meldator.vipnetcomm.R

data class DraftVoice(override val draftTime: Long, private val duration: Long) : DraftPreview() {
    override fun getDescription(context: Context, lineHeight: Int): CharSequence {
        // Milliseconds become whole seconds, so 75000 ms formats as "01:15".
        val formattedDuration = DateUtils.formatElapsedTime(duration / 1000)
        // mutate() keeps the size and tint from altering other users of this drawable.
        val icon = context.getDrawable(R.drawable.ic_mic)!!.mutate().apply {
            setBounds(0, 0, lineHeight, lineHeight)
            setTint(context.getColor(R.color.c_text_2))
        }
        val imageSpan = ImageSpan(icon, ImageSpan.ALIGN_BASELINE)

        // The first space is covered by the icon span and the second separates it from the time.
        val spannableString =
            SpannableString("  $formattedDuration").apply {
                setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        return spannableString
    }
}
