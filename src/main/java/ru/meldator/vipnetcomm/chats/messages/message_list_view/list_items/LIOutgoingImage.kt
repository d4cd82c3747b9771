/*
 * Outgoing image item that always uses the OUTGOING_IMAGE view type.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

class LIOutgoingImage(context: Context, event: FileMessageInfo)
    : LIImage(context, event, ViewType.OUTGOING_IMAGE)
