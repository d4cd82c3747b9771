/*
 * Posts, merges and removes Android status-bar notifications for chat events, and keeps a per-chat
 * mute set. A chat event passes through showChatEventNotification, which checks the mute set and
 * resolves the user's own id. It then goes to showEventNotification, which decides visibility,
 * gathers title, avatar and tap intents, and picks a tag/id slot. buildNotification turns all of
 * that into a Notification. Every chat notification joins one group with a summary entry (API
 * 24+), and each hide method finishes by passing the notifications still shown to
 * disableSummaryNotificationIfRequired, so the summary is dropped once no tagged group member
 * remains.
 */
package ru.meldator.vipnetcomm.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.annimon.stream.Stream;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.call.service.CallService;
import ru.meldator.vipnetcomm.chats.LastChatEvent;
import ru.meldator.vipnetcomm.chats.bubble_chat.BubbleChatActivity;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.contact_mention_utils.ContactMentionUtilsKt;
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.shortcuts.Shortcuts;
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType;
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider;
import ru.meldator.vipnetcomm.util.MessageSpanSetter;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo.EventType;

/**
 * Package-private static helper; callers reach it through ChatNotificationRequest rather than
 * instantiating it.
 */
class ChatNotificationManager {

    /**
     * Sentinel chat id: putting it in the mute set silences every chat at once; it is also passed
     * as the last argument when building the chat screen intent.
     */
    static final long ALL_CHATS_ID = -1L;

    private static final Logger L = LoggerFactory.getLogger(ChatNotificationManager.class.getSimpleName());

    /**
     * Shared group key for every chat notification and the summary, so the system can bundle them
     * under one summary.
     */
    private static final String GROUP_KEY = "com.vipnet.connect.CHAT_NOTIFICATIONS";
    /**
     * Tags split the notification slots: message and call notifications use the chat id as id, so
     * one chat can hold one of each at the same time.
     */
    private static final String TAG_MESSAGE_NOTIFICATION = "vipnetconnect_message";
    private static final String TAG_CALL_NOTIFICATION = "vipnetconnect_call";
    /**
     * Tag for the single placeholder notification shown instead of real content while the app is
     * locked.
     */
    private static final String TAG_LOCKED_NOTIFICATION = "vipnetconnect_locked";

    /**
     * The summary is posted with this id and no tag, which is why the summary check counts only
     * tagged notifications.
     */
    private static final int SUMMARY_ID = -2;
    /**
     * Fixed id, so all locked events collapse into one notification instead of one per chat.
     */
    private static final int ID_LOCKED_NOTIFICATION = 564;

    /**
     * Chat ids with notifications muted; static and shared across threads, so every read and write
     * synchronizes on the set itself.
     */
    private static final Set<Long> disabledNotifications = new HashSet<>();

    private static final int resIconCallMissed = R.drawable.missed_call_note;
    private static final int resIconMessageMissed = R.drawable.new_message_note;

    /**
     * Returns false without posting if all chats or this chat are muted; otherwise it resolves the
     * own contact id and delegates, returning whether a notification was actually posted.
     */
    static boolean showChatEventNotification(Context context, long chatId, EventInfo event) {
        L.debug("showChatEventNotification({}, {})", chatId, event.getId());

        synchronized (disabledNotifications) {
            if (disabledNotifications.contains(ALL_CHATS_ID) || disabledNotifications.contains(chatId)) {
                L.debug("Notifications for chat {} is disabled", chatId);
                return false;
            }
        }

        // Blocks the calling thread until the contact manager yields the own id, which is needed
        // for mention checks and the self person.
        long ownId = RxCore.getInstance(context).getRxContactManager().ownId().blockingGet();

        return showEventNotification(context, ownId, chatId, event);
    }

    /**
     * Same mute rule as showChatEventNotification: true when the -1 sentinel or this chat id is in
     * the set.
     */
    static boolean isNotificationsDisabledForChat(long chatId) {
        synchronized (disabledNotifications) {
            if (disabledNotifications.contains(ALL_CHATS_ID) || disabledNotifications.contains(chatId))
                return true;
        }
        return false;
    }

