/*
 * Blocks the app behind a passcode or biometric check until the user unlocks it. onCreate sets up
 * either an on-screen keypad or a soft-keyboard field, depending on the stored passcode type.
 * onStart opens the biometric prompt silently, and onResume shows the fingerprint button only when
 * an encoded password is saved and biometrics are usable. Typed input and the biometrically
 * decrypted password both go to LockManager.unlock. Success finishes with an exit animation.
 * Failure refreshes the attempts label, vibrates, clears the field and shakes the error message,
 * and once the attempt limit is reached the input controls are hidden.
 */
package ru.meldator.vipnetcomm.lock_screen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import javax.crypto.Cipher

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.lock_screen.databinding.ActivityLockScreenBinding
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager
import ru.meldator.vipnetcomm.lock_screen.manage.PasscodeType
import ru.meldator.vipnetcomm.lock_screen.manage.startBiometricDialog
import ru.meldator.vipnetcomm.ui_common.configurations.isTabletDevice

class LockScreenActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLockScreenBinding

    /**
     * Nullable because the service lookup can return null; every call uses ?. so a missing
     * vibrator just skips the buzz.
     */
    private var vibrator: Vibrator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are held in portrait (either way up via the sensor); tablets keep the default
        // orientation.
        if (!isTabletDevice())
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)

        binding = ActivityLockScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        configurePasswordInput()
        // Must run after configurePasswordInput: if the limit is already reached, this hides the
        // controls that call just made visible.
        updateAttemptsLabel()

        binding.digits.fingerprint.setOnClickListener {
            tryStartFingerprintDialog(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // This is rechecked on every resume because enrollment or the saved password may change
        // while the app is in the background. INVISIBLE rather than GONE keeps the button's slot
        // in the keypad layout.
        binding.digits.fingerprint.visibility =
            if (AuthManager.isEncodedPasswordSaved(this) &&
                BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
            ) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
    }

    override fun onStart() {
        super.onStart()
        // The automatic prompt passes no error callback, so failures stay quiet unless the user
        // tapped the fingerprint button.
        tryStartFingerprintDialog(showMessageOnError = false)
    }

    private fun tryStartFingerprintDialog(showMessageOnError: Boolean) {
        // The toast is posted through runOnUiThread so it shows whichever thread delivers the
        // error.
        val onError: ((CharSequence) -> Unit)? = if (showMessageOnError) {
            { error: CharSequence ->
                runOnUiThread {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                }
            }
        } else null
        startBiometricDialog(
            { result ->
                result.cryptoObject?.cipher?.let { tryUnlockByBiometric(it) }
            },
            onError)
    }

    // The lock screen cannot be dismissed with Back; the task is sent to the background instead
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    private fun finishWithTransition() {
        finish()
        overridePendingTransition(R.anim.nothing, R.anim.lock_screen_exit)
    }

    /**
     * If decodePassword returns null, or the unlock fails, nothing happens here: unlike typed
     * input, no attempts label update and no vibration.
     */
    private fun tryUnlockByBiometric(cipher: Cipher) {
        AuthManager.decodePassword(this, cipher)?.let { password ->
            if (LockManager.unlock(this, password)) {
                runOnUiThread { finishWithTransition() }
            }
        }
    }

    private fun configurePasswordInput() {
        val passcodeType = AuthManager.getPasscodeType(this)
        binding.passcode.passcodeType = passcodeType
        // Exhaustive when, so adding a PasscodeType constant forces a decision here. PINs use the
        // keypad; passwords use the soft keyboard.
        binding.passcode.softInputAvailable = when (passcodeType) {
            PasscodeType.PIN_4, PasscodeType.PIN_6 -> false
            PasscodeType.PASSWORD -> true
        }
        val digitsBind = binding.digits
        val params = binding.passcode.layoutParams as ConstraintLayout.LayoutParams
        if (binding.passcode.softInputAvailable) {
            binding.okButton.visibility = View.VISIBLE
            digitsBind.root.visibility = View.GONE
            // The password field is centred and the soft keyboard is forced open. In the PIN
            // branch, a bias of 1 pushes the field down onto the keypad.
            params.verticalBias = 0.5f
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            binding.passcode.requestFocus()
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } else {
            binding.okButton.visibility = View.GONE
            digitsBind.root.visibility = View.VISIBLE
            params.verticalBias = 1f
            digitsBind.btn0.setOnClickListener { binding.passcode.submitChar('0') }
            digitsBind.btn1.setOnClickListener { binding.passcode.submitChar('1') }
            digitsBind.btn2.setOnClickListener { binding.passcode.submitChar('2') }
            digitsBind.btn3.setOnClickListener { binding.passcode.submitChar('3') }
            digitsBind.btn4.setOnClickListener { binding.passcode.submitChar('4') }
            digitsBind.btn5.setOnClickListener { binding.passcode.submitChar('5') }
            digitsBind.btn6.setOnClickListener { binding.passcode.submitChar('6') }
            digitsBind.btn7.setOnClickListener { binding.passcode.submitChar('7') }
            digitsBind.btn8.setOnClickListener { binding.passcode.submitChar('8') }
            digitsBind.btn9.setOnClickListener { binding.passcode.submitChar('9') }
            digitsBind.btnErase.setOnClickListener { binding.passcode.eraseChar() }
        }

        // verticalBias was changed in place on the existing params, so a layout pass is needed for
        // it to take effect.
        binding.root.requestLayout()

        // Shared by the passcode view's input-end callback, the IME action and the OK button. The
        // label is updated before onWrongPassword, so reaching the limit hides the controls before
        // the field is cleared.
        val tryUnlock = { input: String ->
            if (LockManager.unlock(this, input)) {
                finishWithTransition()
            } else {
                updateAttemptsLabel()
                onWrongPassword()
            }
        }

        binding.passcode.inputEndListener = { input -> tryUnlock(input) }
        binding.passcode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Typing again hides the error message. The clear() in onWrongPassword yields
                    // empty text, so it does not hide the message shown right after.
                    if (s.isNotEmpty()) binding.wrangPassword.visibility = View.GONE
                }
            }
        })

        binding.passcode.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // IME actions arrive with a null event. A hardware Enter sends both down and up
                // events, so only ACTION_DOWN counts, to avoid two attempts per press. Returning
                // true consumes every action.
                if (event == null || event.action == KeyEvent.ACTION_DOWN)
                    tryUnlock(binding.passcode.text!!.toString())
                return true
            }
        })

        binding.okButton.setOnClickListener {
            tryUnlock(binding.passcode.text!!.toString())
        }
    }

    private fun onWrongPassword() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 500 ms one-shot; -1 is VibrationEffect.DEFAULT_AMPLITUDE. Failures such as a
                // SecurityException are logged instead of crashing the lock screen.
                vibrator?.vibrate(VibrationEffect.createOneShot(500, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(500)
            }
        } catch (ex: Exception) {
            L.error(ex.toString(), ex)
        }

        binding.passcode.text?.clear()
        val wrongPasswordMessage = binding.wrangPassword
        wrongPasswordMessage.visibility = View.VISIBLE
        // With CycleInterpolator(2f) the message swings out to 10 px and back twice within 200 ms.
        // The listener then sets translationX exactly to 0, so each later shake starts from rest.
        wrongPasswordMessage.animate()
            .translationX(10f)
            .setInterpolator(CycleInterpolator(2f))
            .setDuration(200L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    wrongPasswordMessage.translationX = 0f
                }
            })
    }

    private fun updateAttemptsLabel() {
        val attemptsCount = LockManager.unlockAttempts
        // The label stays hidden until the first failure. With a limit of 5 and 2 failures, the
        // format receives 3.
        binding.attemptsLabel.visibility = if (attemptsCount == 0) View.INVISIBLE else View.VISIBLE
        binding.attemptsLabel.text = if (attemptsCount < LockManager.MAX_UNLOCK_ATTEMPTS) {
            getString(R.string.passcode_lock_attempts_count_format, LockManager.MAX_UNLOCK_ATTEMPTS - attemptsCount)
        } else {
            // No attempts left: hide all input controls
            binding.digits.root.visibility = View.GONE
            binding.okButton.visibility = View.GONE
            // Disabling the field blocks typing and IME actions, so no further unlock attempts can
            // be typed.
            binding.passcode.isEnabled = false
            val params = binding.passcode.layoutParams as ConstraintLayout.LayoutParams
            params.verticalBias = 0.5f
            binding.passcode.requestLayout()
            getString(R.string.passcode_lock_attempts_count_max)
        }
    }

    companion object {
        private val L = LoggerFactory.getLogger(LockScreenActivity::class.java.simpleName)

        /**
         * NEW_TASK lets a non-Activity context launch the activity. CLEAR_TOP removes any
         * activities above an existing instance in the task.
         */
        internal fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    LockScreenActivity::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                ))
        }
    }
}
