/*
 * Shows backup and restore options, loading two data-size estimates in the background and chaining
 * screens through activity results. On creation it subscribes to two size queries on the io
 * scheduler and renders their results on the main thread. The shared CompositeDisposable is
 * disposed in onDestroy, so late results no longer touch the views. The backup button opens a
 * directory chooser, and the returned path starts the backup screen with the two switch states.
 * The restore button opens a file chooser, whose path starts the restore screen, and a successful
 * backup or restore shows a toast.
 */
package ru.meldator.vipnetcomm.backup.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.backup.file_chooser.FileChooserActivity
import ru.meldator.vipnetcomm.backup.perform_backup.BackupActivity
import ru.meldator.vipnetcomm.backup.perform_restore.RestoreActivity
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.databinding.ActivityBackupSettingsBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.core.UserDataTypeFlags

class BackupSettingsActivity : BaseActivity() {
    companion object {
        internal val L = LoggerFactory.getLogger(BackupSettingsActivity::class.java.simpleName)

        /**
         * Request codes must stay distinct, because onActivityResult dispatches on them to tell
         * chooser results from backup and restore completions.
         */
        private const val REQUEST_CODE_CHOOSE_DIRECTORY = 159
        private const val REQUEST_CODE_CHOOSE_FILE = 160
        private const val REQUEST_CODE_BACKUP = 161
        private const val REQUEST_CODE_RESTORE = 162

        // Data categories passed to RxCore.userDataTotalSize
        private const val DATA_CATEGORY_BASE = UserDataTypeFlags.DATABASE or UserDataTypeFlags.AVATARS
        private const val DATA_CATEGORY_FILES = UserDataTypeFlags.FILES
    }

    private lateinit var binding: ActivityBackupSettingsBinding
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackupSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar(binding.toolbar)

        // The compress switch gets fixed text here, while the include-files switch gets its text
        // only once the files size arrives.
        with(binding) {
            backupCompress.text = getSwitchText(
                getString(R.string.backup_settings_compress),
                getString(R.string.backup_settings_compress_description)
            )
        }

        val instance = RxCore.getInstance(this)
        // On error the failure is only logged, and the size label keeps whatever text the layout
        // gave it.
        disposables.add(instance
            .userDataTotalSize(DATA_CATEGORY_BASE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setupBaseBackupSize(it) }, { L.error(it.toString(), it) }))

        disposables.add(instance
            .userDataTotalSize(DATA_CATEGORY_FILES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setupFilesBackupSize(it) }, { L.error(it.toString(), it) }))

        with(binding) {
            backupButton.setOnClickListener {
                val intent = FileChooserActivity.intent(this@BackupSettingsActivity, FileChooserActivity.Mode.DIRECTORY)
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_DIRECTORY)
            }

            restoreButton.setOnClickListener {
                val intent = FileChooserActivity.intent(this@BackupSettingsActivity, FileChooserActivity.Mode.FILE)
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE)
            }
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result, including cancelling a chooser, goes to the base class and starts
        // nothing.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // Both chooser modes return the path under this same extra key, and null data or a missing
        // extra gives null.
        val selectedPath = data?.getStringExtra("key_extra_selected_path")

        when (requestCode) {
            REQUEST_CODE_CHOOSE_DIRECTORY -> {
                L.debug("selected directory: $selectedPath")
                // A null path skips the next screen without any message.
                selectedPath?.let {
                    // The switch states are read when the result arrives, so toggling them while
                    // the chooser is open still takes effect.
                    val intent = BackupActivity.intent(
                        this,
                        selectedPath,
                        binding.backupIncludeFiles.isChecked,
                        binding.backupCompress.isChecked,
                    )
                    startActivityForResult(intent, REQUEST_CODE_BACKUP)
                }
            }

            // This toast appears only when the backup screen returned RESULT_OK, since other
            // results leave earlier.
            REQUEST_CODE_BACKUP -> Toast.makeText(this, R.string.backup_success, Toast.LENGTH_SHORT).show()

            REQUEST_CODE_CHOOSE_FILE -> {
                L.debug("selected file: $selectedPath")
                selectedPath?.let {
                    val intent = RestoreActivity.intent(this, selectedPath)
                    startActivityForResult(intent, REQUEST_CODE_RESTORE)
                }
            }

            REQUEST_CODE_RESTORE -> Toast.makeText(this, R.string.restore_success, Toast.LENGTH_SHORT).show()

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setupBaseBackupSize(size: Long) {
        // The size is converted to binary megabytes, so 5242880 bytes becomes 5.0.
        val sizeInMb = size.toFloat() / 1024 / 1024

        binding.backupBaseSize.text = getString(
            R.string.backup_size_label_base,
            sizeInMb,
            getString(R.string.filesize_metric_mb)
        )
    }

    private fun setupFilesBackupSize(size: Long) {
        binding.backupIncludeFiles.text = getSwitchText(
            getString(R.string.backup_settings_include_files),
            getString(
                R.string.backup_size_label_addition,
                size.toFloat() / 1024 / 1024,
                getString(R.string.filesize_metric_mb)
            )
        )
    }

    /**
     * Builds a two-line label whose second line is drawn in a muted colour at 90% size.
     */
    private fun getSwitchText(title: String, description: String): SpannableString {
        val result = SpannableString("$title\n$description")

        val textColorSpan = ForegroundColorSpan(getColor(R.color.c_text_2))
        val relativeSizeSpan = RelativeSizeSpan(0.9f)
        // The description starts right after the title and the newline: a title of 8 characters
        // puts it at index 9. Exclusive spans do not extend to text inserted at their edges.
        val textStart = result.length - description.length
        result.setSpan(textColorSpan, textStart, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.setSpan(relativeSizeSpan, textStart, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return result
    }
}
