/*
 * Drives the on-screen state of an audio message recording: a timer, a blinking record indicator,
 * rows and a message that slide back and forth, a lock indicator and a cancel button. Callers set
 * startRecordingRealtime and maxDuration, then toggle isActive to start or stop the timer and
 * animations together. Detaching from the window forces the view inactive. overlayFactor, fed from
 * outside, fades the rows and message and reveals the lock once x passes 0.9, passing y on as hold
 * progress. isRecordingHold switches to the hold layout, where the cancel button and the lock
 * indicator's listeners take over.
 */
package ru.meldator.vipnetcomm.chats.chat_common.audio_message_record

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedVectorDrawable
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.AudioRecordInfoLayoutBinding
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController

class AudioRecordInfoLayout : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Used as the timer's base only when isActive turns true, so it must be set before activating.
     */
    var startRecordingRealtime = 0L

    var overlayFactor = PointF(1f, 0f)
        set(value) {
            field = value

            // x maps to alpha as 2x − 1 clamped to 0..1: an x of 0.5 or less hides the rows and
            // message, 0.75 gives 0.5, and 1 gives full opacity.
            val overlayAlpha = (value.x * 2 - 1f).coerceIn(0f, 1f)
            binding.rows.alpha = overlayAlpha
            binding.message.alpha = overlayAlpha

            // The lock shows only while x exceeds 0.9, and only then is y passed to the indicator
            // as hold progress.
            recordLockVisibility.set("by_overlay_factor", value.x > 0.9f)
            if (recordLockVisibility.isVisible()) {
                recordLockIndicator.setLayoutOnHoldProgress(value.y)
            }
        }

    var isActive = false
        set(value) {
            // The guard keeps repeated assignments of the same value from restarting the animators
            // or the timer.
            if (field != value) {
                field = value

                recordLockIndicator.isActive = value

                if (value) {
                    overlayFactor.set(1f, 0f)
                    startAnimations()
                } else {
                    // Passing true also stops the blinking record indicator, which the hold switch
                    // leaves running.
                    stopAnimations(true)
                }

                // Runs after the animation branch in both directions, so the timer always follows
                // isActive.
                setupTimer()
            }
        }

    var maxDuration = 0L
        set(value) {
            field = value
            // The value is in milliseconds: 125000 gives "%s / 02:05", with the elapsed time
            // filling %s. A value of 0 clears the format, so only the elapsed time shows.
            binding.timer.format =
                if (value == 0L) null else "%s / " + DateUtils.formatElapsedTime(value / 1000L)
        }

    var isRecordingHold = false
        set(value) {
            field = value
            if (value) {
                // Only the rows and message animations stop here, and the record indicator keeps
                // blinking. Turning hold off does not restart them.
                stopAnimations(false)
                recordLockIndicator.state = AudioRecordLockIndicator.State.RECORDING_HOLD
            } else {
                recordLockIndicator.state = AudioRecordLockIndicator.State.RECORDING_REGULAR
            }
            binding.rows.isVisible = !value
            binding.message.isVisible = !value
            binding.cancelButton.isVisible = value
        }

    var stopFromHoldListener: (() -> Unit)?
        get() = recordLockIndicator.stopFromHoldListener
        set(value) {
            recordLockIndicator.stopFromHoldListener = value
        }

    var cancelFromHoldListener: (() -> Unit)? = null


    private lateinit var binding: AudioRecordInfoLayoutBinding

    private val recordLockIndicator: AudioRecordLockIndicator

    init {
        inflate(context, R.layout.audio_record_info_layout, this)
        binding = AudioRecordInfoLayoutBinding.bind(this)

        recordLockIndicator = AudioRecordLockIndicator(
            binding.recordLock,
            binding.recordLockImage,
            binding.recordLockRows
        )
    }

    /**
     * Property initializers and init blocks run in declaration order, and binding is assigned in
     * the init block above. Moved before it, this initializer would read binding before it is set.
     */
    private val recordLockVisibility = VisibilityController(
        binding.recordLock,
        { VisibilityController.defaultVisibleAnimate(it) },
        { VisibilityController.defaultInvisibleAnimate(it) }
    )

    init {
        binding.cancelButton.setOnClickListener {
            // Clicks are forwarded only in hold mode, the only mode in which the button is shown.
            if (isRecordingHold) {
                cancelFromHoldListener?.invoke()
            }
        }
    }

    private var recordIndicatorAnimator: Animator? = null
    private var rowsAnimator: Animator? = null
    private var messageAnimator: Animator? = null

    override fun onDetachedFromWindow() {
        // The animators repeat forever, so deactivating here stops them and the timer once the
        // view leaves the window.
        isActive = false

        super.onDetachedFromWindow()
    }

    private fun startAnimations() {
        // Each animator is cancelled before it is replaced, so calling this again does not leave
        // an old one running.
        recordIndicatorAnimator?.cancel()
        // Alpha is zeroed first so the indicator stays hidden through the 750 ms start delay. It
        // then fades in over 500 ms and back out, giving one blink per second.
        binding.recordIndicator.alpha = 0f
        recordIndicatorAnimator = ObjectAnimator.ofFloat(binding.recordIndicator, View.ALPHA, 0f, 1f).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 500L
            startDelay = 750L
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        // Rows and message swing back and forth by half of the rows' start margin
        rowsAnimator?.cancel()
        // A start margin of 32 px moves the rows between 0 and −16 px, taking 2 s each way. Layout
        // params without margins give 0, so nothing moves.
        rowsAnimator = ObjectAnimator.ofFloat(
            binding.rows,
            View.TRANSLATION_X,
            0f,
            -((binding.rows.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0).toFloat() / 2
        ).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000L
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        messageAnimator?.cancel()
        // The rows' margin is used, not the message's own, so both travel the same distance. The
        // 200 ms delay keeps the message slightly behind the rows.
        messageAnimator = ObjectAnimator.ofFloat(
            binding.message,
            View.TRANSLATION_X,
            0f,
            -((binding.rows.layoutParams as? ViewGroup.MarginLayoutParams)
                ?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0).toFloat() / 2
        ).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000L
            startDelay = 200L
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        (binding.rows.drawable as? AnimatedVectorDrawable)?.start()
    }

    /**
     * Passing false leaves the blinking indicator running, as hold mode needs.
     */
    private fun stopAnimations(stopRecordIndicator: Boolean) {
        if (stopRecordIndicator) {
            recordIndicatorAnimator?.cancel()
            recordIndicatorAnimator = null
        }

        rowsAnimator?.cancel()
        rowsAnimator = null

        messageAnimator?.cancel()
        messageAnimator = null

        (binding.rows.drawable as? Animatable)?.stop()
    }

    private fun setupTimer() {
        with(binding.timer) {
            if (isActive) {
                base = startRecordingRealtime
                start()
            } else {
                stop()
            }
        }
    }

}
