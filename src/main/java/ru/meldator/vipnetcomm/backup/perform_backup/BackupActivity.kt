/*
 * Runs a user-data backup into a directory on a dialog-style screen, showing the percent done,
 * letting the user cancel, and turning failures into either a not-enough-space message or a retry
 * prompt. Callers build the launch intent with intent(); onCreate reads its extras and calls
 * startBackup, whose progress, error and completion callbacks arrive on the main thread and drive
 * setState. Cancel calls terminateUserDataWork on an io thread, which sets terminateCompleted. The
 * completion callback reads that flag to decide between finishing with RESULT_OK and finishing
 * without a result.
 */
package ru.meldator.vipnetcomm.backup.perform_backup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.ActivityBackupBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.UserDataWorkException
import ru.meldator.vipnetconnectwrapper.core.UserDataWorkSubscriber

class BackupActivity : AppCompatActivity() {

    companion object {
        private val L = LoggerFactory.getLogger(BackupActivity::class.java.simpleName)

        private const val KEY_PATH = "key_path"
        private const val KEY_INCLUDE_FILES = "key_include_files"
        private const val KEY_COMPRESS = "key_compress"

        /**
         * If the path extra is absent, onCreate finishes at once; the two flags default to false
         * when missing.
         */
        fun intent(context: Context, path : String, includeFiles : Boolean, compress : Boolean): Intent {
            return Intent(context, BackupActivity::class.java).apply {
                putExtra(KEY_PATH, path)
                putExtra(KEY_INCLUDE_FILES, includeFiles)
                putExtra(KEY_COMPRESS, compress)
            }
        }
    }

    private lateinit var binding: ActivityBackupBinding
    private lateinit var rxCore: RxCore

    private lateinit var directoryPath : String
    private var includeFiles = false
    private var compress = false

    /**
     * Written on an io thread by stopBackup and read on the main thread in the completion
     * callback, hence volatile; startBackup resets it so a retry starts uncanceled.
     */
    @Volatile
    private var terminateCompleted = false
    /**
     * Kept so onDestroy can dispose the running backup; each retry replaces it with the new
     * subscription.
     */
    private var eraseDataWork: Disposable? = null

    enum class State {
        PROGRESS,
        FINISHED_FAILED_NOT_ENOUGH_SPACE,
        FINISHED_FAILED_UNKNOWN
    }

    private var state: State? = null

    /**
     * Every branch sets the visibility of all views and rebinds the buttons it shows, so no click
     * listener from a previous state stays reachable.
     */
    private fun setState(state: State) {
        this.state = state
        when (state) {
            State.PROGRESS -> {
                binding.title.visibility = View.VISIBLE
                binding.progressBar.visibility = View.VISIBLE
                binding.messageText.text = getString(R.string.backup_progress, 0)
                binding.negativeButton.visibility = View.VISIBLE
                binding.negativeButton.setText(R.string.action_cancel)
                // Hiding the button stops a second terminate request; the screen stays until the
                // backup stream ends.
                binding.negativeButton.setOnClickListener {
                    it.visibility = View.GONE
                    stopBackup()
                }
                binding.positiveButton.visibility = View.GONE
            }

            State.FINISHED_FAILED_NOT_ENOUGH_SPACE -> {
                binding.title.visibility = View.GONE
                binding.progressBar.visibility = View.GONE
                binding.messageText.text = getString(R.string.backup_error_message_not_enough_space)
                binding.negativeButton.visibility = View.GONE
                binding.positiveButton.visibility = View.VISIBLE
                binding.positiveButton.text = getString(R.string.dialog_ok)
                binding.positiveButton.setOnClickListener {
                    finish()
                }
            }

            State.FINISHED_FAILED_UNKNOWN -> {
                binding.title.visibility = View.GONE
                binding.progressBar.visibility = View.GONE
                binding.messageText.text = getString(R.string.backup_error_message_unknown)
                binding.negativeButton.visibility = View.VISIBLE
                binding.negativeButton.setText(R.string.action_cancel)
                binding.negativeButton.setOnClickListener {
                    finish()
                }
                binding.positiveButton.visibility = View.VISIBLE
                binding.positiveButton.text = getString(R.string.action_retry)
                binding.positiveButton.setOnClickListener { startBackup() }
            }
        }
    }

    /**
     * Centers the window and stretches it to full width while its height wraps the content.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        window?.apply {
            attributes = attributes?.apply {
                gravity = Gravity.CENTER
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        rxCore = RxCore.getInstance(this)

        // Returning before startBackup ensures directoryPath is never read unassigned.
        val path = intent.getStringExtra(KEY_PATH)
        if (path == null) {
            finish()
            return
        }
        directoryPath = path
        includeFiles = intent.getBooleanExtra(KEY_INCLUDE_FILES, false)
        compress = intent.getBooleanExtra(KEY_COMPRESS, false)

        startBackup()
    }

    private fun startBackup() {
        L.debug("start backup")
        terminateCompleted = false
        setState(State.PROGRESS)
        // The backup runs on an io thread, and callbacks are moved to the main thread so they can
        // touch the views. doAfterTerminate restarts the notificator after an error or a
        // completion, but not when the subscription is disposed.
        eraseDataWork = rxCore.backupUserData(directoryPath, compress, includeFiles)
            .subscribeOn(Schedulers.io())
            .doAfterTerminate {
                L.debug("restarting status notificator")
                rxCore.core().restartNativeStatusNotificator()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { progress ->
                    val progressPercent = (progress * 100f).toInt()
                    L.debug("backup progress: ${progressPercent}")
                    binding.messageText.text = getString(R.string.backup_progress, progressPercent)
                },
                { t ->
                    L.error(t.toString(), t)
                    // Only the NOT_ENOUGH_SPACE code gets its own screen; any other error,
                    // including non-UserDataWorkException ones, offers a retry.
                    if(t is UserDataWorkException && t.errorCode == UserDataWorkSubscriber.ErrorCode.NOT_ENOUGH_SPACE) {
                        setState(State.FINISHED_FAILED_NOT_ENOUGH_SPACE)
                    }
                    else{
                        setState(State.FINISHED_FAILED_UNKNOWN)
                    }
                },
                {
                    L.debug("backup completed, terminate completed: ${terminateCompleted}")
                    // The completion counts as canceled only if the terminate call has already set
                    // the flag; otherwise it is handled as a success.
                    if (terminateCompleted) {
                        onCanceled()
                    } else {
                        onSuccess()
                    }
                })
    }

    /**
     * Disposing stops callbacks from reaching views of a destroyed activity.
     */
    override fun onDestroy() {
        eraseDataWork?.dispose()
        super.onDestroy()
    }

    private fun stopBackup() {
        L.debug("stop backup")
        // The terminate result is not moved to the main thread because it only sets the flag; a
        // failure is only logged, and the backup then ends through its own callbacks.
        rxCore.terminateUserDataWork()
            .subscribeOn(Schedulers.io())
            .subscribe({
                L.debug("stop backup completed")
                terminateCompleted = true
            }, { t ->
                L.error(t.toString(), t)
            })
    }

    private fun onSuccess() {
        // Only success sets RESULT_OK; a cancel finishes with the default RESULT_CANCELED.
        setResult(RESULT_OK)
        finish()
    }

    private fun onCanceled() {
        finish()
    }

    // Back navigation is disabled while the backup is running or showing its result
    override fun onBackPressed() {

    }
}
