/*
 * Static factories, each returning a new request object for a chat, client, alert or calls
 * notification; callers chain settings on it and end with show or hide.
 */
package ru.meldator.vipnetcomm.notifications;

import android.content.Context;

public class Notification {

    public static ChatNotificationRequest chat(long chatId) {
        return new ChatNotificationRequest(chatId);
    }

    public static ClientNotificationRequest client(Context context) {
        return new ClientNotificationRequest(context);
    }

    public static AlertRequest alert(AlertRequest.AlertType type) {
        return new AlertRequest(type);
    }

    public static CallsNotificationRequest calls() {
        return new CallsNotificationRequest();
    }
}
