/*
 * Guards the lock-screen passcode in two forms: a salted SHA-512 hash in LockPreferences for
 * checking typed passcodes, and an RSA-OAEP ciphertext of it for biometric unlock. The ciphertext
 * is made with a keystore key pair whose private half needs user authentication. It can only be
 * decoded through the cipher wrapped by getCryptoObject, authenticated by BiometricPrompt and then
 * passed to decodePassword. setupPassword must come first, because setupEncodedPassword refuses
 * without a stored hash and a matching passcode.
 */
package ru.meldator.vipnetcomm.lock_screen.manage

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricPrompt
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import org.slf4j.LoggerFactory

object AuthManager {

	private val L = LoggerFactory.getLogger(AuthManager::class.java.simpleName)

	private const val KEY_ALIAS_LOCK_PASS = "ru.meldator.vipnetcomm.lock_screen.LOCK_PASS"
	private const val ANDROID_KEY_STORE = "AndroidKeyStore"
	private const val ALGORITHM = "RSA"
	private const val BLOCK_MODE = "ECB"
	private const val ENCRYPTION_PADDING = "OAEPPadding"
	/**
	 * The Android keystore must be loaded, with a null parameter, before any entry can be read or
	 * created.
	 */
	private val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

	@Throws(Exception::class)
	private fun generateKeyPair() {

		val purposes = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT

		val keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM, keyStore.provider)

		// Requiring user authentication with no validity window means each use of the private key
		// needs a biometric confirmation bound to the cipher, and enrolling new biometrics can
		// later make the key permanently invalid.
		val algorithmParameterSpec = KeyGenParameterSpec.Builder(KEY_ALIAS_LOCK_PASS, purposes)
				.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
				.setEncryptionPaddings(ENCRYPTION_PADDING)
				.setUserAuthenticationRequired(true)
				.build()

