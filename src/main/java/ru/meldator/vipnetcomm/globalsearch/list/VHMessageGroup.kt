/*
 * Group-chat message row: it adds the group icon avatar, a sender label ending in a colon, and a
 * tap that opens the group chat focused on the matched event. The label text is set inside a post
 * so that the field's laid-out width is known when the name is cut.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.text.TextUtils
import android.view.View
import butterknife.BindString
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.common.events.last_event.LastEvent

class VHMessageGroup(itemView: View) : VHMessage<MessageItemGroup>(itemView) {

    @BindString(R.string.self_user_name_alias)
    lateinit var selfNameAlias: String

    override fun bind(item: MessageItemGroup) {
        super.bind(item)

        avatar.loadForIcon(item.avatarPath, R.drawable.ic_group_chat_avatar, item.chatId)

        val from: LastEvent.FromInfo? = item.event.fromInfo
        if (from != null) {
            fromName.visibility = View.VISIBLE
            fromName.post {
                // A contactId of -1 takes the alias string instead of a contact name.
                if (from.contactId == -1L) {
                    fromName.text = "$selfNameAlias:"
                } else {
                    val name = from.name

                    // Обрезаем имя с ведущим двоеточием, затем убираем его и добавляем двоеточие в конец
                    val modifiedText: CharSequence = TextUtils.ellipsize(":" + name.name, fromName.paint,
                            (fromName.width - fromName.paddingRight - fromName.paddingLeft).toFloat(),
                            TextUtils.TruncateAt.END)

                    // Связано с ellipsize. В каких-то случаях вернет пустую строку
                    val postfix = if (modifiedText.isEmpty()) {
                        // On an empty result the full name is shown with a colon, uncut.
                        name.name + ":"
                    } else {
                        // Example: ":Some Long Name" cut to ":Some Lo…" loses its first character
                        // and gains a trailing colon, giving "Some Lo…:".
                        modifiedText.toString().substring(1) + ":"
                    }

                    fromName.text = postfix
                }
            }
        } else {
            // Events without sender info get no label, and GONE frees its space.
            fromName.visibility = View.GONE
        }

        itemView.setOnClickListener {
            // focusEventId passes the matched event to the chat screen.
            ChatActivity.start(it.context, item.chatId, ChatType.GROUP, focusEventId = item.event.eventId)
        }
    }
}
