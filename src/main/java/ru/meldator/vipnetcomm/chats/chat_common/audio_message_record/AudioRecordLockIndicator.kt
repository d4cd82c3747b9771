/*
 * Drives the lock indicator shown while an audio message is recorded. In the regular state it
 * shows the animated lock drawable and moves the container and the rows image up and down in
 * endless reversing animations. In the hold state it shows a stop image and moves the container to
 * the bottom of its ConstraintLayout parent with an animated bounds change. It also stops the
 * animations there and makes a click on the container call stopFromHoldListener. Each assignment
 * to state reapplies its setup, and setting isActive to false stops every animation.
 */
package ru.meldator.vipnetcomm.chats.chat_common.audio_message_record

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedVectorDrawable
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import ru.meldator.vipnetcomm.R

class AudioRecordLockIndicator constructor(
    private val container: ViewGroup,
    private val image: ImageView,
    private val rows: ImageView
) {
    enum class State {
        RECORDING_REGULAR,
        RECORDING_HOLD
    }

    var stopFromHoldListener: (() -> Unit)? = null

    private val lockDrawable: AnimatedVectorDrawable =
        image.context.getDrawable(R.drawable.ic_record_lock)
                as AnimatedVectorDrawable

    /**
     * Read once at construction, so setLayoutOnHoldProgress always scales from the original height
     * and repeated calls do not compound.
     */
    private val fullRowsSize = rows.layoutParams.height

    /**
     * Setting true starts nothing by itself; only false has an effect, stopping the animations.
     */
    var isActive: Boolean = false
        set(value) {
            field = value
            if (!value) {
                stopAnimations()
            }
        }

    var state: State = State.RECORDING_REGULAR
        set(value) {
            field = value
            setupState(field)
        }

    private var recordLockRowsAnimator: Animator? = null
    private var containerAnimator: Animator? = null

    init {
        // Assigning through the setter runs setupState, so the lock drawable and both animations
        // are already running after construction.
        state = State.RECORDING_REGULAR
    }

    fun setLayoutOnHoldProgress(progress: Float) {
        // With fullRowsSize 100, progress 0.25 gives height 75 and progress 1 gives 0.
        rows.layoutParams.height = ((1f - progress) * fullRowsSize).toInt()
        rows.requestLayout()
    }

    private fun startAnimations() {
        lockDrawable.start()

        // Cancelling the previous animator keeps repeated entries into the regular state from
        // stacking animators on the same view.
        recordLockRowsAnimator?.cancel()
        // The rows rise by their own top margin, or stay put when the layout params carry no
        // margins.
        recordLockRowsAnimator = ObjectAnimator.ofFloat(
            rows,
            View.TRANSLATION_Y,
            0f,
            -((rows.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toFloat() ?: 0f)
        ).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 2_000
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        containerAnimator?.cancel()
        // The container rises by half the image height: a 48 px image swings between 0 and -24.
        containerAnimator = ObjectAnimator.ofFloat(
            container,
            View.TRANSLATION_Y,
            0f,
            -image.layoutParams.height.toFloat() / 2f
        ).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 2_000
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        (rows.drawable as? Animatable)?.start()
    }

    private fun stopAnimations() {
        lockDrawable.stop()
        recordLockRowsAnimator?.cancel()
        recordLockRowsAnimator = null
        containerAnimator?.cancel()
        containerAnimator = null
        (rows.drawable as? Animatable)?.stop()
    }

    private fun setupState(state: State) {
        when (state) {
            State.RECORDING_REGULAR -> {
                image.setImageDrawable(lockDrawable)
                (container.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    it.verticalBias = 0f
                    container.requestLayout()
                }
                container.setOnClickListener(null)
                startAnimations()
            }
            State.RECORDING_HOLD -> {
                image.setImageResource(R.drawable.ic_record_stop)
                (container.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    val parent = container.parent as ViewGroup

                    val transitionSet = TransitionSet()
                    transitionSet.addTransition(ChangeBounds())
                    // The delayed transition must begin before the bias change so that
                    // ChangeBounds animates from the old layout to the new one.
                    TransitionManager.beginDelayedTransition(parent, transitionSet)
                    // Clears any offset left by the bobbing animation, whose cancel leaves the
                    // view where it was.
                    container.translationY = 0f
                    it.verticalBias = 1f
                    container.requestLayout()
                }
                container.setOnClickListener {
                    stopFromHoldListener?.invoke()
                }
                stopAnimations()
            }
        }
    }
}
