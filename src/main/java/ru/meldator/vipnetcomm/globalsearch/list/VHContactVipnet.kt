/*
 * Contact row whose tap, after the shared avatar and name binding, passes the contact id to
 * P2PChatCreator.startChatAsyncForContact.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View
import ru.meldator.vipnetcomm.chats.chat_common.P2PChatCreator

class VHContactVipnet(itemView: View) : VHContact(itemView) {

    override fun bind(item: ContactItem) {
        super.bind(item)

        itemView.setOnClickListener {
            val context = it.context
            P2PChatCreator.startChatAsyncForContact(context, item.id)
        }
    }

}
