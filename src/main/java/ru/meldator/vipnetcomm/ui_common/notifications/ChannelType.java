/*
 * Describes every notification channel the app posts to. Each constant carries a fixed channel id
 * and a name string resource, and on API 26 and later it builds a NotificationChannel with its own
 * importance, sound, badge, light and vibration settings. NotificationBuildersProvider deletes the
 * ids in deprecatedChannelIds and then creates one channel per constant; after that, notification
 * builders refer to a channel only through channelId. The system keeps the importance, sound,
 * lights and vibration of a channel that already exists, so a changed setting here reaches
 * existing installs only under a new id.
 */
package ru.meldator.vipnetcomm.ui_common.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import ru.meldator.vipnetcomm.ui_common.R;

public enum ChannelType {
    /**
     * Low importance, so the system posts it without sound; badge, lights and vibration are also
     * off.
     */
    FOREGROUND("connect_foreground", R.string.notification_channel_name_foreground) {
        @RequiresApi(Build.VERSION_CODES.O)
        @Override
        NotificationChannel buildNotificationChannel(Context context) {
            String channelName = context.getString(channelNameRes);

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);

            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);

            return channel;
        }
    },
    /**
     * High importance lets the notification be shown prominently, while the null sound and the
     * disabled vibration and lights keep the channel itself silent.
     */
    INCOMING_CALLS("connect_incoming_calls_ringing", R.string.notification_channel_name_incoming_calls) {
        @RequiresApi(Build.VERSION_CODES.O)
        @Override
        NotificationChannel buildNotificationChannel(Context context) {
            String channelName = context.getString(channelNameRes);

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);

            return channel;
        }
    },
    /**
     * High importance with the default channel sound, since setSound is not called, plus a badge,
     * vibration and lights in the c_secondary color.
     */
    CHAT_EVENTS("connect_chat_event", R.string.notification_channel_name_chat_events) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        NotificationChannel buildNotificationChannel(Context context) {
            String channelName = context.getString(channelNameRes);

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(context.getColor(R.color.c_secondary));

            return channel;
        }
    },
    /**
     * Same light color and badge as CHAT_EVENTS, but with low importance, a null sound and no
     * vibration.
     */
    CHAT_EVENTS_ON_ACTIVE_CALL("connect_chat_event_on_active_call", R.string.notification_channel_name_chat_events_on_active_call) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        NotificationChannel buildNotificationChannel(Context context) {
            String channelName = context.getString(channelNameRes);

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);

            channel.setSound(null, null);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(false);
            channel.setLightColor(context.getColor(R.color.c_secondary));

            return channel;
        }
    },
    CLIENT_TROUBLES("connect_client_troubles_1", R.string.notification_channel_name_client_troubles) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        NotificationChannel buildNotificationChannel(Context context) {
            // The name resource is a format string, and its single argument is filled with a fixed
            // literal rather than with another resource.
            String channelName = context.getString(channelNameRes, "ViPNet Client");

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(context.getColor(R.color.c_secondary));

            return channel;
        }
    },
    /**
     * Low importance and no badge; lights and vibration are requested, but no light color is set.
     */
    REPORTS("connect_reports", R.string.notification_channel_name_reports) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        NotificationChannel buildNotificationChannel(Context context) {
            String channelName = context.getString(channelNameRes);

            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);

            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.enableVibration(true);

            return channel;
        }
    };

    /**
     * Builds a new channel object on every call, and callers must check the SDK level first, as
     * NotificationBuildersProvider does.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    abstract NotificationChannel buildNotificationChannel(Context context);

    /**
     * Ids removed from the system at each registration, before the current channels are created.
     */
    static String[] deprecatedChannelIds = {"connect_incoming_calls", "connect_client_troubles"};

    /**
     * Not private, because constant bodies are anonymous subclasses that read these fields by
     * simple name.
     */
    protected final String channelId;
    protected final int channelNameRes;

    ChannelType(String channelId, @StringRes int channelNameRes) {
        this.channelId = channelId;
        this.channelNameRes = channelNameRes;
    }
}
