/*
 * Shows and removes the crash notification that offers to send a report. Both use the same tag and
 * id, so a newer crash replaces any visible notification and removal targets it. Tapping the
 * notification or its action button starts ReportService.
 */
package ru.meldator.vipnetcomm.reports2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType;
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider;

class CrashNotificationManager {

    private static final String CRASH_NOTIFICATION_TAG = "crash_notification";
    /**
     * Android identifies a notification by tag and id together, so this id does not clash with
     * other notifications that use a different tag or none.
     */
    private static final int CRASH_NOTIFICATION_ID = 1;

    static void showCrashNotification(Context context){
        // Stamps the notification with the current time in milliseconds.
        showCrashNotification(context, System.currentTimeMillis());
    }

    static void removeCrashNotification(Context context){
        NotificationManager nm  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(CRASH_NOTIFICATION_TAG, CRASH_NOTIFICATION_ID);
    }

    private static void showCrashNotification(Context context, long when){

        String appName = context.getString(R.string.application_name);
        String notificationReportSubjectAdditional = context.getString(R.string.notification_report_subject);
        String sendLogsText = context.getString(R.string.send_report);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_error);

        Intent intent = new Intent(context, ReportService.class);
        // Request code 0 and an immutable flag. The same PendingIntent serves both the content tap
        // and the action button, and it cannot be altered after creation.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Icon 0 leaves the action with only its text label.
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, sendLogsText, pendingIntent).build();

        NotificationCompat.Builder notificationBuilder = NotificationBuildersProvider
                .builderByChannelType(context, ChannelType.REPORTS)
                .setLargeIcon(icon)
                .setColor(context.getResources().getColor(R.color.c_secondary))
                .setSmallIcon(R.drawable.ic_connect_logo)
                .setContentTitle(appName)
                .setContentText(notificationReportSubjectAdditional)
                .setTicker(notificationReportSubjectAdditional)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationReportSubjectAdditional))
                .setCategory(NotificationCompat.CATEGORY_ERROR)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .addAction(action)
                .setWhen(when);

        // Only the default lights are requested. setDefaults replaces any defaults flags set
        // earlier on the builder.
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        NotificationManager nm  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(CRASH_NOTIFICATION_TAG, CRASH_NOTIFICATION_ID, notificationBuilder.build());
    }

}
