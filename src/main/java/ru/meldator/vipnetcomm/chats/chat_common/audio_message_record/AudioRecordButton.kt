/*
 * An image button that drives a press-and-drag gesture for recording audio messages. A long click
 * starts recording, but only if RECORD_AUDIO is granted. Dragging then moves the button
 * horizontally inside its parent and can arm a cancel, and an upward drag near the far edge locks
 * recording into a hands-free hold. Every transition goes through the `state` setter into
 * setupState, which notifies listeners and then calls animateToState to animate the background
 * circle, its colour and the icon tint. onDraw paints those values, plus a wave circle sized from
 * the amplitude samples pushed in through `amplitude`.
 */
package ru.meldator.vipnetcomm.chats.chat_common.audio_message_record

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.AppCompatImageButton
import java.util.LinkedList
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.chat_common.audio_message_record.AudioRecordButton.State.*

class AudioRecordButton : AppCompatImageButton {

    // Release from RECORDING_REGULAR or RECORDING_HOLD ends recording, and release from
    // RECORDING_PREPARE_CANCEL cancels it. In RECORDING_HOLD a plain click ends it.
    enum class State {
        IDLE,
        RECORDING_REGULAR,
        RECORDING_HOLD,
        RECORDING_PREPARE_CANCEL
    }

    // Callbacks fire from setupState on transitions; onNeedPermission fires from the long-click
    // handler instead.
    interface StateListener {
        fun onStartRecording()
        fun onNeedPermission()
        fun onUnexpectedCancel()
        fun onEndRecording()
        fun onHoldRecording()
        fun onCancelRecording()
    }

    companion object {

        @Suppress("SpellCheckingInspection")
        private val L = LoggerFactory.getLogger(AudioRecordButton::class.java.simpleName)

        /**
         * A horizontal position factor at or below this value switches recording into
         * RECORDING_PREPARE_CANCEL.
         */
        private const val cancelDxFactor = 0.7F
        const val HIDE_RECORD_LOCK_OVERLAY_FACTOR = 0.9F
        /**
         * Together with dbVirtualMin this gives a 50 dB window, so -55 dB maps to (−55 + 80) / 50
         * = 0.5.
         */
        private const val dbVirtualMax = -30F
        private const val dbVirtualMin = -80F

        private const val dbMinMaxDiff = dbVirtualMax - dbVirtualMin
        /**
         * At full expansion the background radius is 1.66 times half the width.
         */
        private const val bgExpandedSizeFactor = 1.66F
        /**
         * Wave radius at a decibel factor of 1, as a multiple of half the width.
         */
        private const val waveMaxSizeFactor = 5.81F
        private const val amplitudeHistorySize = 5
        /**
         * One weight per history slot, newest first; the weights sum to 1.0.
         */
        private val amplitudeHistoryWeights = arrayOf(0.3F, 0.25F, 0.2F, 0.15F, 0.1F)

        // Converts a 16-bit amplitude into decibels relative to full scale
        private fun getDbValue(amp: Float) = 20 * log10(amp / 32767).toFloat()

        // Maps a decibel value onto 0..1 over the virtual min..max range
        private fun dbOfMaxFactor(db: Float) =
            max(0F, (db - dbVirtualMin) / dbMinMaxDiff)
    }

    // Each sample is pushed in from outside and redraws the wave immediately.
    var amplitude: Short = 0
        set(value) {
            field = value
            // The newest sample goes to the front so it lines up with the largest weight.
            amplitudeHistory.addFirst(amplitude.toInt())
            // Weighted sum of the recent amplitudes, newest weighted most
            waveDrawingAmplitude = 0F
            // The sum is built before trimming, so it covers up to five samples. A first sample of
            // 1000 with empty history yields only 0.3 × 1000 = 300, so the wave ramps up.
            amplitudeHistory.forEachIndexed { index, short ->
                waveDrawingAmplitude += amplitudeHistoryWeights[index] * short
            }
            invalidate()
            // Trimming after the sum keeps at most four entries between calls.
            if (amplitudeHistory.size == amplitudeHistorySize) {
                amplitudeHistory.removeLast()
            }
        }

    private var waveDrawingAmplitude = 0F

