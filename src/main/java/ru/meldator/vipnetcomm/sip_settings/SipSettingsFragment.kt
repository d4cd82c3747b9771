/*
 * Edits SIP account settings: the presenter pushes stored values into the form through setData,
 * the user edits and validates them, and the save and delete actions go back to the presenter.
 * onCreate builds the presenter once and onViewCreated wires the listeners before calling
 * presenter.subscribe, so callbacks always find a ready form. receivedData and receivedEmpty hold
 * the last pushed state; the save button compares the form against them and the delete menu item
 * reads them. Registration status updates the hosting SipSettingsActivity subtitle and the account
 * switch, and on first creation the view stays hidden until data arrives.
 */
package ru.meldator.vipnetcomm.sip_settings

import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.util.PatternsCompat
import androidx.fragment.app.Fragment
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.google.android.material.textfield.TextInputLayout

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.FragmentSipSettingsBinding

internal class SipSettingsFragment : Fragment(), SipSettingsView, SipSettingsDeletionConfirmListener {

    /**
     * Built in onCreate; because the instance is retained, one presenter serves every view this
     * fragment creates until onDestroy.
     */
    private lateinit var presenter: SipSettingsPresenter
    private lateinit var imm: InputMethodManager
    private lateinit var binding: FragmentSipSettingsBinding
    /** SIP-settings error string */
    private lateinit var serverAddressError: String

    /** Data that returned to view in method setData */
    private var receivedData: SipSettingsData? = null
    /**
     * Passed to presenter.save unchanged and also hides the account switch when true.
     */
    private var receivedEmpty: Boolean = false

    init {
        // A retained fragment survives configuration changes, so onCreate and onDestroy run once
        // while onCreateView and onDestroyView run for each new view, which keeps the presenter
        // and received data across rotations.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = SipSettingsCorePresenter(context!!, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            FragmentSipSettingsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        serverAddressError = getString(R.string.sip_settings_dns_error)
        // Only a first creation hides the root; setData makes it visible, so a recreated view with
        // saved state is not hidden again.
        if (savedInstanceState == null) {
            view.visibility = View.INVISIBLE
        }

        setupTextFields()
        setupExpansionAction()
        setupSaveButton()
        setupDeleteAvailable()
        // Subscribing last means any data pushed at once lands in fully wired fields and watchers.
        presenter.subscribe()
    }

    override fun onDestroyView() {
        // Paired with subscribe in onViewCreated, so the presenter never calls into a destroyed
        // binding.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun setData(data: SipSettingsData, isEmpty: Boolean) {
        // Each setText below fires the text watchers, which compare the form with receivedData, so
        // the new data must be stored first.
        receivedData = data
        receivedEmpty = isEmpty

        setupDeleteAvailable()

        binding.serverText.setText(data.serverAddress)
        binding.loginText.setText(data.sipId)
        binding.passwordText.setText(data.password)
        binding.authLoginText.setText(data.authLogin)
        binding.callerIdText.setText(data.callerId)
        binding.proxyText.setText(data.proxyAddress)
        binding.stunText.setText(data.stunAddress)

        binding.accountEnabledSwitch.visibility = if (isEmpty) View.GONE else View.VISIBLE

        view?.visibility = View.VISIBLE
    }

    override fun showSettingsDeletedMessage() {
        Toast.makeText(context, R.string.sip_settings_toast_deleted, Toast.LENGTH_LONG).show()
    }

    override fun showSipAccountRegisteredMessage() {
        Toast.makeText(context, R.string.sip_settings_toast_registered, Toast.LENGTH_LONG).show()
    }

    override fun showRegistrationStatus(status: UIRegistrationStatus) {
        (activity as? SipSettingsActivity)?.run {
            with(subtitleView) {
                // textSize is in pixels; the colour is opaque white in ARGB.
                val description = status.getDescription(this@SipSettingsFragment.context!!, this.textSize.toInt(), 0xFFFFFFFF.toInt())

                // Converts 8 dp to pixels for the current screen density.
                compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, this@SipSettingsFragment.resources.displayMetrics).toInt()
                setCompoundDrawables(description.icon, null, null, null)
                text = description.text
                (description.icon as? Animatable)?.start()
            }
        }

