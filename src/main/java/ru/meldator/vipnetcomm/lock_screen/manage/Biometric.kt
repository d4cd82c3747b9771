/*
 * Extension functions that let an activity or fragment show a biometric prompt for unlocking with
 * the saved encoded passcode. Both entry points hand a prompt factory to one private launcher. The
 * launcher checks preconditions, builds the decrypting CryptoObject and only then creates and
 * starts the prompt. Results come back through callbacks that are posted to the main thread.
 */
package ru.meldator.vipnetcomm.lock_screen.manage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executors
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.lock_screen.R

fun FragmentActivity.startBiometricDialog(
	onSuccess: (BiometricPrompt.AuthenticationResult) -> Unit,
	onError: ((CharSequence) -> Unit)? = null,
	onFailed: (() -> Unit)? = null
) {
	startBiometricDialog(this) {
		getBiometricPrompt(this, getAuthenticationCallback(onSuccess, onError, onFailed))
	}
}

fun Fragment.startBiometricDialog(
	onSuccess: (BiometricPrompt.AuthenticationResult) -> Unit,
	onError: ((CharSequence) -> Unit)? = null,
	onFailed: (() -> Unit)? = null
) {
	// If the fragment has no context, nothing is shown and no callback fires.
	context?.also {
		startBiometricDialog(it) {
			getBiometricPrompt(this, getAuthenticationCallback(onSuccess, onError, onFailed))
		}
	}
}

private fun startBiometricDialog(context: Context, biometricPromptFactory: () -> BiometricPrompt) {
	val l = LoggerFactory.getILoggerFactory().getLogger("BiometricDialog")

	// The prompt appears only when a key and ciphertext exist, biometrics are usable, and unlock
	// attempts are not at LockManager.MAX_UNLOCK_ATTEMPTS; otherwise the call does nothing.
	if (AuthManager.isEncodedPasswordSaved(context) &&
			BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS &&
			LockManager.unlockAttempts != LockManager.MAX_UNLOCK_ATTEMPTS
	) {
		try {
			val cryptoObject = AuthManager.getCryptoObject(context)

			val promptInfo = BiometricPrompt.PromptInfo.Builder()
					.setTitle(context.getString(R.string.passcode_lock_unlock_fingerprint_title))
					.setNegativeButtonText(context.getString(R.string.action_cancel))
					.build()

			// The factory runs only here, so no prompt object is created when a check or
			// getCryptoObject fails.
			biometricPromptFactory().authenticate(promptInfo, cryptoObject)
		} catch (e: KeyPermanentlyInvalidatedException) {
			l.error(e.toString(), e)
			AuthManager.deleteEncodedPasswordOnly(context)
		} catch (e: Exception) {
			l.error(e.toString(), e)
		}
	}
}

/**
 * One shared background thread runs the callbacks of every prompt.
 */
private val biometricExecutor = Executors.newSingleThreadExecutor()

private fun getBiometricPrompt(activity: FragmentActivity, callback: BiometricPrompt.AuthenticationCallback) =
	BiometricPrompt(activity, biometricExecutor, callback)

private fun getBiometricPrompt(fragment: Fragment, callback: BiometricPrompt.AuthenticationCallback) =
	BiometricPrompt(fragment, biometricExecutor, callback)

private fun getAuthenticationCallback(
	onSuccess: (BiometricPrompt.AuthenticationResult) -> Unit,
	onError: ((CharSequence) -> Unit)? = null,
	onFailed: (() -> Unit)? = null
) = object : BiometricPrompt.AuthenticationCallback() {

	// Callbacks arrive on the prompt's executor thread; results are delivered on the main thread
	private val mainHandler = Handler(Looper.getMainLooper())

	override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
		mainHandler.post {
			onSuccess.invoke(result)
		}
	}

	override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
		// When onError or onFailed is null, that event is dropped without posting anything.
		onError?.let { onErrorAction ->
			mainHandler.post {
				onErrorAction.invoke(errString)
			}
		}
	}

	override fun onAuthenticationFailed() {
		onFailed?.let { onFailedAction ->
			mainHandler.post {
				onFailedAction.invoke()
			}
		}
	}
}
