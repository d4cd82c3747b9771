/*
 * Shows and hides one ongoing notification while the screen is shared; both use the same fixed id,
 * so show replaces the previous notification and hide removes it.
 */
package ru.meldator.vipnetcomm.call.screen_sharing_notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.CallActivity
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider

/**
 * The ongoing notification shown while the screen is shared in a call; a tap opens the call screen.
 */
object ScreenSharingNotification {
    private const val NOTIFICATION_ID = -25

    fun show(context: Context) {
        val intent = Intent(context, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The notification id is reused as the request code; a mutability flag such as
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationBuildersProvider.builderByChannelType(context, ChannelType.FOREGROUND)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setSmallIcon(R.drawable.ic_phone)
            .setContentTitle(context.getString(R.string.screen_sharing_on))
            .setContentText(context.getString(R.string.screen_sharing_off))
            .setContentIntent(pendingIntent)
            .build()
        // If the notification service is missing, nothing is shown and no error is raised.
        ContextCompat.getSystemService(context, NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification)
    }

    fun hide(context: Context) {
        // Cancelling when nothing is shown has no effect.
        ContextCompat.getSystemService(context, NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
    }
}