		keyPairGenerator.apply {
			initialize(algorithmParameterSpec)
			generateKeyPair()
		}
	}

	private fun getCipher(): Cipher {
		val algorithm = "$ALGORITHM/$BLOCK_MODE/OAEPWithSHA-256AndMGF1Padding"
		return Cipher.getInstance(algorithm)
	}

	private fun getEncodeCipher(): Cipher {
		val cipher = getCipher()

		val certificate = keyStore.getCertificate(KEY_ALIAS_LOCK_PASS)
		val publicKey = certificate.publicKey
		// Rebuilding the public key from its encoded bytes gives a key outside the keystore, so
		// encryption runs without the authentication the key pair demands.
		val unrestrictedPublicKey =
			KeyFactory.getInstance(publicKey.algorithm).generatePublic(X509EncodedKeySpec(publicKey.encoded))

		val spec = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)

		cipher.init(Cipher.ENCRYPT_MODE, unrestrictedPublicKey, spec)

		return cipher
	}

	@Throws(Exception::class)
	private fun getDecodeCipher(): Cipher {
		val cipher = getCipher()

		// Keystore entries are read with a null password; if the alias is missing, getKey returns
		// null and the cast throws.
		val privateKey = keyStore.getKey(KEY_ALIAS_LOCK_PASS, null) as PrivateKey

		cipher.init(Cipher.DECRYPT_MODE, privateKey)

		return cipher
	}

	private fun deleteKeyPair() {
		try {
			keyStore.deleteEntry(KEY_ALIAS_LOCK_PASS)
		} catch (e: Exception) {
			L.error(e.toString(), e)
		}
	}

	@Throws(Exception::class)
	private fun encode(input: ByteArray): ByteArray {
		generateKeyPair()
		return getEncodeCipher().doFinal(input)
	}

	private fun hash(context: Context, input: ByteArray): ByteArray {
		// The package name acts as a fixed salt: passcode "1234" in package "a.b" is hashed as the
		// bytes of "1234a.b".
		val additionalInput = context.packageName.toByteArray()
		val hashingInput = input + additionalInput
		return MessageDigest.getInstance("SHA-512").digest(hashingInput)
	}

	fun setupPassword(context: Context, password: String, type: PasscodeType): Boolean {
		val lockPreferences = LockPreferences(context)

		lockPreferences.hashPassword = hash(context, password.toByteArray())
		lockPreferences.passwordType = type

		lockPreferences.clearUnlockAttempts()
		L.debug("new password set")

		return true
	}

	fun checkPassword(context: Context, password: String): Boolean {
		val result = if (isPasswordSet(context)) {
			val hash = hash(context, password.toByteArray())
			// The non-null assertion holds because isPasswordSet has just seen a stored hash.
			Arrays.equals(hash, LockPreferences(context).hashPassword!!)
		} else {
			L.warn("password is not set on check")
			false
		}

		L.debug("check password result: $result")
		return result
	}

	fun setupEncodedPassword(context: Context, password: String): Boolean {
		if (!isPasswordSet(context)) {
			L.warn("password is not set on setup encoded password")
			return false
		}

		if (checkPassword(context, password)) {
			return try {
				// Dropping the old pair first means any earlier ciphertext can no longer be
				// decoded, and it is overwritten just below.
				deleteKeyPair()
				generateKeyPair()
				// RSA-OAEP only accepts input shorter than the key modulus minus the padding
				// overhead, so an overlong passcode throws here and the method returns false.
				val encodedPassword = encode(password.toByteArray())
				LockPreferences(context).encodedPassword = encodedPassword
				L.debug("new encoded password set")
				true
			} catch (e: Exception) {
				L.error(e.toString(), e)
				false
			}
		} else {
			L.warn("passwords is not equals")
		}
		return false
	}

	@Throws(KeyPermanentlyInvalidatedException::class, Exception::class)
	fun getCryptoObject(context: Context) = BiometricPrompt.CryptoObject(getDecodeCipher())

	fun decodePassword(context: Context, cipher: Cipher): String? {
		val lock = try {
			// The cipher must come from getCryptoObject after a successful biometric prompt. A
			// missing ciphertext or an unauthenticated cipher fails here and yields null.
			val encodedPassword = cipher.doFinal(LockPreferences(context).encodedPassword)
			String(encodedPassword)
		} catch (e: Exception) {
			L.error(e.toString(), e)
			null
		}

		L.debug("decode password result: ${lock != null}")
		return lock
	}

	fun deletePassword(context: Context) {
		// Removing the key and both stored forms leaves isPasswordSet and isEncodedPasswordSaved
		// returning false.
		deleteKeyPair()
		LockPreferences(context).apply {
			hashPassword = null
			encodedPassword = null
			clearUnlockAttempts()
		}
		L.debug("delete password completed")
	}

	fun deleteEncodedPasswordOnly(context: Context) {
		// The hash stays, so passcode unlock keeps working while biometric unlock is off until
		// setupEncodedPassword runs again.
		deleteKeyPair()
		LockPreferences(context).apply {
			encodedPassword = null
		}
		L.debug("delete encoded password completed")
	}

	fun isKeyInvalidated(): Boolean {
		// Only a permanently invalidated key counts as true; a missing key or any other failure
		// reports false.
		val result = try {
			getDecodeCipher()
			false
		} catch (e: KeyPermanentlyInvalidatedException) {
			L.error(e.toString())
			true
		} catch (e: Exception) {
			L.error(e.toString())
			false
		}

		L.debug("is key invalidated: $result")
		return result
	}

	fun isPasswordSet(context: Context): Boolean {
		return LockPreferences(context).hashPassword != null
	}

	fun isEncodedPasswordSaved(context: Context): Boolean {
		// Both the key alias and the stored ciphertext are needed, since deleteKeyPair can remove
		// the key while the ciphertext remains.
		return keyStore.containsAlias(KEY_ALIAS_LOCK_PASS) && LockPreferences(context).encodedPassword != null
	}

	fun getPasscodeType(context: Context): PasscodeType {
		return LockPreferences(context).passwordType
	}
}
