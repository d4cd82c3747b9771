/*
 * Gives the additional call actions sheet three flags: VIPNET network type, screen sharing and
 * incoming video. Two are mapped from the CallService's LiveData; screen sharing comes from a
 * ScreenCapture listener added at creation and removed in onCleared.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import ru.meldator.screencapturing.ScreenCapture
import ru.meldator.vipnetcomm.call.service.CallService

/**
 * Model of the additional call actions sheet.
 */
class AdditionalCallActionsViewModel(val service: CallService) : ViewModel() {

    private val isScreenSharingData = MutableLiveData<Boolean>()
    /**
     * postValue lets the listener be called from any thread; the value reaches observers on the
     * main thread.
     */
    private val screenSharingListener: (Boolean) -> Unit = { isScreenSharingData.postValue(it) }

    private val isVipnetCallData = service.networkType.map { it == NetworkType.VIPNET }

    // Outside a conference (null) the incoming video counts as shown.
    private val isIncomingVideoData = service.conferenceWatcher.incomingVideoStream.map { it != false }

    init {
        ScreenCapture.addStickyActivationListener(screenSharingListener)
    }

    fun isVipnetCall(): LiveData<Boolean> = isVipnetCallData

    fun isScreenSharing(): LiveData<Boolean> = isScreenSharingData

    fun isIncomingVideo(): LiveData<Boolean> = isIncomingVideoData

    override fun onCleared() {
        ScreenCapture.removeListener(screenSharingListener)
    }

    companion object {
        /**
         * Returns the model kept for this fragment; the factory builds a new one only when none
         * exists yet.
         */
        fun getViewModel(fragment: Fragment, service: CallService): AdditionalCallActionsViewModel =
            ViewModelProvider(fragment, CallViewModelFactory(service) { AdditionalCallActionsViewModel(it) })
                .get(AdditionalCallActionsViewModel::class.java)
    }
}
