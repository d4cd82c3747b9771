/*
 * Contact row whose tap, after the shared avatar and name binding, opens the SIP contact profile
 * for the item's id.
 */
package ru.meldator.vipnetcomm.globalsearch.list

import android.view.View
import ru.meldator.vipnetcomm.profiles.sip.SipContactProfileActivity

class VHContactSip(itemView: View) : VHContact(itemView) {

    override fun bind(item: ContactItem) {
        super.bind(item)

        itemView.setOnClickListener {
            val context = it.context
            SipContactProfileActivity.start(context, item.id)
        }
    }

}
