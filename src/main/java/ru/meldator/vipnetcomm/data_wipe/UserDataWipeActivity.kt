/*
 * Shows a dialog-style screen that asks the user to confirm erasing stored user data, runs the
 * erase in the background, and then closes with a toast or shows an error screen. setState
 * switches the visible widgets and rebinds both buttons for each of the three states, while
 * startDataWipe and stopDataWipe move the screen between them. The erase and the terminate request
 * both run on the IO scheduler. The main-thread completion handler reads the two terminate flags
 * to tell a cancel from a finished wipe. Back navigation works only while the confirmation is
 * shown.
 */
package ru.meldator.vipnetcomm.data_wipe

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.ActivityUserDataWipeBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore

class UserDataWipeActivity : AppCompatActivity() {
    private val L: Logger = LoggerFactory.getLogger(UserDataWipeActivity::class.java.simpleName)

    private lateinit var binding: ActivityUserDataWipeBinding
    private lateinit var rxCore: RxCore
    private lateinit var state: State

    /**
     * Holds the erase subscription so onDestroy can dispose it; it stays null until the user
     * confirms.
     */
    private var eraseDataWork: Disposable? = null

    /**
     * Volatile because it is written on an IO thread in stopDataWipe's subscriber and read on the
     * main thread in the erase completion handler.
     */
    @Volatile
    private var terminateCompleted = false

    /**
     * Set on the main thread as soon as the user asks to stop the wipe.
     */
    private var terminateRequested = false

    /**
     * Centres the window and makes it full width with content height, so the dialog-styled
     * activity spans the screen horizontally.
     */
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

        binding = ActivityUserDataWipeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        rxCore = RxCore.getInstance(this)

        // The confirmation state is set before the size query, so the widgets and buttons are
        // already wired when the asynchronous result arrives.
        setState(State.CONFIRMATION)
        // The byte count is divided by 1024 twice to give megabytes. For example, 5242880 bytes
        // becomes 5.0 before it is formatted by the string resource.
        rxCore.userDataTotalSize().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { size ->
                    binding.size.text =
                        getString(
                            R.string.user_data_wipe_size_label,
                            size.toFloat() / 1024f / 1024f,
                            getString(R.string.filesize_metric_mb)
                        )
                },
                { error ->
                    L.error(error.toString(), error)
                }
            )
    }

    /**
     * Presses are ignored in PROGRESS and FINISHED_FAILED, so the screen can then be left only
     * through its buttons.
     */
    override fun onBackPressed() {
        if (state == State.CONFIRMATION) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Disposing stops the callbacks, so none of them touches the views of a destroyed
        // activity.
        eraseDataWork?.dispose()
        super.onDestroy()
    }

    /**
     * Every branch sets the visibility of each widget it uses and replaces the button listeners,
     * so no listener from an earlier state survives a change.
     */
    private fun setState(state: State) {
        this.state = state

        when (state) {
            State.CONFIRMATION -> {
                binding.title.isVisible = true
                binding.title.setText(R.string.user_data_wipe_title)

                binding.size.isVisible = true

                binding.progressBar.isVisible = false
                binding.messageText.isVisible = true
                binding.messageText.setText(R.string.user_data_wipe_message_confirmation)

                binding.negativeButton.isVisible = true
                binding.negativeButton.setText(R.string.action_cancel)
                binding.negativeButton.setOnClickListener {
                    L.debug("data wipe canceled")

                    finish()
                }
                binding.positiveButton.isVisible = true
                binding.positiveButton.setText(R.string.action_delete)
                binding.positiveButton.setOnClickListener {
                    startDataWipe()
                }
            }

            State.PROGRESS -> {
                binding.title.isVisible = false
                binding.size.isVisible = false

                binding.progressBar.isVisible = true
                binding.messageText.isVisible = true
                binding.messageText.setText(R.string.user_data_wipe_message_progress)

                binding.negativeButton.isVisible = true
                binding.negativeButton.setText(R.string.action_cancel)
                binding.negativeButton.setOnClickListener {
                    // Hiding the button stops a second terminate request being sent.
                    it.isVisible = false
                    stopDataWipe()
                }
                binding.positiveButton.isVisible = false
            }

            State.FINISHED_FAILED -> {
                binding.title.isVisible = true
                binding.title.setText(R.string.user_data_wipe_error_title)

                binding.size.isVisible = false

                binding.progressBar.isVisible = false
                binding.messageText.isVisible = true
                binding.messageText.setText(R.string.user_data_wipe_error_message)

                binding.negativeButton.isVisible = false
                binding.positiveButton.isVisible = true
                binding.positiveButton.setText(R.string.action_close)
                binding.positiveButton.setOnClickListener {
                    finish()
                }
            }
        }
    }

    private fun startDataWipe() {
        L.debug("start data wipe")
        setState(State.PROGRESS)

        // Progress values are logged as percentages, so 0.5 logs 50.0. ignoreElements then drops
        // them, and the subscriber sees only completion or an error.
        eraseDataWork = rxCore.eraseUserData().subscribeOn(Schedulers.io())
            .doOnNext { progress ->
                L.debug("data wipe progress: " + (progress * 100))
            }.ignoreElements().doAfterTerminate {
                // Runs on the background thread after the stream completes or fails, before
                // observeOn moves the result to the main thread. It does not run when the
                // subscription is disposed.
                L.debug("restarting status notificator")
                rxCore.core().restartNativeStatusNotificator()
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    L.debug("data wipe completed, terminate completed: $terminateCompleted")
                    // The erase stream also completes normally after a terminate request. These
                    // flags are the only things that tell a cancel apart from a finished wipe.
                    if (terminateRequested || terminateCompleted) {
                        onCanceled()
                    } else {
                        onSuccess()
                    }
                },
                { error ->
                    L.error(error.toString(), error)
                    // An error shows the failure screen even if a cancel was requested.
                    setState(State.FINISHED_FAILED)
                }
            )
    }

    private fun stopDataWipe() {
        L.debug("stop data wipe")
        // Set before the request starts, so an erase completion that arrives before
        // terminateCompleted is set is still reported as a cancel.
        terminateRequested = true

        rxCore.terminateUserDataWork()
            .subscribeOn(Schedulers.io()).subscribe({
                L.debug("stop data wipe completed")
                terminateCompleted = true
            }) { error ->
                L.error(error.toString(), error)
            }
    }

    /**
     * Reached only when the erase completed and no terminate was requested or confirmed.
     */
    private fun onSuccess() {
        Toast.makeText(this, R.string.user_data_wipe_finished_success, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun onCanceled() {
        Toast.makeText(this, R.string.user_data_wipe_canceled, Toast.LENGTH_LONG).show()
        finish()
    }

    enum class State {
        CONFIRMATION,
        PROGRESS,
        FINISHED_FAILED
    }
}
