/*
 * Toggles the device camera for the current call. The new state is derived from whether the video
 * manager's source is currently the camera. Turning the camera on stops any screen capture first.
 * The call manager is then notified, by callId for conferences or by chatId otherwise. Finally,
 * when the camera is turned on, the priority audio route is set.
 */
package ru.meldator.vipnetcomm.call.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.meldator.screencapturing.ScreenCapture
import ru.meldator.vipnetcomm.call.call_screen.fragments.NetworkType
import ru.meldator.vipnetconnectwrapper.videoManager.VideoSource

internal suspend fun CallService.toggleSelfCameraEnabledTask()
{
    L.debug("toggle self camera enabled")

    try
    {
        val isConference = isConference.value == true
        // This is the target state: a current source of VIDEO_DEVICE gives false, meaning switch
        // off, and any other source gives true.
        val cameraEnabled = videoManager.videoSource != VideoSource.VIDEO_DEVICE

        if (cameraEnabled)
        {
            ScreenCapture.stop()
        }

        // userRequestedVideoCall mirrors the new camera state.
        userRequestedVideoCall.set(cameraEnabled)

        if (isConference)
        {
            L.debug("set outgoing stream: $cameraEnabled")
            callManager.setOutgoingVideoStreamEnabled(callId, cameraEnabled, false)
        }
        else
        {
            // Only an EXTERNAL network type passes true for both directions.
            val bothDirections = networkType.value == NetworkType.EXTERNAL

            L.debug("set video device enabled: $cameraEnabled, both direction: $bothDirections")
            callManager.enableVideoDevice(chatId, cameraEnabled, bothDirections)
        }

        if (cameraEnabled)
        {
            // The audio route is changed on the main dispatcher, and only when the camera is being
            // enabled.
            withContext(Dispatchers.Main) {
                setPriorityAudioRoute(true)
            }
        }
    }
    catch (e: Throwable)
    {
        // Any failure is logged, and steps already done, such as stopping screen capture, are not
        // undone.
        L.error(e.toString(),e)
    }
}
