package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

class LIGroupChatIncomingVoice(
    context: Context,
    event: FileMessageInfo,
    val fromContact: ContactData?
) : LIIncomingVoice(context, event, ViewType.GROUP_CHAT_INCOMING_VOICE), AvatarGroupable {

    /**
     * Sender id comes from the event itself, so it is available even when fromContact is null.
     */
    override val fromId: Long
        get() = (event as FileMessageInfo).fromContact

    /**
     * A missing contact gives an empty string, never null.
     */
    override val fromAvatarPath: String
        get() = fromContact?.avatarPreview ?: ""

    override val fromName: String
        get() = fromContact?.displayName ?: ""
}
