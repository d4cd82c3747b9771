/*
 * Builds the in-call screen and keeps it in step with the call service and the view model. If no
 * service is running, the fragment removes itself and shows nothing. Otherwise it creates a view
 * model, action buttons, fading visibility controllers and a controller that auto-hides the
 * controls, then registers observers on viewLifecycleOwner. The observers rebuild the two video
 * surfaces, swap the call-info child fragment, close the activity in picture-in-picture when there
 * is no video, show DTMF during conference authorization and show a dialog for call-type change
 * requests. Whether a video view is minimized is stored as a view tag, so the state stays on the
 * view when it is re-added.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewPropertyAnimator

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.distinctUntilChanged

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.activity_requests.withPermissions
import ru.meldator.vipnetcomm.call.CallActivity
import ru.meldator.vipnetcomm.call.call_screen.HideControlsController
import ru.meldator.vipnetcomm.call.call_screen.view.VideoPreviewView
import ru.meldator.vipnetcomm.call.dtmf.DtmfFragment
import ru.meldator.vipnetcomm.call.service.CallChangeRequest
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.FragmentCallBaseBinding
import ru.meldator.vipnetcomm.ui_common.view.VisibilityController
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState
import ru.meldator.vipnetconnectwrapper.callManager.conference.ConferenceInfo

class CallBaseFragment : Fragment() {
    private lateinit var binding: FragmentCallBaseBinding
    private lateinit var viewModel: CallBaseViewModel

    private lateinit var callActionsController: CallActionsController
    private lateinit var visibilityCallInfo: VisibilityController
    private lateinit var visibilityCallActions: VisibilityController

    private lateinit var hideControlsController: HideControlsController

    /**
     * Null while the matching stream is hidden; kept otherwise so a later visibility change reuses
     * the same surface instead of creating a new one.
     */
    private var selfVideo: VideoPreviewView? = null
    private var remoteVideo: VideoPreviewView? = null

    private val L = LoggerFactory.getLogger("CALL_SCREEN")

    /**
     * True when either stream is visible; false until videoVisibility has emitted a value.
     */
    val isPictureInPictureRequired get() = viewModel.videoVisibility.value?.let { (isSelfVisible, isRemoteVisible) -> isSelfVisible || isRemoteVisible } ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val service = CallService.shared

        // With no running service the fragment removes itself and returns no view, so the lateinit
        // fields below stay unset for this instance.
        if (service == null) {
            parentFragmentManager.beginTransaction().remove(this).commit()
            return null
        }

        viewModel = CallBaseViewModel.getViewModel(this, service)
        binding = FragmentCallBaseBinding.inflate(inflater, container, false)

        // Each action runs through withPermissions with the CAMERA permission.
        callActionsController = CallActionsController(viewModel, viewLifecycleOwner, binding.actionsContainer, childFragmentManager) { action ->
            withPermissions(Manifest.permission.CAMERA, block = action)
        }

        val visibleAnim: (ViewPropertyAnimator) -> Unit = { it.alpha(1f) }
        val invisibleAnim: (ViewPropertyAnimator) -> Unit = { it.alpha(0f) }
        visibilityCallInfo = VisibilityController(binding.callInfoContainer, visibleAnim, invisibleAnim)
        visibilityCallActions = VisibilityController(binding.actionsContainer.root, visibleAnim, invisibleAnim)
        // Both containers fade by alpha; the activity forwards user interactions to this
        // controller, which drives both visibility controllers.
        hideControlsController = HideControlsController(visibilities = listOf(visibilityCallInfo, visibilityCallActions))
        (activity as? CallActivity)?.setUserInteractionListener(hideControlsController)

        // These calls come after the controllers are built, because the video observer calls
        // hideControlsController.start and stop.
        initVideoViews()
        initCallInfoFragment()
        initPictureInPictureAutoExit()
        initDtmfAutoShow()
        initCallTypeChangeRequestShow()

        return binding.root
    }

    override fun onDestroyView() {
        // Guards the early-return path in onCreateView, where the controller was never created.
        if (::hideControlsController.isInitialized) {
            hideControlsController.stop()
        }
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        callActionsController.onConfigurationChanged(newConfig)

        // Only minimized views need new params: their percent width and height swap with
        // orientation, while full-size views fill the parent either way.
        listOf(selfVideo, remoteVideo).forEach { videoView ->
            if (videoView?.isMinimized() == true) {
                videoView.layoutParams = getVideoLayoutParams(isMinimized = true)
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // Both containers are hidden under the PiP tag while in picture-in-picture; on leaving it,
        // a user interaction is reported to hideControlsController.
        visibilityCallInfo.set(pipModeVisibilityTag, !isInPictureInPictureMode, false)
        visibilityCallActions.set(pipModeVisibilityTag, !isInPictureInPictureMode, false)
        if (!isInPictureInPictureMode) {
            hideControlsController.onUserInteraction()
        }
    }

    /**
     * An Android view that still has a parent cannot be added to another one, so every addView
     * below is preceded by this call.
     */
    private fun View.removeFromParent() {
        (parent as? ViewManager)?.removeView(this)
    }

    private fun initVideoViews() = with(viewModel) {
        // Example: (true, true) gives a minimized self tile over full-size remote video; (true,
        // false) gives full-size, cropped, dimmed self video; (false, true) gives only remote
        // video.
        videoVisibility.observe(viewLifecycleOwner) { (isSelfVisible, isRemoteVisible) ->
            L.debug("video visibility: self = $isSelfVisible, remote = $isRemoteVisible")

            if (isSelfVisible) {
                // A reused view is first detached; a new one gets a transparent pixel format on
                // its surface holder.
                val videoView = selfVideo?.also { it.removeFromParent() } ?: VideoPreviewView(binding.root.context).also { it.holder.setFormat(PixelFormat.TRANSPARENT) }
                videoView.configureForSelfVideo(isMinimized = isRemoteVisible, isRemoteVisible)
                videoView.layoutParams = getVideoLayoutParams(isMinimized = isRemoteVisible)
                videoView.setMinimized(isRemoteVisible)
                binding.videoContainer.addView(videoView)
                selfVideo = videoView
                // The service receives the view as a SurfaceView to render the local camera into.
                service.setSelfVideoView(videoView as SurfaceView)
            } else {
                selfVideo?.let { view ->
                    view.removeFromParent()
                    service.removeSelfVideoView()
                }
                selfVideo = null
            }

            if (isRemoteVisible) {
                hideControlsController.start()
                val videoView = remoteVideo?.also { it.removeFromParent() } ?: VideoPreviewView(binding.root.context).also { it.holder.setFormat(PixelFormat.TRANSPARENT) }
                videoView.configureForRemoteVideo(isMinimized = false)
                videoView.layoutParams = getVideoLayoutParams(isMinimized = false)
                videoView.setMinimized(false)
                binding.videoContainer.addView(videoView)
                remoteVideo = videoView
                service.setRemoteVideoView(videoView as SurfaceView)
            } else {
                hideControlsController.stop()
                remoteVideo?.let { view ->
                    view.removeFromParent()
                    service.removeRemoteVideoView()
                }
                remoteVideo = null
            }
        }
    }

    private fun initCallInfoFragment() {
        viewModel.callInfoType.observe(viewLifecycleOwner) { newType ->
            L.debug("call info type: $newType")
            val fragmentClass = when (newType!!) {
                CallInfoType.AUDIO -> FragmentCallInfoAudio::class.java
                CallInfoType.VIDEO -> FragmentCallInfoVideo::class.java
                CallInfoType.CONFERENCE -> FragmentCallInfoConference::class.java
            }
            // The child fragment is replaced only when its class differs, so repeated emissions of
            // the same type keep the existing fragment and its state.
            val oldFragment = childFragmentManager.findFragmentById(R.id.call_info_container)
            if (fragmentClass != oldFragment?.let { it::class.java }) {
                childFragmentManager.beginTransaction().replace(R.id.call_info_container, fragmentClass.newInstance()).commit()
            }
        }
    }

    private fun initPictureInPictureAutoExit() {
        // Activity.isInPictureInPictureMode requires API 24, so on older versions no observer is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewModel.service.callVideoStates.observe(viewLifecycleOwner) { videoState ->
                if (videoState == CallVideoState.UNKNOWN || videoState == CallVideoState.NO_VIDEO) {
                    if (activity?.isInPictureInPictureMode == true) {
                        L.debug("close activity while no video in pip mode")
                        activity?.finish()
                    }
                }
            }
        }
    }

    private fun initDtmfAutoShow() {
        // distinctUntilChanged stops repeated AUTHORIZATION values from showing DTMF again;
        // showIfNotShown also skips if it is already shown.
        viewModel.service.conferenceWatcher.status.distinctUntilChanged().observe(viewLifecycleOwner) { status ->
            if (status == ConferenceInfo.Status.AUTHORIZATION) {
                DtmfFragment.showIfNotShown(parentFragmentManager, viewModel.service.chatId)
            }
        }
    }

    private fun initCallTypeChangeRequestShow() {
        // Local state shared by both observers below; at most one dialog is held at a time.
        var requestDialog: AlertDialog? = null
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Dismissed when the view is destroyed, so no dialog stays open after the view
                // that showed it is gone.
                requestDialog?.dismiss().also { requestDialog = null }
            }
        })
        viewModel.service.callTypeChangeRequest.observe(viewLifecycleOwner) { request ->
            if (request != null) {
                val (titleRes, messageRes) = when (request.type) {
                    CallChangeRequest.Type.TO_VIDEO -> R.string.call_type_change_to_video_title to R.string.call_type_change_to_video_message
                    CallChangeRequest.Type.TO_AUDIO_ONLY -> R.string.call_type_change_to_audio_only_title to R.string.call_type_change_to_audio_only_message
                }

                // A new request replaces any open dialog instead of stacking a second one.
                requestDialog?.dismiss()
                requestDialog = AlertDialog.Builder(requireContext())
                    .setTitle(titleRes)
                    .setMessage(messageRes)
                    .setPositiveButton(R.string.call_type_change_action) { _, _ -> request.accept() }
                    .setNegativeButton(R.string.action_cancel) { _, _ -> request.cancel() }
                    .show()
            } else {
                // A null request means none is pending, so any open dialog is closed.
                requestDialog?.dismiss().also { requestDialog = null }
            }
        }
    }

    /**
     * Scale cases: minimized gives TOP_LEFT_INSIDE; full size with remote video gives
     * CENTER_INSIDE_SCALABLE; alone gives CENTER_CROP. The view is dimmed only when remote video
     * is hidden.
     */
    private fun VideoPreviewView.configureForSelfVideo(isMinimized: Boolean, isRemoteVisible: Boolean) {
        scaleType = when {
            isMinimized -> VideoPreviewView.ScaleType.TOP_LEFT_INSIDE
            isRemoteVisible -> VideoPreviewView.ScaleType.CENTER_INSIDE_SCALABLE
            else -> VideoPreviewView.ScaleType.CENTER_CROP
        }
        isDimmed = !isRemoteVisible
        setRoundedCorners(isMinimized)
        // A minimized surface is set as a media overlay and raised 4dp so it draws over the
        // full-size surface.
        setZOrderMediaOverlay(isMinimized)
        z = if (isMinimized) getDpToPixels(4f) else 0f
        // Only the minimized tile responds to taps, which swaps the two views.
        if (isMinimized) {
            setOnClickListener { swapSelfRemoteVideo() }
        } else {
            setOnClickListener(null)
        }
    }

    /**
     * The same rules as configureForSelfVideo, but remote video is never dimmed and full size
     * always uses CENTER_INSIDE_SCALABLE.
     */
    private fun VideoPreviewView.configureForRemoteVideo(isMinimized: Boolean) {
        scaleType = when {
            isMinimized -> VideoPreviewView.ScaleType.TOP_LEFT_INSIDE
            else -> VideoPreviewView.ScaleType.CENTER_INSIDE_SCALABLE
        }
        isDimmed = false
        setRoundedCorners(isMinimized)
        setZOrderMediaOverlay(isMinimized)
        z = if (isMinimized) getDpToPixels(4f) else 0f
        if (isMinimized) {
            setOnClickListener { swapSelfRemoteVideo() }
        } else {
            setOnClickListener(null)
        }
    }

    /**
     * Returns early unless both views exist. The minimized flags are flipped: if self was
     * minimized, isMinimizedSelf becomes false and remote becomes the tile. Each view is detached,
     * reconfigured, re-tagged and re-added with new params.
     */
    private fun swapSelfRemoteVideo() {
        L.debug("swap self <-> remote video, minimized self: ${selfVideo?.isMinimized()} remote: ${remoteVideo?.isMinimized()}")
        val selfVideo = selfVideo ?: return
        val remoteVideo = remoteVideo ?: return
        val isMinimizedSelf = !selfVideo.isMinimized()
        val isMinimizedRemote = !isMinimizedSelf

        selfVideo.removeFromParent()
        selfVideo.configureForSelfVideo(isMinimized = isMinimizedSelf, isRemoteVisible = true)
        selfVideo.setMinimized(isMinimizedSelf)
        binding.videoContainer.addView(selfVideo, getVideoLayoutParams(isMinimized = isMinimizedSelf))
        remoteVideo.removeFromParent()
        remoteVideo.configureForRemoteVideo(isMinimized = isMinimizedRemote)
        remoteVideo.setMinimized(isMinimizedRemote)
        binding.videoContainer.addView(remoteVideo, getVideoLayoutParams(isMinimized = isMinimizedRemote))
    }

    /**
     * Non-minimized params pin all four edges to the parent, with MATCH_CONSTRAINT in both
     * directions.
     */
    private fun getVideoLayoutParams(isMinimized: Boolean) = ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
    ).apply {
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        if (isMinimized) {
            // Zero bias pins the minimized tile to the top-start corner.
            horizontalBias = 0f
            verticalBias = 0f

            // Portrait: width 0.37 and height 0.21 of the parent; landscape: width 0.21 and height
            // 0.37.
            val (mWidth, mHeight) = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                minimizedVideoPercentSmallSide to minimizedVideoPercentBigSide
            } else {
                minimizedVideoPercentBigSide to minimizedVideoPercentSmallSide
            }

            matchConstraintPercentWidth = mWidth
            matchConstraintPercentHeight = mHeight

            topMargin = getDpToPixels(16f).toInt()
            // The start margin reuses the 16dp top margin already converted to pixels.
            marginStart = topMargin
        }
    }

    /**
     * Converts using display density; for example, 16dp at density 2.0 gives 32px.
     */
    private fun getDpToPixels(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    companion object {
        /**
         * Key under which picture-in-picture hiding is recorded in both visibility controllers.
         */
        private const val pipModeVisibilityTag = "pip_visibility"

        /**
         * Resource id used as the key for View.setTag, which requires an id resource as the key.
         */
        private val isMinimizedVideoViewTagKey = R.id.is_minimized_video_tag_key

        private const val minimizedVideoPercentBigSide = 0.21f
        private const val minimizedVideoPercentSmallSide = 0.37f

        private fun VideoPreviewView.setMinimized(isMinimized: Boolean) {
            setTag(isMinimizedVideoViewTagKey, isMinimized)
        }

        private fun VideoPreviewView.isMinimized(): Boolean {
            // A view that was never tagged, or tagged with a non-Boolean, reads as not minimized.
            return (getTag(isMinimizedVideoViewTagKey) as? Boolean) == true
        }
    }
}
