/*
 * Reuses the contact list to pick a contact for a one-to-one chat. Swipes are off, and favourite,
 * long-press and call actions do nothing. Tapping a contact or its avatar resolves that contact's
 * chat id and then opens the main screen with the chat on top. The whole list view is hidden while
 * there are no contacts.
 */
package ru.meldator.vipnetcomm.tabs.contacts.create_p2p_chat

import android.content.Intent
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.chat_common.P2PChatCreator
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.tabs.contacts.ContactActionListener
import ru.meldator.vipnetcomm.tabs.contacts.ContactItem
import ru.meldator.vipnetcomm.tabs.contacts.ContactListFragment

class ContactsToChatFragment : ContactListFragment() {

    override fun getContactActionListener(): ContactActionListener {
        return object : ContactActionListener {
            override fun onChangeFavorite(contactId: Long) { }

            override fun onAvatarClick(contactId: Long) {
                onClick(contactId)
            }

            override fun onLongClick(contactId: Long) { }

            override fun onCall(contactId: Long) { }

            override fun onClick(contactId: Long) {
                // The chat id arrives asynchronously, so the result is moved to the main thread
                // before activities are started.
                P2PChatCreator.getChatIdForContact(context!!, contactId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { chatId ->

                            val sequence = arrayOf(
                                    Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                    ChatActivity.intent(context!!, chatId, ChatType.P2P))
                            // The main activity, started with CLEAR_TOP, goes below the chat
                            // activity. Leaving the chat then lands on the main screen, and
                            // activities above an existing main screen instance are cleared.
                            activity?.startActivities(sequence)
                        }
            }
        }
    }


    override fun isSwipeAvailable(): Boolean = false

    override fun setContacts(contacts: List<ContactItem>) {
        super.setContacts(contacts)
        // INVISIBLE hides the list but keeps its layout space, unlike GONE.
        view?.visibility = if (contacts.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

}
