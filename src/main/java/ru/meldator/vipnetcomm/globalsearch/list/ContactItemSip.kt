/*
 * Contact row fixed to CONTACT_SIP; equality compares all three fields.
 */
package ru.meldator.vipnetcomm.globalsearch.list

data class ContactItemSip(
        override val id: Long,
        override val avatarPath: String,
        override val name: String) : ContactItem(ViewType.CONTACT_SIP) {
}
