/*
 * Hosts the contact picker for starting a one-to-one chat. It adds the contacts fragment on first
 * creation and sets up the toolbar. Every edit of the search field is forwarded to that fragment,
 * and the clear button is shown only while the field has text.
 */
package ru.meldator.vipnetcomm.tabs.contacts.create_p2p_chat

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity

class ContactsToChatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_to_chat)

        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(com.vipnet.connect.R.id.container, ContactsToChatFragment())
                .commit()
        }

        initToolbar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<View>(R.id.searchClear).setOnClickListener {
            // Setting empty text fires onTextChanged, which submits an empty search and hides this
            // button.
            findViewById<EditText>(R.id.searchField).setText("")
        }

        findViewById<EditText>(R.id.searchField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                submitSearch(s?.toString() ?: "")
                findViewById<View>(R.id.searchClear).visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    private fun submitSearch(text: String) {
        // The fragment is looked up on each call, so a restored instance is found after
        // recreation. If none is attached, the search is silently dropped.
        val fragment = supportFragmentManager.fragments.filterIsInstance<ContactsToChatFragment>().firstOrNull()
        fragment?.submitSearch(text)
    }
}
