/*
 * Bottom sheet where the user picks the call's audio output: earpiece or wired, speaker, or
 * Bluetooth. onCreateView builds the binding, collects the three buttons and resolves both colours
 * before calling init, which uses them. init observes the service's callAudioRoutes to highlight
 * the selected route, and gives each button a click that sends its route to the service and closes
 * the sheet. onStart opens the sheet fully expanded. The sheet closes itself if there is no
 * service, if fewer than three routes are available, or when picture-in-picture starts.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.service.CallAudioRoute
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.FragmentCallScreenAudioSelectorBinding

// Окно с выбором аудио канала
class AudioChannelSelectorDialog : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentCallScreenAudioSelectorBinding
    /**
     * Holds the three route buttons so that every button other than the selected one can be reset
     * to the normal colour.
     */
    private lateinit var allButtons: Array<TextView>
    /**
     * Colour ints stay 0 until onCreateView resolves them.
     */
    private var normalColor = 0
    private var activatedColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Theme_CallScreenBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // полноэкранный режим окна
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        binding = FragmentCallScreenAudioSelectorBinding.inflate(inflater, container, false)
        this.allButtons = arrayOf(
            binding.earspeaker,
            binding.loudspeaker,
            binding.bluetooth,
        )
        // Resolved before init registers the observer that reads these colours.
        this.normalColor = resources.getColor(R.color.c_call_screen_text_0, null)
        this.activatedColor = resources.getColor(R.color.c_call_screen_actions_activated, null)

        init()
        return binding.root
    }

    /**
     * Метод вызывается перед тем, как станет видимым пользовальельский интерфейс фрагмента
     */
    override fun onStart() {
        super.onStart()
        // The sheet container is the parent of the fragment's root view; without a view there is
        // nothing to adjust.
        val bottomSheet = view?.parent as? View ?: return
        // BottomSheetBehavior.from throws if the container has no bottom-sheet behavior; the sheet
        // then keeps its default layout.
        val bottomSheetBehavior = try {
            BottomSheetBehavior.from(bottomSheet)
        } catch (e: Exception) {
            null
        }

        if (bottomSheetBehavior != null) {
            // The height is known only after layout, hence post; a peek height equal to the full
            // height keeps a drag from stopping half open.
            bottomSheet.post {
                bottomSheetBehavior.peekHeight = bottomSheet.height
            }
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (isInPictureInPictureMode) {
            dismiss()
        }
    }

    private fun init() {
        // Without a running service there is no route to change, so the sheet closes at once.
        val callService = CallService.shared ?: run {
            dismiss()
            return
        }

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        callService.callAudioRoutes.observe(viewLifecycleOwner) { info ->
            val (selected, available) = info
            // The picker stays open only while at least three routes are available; an update with
            // two routes closes it.
            if (available.size < 3) {
                dismiss()
                return@observe
            }

            // This `when` is exhaustive over Route without an else branch, so adding a route value
            // makes this line fail to compile until it is mapped to a button.
            val selectedButton = when (selected) {
                CallAudioRoute.Route.WIRED_OR_EARPIECE -> binding.earspeaker
                CallAudioRoute.Route.SPEAKER -> binding.loudspeaker
                CallAudioRoute.Route.BLUETOOTH -> binding.bluetooth
            }

            // Resetting the other buttons on each update leaves exactly one button highlighted.
            val unselectedButtons = allButtons.filter { it != selectedButton }
            for (unselected in unselectedButtons) {
                unselected.setTextColor(normalColor)
                TextViewCompat.setCompoundDrawableTintList(unselected, ColorStateList.valueOf(normalColor))
            }
            selectedButton.setTextColor(activatedColor)
            selectedButton.setTextColor(activatedColor)
            TextViewCompat.setCompoundDrawableTintList(selectedButton, ColorStateList.valueOf(activatedColor))
        }

        // Closes right after the request, without waiting for callAudioRoutes to report the new
        // route.
        fun setupChannel(button: View, route: CallAudioRoute.Route) {
            button.setOnClickListener {
                callService.setAudioRoute(route)
                dismiss()
            }
        }
        setupChannel(binding.earspeaker, CallAudioRoute.Route.WIRED_OR_EARPIECE)
        setupChannel(binding.loudspeaker, CallAudioRoute.Route.SPEAKER)
        setupChannel(binding.bluetooth, CallAudioRoute.Route.BLUETOOTH)
    }
}
