/*
 * Maps each search row type to its layout: the four chat and contact types share one layout, and
 * both message types share another.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import ru.meldator.vipnetcomm.R

enum class ViewType(val layoutId: Int) {
    CHAT_P2P(R.layout.contact_base),
    CHAT_GROUP(R.layout.contact_base),
    CONTACT_VIPNET(R.layout.contact_base),
    CONTACT_SIP(R.layout.contact_base),
    MESSAGE_P2P(R.layout.global_search_message_item),
    MESSAGE_GROUP(R.layout.global_search_message_item)
}
