/*
 * Drives the profile tab screen: a header with the user's avatar, name and status, an updates
 * entry, the SIP registration status, a stop-call-while-talking switch, a theme picker and links
 * to other screens. A TabProfileCorePresenter is created with each view and pushes data back
 * through the TabProfileView methods. onStart resumes it, onStop pauses it and onDestroyView
 * destroys it. Those methods read widgets with requireView, so they need a view to exist. A theme
 * choice comes back through SelectThemeDialog.Callback, is stored in ApplicationPreferences and is
 * then applied to the whole app.
 */
package ru.meldator.vipnetcomm.tabs.profile

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.about.AboutAppActivity
import ru.meldator.vipnetcomm.application.ApplicationPreferences
import ru.meldator.vipnetcomm.backup.settings.BackupSettingsActivity
import ru.meldator.vipnetcomm.client_integration.OwnNode
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider
import ru.meldator.vipnetcomm.data_wipe.UserDataWipeActivity
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.privacy.PrivacyActivity
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity
import ru.meldator.vipnetcomm.reports2.CollectReportActivity2
import ru.meldator.vipnetcomm.sip_settings.SipSettingsActivity
import ru.meldator.vipnetcomm.sip_settings.UIRegistrationStatus
import ru.meldator.vipnetcomm.software_updates.UpdatesDialogFragment
import ru.meldator.vipnetcomm.ui_common.view.Avatar

class TabProfileFragment : Fragment(), TabProfileView, SelectThemeDialog.Callback {

