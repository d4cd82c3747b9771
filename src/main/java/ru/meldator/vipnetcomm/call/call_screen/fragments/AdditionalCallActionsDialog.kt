/*
 * A bottom-sheet dialog offers extra call actions: screen sharing, opening the call's chat, a DTMF
 * keypad and switching incoming conference video. onCreateView gets a view model only while
 * CallService.shared exists; otherwise the sheet dismisses itself. init then hides the optional
 * buttons and sets LiveData observers that show, enable, relabel and tint them. Each click hands
 * off to the service or opens another screen, then dismisses the sheet, which also closes when
 * picture-in-picture mode starts.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetcomm.call.dtmf.DtmfFragment
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.databinding.FragmentCallScreenAdditionalActionsBinding
import ru.meldator.vipnetcomm.main.MainActivity

class AdditionalCallActionsDialog : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentCallScreenAdditionalActionsBinding
    private lateinit var viewModel: AdditionalCallActionsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_CallScreenBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // With no shared service the dialog dismisses and returns null, so neither the binding nor
        // init is set up and no view exists.
        viewModel = CallService.shared?.let {
            AdditionalCallActionsViewModel.getViewModel(this, it)
        } ?: run {
            dismiss()
            return null
        }
        binding = FragmentCallScreenAdditionalActionsBinding.inflate(inflater, container, false)
        init()
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Expand the sheet and use its measured height as the peek height
        (view?.parent as? View)?.let { bottomSheet ->
            runCatching { BottomSheetBehavior.from(bottomSheet) }.getOrNull()?.let {
                // The height is read inside post because it is only known after layout, so the
                // peek height then matches the full measured sheet.
                bottomSheet.post { it.peekHeight = bottomSheet.height }
                it.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        if (isInPictureInPictureMode) dismiss()
    }

    private fun init() {
        binding.run {
            // These buttons stay hidden until observers decide. goToChat and dtmf are exclusive: a
            // vipnet call shows goToChat, any other call shows dtmf.
            listOf(goToChat, audioOnly, dtmf).forEach { it.visibility = View.GONE }
        }

        viewModel.isVipnetCall().observe(viewLifecycleOwner) { isVipnetCall ->
            binding.goToChat.isVisible = isVipnetCall
            binding.dtmf.isVisible = !isVipnetCall
        }

        viewModel.service.callViewStates.observe(viewLifecycleOwner) { viewState ->
            binding.screenShare.run {
                // Screen sharing is off while connecting, ringing out, changing video or in any
                // hold state or transition, and the button is dimmed to half alpha.
                isEnabled = when (viewState) {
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
                alpha = if (isEnabled) 1f else 0.5f
            }
        }

        viewModel.isScreenSharing().observe(viewLifecycleOwner) { isScreenSharing ->
            val text: Int
            val colorResId: Int?

            if (isScreenSharing) {
                text = R.string.screen_sharing_off
                colorResId = R.color.c_call_screen_actions_activated
            } else {
                text = R.string.screen_sharing_on
                colorResId = null
            }

            binding.screenShare.run {
                setText(text)
                // A null tint list clears the tint, so only the sharing state gets the activated
                // colour.
                val colorStateList = colorResId?.let {
                    ColorStateList.valueOf(context.getColor(it))
                }
                TextViewCompat.setCompoundDrawableTintList(this, colorStateList)
            }
        }

        binding.screenShare.setOnClickListener { view ->
            val ctx = activity ?: view.context
            viewModel.service.toggleScreenSharing(ctx)
            dismiss()
        }

        // Two intents build a back stack: MainActivity with CLEAR_TOP sits below the P2P
        // ChatActivity for the call's chatId, so leaving the chat lands on the main screen.
        binding.goToChat.setOnClickListener { view ->
            view.context.let { context ->
                context.startActivities(
                    arrayOf(
                        Intent(context, MainActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                        ),
                        ChatActivity.intent(context, viewModel.service.chatId, ChatType.P2P)
                    )
                )
            }

            dismiss()
        }

        binding.dtmf.setOnClickListener {
            // When fragmentManager is null the keypad is skipped and the sheet is only dismissed.
            fragmentManager?.let { fm -> DtmfFragment.showIfNotShown(fm, viewModel.service.chatId) }
            dismiss()
        }

        // isConference may be null, and null counts as not a conference, which keeps audioOnly
        // hidden.
        viewModel.service.isConference.observe(viewLifecycleOwner) { isConference ->
            binding.audioOnly.isVisible = isConference == true
        }

        viewModel.isIncomingVideo().observe(viewLifecycleOwner) { isIncomingVideo ->
            val textId: Int
            val colorResId: Int?

            if (isIncomingVideo) {
                textId = R.string.conference_hide_incoming_video
                colorResId = null
            } else {
                textId = R.string.conference_show_incoming_video
                // The tint here is inverted from screen sharing: the activated colour marks
                // incoming video as hidden.
                colorResId = R.color.c_call_screen_actions_activated
            }

            binding.audioOnly.run {
                setText(textId)
                val colorStateList = colorResId?.let {
                    ColorStateList.valueOf(context.getColor(it))
                }
                TextViewCompat.setCompoundDrawableTintList(this, colorStateList)
            }
        }

        binding.audioOnly.setOnClickListener {
            // The request is the opposite of the current state. false (hidden) sends true, true
            // sends false, and a null value also sends false.
            viewModel.service.setConferenceIncomingVideoStream(viewModel.isIncomingVideo().value == false)
            dismiss()
        }
    }
}
