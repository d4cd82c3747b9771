/*
 * Sealed base of chat drafts, extended by TextDraft and VoiceDraft.
 */
package ru.meldator.vipnetcomm.chats.chat_common

sealed class Draft
