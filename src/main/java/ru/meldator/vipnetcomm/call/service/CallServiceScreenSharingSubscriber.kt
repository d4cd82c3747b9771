/*
 * Shows the screen-sharing notification for true and hides it for false. The work is launched on
 * the service's scope with Main.immediate, so it runs at once when called on the main thread and
 * is posted there from any other thread.
 */
package ru.meldator.vipnetcomm.call.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.meldator.vipnetcomm.call.screen_sharing_notification.ScreenSharingNotification

internal class CallServiceScreenSharingSubscriber(
    private val service: CallService,
) : (Boolean) -> Unit {

    override fun invoke(isScreenSharing: Boolean) {
        service.scope.launch(Dispatchers.Main.immediate) {
            if (isScreenSharing) {
                ScreenSharingNotification.show(
                    context = service,
                )
            } else {
                ScreenSharingNotification.hide(
                    context = service,
                )
            }
        }
    }
}
