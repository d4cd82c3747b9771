/*
 * Decides whether a set of chat events may be deleted for all participants rather than only
 * locally, yielding false when any check fails or any step errors. The checks run as one chain:
 * the destination chat feature flag, then whether the chat is closed, then the events themselves
 * from the event manager. Each stage short-circuits with Single.just(false), so later lookups are
 * skipped once a condition fails.
 */
package ru.meldator.vipnetcomm.chats

import android.content.Context

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.client_integration.DstInfo
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

private val L = LoggerFactory.getLogger("DeleteEvents")

/**
 * @return true, если все условия для удаления у всех участников выполнены. Условия в порядке проверки
 *
 * 1) фича чата доступна по назначению
 * 2) чат не закрыт
 * 3) среди событий нет входящих
 * 4) среди исходящих событий нет удалённых
 * 5) события доставлены
 * 6) события редактируемы
 *
 * При любой ошибке возвращается false.
 */
fun isDeleteForAllAvailable(context: Context, chatId: Long, eventIds: Iterable<Long>): Single<Boolean> {
    L.debug("isDeleteForAllAvailable...")
    // Duplicate ids collapse here, so each event is fetched and checked once.
    val ids = eventIds.toSet()
    return with(DstInfo.getInstance(context)) {
        // Logs only when the flag is true; it is called inside also, so each check's value passes
        // through unchanged while the failing reason is logged.
        fun debugIf(condition: Boolean, text: String) {
            if (condition) L.debug(text)
        }

        // Only the first value of the availability stream is used; if the stream completes without
        // one, firstOrError errors, and the handler at the end turns that into false like any
        // other error in the chain.
        return@with chatFeatureAvailability()
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .flatMap { dstChatFeature ->
                    //Проверяем фичу чата по назначению
                    if (!dstChatFeature) {
                        L.debug("chat feature by dst not available, only local")
                        return@flatMap Single.just(false)
                    }

                    with(RxCore.getInstance(context)) {
                        //Проверяем, не закрыт ли чат
                        rxChatManager
                                .chat(chatId)
                                .map { it.isClosed }
                                .flatMap { isChatClosed ->
                                    if (isChatClosed) {
                                        L.debug("chat is closed, only local")
                                        return@flatMap Single.just(false)
                                    }
                                    //Остальные условия проверяем по событиям
                                    val eventManager = rxEventManager
                                    eventManager
                                            .events(ids.toList())
                                            .flatMap { events ->
                                                val anyDeliverOrUndefOrOnReceiverEventInfo = events.any {
                                                    //Проверяем входящие события (только локальное удаление)
                                                    val isIncoming = (it.direction == EventInfo.Direction.INCOMING)
                                                            .also { debugIf(it, "events to delete contains incoming messages, only local") }
                                                    if (isIncoming) return@any true

                                                    //Проверяем, не удалено ли исходящее событие
                                                    val isRemoved = it.isRemoved
                                                            .also { debugIf(it, "events to delete contains outgoing removed messages, only local") }
                                                    if (isRemoved) return@any true

                                                    //Проверяем событие на доставленность
                                                    val isNotDelivered = isDelivered(it)
                                                            .not()
                                                            .also { debugIf(it, "events to delete contains not delivered messages, only local") }

                                                    return@any isNotDelivered
                                                }

                                                // Editability queries run per event through
                                                // flatMapSingle and may complete in any order; all
                                                // needs every answer true and emits false at the
                                                // first false. With no events, all emits true.
                                                return@flatMap if (anyDeliverOrUndefOrOnReceiverEventInfo) Single.just(false) else
                                                    Observable
                                                            .fromIterable(events)
                                                            .flatMapSingle { event ->
                                                                eventManager.isEditable(event.id).doOnSuccess { result -> if (!result) L.debug( "events to delete contains not editable messages, only local") }
                                                            }
                                                            .all { isEditable -> isEditable }
                                            }
                                }
                    }
                }
                        .doOnSuccess { L.debug("isDeleteForAllAvailable: $it") }
                //Error handler
                .doOnError { L.error(it.toString(), it) }
                .onErrorReturnItem(false)
    }
}
/**
 * Any out state other than UNDEFINED and SENDING counts as delivered; an event still SENDING makes
 * this false and so the whole check false.
 */
private fun isDelivered(eventInfo: EventInfo) =
        eventInfo.outState != EventInfo.OutgoingEventState.UNDEFINED &&
                eventInfo.outState != EventInfo.OutgoingEventState.SENDING
