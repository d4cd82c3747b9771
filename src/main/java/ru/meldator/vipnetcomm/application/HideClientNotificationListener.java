/*
 * Hides the client notifications that no longer match the application status each time that status
 * changes.
 */
package ru.meldator.vipnetcomm.application;

import android.content.Context;

import ru.meldator.vipnetcomm.notifications.Notification;
import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.core.ApplicationStatusSubscriberAdapter;

class HideClientNotificationListener extends ApplicationStatusSubscriberAdapter {

    private Context appContext;

    HideClientNotificationListener(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void onStatusChanged(ErrorCode statusCode) {
        // A notification stays only while its own status is current: for CLIENT_NOT_RUNNING the
        // not-installed notice is hidden and the not-launched one kept; any other status hides
        // both.
        if (statusCode != ErrorCode.CLIENT_NOT_INSTALLED)
            Notification.client(appContext).notInstalled().hide();
        if (statusCode != ErrorCode.CLIENT_NOT_RUNNING) {
            Notification.client(appContext).notLaunched().hide();
        }
    }
}
