/*
 * Contact row fixed to CONTACT_VIPNET; equality compares all three fields.
 */
package ru.meldator.vipnetcomm.globalsearch.list

data class ContactItemVipnet(
        override val id: Long,
        override val avatarPath: String,
        override val name: String) : ContactItem(ViewType.CONTACT_VIPNET) {
}
