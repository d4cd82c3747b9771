/*
 * Shows a single-choice dialog of three night modes and preselects the one stored in
 * ApplicationPreferences. On OK it passes the chosen AppCompatDelegate mode to a Callback, looking
 * first at the parent fragment and then at the host activity. This dialog only reports the choice;
 * it does not apply or save the mode itself.
 */
package ru.meldator.vipnetcomm.tabs.profile

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.application.ApplicationPreferences

class SelectThemeDialog : DialogFragment() {
    interface Callback {
        fun onNightModeSelected(mode: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The order sets list positions: 0 follows the system, 1 is light and 2 is dark.
        val nightModes = arrayOf(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES)
        val modeNames = nightModes.map {
            getString(when(it) {
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> R.string.theme_system
                AppCompatDelegate.MODE_NIGHT_NO -> R.string.theme_light
                AppCompatDelegate.MODE_NIGHT_YES -> R.string.theme_dark
                else -> throw RuntimeException()
            })
        }.toTypedArray()

        val settings = ApplicationPreferences(context)
        // A stored mode matching none of the three gives -1, so no item starts checked.
        var currentThemeIndex = nightModes.indexOfFirst { it == settings.nightMode }

        // Clicking an item only updates currentThemeIndex. OK reads it to report the mode, while
        // Cancel just dismisses, so the choice is dropped.
        val dlg = AlertDialog.Builder(context!!)
            .setTitle(R.string.theme_selection_title)
            .setSingleChoiceItems(modeNames, currentThemeIndex, { dlg, which ->
                currentThemeIndex = which
            })
            .setNegativeButton(R.string.action_cancel, { dlg, _ -> dismiss() })
            .setPositiveButton(R.string.dialog_ok, { dlg, _ ->
                dismiss()
                (parentFragment as? Callback ?: activity as? Callback)?.onNightModeSelected(nightModes[currentThemeIndex])
            })
            .create()

        return dlg
    }
}
