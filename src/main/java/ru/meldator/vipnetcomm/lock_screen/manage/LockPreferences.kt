/*
 * Persists lock settings, password data and the failed unlock count in a private shared
 * preferences file named "lock". Byte arrays are stored as Base64 strings without line breaks, and
 * the passcode type is stored as its enum ordinal. Each setter writes one key through an edit
 * block.
 */
package ru.meldator.vipnetcomm.lock_screen.manage

import android.content.Context
import android.util.Base64
import androidx.core.content.edit

class LockPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("lock", Context.MODE_PRIVATE)

    /**
     * Setting null stores a null string, which removes the key; reading a missing key yields null.
     */
    var hashPassword: ByteArray?
        get() {
            val base64password = preferences.getString(KEY_HASH_PASSWORD, null)
            return base64password?.let { Base64.decode(base64password, Base64.NO_WRAP) }
        }
        set(value) {
            preferences.edit {
                putString(KEY_HASH_PASSWORD, value?.let {
                    Base64.encodeToString(value, Base64.NO_WRAP)
                })
            }
        }

    /**
     * Stored as the ordinal, so reordering PasscodeType changes what saved values mean. A missing
     * key reads as index 0, which is PIN_4, and an index outside the enum throws.
     */
    var passwordType: PasscodeType
        get() {
            val index = preferences.getInt(KEY_PASSWORD_TYPE, 0)
            return PasscodeType.values()[index]
        }
        set(value) {
            preferences.edit {
                putInt(KEY_PASSWORD_TYPE, value.ordinal)
            }
        }

    var encodedPassword: ByteArray?
        get() {
            val base64password = preferences.getString(KEY_ENCODED_PASSWORD, null)
            return base64password?.let { Base64.decode(base64password, Base64.NO_WRAP) }
        }
        set(value) {
            preferences.edit {
                putString(KEY_ENCODED_PASSWORD, value?.let {
                    Base64.encodeToString(value, Base64.NO_WRAP)
                })
            }
        }

    /**
     * Defaults to Integer.MAX_VALUE milliseconds, about 24.8 days, when never set.
     */
    var autoLockTimeout: Long
        get() = preferences.getLong(KEY_AUTO_LOCK_TIMEOUT, AUTO_LOCK_TIMEOUT_DEFAULT)
        set(value) {
            preferences.edit {
                putLong(KEY_AUTO_LOCK_TIMEOUT, value)
            }
        }

    var hideContent: Boolean
        get() = preferences.getBoolean(KEY_HIDE_CONTENT, false)
        set(value) {
            preferences.edit {
                putBoolean(KEY_HIDE_CONTENT, value)
            }
        }

    val unlockAttempts: Int
        get() {
            return preferences.getInt(KEY_UNLOCK_ATTEMPTS, 0)
        }

    fun clearUnlockAttempts() {
        preferences.edit {
            putInt(KEY_UNLOCK_ATTEMPTS, 0)
        }
    }

    /**
     * Reads the current count and writes it plus one, so 2 becomes 3.
     */
    fun incrementUnlockAttempts() {
        preferences.edit {
            putInt(KEY_UNLOCK_ATTEMPTS, unlockAttempts + 1)
        }
    }

    companion object {
        private const val KEY_HASH_PASSWORD = "hash_password"
        private const val KEY_PASSWORD_TYPE = "password_type"
        private const val KEY_ENCODED_PASSWORD = "encoded_password"
        private const val KEY_UNLOCK_ATTEMPTS = "unlock_attempts"
        private const val KEY_HIDE_CONTENT = "hide_content"
        private const val KEY_AUTO_LOCK_TIMEOUT = "auto_lock_timeout"
        private const val AUTO_LOCK_TIMEOUT_DEFAULT = Integer.MAX_VALUE.toLong()
    }
}
