/*
 * Incoming voice item; the public constructor fixes the INCOMING_VOICE view type, while the
 * protected one lets subclasses such as the group-chat variant pass their own.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items

import android.content.Context
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

open class LIIncomingVoice protected constructor(
    context: Context,
    event: FileMessageInfo,
    type: ViewType
) : LIVoice(context, event, type) {
    constructor(context: Context, event: FileMessageInfo)
            : this(context, event, ViewType.INCOMING_VOICE)
}
