/*
 * Thin wrappers that each hand an event id to the shared event manager from RxCore and return its
 * Completable. Callers must subscribe to the result to see completion or errors.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view

import android.content.Context

import io.reactivex.Completable

import ru.meldator.vipnetcomm.rxwrapper.RxCore

object FileActions {
    fun pauseDownload(context: Context, eventId: Long): Completable =
            RxCore.getInstance(context).rxEventManager.pauseFileMessageByUser(eventId)

    fun resumeDownload(context: Context, eventId: Long): Completable =
            RxCore.getInstance(context).rxEventManager.resumeFileMessage(eventId)

    /**
     * Confirming a download is done by asking the event manager to process the message.
     */
    fun confirmDownload(context: Context, eventId: Long): Completable =
            RxCore.getInstance(context).rxEventManager.processMessage(eventId)

    fun cancelLoad(context: Context, eventId: Long): Completable =
            RxCore.getInstance(context).rxEventManager.cancelProcessingMessage(eventId)
}