    /**
     * Created in onCreateView and destroyed in onDestroyView; using it before onCreateView throws
     * because it is lateinit.
     */
    private lateinit var presenter: TabProfilePresenter
    private lateinit var applicationPreferences: ApplicationPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tab_profile, container, false)
        // context!! throws if the fragment is not attached. Each new view gets a new presenter,
        // and the previous one was destroyed in onDestroyView.
        presenter = TabProfileCorePresenter(context!!, this)
        applicationPreferences = ApplicationPreferences(context!!)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are bound here because requireView only works once onCreateView has returned
        // the view.
        setupMenuItemClickListeners()
    }

    override fun onStart() {
        super.onStart()
        presenter.resume()
        // Re-reads the stored mode on every start, so the label follows the saved preference.
        setupCurrentNightModeLabel()
    }

    override fun onStop() {
        presenter.pause()
        super.onStop()
    }

    override fun onDestroyView() {
        presenter.destroy()
        super.onDestroyView()
    }

    /**
     * Shows the header again, since setNoProfileInfo may have hidden it. The click listener is
     * rebound on each call.
     */
    override fun setProfileInfo(info: ProfileInfo) {
        requireView().findViewById<LinearLayout>(R.id.header).visibility = View.VISIBLE
        requireView().findViewById<Avatar>(R.id.avatar).apply {
            loadForInitials(
                info.avatarPath,
                info.contactName,
                info.contactId
            )
        }
        requireView().findViewById<TextView>(R.id.name).text = info.contactName
        requireView().findViewById<TextView>(R.id.statusMessage).text = info.statusMessage
        requireView().findViewById<LinearLayout>(R.id.header).setOnClickListener {
            startProfileActivity()
        }
    }

    override fun setNoProfileInfo() {
        // INVISIBLE rather than GONE, so the header keeps its space in the layout.
        requireView().findViewById<LinearLayout>(R.id.header).visibility = View.INVISIBLE
    }

    /**
     * A count of 0 or below hides the item. A count of 3 shows it, with 3 formatted into
     * label_updates_available.
     */
    override fun setAvailableUpdatesCount(count: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.updatesMenuItem).apply {
            visibility = if (count > 0) View.VISIBLE else View.GONE
        }
        // The text is set even when the item is hidden. If the fragment has no context, the text
        // becomes null.
        requireView().findViewById<AppCompatTextView>(R.id.updatesMenuItem).text =
                context?.getString(R.string.label_updates_available, count)
    }

    override fun showRegistrationStatus(status: UIRegistrationStatus) {
        val context = context!!
        // Passes the status label's text size, truncated to Int pixels, and its default text
        // color, so the description can match the label.
        val description =
            status.getDescription(
                context,
                requireView().findViewById<TextView>(R.id.sipAccountStatus).textSize.toInt(),
                requireView().findViewById<TextView>(R.id.sipAccountStatus).textColors.defaultColor
            )
        requireView().findViewById<TextView>(R.id.sipAccountStatus).apply {
            text = description.text
            // Puts the icon on the left using the bounds the drawable already has. If the icon is
            // Animatable, it is then started.
            setCompoundDrawables(description.icon, null, null, null)
        }

        (description.icon as? Animatable)?.start()
    }

    override fun showIsStopCallWhileTalking(enable: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.stopFileOnCall).apply {
            // The listener is removed before isChecked is set, so this update does not call
            // presenter.setStopCallWhileTalking. It is then reattached so that user toggles do.
            setOnCheckedChangeListener(null)
            isChecked = enable
            setOnCheckedChangeListener { _, isChecked -> presenter.setStopCallWhileTalking(isChecked) }
            // The switch only becomes visible once this method is called with a value.
            visibility = View.VISIBLE
        }
    }

    override fun onNightModeSelected(mode: Int) {
        // Saved first so that setupCurrentNightModeLabel reads the new mode.
        applicationPreferences.edit().setNightMode(mode).apply()
        setupCurrentNightModeLabel()
        (activity as? MainActivity)?.let {
            // When hosted by MainActivity, the avatar's on-screen rectangle is passed to it before
            // the new mode is applied.
            val rect = Rect()
            requireView().findViewById<Avatar>(R.id.avatar).getGlobalVisibleRect(rect)
            it.putAvatarRectOnChangeTheme(rect)
        }
        // Applied last, after the preference, the label and the avatar rectangle are updated.
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    private fun setupCurrentNightModeLabel() {
        // Maps the stored mode to a label. Any other value, such as MODE_NIGHT_AUTO_BATTERY, falls
        // to R.string.empty.
        val label = when (applicationPreferences.nightMode) {
            AppCompatDelegate.MODE_NIGHT_NO -> R.string.theme_light
            AppCompatDelegate.MODE_NIGHT_YES -> R.string.theme_dark
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> R.string.theme_system
            else -> R.string.empty
        }
        // If the layout has no currentTheme view, no text is set.
        requireView().findViewById<TextView>(R.id.currentTheme)?.text = getString(label)
    }

    private fun setupMenuItemClickListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.updatesMenuItem)
            .setOnClickListener {
                val dialog = UpdatesDialogFragment()
                // Shown through childFragmentManager with no tag, so the dialog belongs to this
                // fragment.
                dialog.show(childFragmentManager, null)
            }

        requireView().findViewById<ConstraintLayout>(R.id.sipSettingsMenuItem).setOnClickListener {
            startSipSettingsActivity()
        }

        requireView().findViewById<ConstraintLayout>(R.id.themeSettingsMenuItem)
            .setOnClickListener {
                SelectThemeDialog().show(childFragmentManager, null)
            }

        requireView().findViewById<AppCompatTextView>(R.id.privacyMenuItem)
            .setOnClickListener {
                startActivity(Intent(it.context, PrivacyActivity::class.java))
            }

        requireView().findViewById<AppCompatTextView>(R.id.sendReportMenuItem)
            .setOnClickListener {
                startSendReportActivity()
            }

        requireView().findViewById<AppCompatTextView>(R.id.aboutMenuItem)
            .setOnClickListener {
                startAboutAppActivity()
            }

        requireView().findViewById<AppCompatTextView>(R.id.wipeDataMenuItem)
            .setOnClickListener {
                startActivity(Intent(it.context, UserDataWipeActivity::class.java))
            }
        requireView().findViewById<AppCompatTextView>(R.id.backupMenuItem)
            .setOnClickListener {
                startActivity(Intent(it.context, BackupSettingsActivity::class.java))
            }
    }

    private fun startProfileActivity() {
        PersonalProfileActivity.intent(context).start()
    }

    private fun startSendReportActivity() {
        // Looks up the own node on the io scheduler. A null result (via !!) or any exception
        // becomes OwnNode(0, "NO_CONTACT"), so the report screen still opens. The result is
        // handled on the main thread, which returns early if the fragment has lost its context by
        // then.
        Single.fromCallable { OwnNodeProvider.getOwnNode(context!!)!! }
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(OwnNode(0, "NO_CONTACT"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { ownNode ->
                val context = context ?: return@subscribe
                // Opens the report screen with the node's network id and name.
                CollectReportActivity2.startForSend(
                    context,
                    ownNode.networkId,
                    ownNode.nodeName
                )
            }
    }

    private fun startAboutAppActivity() {
        AboutAppActivity.intent(context).start()
    }

    private fun startSipSettingsActivity() {
        startActivity(Intent(context, SipSettingsActivity::class.java))
    }
}
