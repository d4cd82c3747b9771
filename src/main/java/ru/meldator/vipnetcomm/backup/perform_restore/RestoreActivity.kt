/*
 * Restores user data from a backup file whose path arrives in the launching intent, and shows
 * progress and errors in a dialog-like screen. onCreate reads the path and calls startRestore.
 * startRestore runs rxCore.restoreData on an io thread and handles its results on the main thread,
 * where each assignment to state rewires the title, progress bar, message and buttons. Cancel
 * calls stopBackup, which requests termination and sets terminateCompleted when that succeeds. The
 * restore stream's completion handler reads this flag to decide between finishing quietly and
 * finishing with a success toast.
 */
package ru.meldator.vipnetcomm.backup.perform_restore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.ActivityRestoreBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.UserDataWorkException
import ru.meldator.vipnetconnectwrapper.core.UserDataWorkSubscriber

class RestoreActivity : AppCompatActivity() {

    companion object {
        private val L: Logger = LoggerFactory.getLogger(RestoreActivity::class.java.simpleName)

        private const val KEY_PATH = "key_path"

        /**
         * The path is stored under KEY_PATH. If it is missing, onCreate finishes the activity at
         * once.
         */
        fun intent(context: Context, path: String): Intent {
            val intent = Intent(context, RestoreActivity::class.java)
            intent.putExtra(KEY_PATH, path)
            return intent
        }
    }

    /**
     * Success and cancellation have no state of their own, because both end the activity.
     */
    enum class State {
        PROGRESS, FINISHED_FAILED_NOT_ENOUGH_SPACE, FINISHED_FAILED_UNKNOWN
    }

    // Set once the user cancelled and the termination request has finished.
    @Volatile
    private var terminateCompleted = false

    private lateinit var binding: ActivityRestoreBinding
    private lateinit var backupFilePath: String
    private lateinit var rxCore: RxCore

    private var eraseDataWork: Disposable? = null

    /**
     * Every assignment rebuilds the visible UI. The value!! means assigning null throws, and the
     * setter touches binding, so state may only be set after onCreate has inflated it.
     */
    private var state: State? = null
        set(value) {
            field = value
            when (value!!) {
                State.PROGRESS -> {
                    binding.title.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.VISIBLE
                    binding.messageText.text = getString(R.string.restore_progress)
                    binding.negativeButton.visibility = View.VISIBLE
                    binding.negativeButton.setText(R.string.action_cancel)
                    binding.negativeButton.setOnClickListener {
                        // Hiding the cancel button after one tap keeps a second termination
                        // request from being sent.
                        it.visibility = View.GONE
                        stopBackup()
                    }
                    binding.positiveButton.visibility = View.GONE
                }
                State.FINISHED_FAILED_NOT_ENOUGH_SPACE -> {
                    binding.title.visibility = View.GONE
                    binding.progressBar.visibility = View.GONE
                    binding.messageText.text =
                        getString(R.string.restore_error_message_not_enough_space)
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
                    binding.messageText.text =
                        getString(R.string.restore_error_message_unknown)
                    binding.negativeButton.visibility = View.VISIBLE
                    binding.negativeButton.setText(R.string.action_cancel)
                    binding.negativeButton.setOnClickListener {
                        finish()
                    }
                    binding.positiveButton.visibility = View.VISIBLE
                    binding.positiveButton.text = getString(R.string.action_retry)
                    binding.positiveButton.setOnClickListener {
                        // Retry runs startRestore again, which clears the cancel flag and replaces
                        // eraseDataWork with a new subscription.
                        startRestore()
                    }
                }
            }
        }

    // Shows the activity as a centered, full-width dialog.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window?.let {
            it.attributes = it.attributes?.apply {
                gravity = Gravity.CENTER
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRestoreBinding.inflate(layoutInflater)
        setContentView(binding.root)
        rxCore = RxCore.getInstance(this)

        // Returning before backupFilePath is assigned is safe, because startRestore, the only
        // reader, is not reached.
        val path = intent.getStringExtra(KEY_PATH)
        if (path == null) {
            finish()
            return
        }
        backupFilePath = path
        startRestore()
    }

    private fun startRestore() {
        L.debug("start restore")
        // Clearing the flag ensures a leftover true value cannot make a normal completion look
        // like a cancellation.
        terminateCompleted = false
        state = State.PROGRESS
        eraseDataWork =
            rxCore.restoreData(backupFilePath)
                .subscribeOn(Schedulers.io())
                .doAfterTerminate {
                    L.debug("restarting status notificator")
                    rxCore.core().restartNativeStatusNotificator()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The emitted value is multiplied by 100 only for the log message.
                    L.debug("restore progress: " + it * 100)
                }, {
                    L.error(it.toString(), it)
                    // Only a UserDataWorkException with NOT_ENOUGH_SPACE gets the space message,
                    // which offers just OK. Any other failure shows the generic message with a
                    // retry option.
                    if (it is UserDataWorkException &&
                        it.errorCode == UserDataWorkSubscriber.ErrorCode.NOT_ENOUGH_SPACE
                    ) {
                        state = State.FINISHED_FAILED_NOT_ENOUGH_SPACE
                    } else {
                        state = State.FINISHED_FAILED_UNKNOWN
                    }
                }, {
                    // Both this handler and stopBackup's success handler run on the main thread.
                    // If the restore completes before termination reports success, the flag is
                    // still false and the run counts as a success.
                    val completed = terminateCompleted
                    L.debug("restore completed, terminate completed: $completed")
                    if (terminateCompleted) {
                        onCanceled()
                    } else {
                        onSuccess()
                    }
                })
    }

    /**
     * The flag is set only when the termination call succeeds. If that call fails, the flag stays
     * false and a later completion of the restore is reported as a success.
     */
    private fun stopBackup() {
        L.debug("stop restore")
        rxCore.terminateUserDataWork()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                L.debug("stop restore completed")
                terminateCompleted = true
            }, {
                L.error(it.toString(), it)
            })
    }

    private fun onSuccess() {
        Toast.makeText(this, R.string.restore_success, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun onCanceled() {
        finish()
    }

    override fun onDestroy() {
        // Disposing stops results from reaching a destroyed activity. Disposal does not trigger
        // the doAfterTerminate restart.
        eraseDataWork?.dispose()
        super.onDestroy()
    }

    // Back navigation is disabled while this screen is shown.
    override fun onBackPressed() {
    }
}
