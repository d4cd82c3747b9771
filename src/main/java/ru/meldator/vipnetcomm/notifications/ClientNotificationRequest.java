/*
 * Shows and removes status-bar notifications about a problem with the client app, either not
 * launched or not installed. The base class is the entry point: notInstalled() or notLaunched()
 * returns a subclass that overrides show and hide, while the base show throws because it is not
 * bound to a case. Both notifications share one tag under two separate ids, so the base hide
 * removes both and each subclass removes only its own. The not-launched case opens the client
 * through its launch intent; the not-installed case points to the client's store page.
 */
package ru.meldator.vipnetcomm.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.client_integration.ClientPackage;
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType;
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider;

public class ClientNotificationRequest {

    /**
     * One tag for both cases; the two ids below keep them as separate notifications.
     */
    private static final String TAG_PUSH_NOTIFICATION = "push_notification";
    private static final int ID_PUSH_NOTIFICATION_CLIENT_NOT_LAUNCHED = 0xFF;
    private static final int ID_PUSH_NOTIFICATION_CLIENT_NOT_INSTALLED = 0xFE;

    private static final Logger L = LoggerFactory.getLogger(ClientNotificationRequest.class.getSimpleName());

    /**
     * Protected so the subclasses can build strings, notifications and intents from the same
     * context.
     */
    protected Context context;

    ClientNotificationRequest(Context context) {
        this.context = context;
    }

    public ClientNotificationRequest notInstalled() {
        return new ClientNotInstalledRequest(context);
    }

    public ClientNotificationRequest notLaunched() {
        return new ClientNotLaunchedRequest(context);
    }

    /**
     * The base request knows neither case, so callers must pick one via notInstalled() or
     * notLaunched() before show.
     */
    public void show() {
        throw new IllegalStateException("You should call notInstalled() or notLauched() method first");
    }

    /**
     * Cancels both cases, for callers that do not know which one is shown.
     */
    public void hide() {
        L.debug("Hide all client notifications if exist");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(TAG_PUSH_NOTIFICATION, ID_PUSH_NOTIFICATION_CLIENT_NOT_LAUNCHED);
        notificationManager.cancel(TAG_PUSH_NOTIFICATION, ID_PUSH_NOTIFICATION_CLIENT_NOT_INSTALLED);
    }

    private static class ClientNotLaunchedRequest extends ClientNotificationRequest {
        private ClientNotLaunchedRequest(Context context) {
            super(context);
        }

        @Override
        public void show() {
            // The app name is passed as a format argument into both string resources.
            String title = context.getString(R.string.error_client_is_not_launched, "ViPNet Client");
            String text = context.getString(R.string.error_client_is_not_launched_details, "ViPNet Client");
            NotificationCompat.Builder notificationBuilder =
                    NotificationBuildersProvider.builderByChannelType(context,
                            ChannelType.CLIENT_TROUBLES)
                                                         .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                                         .setSmallIcon(R.mipmap.ic_launcher)
                                                         .setContentTitle(title)
                                                         .setContentText(text)
                                                         .setAutoCancel(true)
                                                         .setOnlyAlertOnce(true)
                                                         .setWhen(System.currentTimeMillis())
                                                         .setDefaults(Notification.DEFAULT_ALL);

            // May be null when the client package cannot be found, and the notification is then
            // built without a tap action.
            PendingIntent contentIntent = getLaunchClientIntent();
            notificationBuilder.setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            L.debug("Show client not launched notification");

            notificationManager.notify(TAG_PUSH_NOTIFICATION,
                    ID_PUSH_NOTIFICATION_CLIENT_NOT_LAUNCHED,
                    notification);
        }

        @Override
        public void hide() {
            L.debug("Hide client not launched notifications if exist");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(TAG_PUSH_NOTIFICATION, ID_PUSH_NOTIFICATION_CLIENT_NOT_LAUNCHED);
        }

        /**
         * Takes the current client package from the first sticky emission and builds a one-shot,
         * immutable intent launching it. Any failure is logged and returns null.
         */
        private PendingIntent getLaunchClientIntent() {
            String packageName = null;
            try {
                packageName = ClientPackage.Companion.getInstance(context)
                        .getClientPackageInfosSticky().blockingFirst().getCurrentPackage();
            } catch (Throwable e) {
                L.error(e.toString(), e);
            }
            if (packageName == null)
                return null;

            Intent launchClientIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return PendingIntent.getActivity(context, 0, launchClientIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    private static class ClientNotInstalledRequest extends ClientNotificationRequest {
        /**
         * Maps this app's package name to the matching client package; any other package name
         * yields no entry, and then no install intent is built.
         */
        private static final Map<String, String> CONNECT_CLIENT_MAP = new HashMap<String, String>() {
            {
                put("com.vipnet.connect", "com.vipnet.client");
                put("vipnet.connect", "vipnet.client");
            }
        };

        private ClientNotInstalledRequest(Context context) {
            super(context);
        }

        @Override
        public void show() {
            String title = context.getString(R.string.error_client_not_installed, "ViPNet Client");
            String text = context.getString(R.string.error_client_not_installed_details, "ViPNet Client");
            NotificationCompat.Builder notificationBuilder =
                    NotificationBuildersProvider.builderByChannelType(context,
                            ChannelType.CLIENT_TROUBLES)
                                                         .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                                         .setSmallIcon(R.mipmap.ic_launcher)
                                                         .setContentTitle(title)
                                                         .setContentText(text)
                                                         .setAutoCancel(true)
                                                         .setOnlyAlertOnce(true)
                                                         .setWhen(System.currentTimeMillis())
                                                         .setDefaults(Notification.DEFAULT_ALL);

            PendingIntent contentIntent = getInstallClientIntent();
            if (contentIntent != null)
                notificationBuilder.setContentIntent(contentIntent);
            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            L.debug("Show client not installed notification");

            notificationManager.notify(TAG_PUSH_NOTIFICATION,
                    ID_PUSH_NOTIFICATION_CLIENT_NOT_INSTALLED,
                    notification);
        }

        @Override
        public void hide() {
            L.debug("Hide client not installed notifications if exist");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(TAG_PUSH_NOTIFICATION, ID_PUSH_NOTIFICATION_CLIENT_NOT_INSTALLED);
        }

        /**
         * Returns null for an unmapped package name. Otherwise it prefers a market: link and falls
         * back to the store's web page when no activity can handle it.
         */
        private PendingIntent getInstallClientIntent() {
            String packageName = context.getPackageName();
            String clientPackage = CONNECT_CLIENT_MAP.get(packageName);
            if (clientPackage == null) {
                return null;
            }

            try {
                Intent marketIntent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + clientPackage));
                // Throwing here sends the no-handler case into the same catch branch as a real
                // ActivityNotFoundException, so both end on the browser link.
                if (marketIntent.resolveActivity(context.getPackageManager()) == null)
                    throw new ActivityNotFoundException();
                // FLAG_UPDATE_CURRENT lets a repeated show refresh the existing PendingIntent with
                // request code 0.
                return PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (ActivityNotFoundException ex) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + clientPackage));
                return PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }
    }
}
