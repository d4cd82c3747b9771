/*
 * Hands out NotificationCompat builders bound to a ChannelType's channel id, and on API 26 and
 * later registers the channels first. Registration runs at most once per process: it deletes the
 * deprecated ids, creates one channel per ChannelType and only then sets the flag.
 */
package ru.meldator.vipnetcomm.ui_common.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationBuildersProvider {
    private static volatile boolean isChannelsRegistered;

    public static NotificationCompat.Builder builderByChannelType(Context context, ChannelType channelType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerIfRequired(context);
        }

        // Below API 26, NotificationCompat ignores the channel id.
        return new NotificationCompat.Builder(context, channelType.channelId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static synchronized void registerIfRequired(Context context) {
        if (isChannelsRegistered) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (String channelId : ChannelType.deprecatedChannelIds) {
            manager.deleteNotificationChannel(channelId);
        }

        for (ChannelType channelType : ChannelType.values()) {
            manager.createNotificationChannel(channelType.buildNotificationChannel(context));
        }

        // Set last, so an exception during registration leaves it false and the next call tries
        // again.
        isChannelsRegistered = true;
    }
}
