/*
 * Shows a SIP contact's name, number and URI, and starts voice or video calls to that contact.
 * onCreate reads the contact id from the launching intent and creates the presenter with it. The
 * presenter sends data back through showContactData, and the two call buttons delegate to the
 * presenter's sendCall. On tablets the screen is styled as a card and resized once attached to a
 * window.
 */
package ru.meldator.vipnetcomm.profiles.sip

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.activity_requests.withPermissions
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.databinding.ActivitySipContactProfileBinding
import ru.meldator.vipnetcomm.ui_common.configurations.isTabletDevice
import ru.meldator.vipnetcomm.ui_common.configurations.setupFloatingSize

class SipContactProfileActivity : BaseActivity(), SipContactProfileView {

    private lateinit var binding: ActivitySipContactProfileBinding

    /**
     * Set in onCreate and read again in onAttachedToWindow, so the floating size relies on
     * onCreate having run first.
     */
    private var isFloating = false

    private lateinit var presenter: SipContactProfilePresenter

    /**
     * Stays -1 when the intent carries no id. That value is still passed to the presenter and the
     * avatar.
     */
    private var contactId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFloating = isTabletDevice()

        binding = ActivitySipContactProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setTitle(R.string.sip_contact_profile_label)
        initToolbar(binding.toolbar)
        if (isFloating) styleCard()

        contactId = intent.getLongExtra(KEY_CONTACT_ID, -1L)
        // The activity is passed twice: once as the Context and once as the view that receives
        // contact data.
        presenter = SipContactProfileCorePresenter(this, this, contactId)

        binding.sendCall.setOnClickListener {
            withPermissions(this, Manifest.permission.RECORD_AUDIO) {
                presenter.sendCall(it.context, supportFragmentManager, false)
            }
        }
        binding.sendVideoCall.setOnClickListener {
            // Video calls request both the microphone and the camera permission. Voice calls
            // request only the microphone.
            withPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA) {
                presenter.sendCall(it.context, supportFragmentManager, true)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The window can be null here. The floating size is applied only on tablets.
        if (isFloating) window?.setupFloatingSize()
    }

    // On tablets the screen is shown as a floating card with a light toolbar
    private fun styleCard() {
        binding.toolbar.apply {
            setTitleTextColor(getColor(R.color.c_text_1))
            setBackgroundColor(getColor(R.color.c_background))
            // mutate() keeps the tint from spreading to other drawables that share the same icon
            // state.
            navigationIcon?.mutate()?.setTint(getColor(R.color.c_icon_on_background))
        }
        binding.toolbarShadow.visibility = View.GONE
    }

    override fun onDestroy() {
        // Disposes the presenter's subscriptions before teardown, so later contact changes stop
        // reaching this view.
        presenter.destroy()
        super.onDestroy()
    }

    override fun showContactData(data: SipContactData) {
        binding.displayName.text = data.name
        binding.number.text = data.number
        binding.sipUri.text = data.sipUri
        binding.avatar.loadForInitials("", data.name, contactId)
    }

    companion object {
        private const val KEY_CONTACT_ID = "contact_id"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
         * activity.
         */
        fun intent(context: Context, contactId: Long) = Intent(context, SipContactProfileActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(KEY_CONTACT_ID, contactId)

        fun start(context: Context, contactId: Long) = context.startActivity(intent(context, contactId))
    }
}
