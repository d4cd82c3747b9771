/*
 * Gates the privacy settings behind the stored passcode, then lets the user toggle the passcode
 * lock, fingerprint unlock, autolock timeout and content hiding. onCreate shows either the unlock
 * layout or the settings layout. A correct passcode in setupUnlockLayout swaps to the settings and
 * re-runs setupPrivacySettings, which rebuilds every switch state and listener from AuthManager
 * and LockManager. Setting or changing the passcode happens in SetupPasscodeActivity through
 * startActivityForResult, and an OK result redraws the settings. unlockedOnOpen is saved in the
 * instance state so a recreated activity does not ask for the passcode again.
 */
package ru.meldator.vipnetcomm.privacy

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.CycleInterpolator

import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.databinding.ActivityPrivacyBinding
import ru.meldator.vipnetcomm.lock_screen.SetupPasscodeActivity
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager
import ru.meldator.vipnetcomm.util.KeyboardHelper

class PrivacyActivity : BaseActivity(), SelectAutolockDialog.Callback {

    private lateinit var binding: ActivityPrivacyBinding

    private var vibrator: Vibrator? = null

    /**
     * Set only after the passcode is accepted for ON_OPEN. It is written to the saved state so
     * rotation skips the unlock step.
     */
    private var unlockedOnOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar(binding.toolbar)

        vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)

        // A null bundle on first launch gives false, so the unlock layout is shown whenever a
        // password exists.
        unlockedOnOpen = savedInstanceState?.getBoolean(KEY_STATE_UNLOCKED_ON_OPEN, false)
            ?: false

        val isPasswordSet = AuthManager.isPasswordSet(this)
        L.debug("password set: $isPasswordSet")
        if (isPasswordSet && !unlockedOnOpen) {
            // Пароль установлен. Поэтому необходимо запросить пароль для доступа в настойки
            // приватности.
            binding.unlockLayout.isVisible = true
            binding.privacySettingsLayout.isVisible = false

            setupUnlockLayout(UnlockReason.ON_OPEN)
        } else {
            binding.unlockLayout.isVisible = false
            binding.privacySettingsLayout.isVisible = true

            setupPrivacySettings()

            // Runs only on first creation. After recreation the bundle is non-null, so the setup
            // screen is not launched a second time.
            if (!isPasswordSet && savedInstanceState == null) {
                // Сразу запускаем экран установки пароля.
                enablePasscodeLock()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_STATE_UNLOCKED_ON_OPEN, unlockedOnOpen)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Only OK results redraw. A cancelled setup goes to super, and the switch listener has
            // already redrawn the settings right after launching the setup screen.
            resultCode == RESULT_OK -> {
                when (requestCode) {
                    REQUEST_CODE_SETUP_PASSCODE, REQUEST_CODE_CHANGE_PASSCODE -> {
                        setupPrivacySettings()
                    }
                    else -> super.onActivityResult(requestCode, resultCode, data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Biometric enrollment can change while the activity is in the background, so visibility
        // is rechecked on every resume, but only when a password exists.
        if (AuthManager.isPasswordSet(this)) {
            setupUseFingerprintVisibility()
        }
    }

    private fun onWrongPassword() {
        // Действие при неправильном пароле. Задрожим, потрясём, покажем сообщение :)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Vibrates once for 500 ms. Older APIs use the deprecated duration overload
                // instead.
                vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(500)
            }
        } catch (e: Exception) {
            // Any exception from vibrate is only logged, so clearing the field and the shake below
            // still run.
            L.error(e.toString(), e)
        }

        binding.passcode.text?.clear()

        binding.wrongPassword.isVisible = true
        // With translationX 10 and CycleInterpolator(2f), the label swings back and forth twice
        // within 200 ms. The end listener resets translation to 0 so the next shake starts from
        // rest.
        binding.wrongPassword.animate()
            .translationX(10f)
            .setInterpolator(CycleInterpolator(2f))
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.wrongPassword.translationX = 0f
                }
            })
    }

    override fun onAutolockSelected(autoLock: AutoLock) {
        // Stores the chosen timeout first, so setupAutolockTime reads the new value when it
        // redraws the label.
        LockManager.autolockTimeout = autoLock.timeMillis
        setupAutolockTime()
    }

    private fun setupUseFingerprintVisibility() {
        if (BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            // The switch is on only when the key is not invalidated and an encoded password is
            // saved.
            binding.useFingerprint.isChecked = !AuthManager.isKeyInvalidated()
                    && AuthManager.isEncodedPasswordSaved(this)
            binding.useFingerprint.isVisible = true
        } else {
            binding.useFingerprint.isVisible = false
        }
    }

    private fun setupAutolockTime() {
        val autoLockTimeMillis = LockManager.autolockTimeout

        // Known timeouts show their string resource. Any other value falls back to whole seconds,
        // so 90000 ms shows as "90 s".
        binding.autolockTime.text = (AutoLock.values().find { it.timeMillis == autoLockTimeMillis }
            ?.let { getString(it.stringRes) } ?: "${autoLockTimeMillis.div(1000)} s")
    }

    private fun setupPrivacySettings() {
        val privacyViews = listOf(
            binding.changePasscode,
            binding.useFingerprint,
            binding.autolock,
            binding.autolockDescription,
            binding.hideContent,
            binding.hideContentDescription)
        // Сброс слушателей событий, чтобы случайно не изменялись настройки
        // при попытке отрисовать экран.
        listOf(binding.lockEnabled, binding.useFingerprint, binding.hideContent)
            .forEach { it.setOnCheckedChangeListener(null) }

        if (AuthManager.isPasswordSet(this)) {
            privacyViews.forEach { it.visibility = View.VISIBLE }
            // Set while the listener is null, so this does not trigger password deletion or setup.
            binding.lockEnabled.isChecked = true
            binding.changePasscode.setOnClickListener {
                L.debug("change passcode clicked")
                changePasscode()
            }

            setupUseFingerprintVisibility()
            binding.useFingerprint.isChecked = !AuthManager.isKeyInvalidated()
                    && AuthManager.isEncodedPasswordSaved(this)

            // Turning the switch on saves nothing yet. It shows the unlock layout, and the
            // passcode entered there is stored by checkPassword under ON_ENABLE_FINGERPRINT.
            // Turning it off deletes only the encoded copy and keeps the passcode.
            binding.useFingerprint.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    binding.unlockLayout.isVisible = true
                    binding.privacySettingsLayout.isVisible = false

                    setupUnlockLayout(UnlockReason.ON_ENABLE_FINGERPRINT)
                } else {
                    AuthManager.deleteEncodedPasswordOnly(this)
                }
            }

            setupAutolockTime()
            binding.autolock.setOnClickListener {
                SelectAutolockDialog().show(supportFragmentManager, null)
            }

            binding.hideContent.isChecked = LockManager.hideContent
            // A change is stored and the secure flag is reapplied at once, so it takes effect
            // without reopening the screen.
            binding.hideContent.setOnCheckedChangeListener { _, isChecked ->
                LockManager.hideContent = isChecked
                LockManager.setupSecureFlag(this)
            }

        } else {
            privacyViews.forEach { it.visibility = View.GONE }
            binding.lockEnabled.isChecked = false
        }

        // Attached last, after isChecked is set. Disabling deletes the password and clears
        // hideContent. Enabling launches setup. Both then redraw, so an enabled switch with no
        // password yet shows unchecked until the setup result arrives.
        binding.lockEnabled.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                L.debug("passcode lock disabled by switch")
                AuthManager.deletePassword(this)
                LockManager.hideContent = false
            } else {
                L.debug("passcode lock enbled by switch")
                enablePasscodeLock()
            }

            setupPrivacySettings()
        }
    }

    private fun enablePasscodeLock() {
        L.debug("enable passcode lock")
        startActivityForResult(Intent(this, SetupPasscodeActivity::class.java),
            REQUEST_CODE_SETUP_PASSCODE)
    }

    private fun changePasscode() {
        L.debug("change passcode")
        startActivityForResult(Intent(this, SetupPasscodeActivity::class.java),
            REQUEST_CODE_CHANGE_PASSCODE)
    }

    private fun setupUnlockLayout(reason: UnlockReason) {
        // On success with ON_OPEN only the unlock flag is set. For the fingerprint reason the
        // typed input is saved as the encoded password. Either way the field is cleared, the
        // keyboard hidden and the settings rebuilt. A failure calls onWrongPassword.
        fun checkPassword(input: String) {
            if (AuthManager.checkPassword(this, input)) {
                binding.unlockLayout.isVisible = false
                binding.privacySettingsLayout.isVisible = true
                if (reason == UnlockReason.ON_OPEN) {
                    unlockedOnOpen = true
                } else {
                    AuthManager.setupEncodedPassword(this, input)
                }
                binding.passcode.text?.clear()
                KeyboardHelper.hideSoftKeyboard(this, binding.passcode)
                setupPrivacySettings()
            } else {
                onWrongPassword()
            }
        }

        binding.passcode.passcodeType =
            AuthManager.getPasscodeType(binding.passcode.context)
        binding.passcode.softInputAvailable = true
        // The input end listener, the editor action and the button all lead to checkPassword. The
        // last two ignore empty text.
        binding.passcode.inputEndListener = {
            checkPassword(it)
        }
        // The field is cleared on a wrong password, so the label stays visible until the user
        // types again.
        binding.passcode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(name: Editable?) {
                if (name != null && name.isNotEmpty()) {
                    binding.wrongPassword.isVisible = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }
        })

        binding.passcode.setOnEditorActionListener { _, _, _ ->
            val text = binding.passcode.text
            text?.run {
                if (text.isNotEmpty()) {
                    checkPassword(text.toString())
                    // Returning true consumes the editor action. Empty or null text returns false
                    // and leaves the default handling.
                    return@setOnEditorActionListener true
                }
            }

            return@setOnEditorActionListener false
        }
        binding.passcode.requestFocus()

        binding.checkPassword.setOnClickListener {
            binding.passcode.text?.run {
                if (isNotEmpty()) {
                    checkPassword(toString())
                }
            }
        }
    }

    private enum class UnlockReason {
        ON_OPEN,
        ON_ENABLE_FINGERPRINT
    }

    companion object {
        /**
         * Logs are tagged with the class simple name.
         */
        private val L: Logger = LoggerFactory.getLogger(PrivacyActivity::class.java.simpleName)

        /**
         * The two codes tell setup apart from change, though onActivityResult handles both the
         * same way.
         */
        private const val REQUEST_CODE_SETUP_PASSCODE = 5515
        private const val REQUEST_CODE_CHANGE_PASSCODE = 5516

        private const val KEY_STATE_UNLOCKED_ON_OPEN = "unlocked_on_open"
    }
}
