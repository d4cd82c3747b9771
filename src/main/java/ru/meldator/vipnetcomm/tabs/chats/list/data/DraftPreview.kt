/*
 * Sealed base for an unsent draft: its time plus a renderable preview.
 */
package ru.meldator.vipnetcomm.tabs.chats.list.data

import android.content.Context

sealed class DraftPreview {
    abstract val draftTime: Long
    abstract fun getDescription(context: Context, lineHeight: Int): CharSequence
}
