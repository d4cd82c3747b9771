/*
 * Shows a dialog with the details of one backup file, whose path comes from the arguments that
 * create sets. onCreateDialog reads the backup's info through RxCore, fills the view binding, and
 * picks the buttons by validity. A hosting activity that implements Callback gets the path when
 * the start button is pressed and a notice on every dismiss. A failed read is logged and replaced
 * by a placeholder BackupInfo, so the dialog still opens.
 */
package ru.meldator.vipnetcomm.backup

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.File
import java.util.Date
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.BackupDetailsBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.core.BackupInfo

class BackupDetailsFragment : DialogFragment() {

    interface Callback {
        fun onBackupFileSelected(path: String)
        fun onDismiss() {}
    }

    companion object {
        private const val ARG_KEY_PATH = "backup_file_path"
        private val L = LoggerFactory.getLogger(BackupDetailsFragment::class.java.simpleName)

        /**
         * Build the fragment through this method, because onCreateDialog throws when the path
         * argument is missing; the arguments Bundle also survives fragment recreation.
         */
        fun create(backupFilePath: String): BackupDetailsFragment {
            val fragment = BackupDetailsFragment()
            val args = Bundle()
            args.putString(ARG_KEY_PATH, backupFilePath)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Throws RuntimeException when the arguments or the path inside them are absent, before any
     * reading or inflating happens.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val backupFilePath: String
        val args = arguments
        if (args != null) {
            val path = args.getString(ARG_KEY_PATH)
            if (path != null) {
                backupFilePath = path
            } else {
                throw RuntimeException("path to backup file is null")
            }
        } else {
            throw RuntimeException("path to backup file is null")
        }


        // Any exception from readBackupInfo is logged, and a placeholder made of empty strings and
        // a false flag takes its place.
        val backupInfo = try {
            RxCore.getInstance(context).core().readBackupInfo(backupFilePath).also {
                L.debug("backup info: $it")
            }
        } catch (e: Exception) {
            L.error(e.toString(), e)
            BackupInfo("", "", -1, 0, 0, false)
        }

        // an invalid backup without version and platform has nothing to show in the info block
        fun BackupInfo.isEmpty() = !isValid && version.isEmpty() && platform.isEmpty()

        val viewBinding = BackupDetailsBinding.inflate(LayoutInflater.from(context))
        // Shows only the file name, for example "/sdcard/a/b.bkp" becomes "b.bkp"; a path without
        // a separator is shown whole.
        viewBinding.name.text = backupFilePath.substringAfterLast(File.separatorChar)
        if (backupInfo.isEmpty())
            viewBinding.info.visibility = View.GONE
        else
            viewBinding.info.text = getInfoString(backupInfo)
        // The error line depends only on validity, so an invalid backup that still has a version
        // or platform shows both the info block and the error.
        viewBinding.error.visibility = if (backupInfo.isValid) View.GONE else View.VISIBLE

        val dialogBuilder = AlertDialog.Builder(context!!)
            .setTitle(R.string.backup_details_title)
            .setView(viewBinding.root)

        // Only a valid backup offers start; an invalid one gets a single OK that just dismisses,
        // and the path is never reported.
        if (backupInfo.isValid) {
            dialogBuilder
                .setPositiveButton(R.string.action_start) { _, _ ->
                    (activity as? Callback)?.onBackupFileSelected(backupFilePath)
                }
                .setNegativeButton(R.string.dialog_cancel) { _, _ -> dismiss() }
        } else {
            dialogBuilder.setPositiveButton(R.string.dialog_ok) { _, _ -> dismiss() }
        }

        return dialogBuilder.create()
    }

    /**
     * Forwards every dismissal, including after start, cancel or OK, to the activity when it
     * implements Callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? Callback)?.onDismiss()
    }

    /**
     * Argument order must match the placeholders of backup_details_info. The size is divided by
     * 1024 twice to give megabytes (3145728 gives 3.0), and the time is treated as epoch
     * milliseconds. vipnetId is shown as eight zero-padded uppercase hex digits, so 255 gives
     * "000000FF".
     */
    private fun getInfoString(backupInfo: BackupInfo): String {
        return getString(
            R.string.backup_details_info,
            backupInfo.version,
            backupInfo.platform,
            Date(backupInfo.time),
            backupInfo.size / 1024f / 1024f,
            getString(R.string.filesize_metric_mb),
            String.format("%08X", backupInfo.vipnetId)
        )
    }
}
