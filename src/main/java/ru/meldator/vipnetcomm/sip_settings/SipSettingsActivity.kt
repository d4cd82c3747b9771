/*
 * Hosts the SIP account settings screen. It builds the toolbar and title, restyles the subtitle,
 * and adds a SipSettingsFragment only when there is no saved state, so a restored fragment is not
 * added twice. The delete menu item forwards to that fragment's onDeleteSettings. Its enabled
 * state is kept in a field, so the value set through setDeleteMenuItemEnabled before the menu
 * exists is applied when the menu is inflated.
 */
package ru.meldator.vipnetcomm.sip_settings

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.view.ScrollingTextView

class SipSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sip_settings)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        initToolbar(toolbar)

        (findViewById<View>(R.id.action_bar_title) as TextView).setText(R.string.sip_settings_account)

        subtitleView.setTextColor(Color.WHITE)
        subtitleView.typeface = Typeface.DEFAULT

        // Display the fragment as the main content.
        if (savedInstanceState == null)
            supportFragmentManager
                    .beginTransaction()
                    .add(com.vipnet.connect.R.id.container, SipSettingsFragment())
                    .commit()
    }

    private var deleteMenuItem: MenuItem? = null
    /**
     * Stays false until setDeleteMenuItemEnabled is called; onCreateOptionsMenu reads it because
     * the menu may be built after that call.
     */
    private var deleteMenuItemEnabled = false

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        menuInflater.inflate(R.menu.sip_settings_menu, menu)
        deleteMenuItem = menu.findItem(R.id.delete)
        deleteMenuItem?.isEnabled = deleteMenuItemEnabled
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        return when (item.itemId) {
            R.id.delete -> {
                // Returns true even when no SipSettingsFragment is attached, so the click counts
                // as handled either way.
                supportFragmentManager.fragments.firstOrNull { it is SipSettingsFragment }?.let {
                    (it as SipSettingsFragment).onDeleteSettings()
                }
                true
            }
            else -> false
        }
    }

    internal fun setDeleteMenuItemEnabled(enabled: Boolean) {
        this.deleteMenuItemEnabled = enabled
        deleteMenuItem?.isEnabled = enabled
    }

    /**
     * Looked up on every access; the cast throws if the view with that id is not a
     * ScrollingTextView.
     */
    internal val subtitleView: TextView
        get() = findViewById<View>(R.id.action_bar_subtitle) as ScrollingTextView
}
