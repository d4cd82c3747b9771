/*
 * Builds the bitmap shown for a call's chat. Group chats get an avatar made from the chat's avatar
 * path, and other chats get one made from their contact's cached preview and display name.
 */
package ru.meldator.vipnetcomm.call.service

import android.content.Context
import android.graphics.Bitmap
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.notifications.ChatAvatarBuilder
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType

/**
 * The group branch keys the avatar by the service's chatId, while the other branch keys it by the
 * contact id.
 */
internal suspend fun CallService.loadAvatar(context: Context, chat: ChatInfo): Bitmap
{
    return if (chat.type == ChatType.GROUP)
    {
        ChatAvatarBuilder.context(context)
            .id(chatId)
            .path(chat.avatarPath)
            .buildForGroupChat()
    }
    else
    {
        // A peer-to-peer chat shows the avatar of its single contact
        val contactId = chat.contactIds[0]
        // If the contact is not cached, the path passed below is null and the name is empty.
        val contact = ContactCache.getInstance(context).getContactData(contactId)

        ChatAvatarBuilder.context(context)
            .id(contactId)
            .path(contact?.avatarPreview)
            .buildForP2PChat(contact?.displayName ?: "")
    }
}
