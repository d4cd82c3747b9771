/*
 * Base list item for events with text that prepares display data once, at construction: the styled
 * text with clickable mentions and links, and the contact a forwarded message came from.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import android.text.util.Linkify
import androidx.core.text.util.LinkifyCompat
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.chats.messages.message_list_view.ClickableMentionSetter
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetcomm.rxwrapper.events.isForwarded
import ru.meldator.vipnetcomm.util.MessageSpanSetter
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo

abstract class LITextMessage<T : TextMessageInfo>(
    context: Context,
    time: Long,
    event: T,
    viewType: ViewType
) : ListItem<T>(time, event, viewType) {

    /**
     * Mentions are made clickable first, then web and email links are added to the same spannable
     * in place.
     */
    val markedText: CharSequence = MessageSpanSetter.getSpannable(context, event.text).also {
        ClickableMentionSetter.makeMentionsClickable(context, it)
        LinkifyCompat.addLinks(it, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
    }

    /**
     * Looked up only for forwarded events; otherwise null.
     */
    val forwardedFrom: ContactData? = if (event.isForwarded)
        ContactCache.getInstance(context).getContactData(event.originalFromContactId) else null

}
