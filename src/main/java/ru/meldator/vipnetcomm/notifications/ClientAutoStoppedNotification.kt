/*
 * Posts and removes the notification that tells the user the client was stopped automatically.
 * show builds it on the client-troubles channel from the shared builder provider, with a tap
 * action that opens MainActivity. It posts under a fixed tag and id, so calling show again
 * replaces the existing notification instead of adding another. hide cancels that same tag and id
 * pair. Both calls quietly do nothing when no NotificationManager is available.
 */
package ru.meldator.vipnetcomm.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider

@Suppress("MemberVisibilityCanBePrivate", "CanBeVal", "SameParameterValue")
object ClientAutoStoppedNotification {

    private val L: Logger = LoggerFactory.getLogger(javaClass.simpleName)
    private const val NOTIFICATION_TAG = "client_auto_stopped"
    private const val NOTIFICATION_ID = 879

    fun show(context: Context) {
        // setDefaults(-1) is DEFAULT_ALL, so sound, vibration and lights use the defaults.
        // setOnlyAlertOnce keeps a repeated show from alerting again while the notification is
        // still displayed.
        val builder: NotificationCompat.Builder =
            NotificationBuildersProvider.builderByChannelType(context, ChannelType.CLIENT_TROUBLES)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.client_auto_stopped_notification_title))
                .setContentText(context.getString(R.string.client_auto_stopped_notification_details))
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(-1)
        // Recent Android versions require FLAG_IMMUTABLE on PendingIntents.
        builder.setContentIntent(
            PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        val notification = builder.build()
        getNotificationManger(context)?.let { manager -> manager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification) }
    }

    fun hide(context: Context) {
        getNotificationManger(context)?.cancel(NOTIFICATION_TAG, NOTIFICATION_ID)
    }


    private fun getNotificationManger(context: Context): NotificationManager? {
        return ContextCompat.getSystemService(context, NotificationManager::class.java)
    }
}