    // Receives the horizontal and vertical drag factors, each in 0..1, on every move while
    // recording is being dragged.
    var translationOnParentFactorListener: ((PointF) -> Unit)? = null

    var amplitudeHistory = LinkedList<Int>()

    private val stateListeners = arrayListOf<StateListener>()
    // Assigning the current value does nothing, so listeners fire once per real transition.
    private var state = IDLE
        set(value) {
            if(field != value){
                L.debug("state changed, previous: $field, current: $value")
                val prevFieldValue = field
                field = value
                setupState(prevFieldValue)
            }
        }

    // Raw pointer position from the previous move; while it is null, a move only records the
    // position.
    private var last: PointF? = null
    // Raw Y at which vertical tracking began once the horizontal factor passed
    // HIDE_RECORD_LOCK_OVERLAY_FACTOR; null while tracking is off.
    private var startYTranslation: Float? = null

    private val paint = Paint().apply {
        isAntiAlias = true
    }

    // Null means onDraw paints no circles; only the animators set it.
    private var bgAlpha: Float? = null
    private var bgSizeFactor: Float = 1F

    private var bgColorNormal = 0
    private var bgColorCancel = 0
    private var bgColorCurrent = 0

    private var tintCollapsed: Int = 0
    private var tintExpanded: Int = 0

    // Running animators are kept so each new transition can cancel the previous one before
    // starting its own.
    private var bgColorAnimator: Animator? = null

    private var showHideBackgroundAnimator: Animator? = null

    private var tintAnimator: Animator? = null

    // Set by ACTION_CANCEL and cleared in setupState, so the next IDLE transition reports
    // onUnexpectedCancel instead of end or cancel.
    private var unexpectedCancelFlag = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bgColorNormal = context.getColor(R.color.c_secondary)
        bgColorCancel = context.getColor(R.color.c_audio_record_cancel)
        bgColorCurrent = bgColorNormal

        // The tint present at attach time becomes the colour that IDLE animates back to.
        tintCollapsed = imageTintList?.defaultColor ?: 0
        tintExpanded = context.getColor(R.color.c_on_secondary)