    /**
     * Removes notifications of single chat from status bar
     *
     * @param context Application context
     * @param chatId  Chat id for which notifications should be hidden
     */
    static void hideStatusBarNotifications(Context context, long chatId) {
        L.debug("hide notifications for chat id : {}", chatId);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both tags are cancelled because a chat may have a call and a message notification under
        // the same int id at once.
        notificationManager.cancel(TAG_CALL_NOTIFICATION, (int) chatId);
        notificationManager.cancel(TAG_MESSAGE_NOTIFICATION, (int) chatId);

        // The active list is filtered by id instead of being trusted as is, so the summary check
        // does not count this chat's just-cancelled entries.
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        // Drops every entry whose id equals the chat id, whatever its tag.
        StatusBarNotification[] remainingNotifications = Stream.of(statusBarNotifications)
                .filter(n -> n.getId() != (int) chatId)
                .toArray(StatusBarNotification[]::new);
        disableSummaryNotificationIfRequired(notificationManager, remainingNotifications);
    }

    /**
     * Removes call notifications of all chats from status bar.
     *
     * @param context Application context
     */
    static void hideCallsStatusBarNotifications(Context context) {
        L.debug("hide all call notifications");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Walks all active notifications and cancels each one tagged as a call, whatever chat id
        // it carries.
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification statusBarNotification : statusBarNotifications)
            if (TAG_CALL_NOTIFICATION.equals(statusBarNotification.getTag()))
                notificationManager.cancel(TAG_CALL_NOTIFICATION, statusBarNotification.getId());

