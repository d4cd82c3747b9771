/*
 * Stores one flag, whether the device is registered with the monitoring server, in a private
 * SharedPreferences file named "monitoring". MonitoringManager writes it after a register call and
 * reads it for isRegistered.
 */
package ru.meldator.vipnetcomm.monitoring.client;

import android.content.Context;
import android.content.SharedPreferences;

public class MonitoringPreferences {
    private final static String KEY_DEVICE_REGISTERED = "registered";

    private SharedPreferences preferences;

    public MonitoringPreferences(Context context) {
        this.preferences = context.getSharedPreferences("monitoring",
                Context.MODE_PRIVATE);
    }

    /**
     * False until setRegistered has written a value.
     */
    public boolean isRegistered() {
            return preferences.getBoolean(KEY_DEVICE_REGISTERED, false);
        }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public void setRegistered(boolean isRegistered) {
            preferences.edit()
                    .putBoolean(KEY_DEVICE_REGISTERED, isRegistered)
                    .apply();
        }
}
