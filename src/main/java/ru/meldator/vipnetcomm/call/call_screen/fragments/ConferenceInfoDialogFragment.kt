/*
 * Shows a dialog with the current conference's name and a number taken from the first contact of
 * the call's chat, both loaded off the main thread after the dialog is built. It relies on
 * CallService.shared being set; without it, or when loading fails, the dialog dismisses itself.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.ConferenceInfoDialogBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType

class ConferenceInfoDialogFragment : DialogFragment() {

    private val logger = LoggerFactory.getLogger("CALL_SCREEN_CONFERENCE_INFO")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val callService = CallService.shared
        // With no service there is no call to describe, so the dialog is dismissed, but a default
        // dialog is still returned because onCreateDialog must return one.
        if (callService == null) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        val binding = ConferenceInfoDialogBinding.inflate(layoutInflater, null, false)
        // The dialog is returned before the texts are filled in; this coroutine sets them once
        // fetched.
        lifecycleScope.launchWhenCreated {
            try {
                val core = RxCore.getInstance(requireContext()).core()
                binding.name.text = withContext(Dispatchers.Default) {
                    @Suppress("BlockingMethodInNonBlockingContext")
                    core.callManager.getConferenceInfo(callService.callId).name
                }
                // A SIP URI such as "sip:1234@host" becomes "1234"; a missing contact or property
                // gives an empty string.
                binding.number.text = withContext(Dispatchers.Default) {
                    @Suppress("BlockingMethodInNonBlockingContext")
                    (core.chatManager.getChat(callService.chatId)!!.contactIds[0]
                        .let { core.contactManager.getContact(it)?.getProperty(PropertyType.SIP_URI) }
                        ?: "")
                        .removePrefix("sip:")
                        .substringBefore('@')
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not caught below and turned into a dismiss.
                throw e
            } catch (e: Throwable) {
                // Any other failure, such as a null chat hitting the !! or an empty contact list,
                // is logged and closes the dialog.
                logger.debug(e.toString(), e)
                dismiss()
            }
        }
        return AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .setPositiveButton(R.string.action_close) { _, _ -> dismiss() }
            .create()
    }
}
