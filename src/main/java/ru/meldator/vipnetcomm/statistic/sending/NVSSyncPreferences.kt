/*
 * Keeps the sync settings in a private SharedPreferences file named "statistic": the send timeout
 * in milliseconds, the last send time and a monitoring flag. Each getter falls back to a default
 * when its key is absent, and each setter writes one key.
 */
package ru.meldator.vipnetcomm.statistic.sending

import android.content.Context
import androidx.core.content.edit

/**
 * Классс для получения и сохранения настроечных параметров.
 * @param context контекст.
 */
class NVSSyncPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("statistic", Context.MODE_PRIVATE)

    /**
     * Get send timeout in millis
     */
    fun getSendTimeout(): Long {
        return preferences.getLong(KEY_SEND_TIMEOUT, SEND_TIMEOUT_DEFAULT)
    }

    /**
     * Update send timeout
     */
    fun setSendTimeout(timeout: Long) {
        // The edit block applies the change asynchronously, as it does not request a synchronous
        // commit.
        preferences.edit { putLong(KEY_SEND_TIMEOUT, timeout) }
    }

    /**
     * Get last send time
     */
    fun getLastSendTime(): Long {
        return preferences.getLong(KEY_LAST_SEND_TIME, LAST_SEND_TIME_DEFAULT)
    }


    /**
     * Update last send time
     */
    fun setLastSendTime(time: Long) {
        preferences.edit { putLong(KEY_LAST_SEND_TIME, time) }
    }

    fun isMonitoringActive(): Boolean {
        return preferences.getBoolean(KEY_MONITORING_ACTIVE, MONITORING_ACTIVE_DEFAULT)
    }

    fun setMonitoringActive(active: Boolean) {
        preferences.edit { putBoolean(KEY_MONITORING_ACTIVE, active) }
    }

    /**
     * Удалить данные.
     */
    fun clear() {
        // Writes the defaults back instead of removing the keys, so later reads return the same
        // values either way.
        setSendTimeout(SEND_TIMEOUT_DEFAULT)
        setLastSendTime(LAST_SEND_TIME_DEFAULT)
        setMonitoringActive(MONITORING_ACTIVE_DEFAULT)
    }

    companion object {

        /**
         * 1000 × 60 × 60 = 3,600,000 ms, one hour.
         */
        private const val SEND_TIMEOUT_DEFAULT = 1000L * 60 * 60

        private const val LAST_SEND_TIME_DEFAULT = 0L

        private const val MONITORING_ACTIVE_DEFAULT = true

        private const val KEY_SEND_TIMEOUT = "send_timeout"

        private const val KEY_LAST_SEND_TIME = "last_send_time"

        private const val KEY_MONITORING_ACTIVE = "monitoring_active"

    }

}
