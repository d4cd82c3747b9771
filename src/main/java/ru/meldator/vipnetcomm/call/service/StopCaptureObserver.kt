/*
 * Observes a Boolean stream and, on each true value, launches a coroutine on the service scope to
 * stop whichever capture feeds the video manager. False values do nothing. Camera capture is
 * stopped through the video manager. Screen sharing is stopped by halting the screen capture
 * itself and then the manager's sharing. Any failure, including a null video source hitting the !!
 * below, is logged and swallowed.
 */
package ru.meldator.vipnetcomm.call.service

import androidx.lifecycle.Observer
import kotlinx.coroutines.launch
import ru.meldator.screencapturing.ScreenCapture
import ru.meldator.vipnetconnectwrapper.videoManager.VideoSource

/**
 * Наблюдатель, останавливает захват видео при получении значения true в [LiveData].
 */
internal class StopCaptureObserver(private val service: CallService) :
    Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            service.scope.launch {
                try {
                    val videoSource = service.videoManager.videoSource!!
                    when (videoSource) {
                        VideoSource.VIDEO_DEVICE -> {
                            CallService.L.debug("stop camera capturing on video source: $videoSource")
                            service.videoManager.stopVideoDeviceCapture()
                        }
                        VideoSource.SCREEN -> {
                            CallService.L.debug("stop screen capturing on video source: $videoSource")
                            ScreenCapture.stop()
                            service.videoManager.stopScreenSharing()
                        }
                        else -> Unit
                    }
                } catch (tr: Throwable) {
                    CallService.L.error(tr.toString(), tr)
                }
            }
        }
    }
}
