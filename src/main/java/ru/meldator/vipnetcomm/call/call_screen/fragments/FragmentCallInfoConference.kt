/*
 * Shows a conference call's status, its participant count and a special-state banner, all driven
 * by LiveData that is observed with the view lifecycle owner. If there is no shared CallService,
 * the fragment removes itself and returns no view. Otherwise it gets the view model, inflates the
 * binding, and then runs the three init methods. That order matters: each init method reads both
 * viewModel and binding, so assigning them later would throw on the uninitialized lateinit fields.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.FragmentCallInfoConferenceBinding

internal class FragmentCallInfoConference : Fragment() {

    private lateinit var binding: FragmentCallInfoConferenceBinding
    private lateinit var viewModel: CallInfoConferenceViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val service = CallService.shared
        if (service == null) {
            this.parentFragmentManager.beginTransaction().remove(this).commit()
            return null
        }
        this.viewModel = CallInfoConferenceViewModel.getViewModel(this, service)
        val binding = FragmentCallInfoConferenceBinding.inflate(inflater, container, false)
        this.binding = binding
        initCallStatus()
        initParticipantsCount()
        initSpecialStates()
        return this.binding.root
    }

    private fun initCallStatus() {
        viewModel.callStatus.observe(viewLifecycleOwner) {
            // A null start time is passed as 0L.
            this.binding.callState.updateState(it.callViewState, it.callStartRealtime ?: 0L)
        }
    }

    private fun initParticipantsCount() {
        // The count stays hidden until the first value arrives.
        binding.participantCount.isGone = true
        viewModel.service.conferenceWatcher.participantsCount.observe(viewLifecycleOwner) {
            // A null or zero count hides the badge, while a count of 3 shows the text "3".
            binding.participantCount.isVisible = (it ?: 0) > 0
            binding.participantCount.text = it.toString()
        }
        binding.participants.setOnClickListener { ConferenceParticipantsDialog().show(this.childFragmentManager, null) }
        binding.info.setOnClickListener { ConferenceInfoDialogFragment().show(this.childFragmentManager, null) }
    }

    private fun initSpecialStates() {
        binding.specialStateViews.isGone = true
        viewModel.specialStates.observe(viewLifecycleOwner) {
            // The `!!` throws if the LiveData ever emits null.
            val (iconRes, textRes) = when(it!!) {
                CallInfoConferenceViewModel.SpecialState.SINGLE_PARTICIPANT -> R.drawable.ic_user to R.string.conference_state_single_participant
                CallInfoConferenceViewModel.SpecialState.AUDIO_ONLY -> R.drawable.ic_audio_only to R.string.conference_state_audio_only
                CallInfoConferenceViewModel.SpecialState.NO -> 0 to 0
            }
            // Only NO maps to the pair 0 to 0, so a zero icon means the banner is hidden.
            if (iconRes != 0) {
                binding.specialStateIcon.setImageResource(iconRes)
                binding.specialStateText.setText(textRes)
                binding.specialStateViews.isVisible = true
            } else {
                binding.specialStateViews.isGone = true
            }
        }
    }

}
