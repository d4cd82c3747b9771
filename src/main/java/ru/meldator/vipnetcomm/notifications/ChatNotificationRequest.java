package ru.meldator.vipnetcomm.notifications;

import android.content.Context;

import java.util.Objects;

import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

/**
 * Fluent request bound to one chat id. Only show() needs an event; hide, enable and disable use
 * the chat id alone.
 */
public class ChatNotificationRequest {

    /**
     * Same value as the manager's ALL_CHATS_ID. Disabling a request made with it mutes every chat.
     */
    public static final long ALL_CHATS_ID = -1L;

    private Long chatId;
    private EventInfo event;

    ChatNotificationRequest(long chatId) {
        this.chatId = chatId;
    }

    public ChatNotificationRequest event(EventInfo event) {
        this.event = event;
        return this;
    }

    /**
     * Displays notification with specified event in specified chat.
     *
     * @param context Context of application
     * @return TRUE if notification has been showed
     */
    public boolean show(Context context) {
        // Fails fast if event(...) was not called before show().
        Objects.requireNonNull(event, "Event cannot be null. Use event(EventInfo " +
                " event) method.");

        return ChatNotificationManager.showChatEventNotification(context, chatId, event);
    }

    /**
     * Removes notification related to the chat from status bar.
     *
     * @param context Context of application
     */
    public void hide(Context context) {
        ChatNotificationManager.hideStatusBarNotifications(context,chatId);
    }

    /**
     * Removes all notifications with locked content from status bar.
     *
     * @param context Context of application
     */
    public static void hideLockedStatusBarNotifications(Context context) {
        ChatNotificationManager.hideLockedStatusBarNotifications(context);
    }

    /**
     * Enables notifications for current chat.
     */
    public void enable() {
        ChatNotificationManager.enableStatusBarNotifications(chatId);
    }

    /**
     * Disables notifications for current chat.
     */
    public void disable() {
        ChatNotificationManager.disableStatusBarNotifications(chatId);
    }
}
