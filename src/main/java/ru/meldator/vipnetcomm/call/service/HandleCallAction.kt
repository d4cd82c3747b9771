/*
 * Refreshes the call notification once, as soon as the call view state is anything other than
 * RINGING_INCOMING.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.Observer
import ru.meldator.vipnetcomm.call.CallViewState

internal class HandleCallAction(private val service: CallService) : () -> Unit {
    /**
     * Обновляет уведомление о звонке, когда состояние перестаёт быть RINGING_INCOMING
     */
    override fun invoke() {
        // observeForever delivers the current value at once if one is set, so an already-changed
        // state triggers the update immediately.
        service.callViewStates.observeForever(object : Observer<CallViewState> {
            override fun onChanged(viewState: CallViewState) {
                if (viewState != CallViewState.RINGING_INCOMING) {
                    service.callViewStates.removeObserver(this)
                    service.updateNotification(false)
                }
            }
        })
    }
}
