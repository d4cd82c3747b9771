/*
 * Builds the call notification for a CallService and posts it with startForeground. It loads the
 * call message, the chat and the avatar one after another, then picks a status text from the
 * call's direction and whether it is a video call. The ringing variant goes to the incoming-calls
 * channel with a full-screen intent, answer and decline actions and insistent alerting. The
 * ongoing variant goes to the foreground channel.
 */
package ru.meldator.vipnetcomm.call.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.coroutineScope
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.CallActivity
import ru.meldator.vipnetcomm.common.events.call.isVideoCall
import ru.meldator.vipnetcomm.ui_common.notifications.ChannelType
import ru.meldator.vipnetcomm.ui_common.notifications.NotificationBuildersProvider
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo

suspend fun CallService.showOngoingNotification(context: Context, isOnRinging: Boolean) {
    // Each coroutineScope waits for its load before the next one begins. loadChat must return a
    // chat, because !! throws on null.
    val callInfo: CallMessageInfo = coroutineScope { loadCallMessage() }
    val chatInfo: ChatInfo = coroutineScope { loadChat()!! }
    val title = chatInfo.subject

    val avatar: Bitmap = coroutineScope { loadAvatar(context, chatInfo) }

    // Incoming or outgoing, combined with video or audio, selects one of four status strings.
    val statusTitle = if (isIncoming) {
        if (callInfo.isVideoCall()) R.string.videocall_incoming_accepted else R.string.call_incoming_accepted
    } else {
        if (callInfo.isVideoCall()) R.string.videocall_outgoing_accepted else R.string.call_outgoing_accepted
    }

    val channel = when {
        isOnRinging -> ChannelType.INCOMING_CALLS
        else -> ChannelType.FOREGROUND
    }

    val resultIntent = Intent(context, CallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Tapping the notification opens CallActivity in a new task. FLAG_IMMUTABLE satisfies the
    // mutability flag that newer Android versions require.
    val resultPendingIntent = PendingIntent.getActivity(context, chatId.toInt(), resultIntent, PendingIntent.FLAG_IMMUTABLE)

    val builder = NotificationBuildersProvider.builderByChannelType(context, channel)
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setCategory(NotificationCompat.CATEGORY_CALL)
        .setContentIntent(resultPendingIntent)
        .setSmallIcon(R.drawable.ic_phone)
        .setLargeIcon(avatar)
        .setContentTitle(title)
        .setContentText(context.getString(statusTitle))
        .setShowWhen(false)

    if (isOnRinging) {
        builder.setFullScreenIntent(resultPendingIntent, true)

        val acceptAction = CallService.CallActionsReceiver.ACTION_ANSWER
        // setPackage keeps the broadcast inside this app, where the not-exported
        // CallActionsReceiver can receive it.
        val acceptIntent = Intent(acceptAction).setPackage(context.packageName)
        // Answer and decline share request code 0 but use different actions, so CANCEL_CURRENT
        // replaces only the matching earlier intent.
        val acceptPendingIntent = PendingIntent.getBroadcast(context, 0, acceptIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val acceptTitle: Spannable = SpannableString(context.getString(R.string.call_action_answer))
        // The spans color the action labels, using R.color.c_accept_call for answer and
        // R.color.c_decline_call for decline.
        acceptTitle.setSpan(ForegroundColorSpan(context.getColor(R.color.c_accept_call)), 0, acceptTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val declineAction = CallService.CallActionsReceiver.ACTION_REJECT
        val declineIntent = Intent(declineAction).setPackage(context.packageName)
        val declinePendingIntent = PendingIntent.getBroadcast(context, 0, declineIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val declineTitle = SpannableString(context.getString(R.string.call_action_decline))
        declineTitle.setSpan(ForegroundColorSpan(context.getColor(R.color.c_decline_call)), 0, declineTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        builder.addAction(0, acceptTitle, acceptPendingIntent)
        builder.addAction(0, declineTitle, declinePendingIntent)
    }

    val notification = builder.build()

    if (isOnRinging) {
        // FLAG_INSISTENT repeats the alert sound until the notification is cancelled or opened.
        notification.flags = notification.flags or Notification.FLAG_INSISTENT
    }

    // Ringing and ongoing call notifications use separate ids
    val notificationId = if (isOnRinging) -22 else -23
    CallService.L.debug("start foreground")
    startForeground(notificationId, notification)
}
