/*
 * Switches screen sharing on or off for the current call, depending on whether ScreenCapture is
 * already running. Turning it on first asks the user for media-projection consent through an
 * activity result. On approval it starts the capture and then asks the call manager to send the
 * stream. Turning it off stops the capture first and then tells the call manager. Conferences go
 * through setOutgoingVideoStreamEnabled by callId, and other calls go through enableScreenSharing
 * by chatId.
 */
package ru.meldator.vipnetcomm.call.service

import android.app.Activity
import android.content.Context
import android.media.projection.MediaProjectionManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.meldator.screencapturing.ScreenCapture
import ru.meldator.vipnetcomm.activity_requests.withActivityResult
import ru.meldator.vipnetcomm.call.call_screen.fragments.NetworkType

/**
 * The scope runs both the consent request and the follow-up work, and the context is the one
 * passed on to the consent request.
 */
internal suspend fun CallService.toggleScreenSharing(coroutineScope: CoroutineScope, requestPermissionsAndPostNotificationContext: Context)
{
    L.debug("toggle screen sharing")

    try
    {
        if (!ScreenCapture.isActive())
        {
            // If the system returns no projection manager, the null assertion throws and the outer
            // catch only logs it.
            val manager = ContextCompat.getSystemService(this, MediaProjectionManager::class.java)!!

            coroutineScope.withActivityResult(
                requestPermissionsAndPostNotificationContext,
                manager.createScreenCaptureIntent()
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK && result.data != null)
                {
                    // The follow-up work runs in a separately launched coroutine, so its failures
                    // reach the inner catch and never the outer one.
                    coroutineScope.launch {
                        userRequestedVideoCall.set(true)
                        val projection = manager.getMediaProjection(result.resultCode, result.data!!)

                        // Capture must be running before the call manager is asked to send the
                        // stream, and it is stopped again if that request throws.
                        ScreenCapture.start(this@toggleScreenSharing, projection)

                        try
                        {
                            if (isConference.value == true)
                            {
                                L.debug("set outgoing stream: true")
                                callManager.setOutgoingVideoStreamEnabled(callId, true, true)
                            }
                            else
                            {
                                // Only an EXTERNAL network type passes true for both directions,
                                // and any other value, including null, passes false.
                                val bothDirections = networkType.value == NetworkType.EXTERNAL

                                L.debug("enable screen sharing, both direction: $bothDirections")
                                callManager.enableScreenSharing(chatId, true, bothDirections)
                            }
                        }
                        catch (e: Throwable)
                        {
                            L.error(e.toString(),e)

                            L.debug("disabling screen capture on error")
                            ScreenCapture.stop()
                        }
                    }
                }
            }
        }
        else
        {
            // When switching off, the flag is cleared and capture is stopped before the call
            // manager is notified.
            userRequestedVideoCall.set(false)
            ScreenCapture.stop()

            if (isConference.value == true)
            {
                L.debug("set outgoing stream: false")
                callManager.setOutgoingVideoStreamEnabled(callId, false, true)
            }
            else
            {
                val bothDirections = networkType.value == NetworkType.EXTERNAL

                L.debug("disable screen sharing, both direction: $bothDirections")
                callManager.enableScreenSharing(chatId, false, bothDirections)
            }
        }
    }
    catch (e: Throwable)
    {
        // This catch covers only the synchronous part, which is the off path and the setup of the
        // consent request.
        L.error(e.toString(),e)
    }
}
