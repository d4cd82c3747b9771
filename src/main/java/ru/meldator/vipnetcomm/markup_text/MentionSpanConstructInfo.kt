/*
 * Bundles a function mapping a Long to mention text with the mention's color.
 */
package ru.meldator.vipnetcomm.markup_text

import android.content.res.ColorStateList

data class MentionSpanConstructInfo(val mentionTextProvider: (Long)->String, val mentionColor: ColorStateList)
