/*
 * Fills the in-call information panel: the voice or video label, the network label with its icon,
 * the contact's name and avatar, and the call state with its end reason. Each init method
 * registers a LiveData observer on the view model or on its service, tied to viewLifecycleOwner,
 * so the views update as the call changes. All of them write into binding, so they run only after
 * inflation. If no call service exists, the fragment removes itself and creates no view.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.call_screen.CallViewEndReason
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.FragmentCallInfoAudioBinding
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason

class FragmentCallInfoAudio : Fragment() {

    private lateinit var binding: FragmentCallInfoAudioBinding

    private lateinit var viewModel: CallInfoAudioViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val callService = CallService.shared
        if (callService == null) {
            // The fragment removes itself through a transaction and returns no view, so the
            // observers below are never set up.
            parentFragmentManager.beginTransaction().remove(this).commit()
            return null
        }
        viewModel = CallInfoAudioViewModel.getViewModel(this, callService)
        binding = FragmentCallInfoAudioBinding.inflate(inflater, container, false)

        // These calls must come after binding is inflated, because every observer callback writes
        // into it.
        initCallType()
        initNetworkType()
        initContactInfo()
        initStateInfo()

        return binding.root
    }

    private fun initCallType() {
        viewModel.isVideoCallType.observe(viewLifecycleOwner) { isVideoCallType ->
            binding.labelCall.setText(
                if (isVideoCallType) R.string.in_progress_video_call else R.string.in_progress_voice_call
            )
        }
    }

    private fun initNetworkType() {
        viewModel.service.networkType.observe(viewLifecycleOwner) { callNetworkType ->
            val (icon, text) = when (callNetworkType) {
                NetworkType.VIPNET -> {
                    val color = resources.getColor(R.color.c_secondary, null)
                    val coloredText = SpannableString(getString(R.string.in_progress_protected_network)).apply {
                        // The span runs from 0 to length, so it colors the whole string.
                        setSpan(ForegroundColorSpan(color), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // mutate() gives this drawable its own state, so the tint does not carry over
                    // to other drawables loaded from the same resource.
                    resources.getDrawable(R.drawable.ic_call_network_protected, null).mutate().apply {
                        setTint(color)
                    } to coloredText
                }
                NetworkType.EXTERNAL -> {
                    val text = getString(R.string.in_progress_external_call)
                    resources.getDrawable(R.drawable.ic_call_network_external, null).mutate().apply {
                        setTintList(binding.labelNetwork.textColors)
                    } to text
                }
            }
            binding.labelNetwork.text = text
            // The icon goes on the start side, which is the right side in right-to-left layouts.
            binding.labelNetwork.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        }
    }

    private fun initContactInfo() {
        viewModel.contact.observe(viewLifecycleOwner) { callContact ->
            binding.contactName.text = callContact.name
            binding.contactAvatar.loadForInitials(
                callContact.avatarPath,
                callContact.name,
                callContact.id
            )
        }
    }

    private fun initStateInfo() {
        viewModel.callStatus.observe(viewLifecycleOwner) {
            // A missing call start time is passed as 0L.
            binding.callState.updateState(it.callViewState, it.callStartRealtime ?: 0L)
        }
        viewModel.service.callEnd.observe(viewLifecycleOwner) { endReason ->
            binding.callState.setCallViewEndReason(getCallViewEndReason(endReason))
        }
    }

    /**
     * Turns the connection library's end reasons into the values the view shows. HANGUP,
     * REMOTE_HANGUP and UNKNOWN all show as a hangup, and NO_MEDIA_TIMEOUT shows as a connection
     * error. The when has no else branch, so a new CallEndReason value will not compile until it
     * is mapped here.
     */
    private fun getCallViewEndReason(endReason: CallEndReason): CallViewEndReason = when (endReason) {
        CallEndReason.HANGUP,
        CallEndReason.REMOTE_HANGUP,
        CallEndReason.UNKNOWN -> CallViewEndReason.HANGUP
        CallEndReason.NO_RESPOND -> CallViewEndReason.NO_RESPOND
        CallEndReason.DECLINE -> CallViewEndReason.DECLINE
        CallEndReason.BUSY -> CallViewEndReason.BUSY
        CallEndReason.UNAVAILABLE -> CallViewEndReason.UNAVAILABLE
        CallEndReason.NO_MEDIA_TIMEOUT -> CallViewEndReason.CONNECTION_ERROR
        CallEndReason.CALL_INIT_ERROR -> CallViewEndReason.CALL_INIT_ERROR
        CallEndReason.INVALID_PHONE_NUMBER -> CallViewEndReason.INVALID_NUMBER
        CallEndReason.NOT_REGISTERED -> CallViewEndReason.NOT_REGISTERED
        CallEndReason.UNSUPPORTED_MEDIA -> CallViewEndReason.UNSUPPORTED_MEDIA
    }
}
