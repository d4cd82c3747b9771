/*
 * Shows the participants of the current conference call as a bottom sheet: a count label on top of
 * a scrolling list, where each row has a name and an optional state icon. The view model comes
 * from the shared call service, and the list and count are refreshed from its participants
 * LiveData. The dialog closes itself when no call service is running or the activity enters
 * picture-in-picture. When the dialog starts, the sheet's collapsed height is set to half of its
 * container.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.call_screen.fragments.ConferenceParticipantsViewModel.ParticipantItem
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.ConferenceParticipantItemBinding
import ru.meldator.vipnetcomm.databinding.FragmentCallScreenConferenceParticipantsBinding

class ConferenceParticipantsDialog : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentCallScreenConferenceParticipantsBinding

    private lateinit var viewModel: ConferenceParticipantsViewModel

    /**
     * Each assignment to items swaps in the whole list and calls notifyDataSetChanged, so every
     * visible row rebinds on each update. There is no per-item diffing.
     */
    private val adapter = object : RecyclerView.Adapter<ViewHolder>() {

        var items: List<ParticipantItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ConferenceParticipantItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount() = items.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here in onCreate, before the dialog is built, for the bottom
        // sheet theme to take effect.
        setStyle(STYLE_NORMAL, R.style.Theme_CallScreenParticipantsBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val callService = CallService.shared
        // With no running call service, the dialog closes and no view is built. Then binding and
        // viewModel stay uninitialized and init is never reached.
        if (callService == null) {
            dismiss()
            return null
        }

        viewModel = ConferenceParticipantsViewModel.getViewModel(this, callService)
        binding = FragmentCallScreenConferenceParticipantsBinding.inflate(
            inflater,
            container,
            false
        )

        init()

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The fragment's root view sits inside the sheet container. BottomSheetBehavior.from
        // throws if that parent has no such behavior, and the catch turns this into null, which
        // leaves the peek height unchanged.
        val view = view?.parent as? View
        val behavior =
            view?.run {
                try {
                    BottomSheetBehavior.from(this)
                } catch (e: Exception) {
                    null
                }
            }
        if (view != null) {
            behavior?.run {
                // Posting waits until layout has run, so the heights are real and not zero. For
                // example, a container 1600 px tall gives a peek height of 800 px.
                view.post {
                    // Half of the container's height, or the whole sheet if there is no container
                    peekHeight = (view.parent as? View)?.let { it.height / 2 } ?: view.height
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Only entering picture-in-picture closes the dialog. Leaving it does not reopen the
        // dialog.
        if (isInPictureInPictureMode) {
            dismiss()
        }
    }

    private fun init() {
        binding.participantList.adapter = adapter
        binding.participantList.layoutManager = LinearLayoutManager(requireContext())

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Each emission sets the count text from the list size and hands the same list to the
        // adapter.
        viewModel.participants.observe(viewLifecycleOwner) { participants ->
            binding.count.text = requireContext().getString(
                R.string.participantsFormatter,
                participants.size
            )
            adapter.items = participants
        }
    }

    private class ViewHolder(
        private val binding: ConferenceParticipantItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(participant: ParticipantItem) {
            binding.name.text = participant.name
            // NORMAL maps to resource id 0, which means no icon. setImageResource(0) clears any
            // image left from a reused row, and the next lines hide the view.
            val iconId = when (participant.state) {
                ParticipantItem.State.MUTE -> R.drawable.ic_conference_mute
                ParticipantItem.State.NORMAL -> 0
                ParticipantItem.State.SPEAKING -> R.drawable.ic_conference_speaking
            }
            binding.icon.setImageResource(iconId)
            binding.icon.visibility = if (iconId == 0) View.GONE else View.VISIBLE
        }
    }

}
