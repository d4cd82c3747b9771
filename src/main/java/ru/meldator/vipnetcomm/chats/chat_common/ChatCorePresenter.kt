/*
 * Binds one chat to a ChatView. Construction starts long-lived streams for the chat's draft, its
 * closed flag, feature availability and removed events, and each delivers its result to the view
 * on the Android main thread. The other methods forward single user actions (send, edit, call,
 * delete, leave, save drafts, search) to the Rx chat and event managers. The closed-flag stream is
 * shared by two subscribers, and the cached draft directory path is shared by the draftFilePath
 * getter and saveVoiceDraft. Only the subscriptions made in init go into the CompositeDisposable,
 * so destroy does not cancel actions that are already in flight.
 */
package ru.meldator.vipnetcomm.chats.chat_common

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.call.CallEntryPoint
import ru.meldator.vipnetcomm.chats.messages.search.SearchState
import ru.meldator.vipnetcomm.chats.messages.search.Searcher
import ru.meldator.vipnetcomm.client_integration.DstInfo
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetcomm.rxwrapper.stickyChatCached
import ru.meldator.vipnetconnectwrapper.chatManager.DraftMessage
import ru.meldator.vipnetconnectwrapper.chatManager.FilePath

class ChatCorePresenter(context: Context,
                        private val chatId: Long,
                        private val view: ChatView) : ChatPresenter {
    companion object {
        /**
         * The logger is named by the class's simple name, not its full name.
         */
        private val L = LoggerFactory.getLogger(ChatCorePresenter::class.java.simpleName)
    }

    /**
     * Supplies the availability stream that is combined with the closed flag.
     */
    private val dstInfo = DstInfo.getInstance(context)
    /**
     * Holds the five subscriptions started in init, and only those; destroy disposes all of them
     * together.
     */
    private val subscriptions = CompositeDisposable()
    private val rxChatManager: RxChatManager
    private val rxEventManager: RxEventManager
    private val searcher: Searcher
    /**
     * Cached, so the manager is asked for the path once; the value, or the error, is replayed to
     * every later subscriber.
     */
    private val draftFilePathCached: Single<FilePath>

    /**
     * Written from the initial chat load and from change events on the io scheduler, and read from
     * any thread through chatName, so it is volatile. It stays empty until the first chat arrives.
     */
    @Volatile
    private var currentChatName = ""
    override val chatName: String
    get() = currentChatName

    init {
        val rxCore = RxCore.getInstance(context)
        rxChatManager = rxCore.rxChatManager
        rxEventManager = rxCore.rxEventManager

        searcher = Searcher(rxEventManager, chatId)

        // Takes only the first emission of the sticky stream and ends in an error if the stream
        // completes empty. cache() lets the draft pipeline and the closed-flag stream share this
        // one lookup.
        val chatCached = rxChatManager.stickyChatCached(chatId).firstOrError().cache()

        // Emits the initial closed state, then changes of it, keeping the chat name up to date
        val chatClosed = chatCached
                .doOnSuccess {
                    // Side effect only: the name is taken from the initial chat before the
                    // emission is reduced to its closed flag.
                    currentChatName = it.subject
                }
                .map {
                    it.isClosed
                }
                .toObservable()
                .concatWith(
                        rxChatManager.changedChats()
                                .subscribeOn(Schedulers.io())
                                .filter { it.chatId == chatId }
                                .doOnNext {
                                    // Every matching change refreshes the name, even one that
                                    // distinctUntilChanged later drops because the flag did not
                                    // change.
                                    currentChatName = it.subject
                                }
                                .map {
                                    // distinctUntilChanged covers only the change stream. If the
                                    // initial value is false and the first change is also false,
                                    // false is emitted twice.
                                    it.isClosed
                                }
                                .distinctUntilChanged())
                .replay(1)
                .refCount()

        // Created here and triggered by the subscription at the end of init, so the path is
        // usually loaded before draftFilePath or saveVoiceDraft need it.
        draftFilePathCached = rxChatManager.draftFilePath(chatId).cache()

        // All five subscriptions start immediately during construction, so the view must already
        // accept calls when this presenter is built.
        subscriptions.addAll(
                chatCached
                        .observeOn(Schedulers.io())
                        .map {
                            // Loaded on the io scheduler because the voice branch reads a preview
                            // file from disk.
                            it.draftMessage
                        }
                        .map { draft ->
                            if (draft.filePath.isEmpty()) {
                                // An empty file path means a text draft. A null draft type fails
                                // at !! and ends in the error callback, so no draft is shown.
                                TextDraft(
                                        draft.text,
                                        when (draft.type!!) {
                                            DraftMessage.DraftType.NORMAL -> TextDraft.Type.SIMPLE
                                            DraftMessage.DraftType.CITE -> TextDraft.Type.CITATION
                                            DraftMessage.DraftType.EDIT -> TextDraft.Type.EDITING
                                        }, draft.eventId)
                            } else {
                                // If the preview cannot be read, the error is logged and an empty
                                // array is used, so the voice draft is still restored without its
                                // preview.
                                val preview = try {
                                    FileInputStream(File(draft.previewPath))
                                            .use {
                                                it.readBytes()
                                            }
                                } catch (e: Exception) {
                                    L.error(e.toString(), e)
                                    ByteArray(0)
                                }

                                // A voice draft keeps the event id only when it is a citation. For
                                // NORMAL or EDIT types the cited id is null.
                                VoiceDraft(
                                        draft.filePath,
                                        preview,
                                        if (draft.type == DraftMessage.DraftType.CITE)
                                            draft.eventId
                                        else null)
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // Called once at most, because chatCached is a Single.
                                    view.setDraft(it)
                                },
                                {
                                    L.error(it.toString())
                                }
                        ),
                Observable.combineLatest(
                        dstInfo.chatFeatureAvailability()
                                .subscribeOn(Schedulers.io()),
                        chatClosed,
                        BiFunction<Boolean, Boolean, Boolean> { available, closed ->
                            val chatFeatureAvailable = available && !closed

                            // Emits only after both sources have emitted once. The feature is on
                            // only when dst info reports it available and the chat is open; for
                            // example, available true with closed true gives false.
                            L.debug("chat feature available: $chatFeatureAvailable (by dst info: $available, is chat closed: $closed )")

                            chatFeatureAvailable
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // Runs again on every change of either input.
                                    view.setChatFeatureAvailable(it)
                                },
                                {
                                    L.error(it.toString())
                                }
                        ),
                chatClosed
                        .doOnNext {
                            // This is the second subscriber to chatClosed. replay(1).refCount()
                            // lets it share one upstream subscription with combineLatest and
                            // receive the latest flag if it arrives late.
                            L.debug("is chat closed: $it")
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // The menu is rebuilt from the closed flag each time the flag
                                    // is emitted.
                                    view.groupChatConfigureMenu(it)
                                },
                                {
                                    L.error(it.toString())
                                }
                        ),
                Observable.merge(
                        rxEventManager.deletedEventsIds(),

                        rxEventManager.updatedEvents(chatId)
                                .subscribeOn(Schedulers.io())
                                .filter { it.isRemoved }
                                .map { listOf(it.id) }
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    // Receives lists of removed ids from two sources. The ids from
                                    // deletedEventsIds are not filtered by chat here. Updated
                                    // events of this chat that are marked removed arrive one at a
                                    // time as single-element lists.
                                    view.updateSearchStateByRemovedEvents(it)
                                },
                                {
                                    L.error(it.toString())
                                }
                        ),
                draftFilePathCached
                        .subscribe(
                                {
                                    // This subscription exists only to start the cached path
                                    // request early; the value itself is read later.
                                    L.debug("draft path received")
                                },
                                {
                                    L.error(it.toString())
                                }
                        )
        )
    }

    override fun destroy() {
        // Stops only the init streams. Calls made by the action methods keep running and can still
        // invoke their callbacks.
        subscriptions.dispose()
    }

    override val draftFilePath: FilePath?
    get() = try {
        // Blocks the calling thread until the path is loaded, which includes the main thread if it
        // is called there. Any error is logged and turned into null.
        draftFilePathCached.blockingGet()
    } catch (e: Throwable) {
        L.error(e.toString(), e)
        null
    }

    /**
     * Fire-and-forget: the view gets no completion signal, and failures are only logged.
     */
    override fun sendMessage(message: String, mentionContactIds: List<Long>, citedEventId: Long?) {
        L.debug("sendMessage")

        rxEventManager.sendText(
                chatId,
                message,
                mentionContactIds,
                citedEventId)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                        },
                        {
                            L.error(it.toString())
                        }
                )
    }

    /**
     * Like sendMessage, this reports nothing back to the view; the edit targets eventId, not
     * chatId.
     */
    override fun editMessage(eventId: Long, message: String, mentionContactIds: List<Long>) {
        L.debug("editMessage")

        rxEventManager.editMessageText(
                eventId,
                message,
                mentionContactIds)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                        },
                        {
                            L.error(it.toString())
                        }
                )
    }

    override fun sendCall(context: Context, withVideo: Boolean) {
        L.debug("sendCall")

        // Call setup is fully delegated; this presenter keeps no call state.
        CallEntryPoint.sendCall(context, chatId, withVideo)
    }

    override fun deleteAllMessages(onComplete: () -> Unit) {
        L.debug("deleteAllMessages")

        // onComplete runs on the main thread only on success. On failure it is never called, so
        // callers must not wait on it.
        rxEventManager.deleteAllEvents(chatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            onComplete()
                        },
                        {
                            L.error(it.toString())
                        }
                )
    }

    override fun leaveChat(onComplete: () -> Unit) {
        L.debug("leaveChat")

        // Uses a fresh first emission of the sticky chat rather than the cached one from init, so
        // the latest chat state is updated.
        rxChatManager
                .stickyChatCached(chatId)
                .firstOrError()
                .flatMapCompletable {
                    // Sets the flag on the emitted chat object itself before saving it. Nothing
                    // here calls subscribeOn, so subscription starts on the calling thread.
                    it.isClosed = true
                    rxChatManager.update(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            onComplete()
                        },
                        {
                            L.error(it.toString())
                        }
                )
    }

    override fun deleteChat(onComplete: () -> Unit) {
        L.debug("deleteChat")

        // As with the other delete, onComplete is skipped on error.
        rxChatManager
                .delete(chatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            onComplete()
                        },
                        {
                            L.error(it.toString())
                        }
                )
    }

    override fun saveDraft(text: String, citedEventId: Long?, editingEventId: Long?) {
        L.debug("saveDraft")

        // With two subscribeOn calls, the one closest to the source decides where chat() is
        // subscribed, which is the computation scheduler. File deletion and the choice of save
        // then run on that thread.
        rxChatManager.chat(chatId)
                .subscribeOn(Schedulers.computation())
                .map { it.draftMessage }
                .flatMapCompletable { draft ->

                    // A previous voice draft leaves files behind that a text draft replaces
                    val hasFiles = draft.filePath.isNotEmpty() || draft.previewPath.isNotEmpty()

                    // A text draft replaces a voice draft, so its leftover audio and preview files
                    // are deleted. The results of delete() are ignored.
                    if (hasFiles) {
                        L.debug("Removing old draft files if exists..")

                        File(draft.filePath).let { file ->
                            if (file.exists())
                                file.delete()
                        }

                        File(draft.previewPath).let { file ->
                            if (file.exists())
                                file.delete()
                        }
                    }

                    // A citation takes priority over editing, and editing over a plain draft, when
                    // more than one id is given. Nothing is written when the stored draft already
                    // matches, for example a CITE draft of event 5 with the same text and no
                    // files.
                    if (citedEventId != null) {
                        if (draft.type == DraftMessage.DraftType.CITE &&
                                draft.eventId == citedEventId &&
                                draft.text == text &&
                                !hasFiles) {
                            Completable.complete()
                        } else {
                            rxChatManager.saveDraftMessageCite(
                                    chatId,
                                    text,
                                    citedEventId,
                                    null)
                        }
                    } else if (editingEventId != null) {
                        if (draft.type == DraftMessage.DraftType.EDIT &&
                                draft.eventId == editingEventId &&
                                draft.text == text &&
                                !hasFiles) {
                            Completable.complete()
                        } else {
                            rxChatManager.saveDraftMessageEditing(
                                    chatId,
                                    text,
                                    editingEventId)
                        }
                    } else {
                        // A plain draft is compared by type and text only, because it has no event
                        // id.
                        if (draft.type == DraftMessage.DraftType.NORMAL &&
                                draft.text == text &&
                                !hasFiles) {
                            Completable.complete()
                        } else {
                            rxChatManager.saveDraftMessageNormal(
                                    chatId,
                                    text,
                                    null)
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                        },
                        { error ->
                            L.error(error.toString())
                        }
                )
    }

    /**
     * A voice draft is saved with empty text; the audio path and preview path are passed together
     * as a pair.
     */
    override fun saveVoiceDraft(context: Context, filePath: String, preview: ByteArray, citedEventId: Long?) {
        L.debug("saveVoiceDraft")

        rxChatManager.chat(chatId)
                .subscribeOn(Schedulers.computation())
                .map { it.draftMessage }
                .flatMapCompletable { draft ->
                    if (draft.type == DraftMessage.DraftType.CITE &&
                            citedEventId != null &&
                            draft.eventId == citedEventId &&
                            draft.filePath == filePath) {
                        // The save is skipped only for an identical citation with the same audio
                        // path; a voice draft without a citation is always saved again.
                        L.debug("skip save draft, already saved")
                        Completable.complete()
                    } else {
                        // A new preview file is written only when the audio path changes.
                        // Otherwise the stored preview path is reused and the preview bytes are
                        // ignored.
                        val previewPath = if (draft.filePath != filePath) {
                            L.debug("writing preview..")

                            // Example: "/rec/voice_12.ogg" gives "voice_12", which becomes
                            // "preview_voice_12.wavepreview".
                            val voiceFileName = filePath.substringAfterLast('/').substringBeforeLast('.')
                            val previewFileName = "preview_$voiceFileName.wavepreview"

                            // Blocks the computation thread until the cached directory path is
                            // available; if loading it failed, the error is thrown here.
                            val draftDir = File(draftFilePathCached.blockingGet().previewDirPath)
                            if (!draftDir.exists() && !draftDir.mkdirs()) {
                                // An exception thrown inside flatMapCompletable ends the chain and
                                // reaches the error callback, which logs it.
                                throw RuntimeException("unable create draft preview dir: $draftDir")
                            }

                            val previewFile = File(draftDir, previewFileName)
                            // A file with the same name is overwritten. The use block closes the
                            // stream even when the write fails.
                            previewFile
                                    .let { FileOutputStream(it) }
                                    .use { it.write(preview) }

                            previewFile.absolutePath
                        } else {
                            draft.previewPath
                        }

                        // Without a cited id the voice draft is saved as a plain draft, so any
                        // earlier citation or edit context is replaced.
                        if (citedEventId == null) {
                            rxChatManager.saveDraftMessageNormal(
                                    chatId,
                                    "",
                                    filePath to previewPath)
                        } else {
                            rxChatManager.saveDraftMessageCite(
                                    chatId,
                                    "",
                                    citedEventId,
                                    filePath to previewPath)
                        }
                    }
                }
                .subscribe(
                        {
                            // Logged on the computation thread, since nothing here calls
                            // observeOn.
                            L.debug("save voice draft completed")
                        },
                        {
                            L.error(it.toString())
                        }
                )
    }

    override fun submitSearchText(text: String, lastSearchState: SearchState) {
        L.debug("submitSearchText")

        // The search starts from the state the caller passes in; this presenter does not store
        // search state between calls.
        searcher.search(text, lastSearchState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Each result from the searcher replaces the view's search state on
                            // the main thread.
                            view.setSearchState(it, true)
                        },
                        {
                            L.error(it.toString())
                        }
                )
    }

    /**
     * Does nothing: the init streams keep delivering to the view until destroy is called.
     */
    override fun pause() {
    }

    /**
     * Does nothing, because pause stops nothing that would need restarting.
     */
    override fun resume() {
    }
}
