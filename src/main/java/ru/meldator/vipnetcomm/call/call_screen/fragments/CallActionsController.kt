/*
 * Drives the call screen's action controls from the call service's LiveData and sends their clicks
 * back to the service. The controls are the answer slider, the hangup button and the "actions bag"
 * of speaker, mic, camera-disable, camera-switch and additional buttons. Construction wires
 * everything in a fixed order: layout for the current orientation, then observers on
 * callViewStates, videoVisibility, isMuted and callAudioRoutes tied to lifecycleOwner, then click
 * listeners. Three separate callViewStates observers each own a different aspect of the same
 * views: overall visibility, per-button visibility and camera-button enablement. The host must
 * forward rotations to onConfigurationChanged so the constraints follow the new orientation.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.content.res.Configuration
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetcomm.call.call_screen.view.AnswerSlider
import ru.meldator.vipnetcomm.call.service.CallAudioRoute
import ru.meldator.vipnetcomm.databinding.CallScreenActionsBinding
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState

/**
 * The last parameter is handed a block to run. Both camera-disable click paths go through it, and
 * the ringing path rechecks the call state inside the block because it may run after the state has
 * moved on.
 */
class CallActionsController(
    private val model: CallBaseViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val binding: CallScreenActionsBinding,
    private val fragmentManager: FragmentManager,
    private val withVideoPermissionExecutor: (withVideoPermissionExecutor: () -> Unit) -> Unit
) {
    private val L: Logger = LoggerFactory.getLogger("CALL_SCREEN_ACTIONS")
    /**
     * Only the two camera buttons go through VisibilityController, with a tag. The other action
     * buttons have their visibility set directly on the view.
     */
    private val cameraDisableVisibility: VisibilityController =
        VisibilityController(binding.actionsBag.buttonCamDisable)
    private val cameraSwitchVisibility: VisibilityController =
        VisibilityController(binding.actionsBag.buttonCamSwitch)

    /**
     * Layout is applied before any observer fires, so the first visibility changes land on
     * correctly constrained views.
     */
    init {
        setLayoutByOrientation(binding.root.context.resources.configuration.orientation)
        subscribeElementsVisibility()
        initAnswerSliderAction()
        initHangupAction()
        subscribeActionsBag()
        initActionsBagActions()
    }

    /**
     * Only ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE change anything. Any other value leaves
     * the current constraints in place.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        setLayoutByOrientation(newConfig.orientation)
    }

    private fun initAnswerSliderAction() {
        val callback = object : AnswerSlider.ActionCallback {
            override fun onAnswer() {
                // A null value counts as false, so the call is answered audio-only unless the
                // camera-disable button toggled the pending flag while ringing.
                val answerWithVideo = model.service.pendingAnswerWithVideo.value == true
                model.service.answerCall(answerWithVideo, binding.root.context)
                // The slider is hidden at once instead of waiting for the next view state. The
                // callViewStates observer also keeps it GONE for every non-ringing state.
                hide()
            }

            override fun onDecline() {
                model.service.finishCall(CallEndReason.DECLINE)
                hide()
            }

            private fun hide() {
                binding.answerSlider.visibility = View.GONE
            }
        }
        binding.answerSlider.setActionCallback(callback)
    }

    private fun initHangupAction() {
        binding.hangup.setOnClickListener {
            model.service.finishCall(CallEndReason.HANGUP)
        }
    }

    private fun subscribeElementsVisibility() {
        // Incoming ringing shows the slider instead of hangup, and FINISHING hides all three.
        // Every other state shows hangup and the actions bag.
        model.service.callViewStates.observe(lifecycleOwner, Observer { viewState ->
            when (viewState) {
                CallViewState.RINGING_INCOMING -> {
                    binding.hangup.visibility = View.GONE
                    binding.answerSlider.visibility = View.VISIBLE
                    binding.actionsBag.root.visibility = View.VISIBLE
                }
                CallViewState.FINISHING -> {
                    binding.hangup.visibility = View.GONE
                    binding.answerSlider.visibility = View.GONE
                    binding.actionsBag.root.visibility = View.GONE
                }
                else -> {
                    binding.hangup.visibility = View.VISIBLE
                    binding.answerSlider.visibility = View.GONE
                    binding.actionsBag.root.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun subscribeActionsBag() {
        val actionsBag = binding.actionsBag

        // An action is either a plain view or a visibility controller
        data class ViewOrVisibility(val view: View? = null, val visibility: VisibilityController? = null) {
            init {
                if (view == null && visibility == null) {
                    throw RuntimeException("view or visibility must not be null")
                }
            }
        }

        val allActions = arrayOf(
            ViewOrVisibility(actionsBag.buttonSpeaker),
            ViewOrVisibility(actionsBag.buttonMic),
            ViewOrVisibility(visibility = cameraDisableVisibility),
            ViewOrVisibility(visibility = cameraSwitchVisibility),
            ViewOrVisibility(actionsBag.buttonAdditional)
        )
        val onIncomingActionsOnly = arrayOf(
            ViewOrVisibility(actionsBag.buttonMic),
            ViewOrVisibility(visibility = cameraDisableVisibility)
        )

        // The same tag is passed on every set call in this method, for both camera controllers.
        val visibilityTagIsRingingState = "is ringing state"
        // Captured by the observer lambda and remembers whether the previous state was incoming
        // ringing, so the bounds animation runs only when leaving that state.
        var lastIncomingRingState = false
        model.service.callViewStates.observe(lifecycleOwner, Observer { viewState ->
            when (viewState) {
                CallViewState.RINGING_INCOMING -> {
                    lastIncomingRingState = true
                    // Example: while ringing, buttonMic and the camera-disable entry equal entries
                    // in onIncomingActionsOnly and stay visible. Speaker, camera switch and
                    // additional are hidden.
                    for (v in allActions) {
                        val visible = v in onIncomingActionsOnly
                        v.view?.isVisible = visible
                        v.visibility?.set(visibilityTagIsRingingState, visible, false)
                    }

                    val callVideoStates = model.service.callVideoStates
                    // One-shot observer that removes itself on the first value it receives. It is
                    // not bound to lifecycleOwner, so it stays registered until callVideoStates
                    // delivers a value.
                    callVideoStates.observeForever(object : Observer<CallVideoState?> {
                        override fun onChanged(t: CallVideoState?) {
                            callVideoStates.removeObserver(this)
                            // The camera-disable button stays visible only if the incoming call
                            // carries video, that is INCOMING or INCOMING_OUTGOING. It overrides
                            // the visibility just set in the loop above.
                            val visible = t == CallVideoState.INCOMING || t == CallVideoState.INCOMING_OUTGOING
                            cameraDisableVisibility.set(visibilityTagIsRingingState, visible, false)
                        }
                    })
                }
                else -> {
                    if (lastIncomingRingState)
                        // Started before the visibility changes below, so the buttons reappearing
                        // after ringing animate their bounds.
                        TransitionManager.beginDelayedTransition(binding.actionsBag.root, ChangeBounds())
                    lastIncomingRingState = false

                    // Every action is made visible in all non-ringing states, including FINISHING;
                    // there the whole bag root is hidden by the other observer.
                    for (v in allActions) {
                        v.view?.isVisible = true
                        v.visibility?.set(visibilityTagIsRingingState, true, false)
                    }
                }
            }
        })

        model.service.callViewStates.observe(lifecycleOwner, Observer { viewState ->
            binding.actionsBag.buttonCamDisable.isEnabled = when (viewState) {
                // The camera toggle is disabled while connecting, changing video or in any hold
                // transition, and enabled otherwise.
                CallViewState.CONNECTION,
                CallViewState.RINGING_OUTGOING,
                CallViewState.CHANGING_VIDEO,
                CallViewState.CONNECTION_ON_ANSWER,
                CallViewState.HOLDING,
                CallViewState.UNHOLDING,
                CallViewState.HOLD_BY_LOCAL,
                CallViewState.HOLD_BY_REMOTE -> false
                else -> true
            }
        })
        Transformations.map(model.videoVisibility) { it.self }.observe(lifecycleOwner, Observer { selfVisible ->
            binding.actionsBag.buttonCamDisable.isActivated = !selfVisible
            binding.actionsBag.buttonCamSwitch.isEnabled = selfVisible
        })
        model.service.isMuted.observe(lifecycleOwner, Observer { isMuted ->
            binding.actionsBag.buttonMic.isActivated = isMuted
        })

        // Example: routes {WIRED_OR_EARPIECE, SPEAKER} give a loudspeaker toggle that is activated
        // only on SPEAKER. With BLUETOOTH active among three routes, the button shows the
        // bluetooth icon, activated and enabled. A single route shows its icon but is disabled.
        model.service.callAudioRoutes.observe(lifecycleOwner, Observer { (activeRoute, availableRoutes) ->
            val canChangeRoute = availableRoutes.size > 1
            var iconId: Int

            if (availableRoutes.size == 2
                && availableRoutes.contains(CallAudioRoute.Route.WIRED_OR_EARPIECE)
                && availableRoutes.contains(CallAudioRoute.Route.SPEAKER)
            ) {
                with(binding.actionsBag.buttonSpeaker) {
                    setImageResource(R.drawable.ic_call_screen_loudspeaker)
                    isActivated = activeRoute == CallAudioRoute.Route.SPEAKER
                    isEnabled = true
                }
            } else {
                // Covers all three Route values, so iconId is always assigned in this branch.
                iconId = when (activeRoute) {
                    CallAudioRoute.Route.WIRED_OR_EARPIECE -> R.drawable.ic_call_screen_earspeaker
                    CallAudioRoute.Route.SPEAKER -> R.drawable.ic_call_screen_loudspeaker
                    CallAudioRoute.Route.BLUETOOTH -> R.drawable.ic_call_screen_bluetooth
                }
                with(binding.actionsBag.buttonSpeaker) {
                    setImageResource(iconId)
                    isActivated = true
                    isEnabled = canChangeRoute
                }
            }
        })
    }

    private fun initActionsBagActions() {
        val actionsBag = binding.actionsBag
        actionsBag.buttonMic.setOnClickListener {
            model.service.toggleMute()
        }
        actionsBag.buttonSpeaker.setOnClickListener {
            // With no route data yet, the click is ignored.
            val (activeRoute, availableRoutes) = model.service.callAudioRoutes.value ?: return@setOnClickListener
            // The earpiece/speaker pair flips directly, and more than two routes open the selector
            // dialog. Any other combination falls through with no action.
            when {
                availableRoutes.size == 2
                        && availableRoutes.contains(CallAudioRoute.Route.WIRED_OR_EARPIECE)
                        && availableRoutes.contains(CallAudioRoute.Route.SPEAKER) ->
                    model.service.setAudioRoute(
                        if (activeRoute === CallAudioRoute.Route.WIRED_OR_EARPIECE)
                            CallAudioRoute.Route.SPEAKER
                        else
                            CallAudioRoute.Route.WIRED_OR_EARPIECE
                    )
                availableRoutes.size > 2 -> {
                    AudioChannelSelectorDialog().show(fragmentManager, null)
                }
            }
        }
        actionsBag.buttonCamDisable.setOnClickListener {
            // With no view state yet, the click is ignored.
            when (model.service.callViewStates.value ?: return@setOnClickListener) {
                // While ringing, the button only toggles the pending answer-with-video flag read
                // by the slider's onAnswer. In other states it toggles the live camera.
                CallViewState.RINGING_INCOMING -> {
                    withVideoPermissionExecutor.invoke {
                        if (model.service.callViewStates.value == CallViewState.RINGING_INCOMING) { // Check state on permission granted
                            model.service.togglePendingAnswerWithVideo()
                        }
                    }
                }
                else ->
                    withVideoPermissionExecutor.invoke {
                        model.service.toggleSelfCameraEnabled()
                    }
            }
        }
        actionsBag.buttonCamSwitch.setOnClickListener {
            model.service.switchCamera()
        }
        actionsBag.buttonAdditional.setOnClickListener {
            AdditionalCallActionsDialog().show(fragmentManager, null)
        }
    }

    /**
     * Portrait stacks the actions bag below answer_hangup. Landscape places it to the start of
     * answer_hangup, with both pinned toward the bottom.
     */
    private fun setLayoutByOrientation(orientation: Int) {
        val actionsBagParams =
            binding.actionsBag.root.layoutParams as ConstraintLayout.LayoutParams
        val hangupParams =
            binding.answerHangup.layoutParams as ConstraintLayout.LayoutParams
        // 16dp converted to pixels and truncated; for example, at density 2.0 it becomes 32px.
        val bigMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            binding.root.context.resources.displayMetrics
        ).toInt()

        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                actionsBagParams.run {
                    topMargin = bigMargin
                    marginEnd = 0
                    // The opposite anchor is UNSET in each branch so the two top constraints never
                    // apply together.
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    topToBottom = R.id.answer_hangup
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    endToStart = ConstraintLayout.LayoutParams.UNSET
                    verticalBias = 0.5f
                }
                hangupParams.run {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    startToEnd = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    verticalBias = 0.5f
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                actionsBagParams.run {
                    topMargin = 0
                    marginEnd = bigMargin
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    topToBottom = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                    endToStart = R.id.answer_hangup
                    verticalBias = 1f
                }
                hangupParams.run {
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    startToEnd = R.id.actions_bag
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    verticalBias = 1f
                }
            }
        }

        // The params were mutated in place, and reassigning them makes the views lay out again
        // with the new constraints.
        binding.actionsBag.root.layoutParams = actionsBagParams
        binding.answerHangup.layoutParams = hangupParams
    }
}
