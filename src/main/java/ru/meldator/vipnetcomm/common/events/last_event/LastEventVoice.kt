/*
 * Builds a voice-message preview: a tinted microphone icon, then the duration or a generic audio
 * title.
 */
package ru.meldator.vipnetcomm.common.events.last_event

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ImageSpan
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.common.events.DeliveryState

class LastEventVoice(
    eventId: Long,
    time: Long,
    deliveryState: DeliveryState,
    private val duration: Long?
) : LastEvent(eventId, time, deliveryState) {

    override fun getDescription(
        context: Context,
        lineHeight: Int
    ): CharSequence {
        // The duration is in milliseconds, so 65000 becomes 65 seconds and formats as 01:05.
        val text = duration?.let { DateUtils.formatElapsedTime(it / 1000) }
            ?: context.getString(R.string.audio_message_title)
        val micIcon = context.getDrawable(R.drawable.ic_mic)!!.mutate()
        micIcon.setBounds(0, 0, lineHeight, lineHeight)
        micIcon.setTint(context.getColor(R.color.c_text_2))
        val imageSpan = ImageSpan(micIcon, ImageSpan.ALIGN_BASELINE)
        val span = SpannableString("  $text")
        // The icon replaces only the first leading space; the second space separates the icon from
        // the text.
        span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }
}
