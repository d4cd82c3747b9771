/*
 * Turns each call view state into the current call type change request. VIDEO_REQUESTED yields a
 * TO_VIDEO request with accept and decline actions, and any other state clears the request to
 * null.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.Observer
import ru.meldator.vipnetcomm.call.CallViewState

internal class VideoRequestObserver(private val service: CallService) :
    Observer<CallViewState> {
    override fun onChanged(state: CallViewState) {
        // Assigning value directly rather than posting requires the main thread, where LiveData
        // delivers observer callbacks.
        service.callTypeChangeRequestData.value = when (state) {
            CallViewState.VIDEO_REQUESTED ->
                CallChangeRequest(CallChangeRequest.Type.TO_VIDEO,
                    {
                        // положительно отвечаем на запрос, захватываем
                        // и отображаем видео со своей камеры, переключаем аудиоустройство
                        service.startCameraCaptureOnRinging(true)
                        service.answerVideoRequest(true)
                        service.setPriorityAudioRoute(true)
                    },
                    {
                        // отрицательно отвечаем на запрос
                        service.answerVideoRequest(false)
                    })
            else ->
                null
        }
    }
}