        // The field already starts as IDLE, so this assignment only has an effect on a re-attach
        // while recording.
        state = IDLE
        setOnClickListener {
            if (state == RECORDING_HOLD) {
                state = IDLE
            }
        }
        // Returning true consumes the long press, and the rest of the same gesture then reaches
        // the drag branch of onTouchEvent.
        setOnLongClickListener {
            if (state == IDLE) {
                if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    state = RECORDING_REGULAR
                    true
                } else {
                    stateListeners.forEach {
                        it.onNeedPermission()
                    }
                    false
                }
            } else {
                false
            }
        }
    }

    // Calls onTouchEvent directly rather than the superclass dispatch. While events are consumed,
    // the parent is asked not to intercept, so it cannot take over the drag.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return onTouchEvent(event).also {
            parent?.requestDisallowInterceptTouchEvent(it)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // IDLE and RECORDING_HOLD use normal button handling so that long-click and click
        // detection still run.
        return if (state == IDLE || state == RECORDING_HOLD) {
            super.onTouchEvent(event)
        } else {
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    if (last != null) {
                        val dx = event.rawX - last!!.x
                        translationX += dx
                        // Shadows the property with the view's x, which is left plus translation,
                        // clamped at zero.
                        val translationX = x.coerceAtLeast(0F)

                        // Example: a parent 1000 px wide and a button 100 px wide give 900. At x =
                        // 540 the factor is 0.6, which is at or below 0.7, so the state becomes
                        // RECORDING_PREPARE_CANCEL.
                        val maxTranslation = (parent as View).width - width
                        val translationFactorX = (translationX / maxTranslation).coerceAtMost(1F)

                        state =
                            if (translationFactorX > cancelDxFactor) RECORDING_REGULAR
                            else RECORDING_PREPARE_CANCEL

                        // Vertical tracking starts on the move where the horizontal factor first
                        // exceeds 0.9, and that move reports 0. After that, upward travel is
                        // measured in button heights: with a height of 120, rising 60 px gives
                        // 0.5. Dropping back to 0.9 or below resets tracking.
                        val translationFactorY = startYTranslation?.let {
                            if (translationFactorX <= HIDE_RECORD_LOCK_OVERLAY_FACTOR) {
                                startYTranslation = null
                                0F
                            } else {
                                ((it - event.rawY) / height).coerceIn(0F, 1F)
                            }
                        } ?: run {
                            if (translationFactorX > HIDE_RECORD_LOCK_OVERLAY_FACTOR) {
                                startYTranslation = event.rawY
                            }
                            0F
                        }
                        translationOnParentFactorListener?.invoke(
                            PointF(translationFactorX, translationFactorY)
                        )

                        // This only happens while the factor is above 0.9, so RECORDING_HOLD is
                        // always entered from RECORDING_REGULAR.
                        if (translationFactorY == 1F) {
                            state = RECORDING_HOLD
                        }
                    }
                    last = PointF(event.rawX, event.rawY)
                    true
                }
                // The flag must be set before the state changes, because setupState reads it
                // during the same assignment.
                MotionEvent.ACTION_CANCEL -> {
                    last = null
                    startYTranslation = null
                    unexpectedCancelFlag = true
                    state = IDLE
                    true
                }
                // The translation is not reset here; IDLE in animateToState slides the button
                // back.
                MotionEvent.ACTION_UP -> {
                    last = null
                    startYTranslation = null
                    state = IDLE
                    true
                }
                else -> {
                    super.onTouchEvent(event)
                }
            }
        }
    }

    // Both circles use half the width for both centre coordinates. The icon is drawn last, on top
    // of them.
    override fun onDraw(canvas: Canvas) {
        bgAlpha?.let {
            paint.color = bgColorCurrent
            val centerPoint = (width / 2F)
            val bgRadius = centerPoint * bgSizeFactor
            paint.alpha = (255 * it * 0.5F).toInt()
            // The wave radius interpolates from bgRadius to its maximum by the decibel factor.
            // With width 100 and full expansion, bgRadius is 83 and the maximum is 290.5, so a
            // factor of 0.5 draws about 186.75. A zero amplitude gives −Infinity dB and therefore
            // factor 0.
            canvas.drawCircle(
                centerPoint,
                centerPoint,
                bgRadius + (centerPoint * waveMaxSizeFactor - bgRadius) *
                        dbOfMaxFactor(getDbValue(waveDrawingAmplitude)),
                paint
            )
            paint.alpha = (255 * it).toInt()
            canvas.drawCircle(centerPoint, centerPoint, bgRadius, paint)
        }
        super.onDraw(canvas)
    }

    fun addStateListener(listener: StateListener) = stateListeners.add(listener)

    fun removeStateListener(listener: StateListener) = stateListeners.remove(listener)

    // From RECORDING_REGULAR or RECORDING_HOLD this fires onEndRecording, from
    // RECORDING_PREPARE_CANCEL it fires onCancelRecording, and from IDLE it does nothing.
    fun resetState() {
        state = IDLE
    }

    // Branch order matters: an unexpected cancel is checked before end or cancel, so only
    // onUnexpectedCancel fires. Returning from RECORDING_PREPARE_CANCEL to RECORDING_REGULAR
    // notifies nobody but still animates.
    private fun setupState(prevState: State) {
        if (state == RECORDING_REGULAR && prevState == IDLE) {
            L.debug("view state: on start recording")
            stateListeners.forEach {
                it.onStartRecording()
            }
        } else if (state == IDLE && unexpectedCancelFlag) {
            stateListeners.forEach {
                it.onUnexpectedCancel()
            }
            unexpectedCancelFlag = false
        } else if (state == IDLE && (prevState == RECORDING_REGULAR || prevState == RECORDING_HOLD)) {
            L.debug("view state: on end recording")
            stateListeners.forEach {
                it.onEndRecording()
            }
        } else if (state == IDLE && prevState == RECORDING_PREPARE_CANCEL) {
            L.debug("view state: on cancel recording, unecpected: $unexpectedCancelFlag")
            stateListeners.forEach {
                it.onCancelRecording()
            }
        } else if (state == RECORDING_HOLD) {
            L.debug("view state: on hold recording")
            stateListeners.forEach {
                it.onHoldRecording()
            }
        }
        animateToState()
    }

    private fun animateToState() {
        when (state) {
            RECORDING_REGULAR -> {
                showHideBackgroundAnimator?.cancel()
                // Starting from the current alpha avoids a jump when returning from
                // RECORDING_PREPARE_CANCEL, where the alpha is already 1. The overshoot pushes the
                // value above 1, so alpha is capped but the size briefly grows past 1.66.
                showHideBackgroundAnimator = ValueAnimator.ofFloat(
                    bgAlpha ?: 0F, 1F
                ).apply {
                    addUpdateListener { valueAnimator ->
                        (valueAnimator.animatedValue as Float).also {
                            bgAlpha = min(1F, it)
                            bgSizeFactor = 1 + it * (bgExpandedSizeFactor - 1)
                        }
                        invalidate()
                    }
                    interpolator = OvershootInterpolator(3F)
                    start()
                }

                bgColorAnimator?.cancel()
                // The colour animates only if an earlier cancel tint is still present.
                bgColorAnimator = if (bgColorCurrent != bgColorNormal) {
                    ValueAnimator.ofArgb(bgColorCurrent, bgColorNormal).apply {
                        addUpdateListener { valueAnimator ->
                            bgColorCurrent = valueAnimator.animatedValue as Int
                            invalidate()
                        }
                        start()
                    }
                } else {
                    null
                }

                tintAnimator?.cancel()
                tintAnimator = ValueAnimator.ofArgb(
                    imageTintList?.defaultColor ?: tintCollapsed, tintExpanded
                ).apply {
                    addUpdateListener { valueAnimator ->
                        imageTintList = ColorStateList.valueOf(
                            valueAnimator.animatedValue as Int
                        )
                    }
                    start()
                }
            }
            RECORDING_HOLD -> {
                // The background stays expanded in hold; only the position and the icon change.
                animate()
                    .translationX(0F)
                    .translationY(0F)
                setImageResource(R.drawable.ic_send)
            }
            IDLE -> {
                setImageResource(R.drawable.ic_mic)
                animate()
                    .translationX(0F)
                    .translationY(0F)

                showHideBackgroundAnimator?.cancel()
                // Fades and shrinks from wherever the background is now, or from full if none was
                // showing.
                showHideBackgroundAnimator = ValueAnimator.ofFloat(
                    bgAlpha ?: 1F, 0F
                ).apply {

                    addUpdateListener { valueAnimator ->
                        (valueAnimator.animatedValue as Float).also {
                            bgAlpha = it
                            bgSizeFactor = 1 + it * (bgExpandedSizeFactor - 1)
                        }
                        invalidate()
                    }

                    addListener(
                        object : Animator.AnimatorListener {
                            // A fade replaced by a newer animator is cancelled. Without this flag,
                            // its end callback would null bgAlpha and hide the newer animation's
                            // circle.
                            private var cancelled = false
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                if (cancelled) return
                                bgAlpha = null
                                bgColorCurrent = bgColorNormal
                            }
                            override fun onAnimationCancel(animation: Animator) {
                                cancelled = true
                            }
                            override fun onAnimationStart(animation: Animator) {}
                        }
                    )
                    start()
                }

                tintAnimator?.cancel()
                tintAnimator = ValueAnimator.ofArgb(
                    imageTintList?.defaultColor ?: tintExpanded, tintCollapsed
                ).apply {
                    addUpdateListener { valueAnimator ->
                        imageTintList = ColorStateList.valueOf(
                            valueAnimator.animatedValue as Int
                        )
                    }
                    start()
                }
            }
            RECORDING_PREPARE_CANCEL -> {
                bgColorAnimator?.cancel()
                // Only the colour changes here; the size and alpha keep their recording values.
                bgColorAnimator = if (bgColorCurrent != bgColorCancel) {
                    ValueAnimator.ofArgb(bgColorCurrent, bgColorCancel).apply {
                        addUpdateListener { valueAnimator ->
                            bgColorCurrent = valueAnimator.animatedValue as Int
                            invalidate()
                        }
                        start()
                    }
                } else {
                    null
                }
            }
        }
    }
}
