/*
 * Shows a lock screen inside the bubble chat that removes itself once the user authenticates, by
 * biometrics or by a typed passcode. onCreateView inflates the binding, fetches the vibrator and
 * wires the passcode field, so every later method needs binding to be set. A biometric success in
 * onStart and a correct passcode both pass through LockManager.unlock and then close, which
 * removes this fragment with a transaction. A wrong passcode refreshes the attempts label,
 * vibrates, clears the field and shakes the error label. Once LockManager.MAX_UNLOCK_ATTEMPTS is
 * reached, the field is disabled.
 */
package ru.meldator.vipnetcomm.chats.bubble_chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.FragmentBubbleLockedBinding
import ru.meldator.vipnetcomm.lock_screen.LockScreenActivity
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager
import ru.meldator.vipnetcomm.lock_screen.manage.startBiometricDialog

/**
 * Фрагмент с экраном блокировки
 */
class BubbleLockedFragment : Fragment() {
    private lateinit var binding: FragmentBubbleLockedBinding
    private val logger: Logger = LoggerFactory.getLogger(LockScreenActivity::class.java.simpleName)
    private var vibrator: Vibrator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBubbleLockedBinding.inflate(inflater, container, false)
        // This is null when there is no context or no such service, and onWrongPassword then skips
        // vibration through the ?. call.
        vibrator = context?.let { ContextCompat.getSystemService(it, Vibrator::class.java) }
        configurePasswordInput()
        updateAttemptsLabel()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The biometric prompt opens on every start. Only a result with a cipher that decodes to a
        // password LockManager.unlock accepts leads to close, posted to the root view's queue. Any
        // other outcome leaves the passcode screen in place.
        context?.let { context ->
            startBiometricDialog({ result ->
                result.cryptoObject?.cipher?.let { cipher ->
                    AuthManager.decodePassword(context, cipher)?.let { password ->
                        if (LockManager.unlock(context, password)) {
                            // все хорошо
                            binding.root.post {
                                close()
                            }
                        }
                    }
                }
            })
        }
    }

    private fun configurePasswordInput() {
        context?.let { context ->
            binding.passcode.passcodeType = AuthManager.getPasscodeType(context)
            binding.passcode.softInputAvailable = true
            binding.passcode.requestFocus()
            ContextCompat.getSystemService(context, InputMethodManager::class.java)
                ?.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY
                )

            // The passcode view's input-end callback, the keyboard editor action and the OK button
            // all call this, so they share one path: unlock, or refresh the label and react to the
            // failure.
            val tryUnlock = { input: String ->
                if (LockManager.unlock(context, input)) {
                    close()
                } else {
                    updateAttemptsLabel()
                    onWrongPassword()
                }
            }
            binding.passcode.inputEndListener = tryUnlock
            binding.passcode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The error label hides as soon as new text is typed. Clearing the field
                    // leaves it visible, because the text is then empty.
                    if (s != null && s.isNotEmpty())
                        binding.wrangPassword.visibility = View.GONE
                }
            })
            // A null event, as soft-keyboard actions send, or a key-down event tries the current
            // text. Key-up is ignored so that one press is not tried twice. Returning true
            // consumes every action.
            binding.passcode.setOnEditorActionListener { _, _, event ->
                if (event == null || event.action == KeyEvent.ACTION_DOWN)
                    tryUnlock(binding.passcode.text?.toString() ?: "")
                true
            }
            binding.okButton.setOnClickListener {
                tryUnlock(binding.passcode.text?.toString() ?: "")
            }
        }
    }

    internal fun onWrongPassword() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        500, VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(500)
            }
        } catch (e: Exception) {
            logger.error(e.toString(), e)
        }
        binding.passcode.text?.clear()
        with(binding.wrangPassword) {
            visibility = View.VISIBLE
            // CycleInterpolator(2F) makes the 200 ms move to 10 px swing back and forth twice.
            // translationX is reset at the end so the label comes to rest at its place.
            animate().translationX(10F).setInterpolator(CycleInterpolator(2F)).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    translationX = 0F
                }
            })
        }
    }

    internal fun updateAttemptsLabel() {
        val attempts = LockManager.unlockAttempts
        // INVISIBLE hides the label before the first failure but keeps its layout space.
        binding.attemptsLabel.visibility = if (attempts == 0) View.INVISIBLE else View.VISIBLE
        // For example, with a maximum of 3 and 1 attempt used, the format gets 2. At or above the
        // maximum, the OK button is removed and the field is disabled.
        binding.attemptsLabel.text = if (attempts < LockManager.MAX_UNLOCK_ATTEMPTS) {
            getString(R.string.passcode_lock_attempts_count_format, LockManager.MAX_UNLOCK_ATTEMPTS - attempts)
        } else {
            binding.okButton.visibility = View.GONE
            binding.passcode.isEnabled = false
            getString(R.string.passcode_lock_attempts_count_max)
        }
    }


    internal fun close() {
        // Each ?. makes this do nothing when the fragment is detached. commit schedules the
        // removal rather than running it at once.
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }
}
