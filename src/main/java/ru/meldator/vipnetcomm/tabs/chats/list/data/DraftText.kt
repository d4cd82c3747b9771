/*
 * Text draft preview. Its description is the stored raw text with spans applied by
 * MessageSpanSetter.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.data

import android.content.Context
import ru.meldator.vipnetcomm.util.MessageSpanSetter

data class DraftText(
    override val draftTime: Long,
    private val rawText: String
) : DraftPreview() {
    override fun getDescription(context: Context, lineHeight: Int): CharSequence {
        return MessageSpanSetter.getSpannable(context, rawText)
    }
}
