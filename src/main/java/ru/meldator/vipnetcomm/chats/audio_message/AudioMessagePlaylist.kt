/*
 * Finds the voice message to play after the current one in the same chat and hands it out on
 * request. prepareNext starts an asynchronous chain on the computation scheduler that loads the
 * current event, fetches the next event of its chat and turns it into a PlayInfo only for a
 * playable voice message. getNext blocks on that cached chain and rebuilds it once when the chain
 * flagged that a retry could succeed. Both methods lock on the instance.
 */
package ru.meldator.vipnetcomm.chats.audio_message

import android.content.Context
import android.net.Uri
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlaylist.PlayInfo
import ru.meldator.vipnetcomm.chats.messages.message_list_view.isVoiceMessage
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo

class AudioMessagePlaylist(context: Context) : ru.meldator.vipnetcomm.audio_message.playing.AudioMessagePlaylist {

    companion object {
        private val L = LoggerFactory.getLogger(AudioMessagePlaylist::class.java.simpleName)
    }

    private val rxEventManager = RxCore.getInstance(context).rxEventManager

    /**
     * Pairs the id the lookup was built for with its cached result, so repeated calls for the same
     * id reuse it.
     */
    private var preparedInfo: PreparedInfo? = null
    private var requestDisposable: Disposable? = null

    /**
     * Written by the Rx chain on a worker thread and read by getNext, hence volatile.
     */
    @Volatile private var needRepeatRequest: Boolean = false

    override fun prepareNext(currentId: Long) {
        synchronized(this) {
            L.debug("prepare next, current id: $currentId")

            // Returns without starting a new request when the cached lookup already belongs to
            // this id.
            if (preparedInfo != null && preparedInfo!!.previousId == currentId) {
                L.debug("already prepared for current id: $currentId")
                return
            }

            L.debug("preparing next, current id: $currentId")
            // Cleared before each new chain so a flag from an earlier lookup cannot trigger a
            // retry.
            needRepeatRequest = false

            val maybe = rxEventManager.event(currentId).subscribeOn(Schedulers.computation())
                    .flatMap {
                        rxEventManager.events(EventFilter(it.fromChatId, limit = 1, startFromId = currentId), true)
                    }
                    .flatMapMaybe {
                        // No following event yet sets the retry flag, while a non-file event
                        // leaves it false, so getNext does not retry.
                        if (it.isEmpty()) {
                            needRepeatRequest = true
                            L.debug("no next events, need repeat: $needRepeatRequest")
                            return@flatMapMaybe Maybe.empty<PlayInfo>()
                        }

                        if (it.first().type != EventInfo.EventType.FILE_TRANSFER) {
                            L.debug("next event is not file, need repeat: $needRepeatRequest")
                            return@flatMapMaybe Maybe.empty<PlayInfo>()
                        }

                        rxEventManager.fileMessage(it.first().id).flatMapMaybe {
                            if (!it.isVoiceMessage) {
                                L.debug("next file event is not voice message, need repeat: $needRepeatRequest")
                                return@flatMapMaybe Maybe.empty<PlayInfo>()
                            }

                            // Outgoing messages are played whatever their file state; incoming
                            // ones only after the download finished successfully, otherwise a
                            // retry is flagged.
                            if (it.direction != EventInfo.Direction.OUTGOING &&
                                    it.fileState != FileMessageInfo.FileState.FINISHED_SUCCESSFULLY) {
                                needRepeatRequest = true
                                L.debug("next voice message is not downloaded, need repeat: $needRepeatRequest")
                                return@flatMapMaybe Maybe.empty<PlayInfo>()
                            }

                            Maybe.just(PlayInfo(it.id, Uri.fromFile(File(it.filePath))))
                        }
                    }.cache()

            // Drops the subscription of the previous lookup before replacing it.
            requestDisposable?.dispose()
            requestDisposable = maybe.subscribe(
                    { L.debug("prepared maybe: success") },
                    { L.error("prepared maybe: error. $it", it) },
                    { L.debug("prepared maybe: no element") })

            preparedInfo = PreparedInfo(currentId, maybe)
        }
    }

    override fun getNext(currentId: Long): PlayInfo? {
        synchronized(this) {
            L.debug("get next, current id: $currentId")

            // blockingGet waits for the chain to finish; an empty result or an error both yield
            // null.
            fun current() = try { preparedInfo?.playInfoMaybe?.blockingGet() } catch (e: Exception) { null }

            var next = current()
            if (next == null && needRepeatRequest) {
                L.debug("need repeat request")
                // Clearing the cache forces prepareNext past its same-id shortcut; the lock is
                // reentrant, so the nested call is allowed.
                preparedInfo = null
                prepareNext(currentId)
                next = current()
            }

            L.debug("next: $next")
            return next
        }
    }

    private data class PreparedInfo(
        val previousId: Long,
        val playInfoMaybe: Maybe<PlayInfo>)
}
