/*
 * Holds the debug screen's settings. One is an error-hiding flag stored in the private
 * "debug_settings" preferences file. The other is a connection-service flag, passed through to
 * ConnectionServiceUsage.
 */
package ru.meldator.vipnetcomm.debugSettings;

import android.content.Context;
import android.content.SharedPreferences;

import ru.meldator.ConnectionServiceUsage;

public class DebugPreferences {

    private static final String KEY_HIDE_ERRORS = "hide_errors";
    private final SharedPreferences sharedPreferences;
    private final ConnectionServiceUsage connectionServiceUsage;

    public DebugPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("debug_settings", Context.MODE_PRIVATE);
        connectionServiceUsage = new ConnectionServiceUsage(context);
    }

    public boolean areErrorsHidden() {
        // Defaults to true, so errors count as hidden until false has been stored.
        return sharedPreferences.getBoolean(KEY_HIDE_ERRORS, true);
    }

    public void setErrorsHidden(boolean hideErrors) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so an
        // immediate areErrorsHidden() already returns the new value.
        sharedPreferences.edit().putBoolean(KEY_HIDE_ERRORS, hideErrors).apply();
    }

    public void setUseConnectionService(boolean connectionService) {
        connectionServiceUsage.setUseConnectionService(connectionService);
    }

    public boolean getUseConnectionService() {
        return connectionServiceUsage.getUseConnectionService();
    }

}
