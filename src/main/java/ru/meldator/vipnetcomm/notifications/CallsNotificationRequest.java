/*
 * Hides call status bar notifications by delegating to ChatNotificationManager.
 */
package ru.meldator.vipnetcomm.notifications;

import android.content.Context;

public class CallsNotificationRequest {
    public void hide(Context context) {
        ChatNotificationManager.hideCallsStatusBarNotifications(context);
    }
}