        // Same snapshot minus call-tagged entries, so the summary check runs as if the cancels had
        // already taken effect.
        StatusBarNotification[] remainingNotifications = Stream.of(statusBarNotifications)
                .filter(n -> !TAG_CALL_NOTIFICATION.equals(n.getTag()))
                .toArray(StatusBarNotification[]::new);
        disableSummaryNotificationIfRequired(notificationManager, remainingNotifications);
    }

    /**
     * Removes all notifications with locked content from status bar.
     *
     * @param context Application context
     */
    static void hideLockedStatusBarNotifications(Context context) {
        L.debug("hide locked notifications");

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Only one locked notification can exist, since every locked event shares this tag and id.
        notificationManager.cancel(TAG_LOCKED_NOTIFICATION, ID_LOCKED_NOTIFICATION);

        // Keeps entries that have neither the locked tag nor the locked id, then lets the summary
        // check decide on the rest.
        StatusBarNotification[] remainingNotifications = Stream.of(notificationManager.getActiveNotifications())
                .filter(n -> !TAG_LOCKED_NOTIFICATION.equals(n.getTag()) && n.getId() != ID_LOCKED_NOTIFICATION)
                .toArray(StatusBarNotification[]::new);
        disableSummaryNotificationIfRequired(notificationManager, remainingNotifications);
    }

    /**
     * Enables notifications for single chat.
     *
     * @param chatId Chat id for which notifications shoud be enabled
     */
    static void enableStatusBarNotifications(long chatId) {
        synchronized (disabledNotifications) {
            L.debug("enable notifications for chat id : {}", chatId);
            disabledNotifications.remove(chatId);
        }
    }

    /**
     * Disables notifications for single chat.
     *
     * @param chatId Chat id for which notifications should be disabled
     */
    static void disableStatusBarNotifications(long chatId) {
        synchronized (disabledNotifications) {
            L.debug("disable notifications for chat id : {}", chatId);
            disabledNotifications.add(chatId);
        }
    }

    /**
     * Returns false for undefined event types or events that fail the visibility rule. Otherwise
     * it posts (or replaces) the notification, refreshes the group summary and returns true.
     */
    private static boolean showEventNotification(Context context,
                                                 long ownId,
                                                 long chatId,
                                                 EventInfo eventInfo) {
        // LastChatEvent wraps the raw event to give the description, time and type used below.
        LastChatEvent event = new LastChatEvent(context, eventInfo);
        if (event.getType() == EventInfo.EventType.UNDEFINED) {
            L.debug("Get unsupported event type : {}", event.getType());
            return false; //todo : may be still show but with common message or content? at least title?
        }

        ChatInfo chatInfo = RxCore.getInstance(context).core().getChatManager().getChat(chatId);

        // Visible if the chat has notifications enabled, or the description mentions the own id,
        // or the event cites an original whose sender is the own id or -1. For example, in a chat
        // with notifications off, a citation of the user's own message still notifies, and a
        // failed lookup of the original counts as not visible.
        boolean isNotificationVisible = true
                && (chatInfo.isNotificationsEnabled()
                    || ContactMentionUtilsKt.containsContactMention(ownId, event.getDescription())
                    || (eventInfo.isCitation()
                        && RxCore.getInstance(context)
                                 .getRxEventManager()
                                 .event(eventInfo.getOriginalEventId())
                                 .map(EventInfo::getFromContact)
                                 .map(fromContactId -> fromContactId == ownId
                                                       || fromContactId == -1L)
                                 .onErrorReturnItem(false)
                                 .blockingGet()));

        if (!isNotificationVisible)
            return false;

        String chatTitle = null;
        Long chatAvatarContactId = null;
        String chatAvatarPath = null;
        String chatAvatarPreviewPath = null;

        String contactInfoName = null;

        // Call events are never hidden by the lock; any other event while locked gets a generic
        // notification with no title, sender or avatar.
        boolean isLockedEvent = LockManager.INSTANCE.isLocked() && eventInfo.getType() != EventType.CALL;
        if (isLockedEvent) {

            contactInfoName = null;

        } else {
            // Group and other chats differ only in which contact supplies the avatar and name: the
            // event's sender for groups, the first contact of the chat otherwise. A missing cache
            // entry yields empty preview path and name.
            if (chatInfo.getType() == ChatType.GROUP) {
                chatAvatarContactId = eventInfo.getFromContact();
                chatAvatarPath = chatInfo.getAvatarPath();
                ContactData contactData =
                        ContactCache.getInstance(context).getContactData(chatAvatarContactId);
                chatAvatarPreviewPath = contactData != null ? contactData.avatarPreview : "";
                chatTitle = chatInfo.getSubject();
                contactInfoName = contactData != null ? contactData.displayName : "";
            } else {
                chatAvatarContactId = chatInfo.getContactIds().get(0);
                chatAvatarPath = chatInfo.getAvatarPath();
                ContactData contactData =
                        ContactCache.getInstance(context).getContactData(chatAvatarContactId);
                chatAvatarPreviewPath = contactData != null ? contactData.avatarPreview : "";
                chatTitle = chatInfo.getSubject();
                contactInfoName = contactData != null ? contactData.displayName : "";
            }
        }

        // Tap intents: locked events open the chats tab, external chats the calls tab, and P2P or
        // group chats a two-entry stack.
        Intent[] intents;
        if (isLockedEvent) {
            intents = new Intent[] { MainActivity.getIntentWithAction(context, MainActivity.Action.SHOW_CHATS_TAB)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) };
        } else {
            switch (chatInfo.getType()) {
                case P2P:
                case GROUP: {
                    // MainActivity sits under the chat screen so that Back from the chat returns
                    // to the main screen.
                    Intent mainActivityIntent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent chatActivityIntent =
                            ChatActivity.Companion.intent(context,
                                    chatId,
                                    chatInfo.getType() == ChatType.GROUP
                                            ? ru.meldator.vipnetcomm.chats.chat_common.ChatType.GROUP
                                            : ru.meldator.vipnetcomm.chats.chat_common.ChatType.P2P,
                                    ownId,
                                    ALL_CHATS_ID);
                    intents = new Intent[] { mainActivityIntent, chatActivityIntent };
                    break;
                }

                case EXTERNAL:
                    intents = new Intent[] { MainActivity.getIntentWithAction(context, MainActivity.Action.SHOW_CALLS_TAB)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) };
                    break;

                default:
                    intents = new Intent[] { new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) };
            }
        }

        // The chat id cast to int is the request code, so each chat gets its own one-shot
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivities(context,
                (int) chatId,
                intents,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Locked events use the fixed locked slot; others use the chat id with the call or message
        // tag.
        String tag;
        int id;
        if (isLockedEvent) {
            tag = TAG_LOCKED_NOTIFICATION;
            id = ID_LOCKED_NOTIFICATION;
        } else {
            boolean isCall = event.getType() == EventType.CALL;
            tag = isCall ? TAG_CALL_NOTIFICATION : TAG_MESSAGE_NOTIFICATION;
            id = (int) chatId;
        }

        // Only message notifications merge history: the existing notification in the same slot is
        // read back, so its messages can be carried into the new style.
        NotificationCompat.MessagingStyle oldMessagingStyle = null;
        if (TAG_MESSAGE_NOTIFICATION.equals(tag)) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            StatusBarNotification[] notifications = manager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (tag.equals(notification.getTag()) && id == notification.getId()) {
                    Notification oldNotification = notification.getNotification();
                    oldMessagingStyle = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(oldNotification);
                    break;
                }
            }
        }

        // A running shared call service means a call is in progress, which switches the channel,
        // priority and defaults used by buildNotification.
        boolean isCallActive = CallService.Companion.getShared() != null;
        // Locked events report 1 so no unread count is shown on the generic notification.
        int unreadEventCount = isLockedEvent ? 1 : chatInfo.getUnreadEventsCount();
        Notification notification = buildNotification(context,
                ownId,
                chatId,
                chatTitle,
                chatAvatarContactId,
                chatAvatarPath,
                chatAvatarPreviewPath,
                contactInfoName,
                isLockedEvent,
                chatInfo.getType() == ChatType.GROUP,
                event,
                isCallActive,
                unreadEventCount,
                contentIntent,
                oldMessagingStyle);

        // The chat's shortcut is pushed before posting, and buildNotification sets the same chat's
        // shortcut id on the notification.
        Shortcuts.INSTANCE.push(context, chatId, true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under an existing tag and id replaces that notification, which is how repeated
        // events in one chat update a single entry.
        notificationManager.notify(tag, id, notification);

        // Group summaries exist from API 24; the summary is reposted on every event, and with
        // GROUP_ALERT_CHILDREN only the child notifications sound or vibrate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder summaryNotificationBuilder =
                    NotificationBuildersProvider.builderByChannelType(context,
                            ChannelType.CHAT_EVENTS)
                                                         .setSmallIcon(R.drawable.ic_connect_logo)
                                                         .setAutoCancel(true)
                                                         .setAllowSystemGeneratedContextualActions(false)
                                                         .setGroup(GROUP_KEY)
                                                         .setGroupSummary(true)
                                                         .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);

            Notification summaryNotification = summaryNotificationBuilder.build();
            notificationManager.notify(SUMMARY_ID, summaryNotification);
        }

        return true;
    }

    /**
     * Builds the final Notification. It uses BigTextStyle with the generic text for locked events;
     * otherwise a MessagingStyle with history and, for non-call events, bubble metadata. Channel,
     * priority and defaults follow isCallActive.
     */
    private static Notification buildNotification(Context context,
                                                  long ownId,
                                                  long chatId,
                                                  String chatTitle,
                                                  Long chatAvatarContactId,
                                                  String chatAvatarPath,
                                                  String chatAvatarPreviewPath,
                                                  String contactInfoName,
                                                  boolean isLockedEvent,
                                                  boolean isGroupChat,
                                                  LastChatEvent event,
                                                  boolean isCallActive,
                                                  int unreadEventsCount,
                                                  PendingIntent contentIntent,
                                                  NotificationCompat.MessagingStyle oldMessagingStyle) {
        boolean isCallEvent = event.getType() == EventType.CALL;
        int icon = isCallEvent ? resIconCallMissed : resIconMessageMissed;
        // Locked notifications show a fixed string; others show the event description with spans
        // applied by MessageSpanSetter.
        CharSequence contentText = isLockedEvent
                ? context.getString(R.string.locked_message_text)
                : MessageSpanSetter.getSpannableExported(context, event.getDescription());

        NotificationCompat.BubbleMetadata bubbleMetadata;
        NotificationCompat.Style messagingStyle;
        Bitmap avatarBitmap;
        if (isLockedEvent) {
            messagingStyle = new NotificationCompat.BigTextStyle().bigText(contentText);
            bubbleMetadata = null;
            avatarBitmap = null;
        } else {
            Person selfUser = new Person.Builder()
                    .setName(context.getString(R.string.self_user_name_alias))
                    .setKey(String.valueOf(ownId)).build();
            Bitmap chatP2PAvatarBitmap = null;
            // A personal avatar is built only when contact id, name and preview path are all
            // non-null, which never holds for locked events.
            if (chatAvatarContactId != null && contactInfoName != null && chatAvatarPreviewPath != null) {
                chatP2PAvatarBitmap =
                        ChatAvatarBuilder.context(context)
                                         .id(chatAvatarContactId)
                                         .path(chatAvatarPreviewPath)
                                         .buildForP2PChat(contactInfoName);
            }

            // Non-group chats use the personal avatar when one was built; groups, or chats where
            // it could not be built, fall back to an avatar from the chat id and chat avatar path.
            avatarBitmap = !isGroupChat && chatP2PAvatarBitmap != null
                                  ? chatP2PAvatarBitmap
                                  : ChatAvatarBuilder.context(context)
                                                     .id(chatId)
                                                     .path(chatAvatarPath)
                                                     .buildForGroupChat();

            // The sender person carries the personal avatar as its icon even in group chats, so
            // each message can show who wrote it.
            Person contactUser = new Person.Builder()
                    .setName(contactInfoName)
                    .setKey(String.valueOf(chatAvatarContactId))
                    .setIcon(chatP2PAvatarBitmap != null
                             ? IconCompat.createWithBitmap(chatP2PAvatarBitmap)
                             : null)
                    .build();
            NotificationCompat.MessagingStyle.Message message =
                    new NotificationCompat.MessagingStyle.Message(contentText,
                            event.getTime(),
                            contactUser);
            NotificationCompat.MessagingStyle notificationStyle =
                    new NotificationCompat.MessagingStyle(selfUser)
                                          .setConversationTitle(isGroupChat ? chatTitle : null)
                                          .setGroupConversation(isGroupChat);
            // Earlier messages are re-added before the new one, keeping chronological order; for
            // example, two prior messages plus this event give three lines.
            if (oldMessagingStyle != null)
                Stream.of(oldMessagingStyle.getMessages()).forEach(notificationStyle::addMessage);
            notificationStyle.addMessage(message);

            messagingStyle = notificationStyle;
            // Bubbles are offered only for non-call events. The intent action embeds the chat id,
            // so the PendingIntents with request code 0 stay distinct per chat.
            if (!isCallEvent) {
                Intent intent =
                        BubbleChatActivity.Companion.intent(context,
                                chatId,
                                isGroupChat
                                        ? ru.meldator.vipnetcomm.chats.chat_common.ChatType.GROUP
                                        : ru.meldator.vipnetcomm.chats.chat_common.ChatType.P2P)
                                                   .setAction("bubble_" + chatId);
                PendingIntent bubbleActivityPendingIntent = PendingIntent.getActivity(context,
                        0, // Request code
                        intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

                IconCompat bubbleIcon = IconCompat.createWithAdaptiveBitmap(avatarBitmap);
                bubbleMetadata = new NotificationCompat.BubbleMetadata.Builder()
                        .setDesiredHeight(300)
                        .setIcon(bubbleIcon)
                        .setIntent(bubbleActivityPendingIntent)
                        .build();
            } else {
                bubbleMetadata = null;
            }
        }

        // During an active call the quieter CHAT_EVENTS_ON_ACTIVE_CALL channel and default
        // priority are used, and defaults are 0 (no sound, vibration or lights) instead of
        // DEFAULT_ALL (-1).
        NotificationCompat.Builder notificationBuilder =
                NotificationBuildersProvider.builderByChannelType(context,
                        isCallActive ? ChannelType.CHAT_EVENTS_ON_ACTIVE_CALL : ChannelType.CHAT_EVENTS)
                                                     .setPriority(isCallActive
                                                                  ? NotificationCompat.PRIORITY_DEFAULT
                                                                  : NotificationCompat.PRIORITY_HIGH)
                                                     .setSmallIcon(icon)
                                                     .setLargeIcon(avatarBitmap)
                                                     .setContentTitle(chatTitle)
                                                     .setContentText(contentText)
                                                     .setAutoCancel(true)
                                                     .setWhen(event.getTime())
                                                     .setDefaults(isCallActive ? 0 : -1)
                                                     .setStyle(messagingStyle)
                                                     .setContentIntent(contentIntent)
                                                     .setAllowSystemGeneratedContextualActions(false)
                                                     .setColor(context.getColor(R.color.c_secondary))
                                                     .setGroup(GROUP_KEY)
                                                     .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                                                     .setBubbleMetadata(bubbleMetadata)
                                                     .setShortcutId(Shortcuts.INSTANCE.shortcutId(context, chatId));
        // The count is shown only when more than one event is unread and the event is not a call;
        // for example, 3 unread messages set content info "3" and number 3.
        if (unreadEventsCount > 1 && !isCallEvent) {
            notificationBuilder.setContentInfo(Integer.toString(unreadEventsCount));
            notificationBuilder.setNumber(unreadEventsCount);
        }

        return notificationBuilder.build();
    }

    /**
     * No-op below API 24, where no summary is posted. Otherwise it cancels the summary when the
     * given list holds no grouped, tagged notification in the chat group; the untagged summary
     * itself is never counted.
     */
    private static void disableSummaryNotificationIfRequired(NotificationManager notificationManager,
                                                             StatusBarNotification[] statusBarNotifications) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;

        boolean hasOnlyParentNotification =
                Stream.of(statusBarNotifications).noneMatch(n -> n.isGroup()
                        && GROUP_KEY.equals(n.getNotification().getGroup())
                        && n.getTag() != null);

        if (hasOnlyParentNotification)
            notificationManager.cancel(SUMMARY_ID);
    }
}