        val enabled = status != UIRegistrationStatus.DISABLED
        val accountEnabledSwitch = binding.accountEnabledSwitch
        // The listener is detached before isChecked is set so this programmatic change does not
        // call presenter.setAccountEnabled; it is attached again below.
        accountEnabledSwitch.setOnCheckedChangeListener(null)
        accountEnabledSwitch.isChecked = enabled
        accountEnabledSwitch.setText(if (enabled) R.string.sip_settings_account_switch_enabled
                                     else R.string.sip_settings_account_switch_disabled)

        accountEnabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.setAccountEnabled(isChecked)
        }
    }

    override fun onDeletionConfirmed() {
        presenter.delete()
    }

    @Suppress("unused")
    internal fun onDeleteSettings() {
        // The dialog is a child fragment, and its confirmation comes back through
        // onDeletionConfirmed, which calls presenter.delete.
        SipSettingsDeletionConfirmDialog().show(childFragmentManager, null)
    }

    /** Enables the delete menu item only when non-empty settings were received */
    private fun setupDeleteAvailable() {
        (activity as? SipSettingsActivity)?.setDeleteMenuItemEnabled(receivedData?.let { !it.isEmpty } ?: false)
    }

    private fun setupTextFields() {
        // Focus gain clears the field's error; focus loss runs its validator, so leaving a field
        // checks it at once.
        fun TextView.setupListener(textLayout: TextInputLayout, validateAction: () -> Unit) {
            this.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    hideError(textLayout)
                } else {
                    validateAction()
                }
            }
        }

        binding.serverText.setupListener(binding.serverLayout) {
            binding.serverLayout.validateAddress({ isValidDomainNameWithPort() && isNotLocalAddress() })
        }

        binding.loginText.setupListener(binding.loginLayout) {
            binding.loginLayout.validateNoTextError({ isSipId() })
        }

        binding.passwordText.setupListener(binding.passwordLayout) {
            binding.passwordLayout.validateNotEmpty()
        }

        binding.proxyText.setupListener(binding.proxyLayout) {
            // The infix or on Booleans evaluates both sides; an empty proxy passes even though it
            // fails the pattern.
            binding.proxyLayout.validateAddress({ isValidDomainNameWithPort() or isEmpty() }) // allow empty
        }

        binding.stunText.setupListener(binding.stunLayout) {
            binding.stunLayout.validateAddress({ isValidDomainNameWithPort() or isEmpty() }) // allow empty
        }

        // Only these two fields handle Done: clearing focus triggers the focus-loss validation
        // above and the keyboard is hidden; other actions return false and keep default handling.
        listOf(binding.passwordText, binding.stunText).forEach {
            it.setOnEditorActionListener { view, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        view.clearFocus()
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                        return@setOnEditorActionListener true
                    }
                }

                return@setOnEditorActionListener false
            }
        }
    }

    private fun setupSaveButton() {
        // Stays disabled until an edit makes the form differ from receivedData.
        binding.saveButton.isEnabled = false

        fun collectData(): SipSettingsData {
            return SipSettingsData(binding.serverText.text.toString(),
                    binding.loginText.text.toString(),
                    binding.passwordText.text.toString(),
                    binding.callerIdText.text.toString(),
                    binding.proxyText.text.toString(),
                    binding.stunText.text.toString(),
                    authLogin = binding.authLoginText.text.toString())
        }

        fun activateSaveButtonIfRequired() {
            // Before setData runs receivedData is null, so the first text change enables the
            // button; after setData, typing a value back to its received text disables it again.
            binding.saveButton.isEnabled = collectData() != receivedData
        }

        listOf(binding.serverText,
                binding.loginText,
                binding.passwordText,
                binding.authLoginText,
                binding.callerIdText,
                binding.proxyText,
                binding.stunText).forEach {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    activateSaveButtonIfRequired()
                }
            })
        }
        binding.saveButton.setOnClickListener {
            imm.hideSoftInputFromWindow(it.windowToken, 0)

            // Moving focus off the edited field also fires that field's focus-loss validation.
            binding.primarySettings.requestFocus()

            // The && chain stops at the first failing field, so only that field shows an error;
            // with a bad server address the login and later fields are not checked.
            val isValid =
                    binding.serverLayout.validateAddress { isValidDomainNameWithPort() && isNotLocalAddress() }
                            && binding.loginLayout.validateNoTextError { isSipId() }
                            && binding.passwordLayout.validateNotEmpty()
                            && binding.proxyLayout.validateAddress { isValidDomainNameWithPort() or isEmpty() }
                            && binding.stunLayout.validateAddress { isValidDomainNameWithPort() or isEmpty() }

            if (isValid) {
                presenter.save(collectData(), receivedEmpty)
            }
        }
    }

    private fun setupExpansionAction() {
        // Starts collapsed; isExpanded below is captured by the click lambda and starts false
        // again with every new view.
        binding.expandableViews.visibility = View.GONE

        val animationDuration = context!!.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        val expansionTransition = TransitionSet()
        with(expansionTransition) {
            duration = animationDuration
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(ChangeBounds())
            addTransition(Fade(Fade.IN))
            addTransition(Fade(Fade.OUT))
        }

        var isExpanded = false
        binding.secondaryExpandButton.setOnClickListener {
            // The current constraints are cloned, only the visibility of expandableViews is
            // toggled, and beginDelayedTransition is called before applyTo so the change animates
            // instead of jumping.
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.secondarySettings)
            constraintSet.setVisibility(binding.expandableViews.id, if (isExpanded) View.GONE else View.VISIBLE)
            TransitionManager.beginDelayedTransition(view as ViewGroup, expansionTransition)
            constraintSet.applyTo(binding.secondarySettings)
            binding.secondaryExpandButton
                    .animate()
                    .setDuration(animationDuration)
                    .rotation(if (isExpanded) 0.0f else 180.0f)

            isExpanded = !isExpanded
        }
    }

    private fun showError(textLayout: TextInputLayout, errorText: CharSequence) {
        textLayout.error = errorText
    }

    internal fun hideError(textLayout: TextInputLayout) {
        // Skips setting null when no error is shown.
        if (textLayout.error != null) {
            textLayout.error = null
        }
    }

    internal fun TextInputLayout.validateNoTextError(validator: CharSequence.() -> Boolean): Boolean {
        // A layout without an edit text is validated as empty text.
        val text = editText?.text ?: ""
        return (text.validator()).also { isOK ->
            if (isOK) {
                hideError(this)
            } else {
                // Hide error text, change border color to red
                showError(this, " ")
            }
        }
    }

    internal fun TextInputLayout.validateAddress(validator: CharSequence.() -> Boolean): Boolean {
        val text = editText?.text ?: ""
        return (text.validator()).also { isOK ->
            if (isOK) {
                hideError(this)
            } else {
                // Every address field shows the same DNS error string on failure.
                showError(this, serverAddressError)
            }
        }
    }

    internal fun TextInputLayout.validateNotEmpty(): Boolean {
        val text = editText?.text ?: ""
        return text.isNotEmpty().also { isOK ->
            if (isOK) {
                hideError(this)
            } else {
                // Hide error text, change border color to red
                showError(this, " ")
            }
        }
    }

    /**
     * The host is taken before the first colon, so "sip.example.org:5060" becomes
     * "sip.example.org"; blockingGet blocks the calling thread until the presenter answers, and an
     * error counts as not local, so the address passes.
     */
    internal fun CharSequence.isNotLocalAddress() = !presenter.isLocalAddress(toString().substringBefore(':')).onErrorReturnItem(false).blockingGet()

    companion object {
        // A domain as defined by PatternsCompat, optionally followed by a colon and one to five
        // digits; only the digit count is checked, so "host:99999" matches.
        private val PATTERN_DOMAIN_NAME_WITH_PORT = "((?:${PatternsCompat.DOMAIN_NAME})(?:\\:\\d{1,5})?)".toPattern()
        // One to 96 characters from letters, digits, plus, dot, hyphen and underscore.
        private val PATTERN_SIP_ID = "([a-zA-Z0-9+.\\-_]{1,96})".toPattern()
    }

    private fun CharSequence.isValidDomainNameWithPort(): Boolean {
        // matches requires the whole text to fit the pattern, so "host:5060x" fails.
        return PATTERN_DOMAIN_NAME_WITH_PORT.matcher(this).matches()
    }

    private fun CharSequence.isSipId(): Boolean {
        // Because the pattern needs at least one character, an empty login fails.
        return PATTERN_SIP_ID.matcher(this).matches()
    }
}
