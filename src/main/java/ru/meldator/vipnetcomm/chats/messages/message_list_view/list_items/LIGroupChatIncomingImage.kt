/*
 * Incoming image item for group chats that also reports the sender's id, avatar path and name
 * through AvatarGroupable.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

class LIGroupChatIncomingImage(
    context: Context,
    event: FileMessageInfo,
    val fromContact: ContactData?
) : LIIncomingImage(context, event, ViewType.GROUP_CHAT_INCOMING_IMAGE), AvatarGroupable {

    /**
     * The id comes from the event, not from fromContact, so it is still available when fromContact
     * is null; avatar path and name fall back to empty strings in that case.
     */
    override fun getFromId(): Long = (event as FileMessageInfo).fromContact

    override fun getFromAvatarPath(): String = fromContact?.avatarPreview ?: ""

    override fun getFromName(): String = fromContact?.displayName ?: ""
}
