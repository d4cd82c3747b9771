/*
 * Sets up a passcode in two passes and saves it through AuthManager. The first entry is hashed
 * with SHA-256 and kept, and the second entry is compared against that hash. On a match, the plain
 * text goes to AuthManager.setupPassword, and optionally to setupEncodedPassword on an io thread,
 * before the activity finishes. The state, type and stored hash are carried across recreation
 * through the saved instance bundle. The type selector reacts to choices only during the first
 * pass and is locked for re-entry.
 */
package ru.meldator.vipnetcomm.lock_screen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.CycleInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.biometric.BiometricManager
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest
import ru.meldator.vipnetcomm.lock_screen.databinding.ActivitySetupPasscodeBinding
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager
import ru.meldator.vipnetcomm.lock_screen.manage.PasscodeType

class SetupPasscodeActivity : AppCompatActivity() {

    internal enum class State {
        FIRST_ENTER, REENTER
    }

    internal lateinit var binding: ActivitySetupPasscodeBinding

    internal lateinit var passcodeType: PasscodeType

    private lateinit var state: State

    /**
     * SHA-256 digest of the first entry. It is null until the first submit and is restored from
     * the bundle only in REENTER.
     */
    private var enteredHash: ByteArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySetupPasscodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
        binding.toolbar.navigationIcon?.mutate()?.setTint(getColor(R.color.c_icon_on_background))
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // With no bundle both reads fall back to ordinal 0, so a fresh launch starts at the first
        // constant of each enum, which is FIRST_ENTER for the state.
        passcodeType = PasscodeType.values()[savedInstanceState?.getInt(KEY_STATE_TYPE) ?: 0]
        state = State.values()[savedInstanceState?.getInt(KEY_STATE_STATE) ?: 0]
        if (state == State.REENTER) {
            enteredHash = savedInstanceState?.getByteArray(KEY_STATE_ENTERED_HASH)
        }
        setupPasscodeTypeSelector()
        setupPasscodeInput()
        setupMessage()
        // Fixed-length types hide the OK button, so submitting then depends on the passcode view's
        // inputEndListener or the editor action.
        binding.okButton.visibility = if (passcodeType.exactLength != null) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a fingerprint enrolled while the app was paused is picked
        // up. INVISIBLE keeps the layout space, and the submit path treats a non-visible checkbox
        // as unchecked.
        val canAuthenticate = BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        binding.useFingerprint.visibility = if (canAuthenticate) View.VISIBLE else View.INVISIBLE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_STATE_TYPE, passcodeType.ordinal)
        outState.putInt(KEY_STATE_STATE, state.ordinal)
        // The hash is saved only in REENTER, matching the guarded restore in onCreate.
        if (state == State.REENTER) {
            outState.putByteArray(KEY_STATE_ENTERED_HASH, enteredHash)
        }
        super.onSaveInstanceState(outState)
    }

    internal fun onSubmitInput() {
        fun sha256(text: String): ByteArray {
            // String.toByteArray uses UTF-8 by default, so the same text always gives the same
            // digest.
            val messageDigest  = MessageDigest.getInstance("SHA-256")
            return messageDigest.digest(text.toByteArray())
        }
        when (state) {
            State.FIRST_ENTER -> {
                enteredHash = sha256(binding.passcode.text!!.toString())
                binding.passcode.text!!.clear()
                // After switching to REENTER the selector is rebuilt so it becomes disabled, and
                // the message changes to the re-enter prompt.
                state = State.REENTER
                setupPasscodeTypeSelector()
                setupMessage()
            }
            State.REENTER -> {
                // contentEquals compares the array contents. A null hash makes the check false, so
                // it takes the mismatch path.
                if (enteredHash?.contentEquals(sha256(binding.passcode.text!!.toString())) == true) {
                    val password = binding.passcode.text!!.toString()
                    binding.passcode.text?.clear()
                    AuthManager.setupPassword(this, password, passcodeType)
                    // RESULT_OK is set before the optional background step, so every exit after a
                    // match reports success.
                    setResult(Activity.RESULT_OK)
                    if (binding.useFingerprint.visibility == View.VISIBLE && binding.useFingerprint.isChecked) {
                        binding.progress.visibility = View.VISIBLE
                        // Runs on the io scheduler and finishes on the main thread whether it
                        // succeeds or fails, so an error here still closes the screen with
                        // RESULT_OK.
                        Completable.fromRunnable {
                            AuthManager.setupEncodedPassword(this@SetupPasscodeActivity, password)
                        }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                finish()
                            }, {
                                finish()
                            })
                    } else {
                        finish()
                    }
                } else {
                    // The state stays REENTER, so the next try is checked against the same
                    // first-entry hash.
                    binding.passcode.text?.clear()
                    // CycleInterpolator(2) swings the message around a 10 px offset over two
                    // cycles in 200 ms. The end listener then resets translationX to 0.
                    binding.message.animate().translationX(10f)
                        .setInterpolator(CycleInterpolator(2.toFloat())).setDuration(200).setListener(
                            object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    binding.message.translationX = 0f
                                }
                            }
                        )
                }
            }
        }
    }

    private fun setupPasscodeInput() {
        binding.passcode.softInputAvailable = true
        // Submits only a complete PIN or a non-empty password
        fun onOkButton(): Boolean {
            // Traces: exactLength 4 with 3 chars returns false, and with 4 chars it submits. A
            // null exactLength with empty text returns false, and with any text it submits.
            // Returning true marks the editor action as handled.
            if (passcodeType.exactLength == null || passcodeType.exactLength != binding.passcode.text!!.length) {
                if (passcodeType.exactLength != null || binding.passcode.text!!.isEmpty()) {
                    return false
                }
            }
            onSubmitInput()
            return true
        }
        // Calls onSubmitInput directly, without onOkButton's length check.
        binding.passcode.inputEndListener = {
            onSubmitInput()
        }
        binding.passcode.setOnEditorActionListener { _, _, _ -> onOkButton() }
        binding.okButton.setOnClickListener {
            onOkButton()
        }
    }

    private fun setupMessage() {
        // The prompt depends on both the pass and the type, giving six strings in all.
        binding.message.text = getString(when (state) {
            State.FIRST_ENTER -> {
                when (passcodeType) {
                    PasscodeType.PIN_4 -> R.string.passcode_setup_pin_4
                    PasscodeType.PIN_6 -> R.string.passcode_setup_pin_6
                    PasscodeType.PASSWORD -> R.string.passcode_setup_password
                }
            }
            State.REENTER -> {
                when (passcodeType) {
                    PasscodeType.PIN_4 -> R.string.passcode_reenter_pin_4
                    PasscodeType.PIN_6 -> R.string.passcode_reenter_pin_6
                    PasscodeType.PASSWORD -> R.string.passcode_reenter_password
                }
            }
        })
    }

    private fun onPasscodeTypeChanged(newType: PasscodeType) {
        passcodeType = newType
        binding.passcode.run {
            // Clearing discards partial input typed under the previous type before the new type
            // applies.
            text?.clear()
            passcodeType = newType
        }


        setupMessage()
        binding.okButton.visibility = if (passcodeType.exactLength != null) View.GONE else View.VISIBLE
    }

    private fun setupPasscodeTypeSelector() {
        // The listener is detached first, so swapping the adapter and selection is not reported to
        // onPasscodeTypeChanged through a previously attached listener.
        binding.passcodeTypeSelector.onItemSelectedListener = null
        // The labels follow PasscodeType.values() order, so a spinner position equals the enum
        // ordinal. setSelection(ordinal) and values()[position] both rely on this.
        binding.passcodeTypeSelector.adapter = ArrayAdapter(this, R.layout.passcode_type_spinner_item, PasscodeType.values().map {
            getString(when (it) {
                PasscodeType.PIN_4 -> R.string.passcode_pin_4
                PasscodeType.PIN_6 -> R.string.passcode_pin_6
                PasscodeType.PASSWORD -> R.string.passcode_password
            })
        }).apply {
            setDropDownViewResource(R.layout.passcode_type_spinner_dropdown_item)
        }
        binding.passcodeTypeSelector.setSelection(passcodeType.ordinal)
        if (state == State.FIRST_ENTER) {
            binding.passcodeTypeSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    onPasscodeTypeChanged(PasscodeType.values()[position])
                }
            }
        } else {
            binding.passcodeTypeSelector.run {
                // mutate keeps the zero alpha from reaching other users of the same background
                // drawable. The hidden background plus isEnabled false shows the chosen type as
                // fixed text.
                background.mutate().alpha = 0
                isEnabled = false
            }
        }
    }

    companion object {
        /**
         * Bundle keys shared by onCreate and onSaveInstanceState. Type and state are stored as
         * ordinals, so reordering either enum changes what a saved bundle restores.
         */
        private const val KEY_STATE_TYPE = "key_state_type"
        private const val KEY_STATE_STATE = "key_state_state"
        private const val KEY_STATE_ENTERED_HASH = "key_state_entered_hash"
    }

}
