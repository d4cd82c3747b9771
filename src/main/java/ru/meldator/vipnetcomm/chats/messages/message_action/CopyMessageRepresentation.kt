/*
 * Turns one chat event into styled text for copying: the sender's name in bold, a bracketed time
 * stamp, optional reply and forward lines, then the body. Each public entry point builds the body
 * for its event kind: message text, a file label with caption, or a call summary. All three then
 * pass it to getForCommon, which assembles the header. Names come only from the supplied
 * ContactNameProvider.
 */
package ru.meldator.vipnetcomm.chats.messages.message_action

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.StyleSpan

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.messages.message_list_view.isImage
import ru.meldator.vipnetcomm.chats.messages.message_list_view.isVoiceMessage
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType
import ru.meldator.vipnetcomm.common.events.call.CallOutgoingType
import ru.meldator.vipnetcomm.common.events.call.CallType
import ru.meldator.vipnetcomm.common.events.call.getCallIncomingType
import ru.meldator.vipnetcomm.common.events.call.getCallOutgoingType
import ru.meldator.vipnetcomm.ui_common.ui_interfaces.ContactNameProvider
import ru.meldator.vipnetcomm.util.MessageSpanSetter
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo

object CopyMessageRepresentation {

    fun getForTextMessage(
            context: Context, message: TextMessageInfo, citedEventFromContactId: Long?, forwardedFromContactId: Long?,
            nameProvider: ContactNameProvider
    ): Spanned {
        return getForCommon(context, message, textContent(context, message), citedEventFromContactId, forwardedFromContactId, nameProvider)
    }

    fun getForFileMessage(
            context: Context, message: FileMessageInfo, citedEventFromContactId: Long?, forwardedFromContactId: Long?,
            nameProvider: ContactNameProvider
    ): Spanned {
        return getForCommon(context, message, fileContent(context, message), citedEventFromContactId, forwardedFromContactId, nameProvider)
    }

    fun getForCall(context: Context, call: CallMessageInfo, nameProvider: ContactNameProvider): Spanned {
        // Calls never get reply or forward lines, since both ids are passed as null.
        return getForCommon(context, call, callContent(context, call), null, null, nameProvider)
    }

    private fun getForCommon(
            context: Context, event: EventInfo, content: CharSequence, citedEventFromContactId: Long?, forwardedFromContactId: Long?,
            nameProvider: ContactNameProvider
    ): Spanned {
        // When the provider has no name, the literal text "null" is inserted instead.
        fun getName(id: Long): String = nameProvider.getDisplayName(id) ?: "null"

        return SpannableStringBuilder().apply {
            append(getName(event.fromContact))
            // At this point the builder holds only the name, so length ends the bold span at the
            // name. It must run before ", " is appended.
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(", ")
            // Every %t conversion reads the same event.time argument. This yields
            // day.month.two-digit-year hour:minute on a 24-hour clock, inside square brackets.
            append("[${String.format("%1\$td.%1\$tm.%1\$ty %1\$tH:%1\$tM", event.time)}]")

            if (citedEventFromContactId != null) {
                // When both ids are set, the reply line comes before the forward line.
                append("\n[${context.getString(R.string.message_copy_in_reply_format, getName(citedEventFromContactId))}]")
            }

            if (forwardedFromContactId != null) {
                append("\n[${context.getString(R.string.message_copy_forwarded_format, getName(forwardedFromContactId))}]")
            }

            append("\n$content")
        }
    }

    /**
     * Converting the span result with toString drops its styling, so only plain text is copied.
     */
    private fun textContent(context: Context, event: TextMessageInfo): String =
            MessageSpanSetter.getSpannableExported(context, event.text).toString()

    private fun fileContent(context: Context, event: FileMessageInfo): String {
        val prefix =
                when {
                    // The image check comes before the voice check, and any other file is labelled
                    // with its name.
                    event.isImage -> context.getString(R.string.message_copy_image)
                    event.isVoiceMessage -> context.getString(R.string.audio_message_title)
                    else -> context.getString(R.string.message_copy_file_format, event.name)
                }

        // The file event is accepted as a TextMessageInfo here, so its text serves as the caption.
        val text = textContent(context, event)

        // An empty caption gives "[label]" alone; otherwise the caption follows on a new line.
        return "[$prefix]" + if (text.isNotEmpty()) "\n$text" else ""
    }

    private fun callContent(context: Context, event: CallMessageInfo): String {
        val type: CallType =
                if (event.direction == EventInfo.Direction.INCOMING)
                    event.getCallIncomingType()
                else
                    event.getCallOutgoingType()

        // Only accepted calls, audio or video and in either direction, get a duration.
        val isAccepted = type == CallIncomingType.ACCEPTED || type == CallIncomingType.ACCEPTED_VIDEO ||
                type == CallOutgoingType.ACCEPTED || type == CallOutgoingType.ACCEPTED_VIDEO

        // Integer division turns the duration into whole seconds, as if it were in milliseconds.
        // For example, 125999 becomes 125, which formatElapsedTime shows as "02:05", giving
        // "[description (02:05)]".
        return "[${context.getString(type.descriptionId)}${if (isAccepted) " (${DateUtils.formatElapsedTime(event.duration / 1000)})]" else "]"}"
    }

}
