/*
 * A bottom sheet with the DTMF keypad for the call of one chat. It shows only while the shared
 * CallService runs that chat's call; each key is sent through the Rx call manager on the IO
 * scheduler, and pending sends are cleared with the view.
 */
package ru.meldator.vipnetcomm.call.dtmf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.databinding.FragmentDtmfBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore

/**
 * The DTMF keypad sheet of the call with the given chat; each key is sent as a tone of the call.
 */
class DtmfFragment : BottomSheetDialogFragment() {

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val service = CallService.shared
        // Only the keypad of the running call is shown.
        if (service == null || service.chatId != requireArguments().getLong(ARG_CHAT_ID)) {
            // The sheet is dismissed during view creation and no view is returned, so it closes
            // without content.
            dismiss()
            return null
        }
        val binding = FragmentDtmfBinding.inflate(inflater, container, false)
        val callManager = RxCore.getInstance(requireContext()).rxCallManager
        binding.dtmfDialer.onKeyListener = { code ->
            disposables.add(
                callManager.sendDtmf(service.callId, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ L.debug("dtmf sent: $code") }, { L.error(it.toString(), it) })
            )
        }
        return binding.root
    }

    override fun onDestroyView() {
        // clear, not dispose, so the container stays usable if a new view is created for the same
        // fragment.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private val L = LoggerFactory.getLogger("DtmfFragment")
        private const val ARG_CHAT_ID = "chat_id"
        private const val TAG = "dtmf"

        fun showIfNotShown(fragmentManager: androidx.fragment.app.FragmentManager, chatId: Long) {
            // The tag check keeps a second request from stacking another sheet; the chat id
            // travels in the arguments so it survives recreation.
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            DtmfFragment().apply {
                arguments = Bundle().apply { putLong(ARG_CHAT_ID, chatId) }
            }.show(fragmentManager, TAG)
        }
    }
}
