@file:JvmName("ContactMentionUtilsKt")

package ru.meldator.vipnetcomm.contact_mention_utils

import android.content.res.ColorStateList
import android.text.Spanned
import java.util.regex.Pattern
import ru.meldator.vipnetcomm.markup_text.ConnectMentionSpan
import ru.meldator.vipnetcomm.markup_text.MentionSpanConstructInfo
import ru.meldator.vipnetcomm.ui_common.ui_interfaces.ContactNameProvider

/**
 * A mention is shown as "@" plus the name, or "unknown" if there is none, and ends with the
 * invisible separator U+2063.
 */
fun getMentionSpanConstructInfo(
    nameProvider: ContactNameProvider,
    textColor: ColorStateList
) = MentionSpanConstructInfo({ id -> "@${nameProvider.getDisplayName(id) ?: "unknown"}$FAKE_DELIMITER" }, mentionColor = textColor)

/**
 * Get set of contact ids, mentioned in message
 */
fun getMentionContactIds(s: Spanned) = s.getSpans(0, s.length, ConnectMentionSpan::class.java)
    .map { it.contactId }
    .toSet()

private val mentionPattern = Pattern.compile("<mention id=\"[a-fA-F\\d]+\"/>")
/**
 * 13 is the length of `<mention id="` and 3 is the length of `"/>`, so the slice between them is
 * just the hex id.
 */
private const val contactIdOffsetStart: Int = 13
private const val contactIdOffsetEnd: Int = 3
const val FAKE_DELIMITER = '\u2063'

/**
 * Check is message contains contact mention
 *
 * @param contactId - id of contact for which check is performed
 * @param text - current message text
 * @return - result of check current contact mention in message
 */
fun containsContactMention(contactId: Long, text: CharSequence): Boolean {
    val matcher = mentionPattern.matcher(text)
    while (matcher.find()) {
        // Parsed as hex. Ids beyond the Long range throw NumberFormatException.
        val mentionContactId = text.subSequence(
            matcher.start() + contactIdOffsetStart,
            matcher.end() - contactIdOffsetEnd
        ).toString().toLong(16)
        if (mentionContactId == contactId)
            return true
    }
    return false
}
