package ru.meldator.vipnetcomm.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wraps the default shared preferences for a status message, an account-changed flag, a one-shot
 * startup toast and the night mode. Reads go through this class. Writes go through an Editor that
 * chains setters and saves only when apply or commit is called.
 */
public class ApplicationPreferences {

    private static final String KEY_TOAST_ON_STARTUP = "toast_on_startup";
    private static final String KEY_NIGHT_MODE = "night_mode";

    private SharedPreferences sharedPreferences;

    public ApplicationPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String statusMessage() {
        // Returns an empty string when no message has been stored.
        return sharedPreferences.getString("statusMessage", "");
    }

    public boolean isAccountChanged() {
        return sharedPreferences.getBoolean("accountChanged", false);
    }

    /**
     * A read-once value: it returns the stored resource and immediately resets it to 0, so 0 means
     * no toast. For example, after storing 42, the first call returns 42 and the next returns 0.
     */
    public int popToastOnStartupMessageRes() {
        int messageRes = sharedPreferences.getInt(KEY_TOAST_ON_STARTUP, 0);
        // The reset uses apply, so it is written asynchronously, but the in-memory preferences
        // already show 0 on the next read.
        edit().setToastOnStartupMessageRes(0).apply();
        return messageRes;
    }

    public int getNightMode() {
        // Returns -1 when night mode has never been set.
        return sharedPreferences.getInt(KEY_NIGHT_MODE, -1);
    }

    /**
     * Each call wraps a new underlying editor, so changes made through separate edit() calls are
     * saved independently.
     */
    public Editor edit() {
        return new Editor(sharedPreferences.edit());
    }

    /**
     * Every setter returns this for chaining; nothing is written until apply or commit is called.
     */
    public static class Editor {
        private SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor statusMessage(String message) {
            editor.putString("statusMessage", message);
            return this;
        }

        public Editor accountChanged(boolean isChanged) {
            editor.putBoolean("accountChanged", isChanged);
            return this;
        }

        public Editor setToastOnStartupMessageRes(int messageRes) {
            this.editor.putInt(KEY_TOAST_ON_STARTUP, messageRes);
            return this;
        }

        public Editor setNightMode(int nightMode) {
            this.editor.putInt(KEY_NIGHT_MODE, nightMode);
            return this;
        }

        public void apply() {
            // Writes asynchronously to disk, with the in-memory values updated at once.
            editor.apply();
        }

        public void commit() {
            // Writes synchronously on the calling thread; its success flag is dropped.
            editor.commit();
        }
    }
}
