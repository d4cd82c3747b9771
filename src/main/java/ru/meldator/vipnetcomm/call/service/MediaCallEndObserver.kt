package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.Observer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.meldator.vipnetcomm.application.ApplicationScope
import ru.meldator.vipnetcomm.call.CallViewState
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason

/**
 * On a media call end, reports "busy" after a short delay unless the call is already finishing.
 */
class MediaCallEndObserver(private val callService: CallService): Observer<CallEndReason> {

    override fun onChanged(reason: CallEndReason?) {
        ApplicationScope.launch {
            // The 100 ms wait lets a concurrent switch to FINISHING land before the check. The
            // reason value is never read.
            delay(100)
            if (callService.callViewStates.value != CallViewState.FINISHING) {
                callService.callStateNotifier.onBusy()
            }
        }
    }
}
