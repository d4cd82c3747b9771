/*
 * Stops screen sharing: it unsubscribes the service's screen-capture listener before stopping
 * capture, then hides the sharing notification on the main thread.
 */
package ru.meldator.vipnetcomm.call.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.meldator.screencapturing.ScreenCapture
import ru.meldator.vipnetcomm.call.screen_sharing_notification.ScreenSharingNotification

internal suspend fun CallService.stopScreenCapture() {
    ScreenCapture.removeListener(screenSharingSubscriber)
    ScreenCapture.stop()
    withContext(Dispatchers.Main) {
        ScreenSharingNotification.hide(this@stopScreenCapture)
    }
}
