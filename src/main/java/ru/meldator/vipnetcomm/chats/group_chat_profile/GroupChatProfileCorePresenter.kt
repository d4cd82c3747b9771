/*
 * Drives the profile screen of a group chat, either an existing chat given by chatId or one still
 * to be created from a set of participant ids. resume() first waits for the own contact id, then
 * for an existing chat shows its closed flag, subject, notification flag and participants, keeps
 * the participant list updated on enter/leave events, and shows one attachment count summed over
 * three file groups; for a new chat it shows only the chosen participants. Subscriptions made in
 * resume() go into a CompositeDisposable that pause() disposes. The edit actions read the chat,
 * change one field and write it back, and run only when chatId is set; createChat runs only when
 * newParticipantIds is set.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile

import android.content.Context

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilter
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo

/**
 * The constructor is private and both companion factories pass null for one argument, so exactly
 * one of chatId and newParticipantIds is non-null.
 */
class GroupChatProfileCorePresenter private constructor(
    context: Context,
    private val view: GroupChatProfileView,
    private val chatId: Long?,
    private val newParticipantIds: Set<Long>?
) : GroupChatProfilePresenter {
    private val L = LoggerFactory.getLogger(javaClass.simpleName)

    /**
     * One shared single-threaded scheduler, so work subscribed on it runs one task at a time in
     * submission order.
     */
    private val scheduler = Schedulers.single()

    private val rxContactManager: RxContactManager
    private val rxChatManager: RxChatManager
    private val rxEventManager: RxEventManager

    /**
     * Created anew on every resume() because a disposed CompositeDisposable immediately disposes
     * anything added later; calling pause() before any resume() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var disposables: CompositeDisposable

    init {
        val rxCore = RxCore.getInstance(context)
        rxContactManager = rxCore.rxContactManager
        rxChatManager = rxCore.rxChatManager
        rxEventManager = rxCore.rxEventManager
    }

    override fun resume() {
        disposables = CompositeDisposable()
        // Waits off the calling thread until the own contact id is known, because every
        // participant callback below passes it to the view.
        disposables.add(rxContactManager.ownId()
            .subscribeOn(scheduler)
            .observeOn(mainThread())
            .subscribe({ ownId ->
        if (chatId != null) {
            // One variable holds each subscription in turn; every assignment is added to
            // disposables before the next one replaces it, so none is lost.
            lateinit var disposable: Disposable
            disposable = rxChatManager.chat(chatId)
                .subscribeOn(scheduler)
                .observeOn(mainThread())
                .subscribe({ chatInfo ->
                    view.showChatClosed(chatInfo.isClosed)
                    view.showChatSubject(chatInfo.subject)
                    view.showNotificationsEnabled(chatInfo.isNotificationsEnabled)
                    // With no contact ids no contacts query is made and the participant list stays
                    // unshown until an enter or leave event arrives.
                    if (chatInfo.contactIds.isNotEmpty()) {
                        disposable = rxContactManager.contactsWithExternal(chatInfo.contactIds)
                            .subscribeOn(scheduler)
                            .observeOn(mainThread())
                            .subscribe({ contactInfos ->
                                view.showChatParticipants(contactInfos, ownId)
                            }, { throwable -> L.error(throwable.toString(), throwable) })
                        disposables.add(disposable)
                    }

                    // Subscribed inside the chat callback, which runs once because chat() is
                    // consumed as a Single; each enter or leave event rereads the chat rather than
                    // patching the old list.
                    disposable = rxEventManager.newEvents(chatId)
                        .filter { eventInfo ->
                            eventInfo.type == EventInfo.EventType.CHAT_PARTICIPANT_ENTERED ||
                                    eventInfo.type == EventInfo.EventType.CHAT_PARTICIPANT_LEFT
                        }
                        .observeOn(scheduler)
                        .flatMapSingle {
                            // A fresh read per event means the list reflects membership after the
                            // change; an empty membership yields an empty list instead of a
                            // contacts query.
                            rxChatManager.chat(chatId)
                                .flatMap { chat ->
                                    if (chat.contactIds.isNotEmpty()) rxContactManager.contactsWithExternal(
                                        chat.contactIds
                                    )
                                    else Single.just(emptyList())
                                }
                        }
                        .observeOn(mainThread())
                        .subscribe({ contactInfos ->
                            view.showChatParticipants(contactInfos, ownId)
                        }, { throwable -> L.error(throwable.toString(), throwable) })
                    disposables.add(disposable)
                }, { throwable -> L.error(throwable.toString(), throwable) })
            disposables.add(disposable)

            // Initial per-group counts are requested once and shared by all file groups
            val initialMediaCount = rxEventManager.chatEventFileGroupCount(chatId).cache()

            // For each file group, emits that group's count from the shared initial map first,
            // then every later count change for the same chat and group filter.
            val mediaCountObservables = AVAILABLE_MEDIA.asSequence()
                .map {
                    EventAttachmentFilter(chatId, it)
                }
                .map { attachmentFilter ->
                    initialMediaCount
                        .subscribeOn(Schedulers.io())
                        .map { fileGroupMap ->
                            val count = fileGroupMap[attachmentFilter.fileGroup]
                            // A group missing from the map counts as 0, and the value is narrowed
                            // to Int so the sum below can cast each element.
                            return@map (count ?: 0).toInt()

                        }.toObservable()
                        .concatWith(rxChatManager.eventAttachmentsCountChanges(attachmentFilter))
                }
                .toList()

            // combineLatest waits until all three streams have emitted once, then re-sums on any
            // change: MEDIA 3, COMMON 2, LINK 0 shows 5, and COMMON changing to 4 then shows 7.
            disposable = Observable.combineLatest(mediaCountObservables) { countArr ->
                countArr.sumBy { count -> count as Int }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .subscribe({ mediaCount ->
                    view.showMediaCount(mediaCount)
                }, { throwable -> L.error(throwable.toString(), throwable) })

            disposables.add(disposable)
        } else if (newParticipantIds != null) {
            // A chat being created is always shown as open.
            view.showChatClosed(false)
            // An empty selection skips the contacts query, leaving the participant list unshown.
            if (newParticipantIds.isNotEmpty()) {
                val disposable = rxContactManager
                    .contactsWithExternal(newParticipantIds.toList())
                    .subscribeOn(scheduler)
                    .observeOn(mainThread())
                    .subscribe({ contactInfos ->
                        view.showChatParticipants(contactInfos, ownId)
                    }, { throwable -> L.error(throwable.toString(), throwable) })

                disposables.add(disposable)
            }
        }
            }, { throwable -> L.error(throwable.toString(), throwable) }))
    }

    /**
     * Disposes every subscription resume() registered; the edit actions below are not registered
     * there, so they keep running after pause().
     */
    override fun pause() {
        disposables.dispose()
    }

    /**
     * Read-modify-write of the chat; success is only logged and the view is not told, so the
     * screen relies on its own state for the new subject.
     */
    override fun saveChatSubject(subject: String) {
        chatId?.let {
            rxChatManager.chat(it)
                .subscribeOn(scheduler)
                .map {
                    it.subject = subject
                    it
                }
                .flatMapCompletable { rxChatManager.update(it) }
                .subscribe({
                    L.debug("save chat subject : success")
                },
                    { throwable -> L.error(throwable.toString(), throwable) })
        }
    }

    /**
     * Same read-modify-write pattern as saveChatSubject, for the notification flag.
     */
    override fun saveNotificationEnabled(enabled: Boolean) {
        chatId?.let {
            rxChatManager.chat(it)
                .subscribeOn(scheduler)
                .map {
                    it.isNotificationsEnabled = enabled
                    it
                }
                .flatMapCompletable { rxChatManager.update(it) }
                .subscribe({
                    L.debug("save notification enabled : success")
                },
                    { throwable -> L.error(throwable.toString(), throwable) })
        }
    }

    override fun addParticipants(participantIds: Set<Long>) {
        chatId?.let {
            rxChatManager.chat(it)
                .subscribeOn(scheduler)
                .map {
                    // LinkedHashSet keeps the existing order, appends only new ids and drops
                    // repeats: existing [5, 7] plus {7, 9} becomes [5, 7, 9].
                    val participants = LinkedHashSet<Long>()
                    participants.addAll(it.contactIds)
                    participants.addAll(participantIds)
                    it.contactIds = participants.toList()
                    it
                }
                .flatMapCompletable { rxChatManager.update(it) }
                .subscribe({
                    L.debug("add participants : success")
                },
                    { throwable -> L.error(throwable.toString(), throwable) })
        }
    }

    /**
     * Leaving marks the chat closed through update rather than deleting it; the view hears the
     * outcome on the main thread.
     */
    override fun leaveChat() {
        chatId?.let {
            rxChatManager.chat(it)
                .subscribeOn(scheduler)
                .map {
                    it.isClosed = true
                    it
                }
                .flatMapCompletable { rxChatManager.update(it) }
                .observeOn(mainThread())
                .subscribe({
                    L.debug("leave chat : success")
                    view.onChatLeaved()
                },
                    { throwable ->
                        L.error(throwable.toString(), throwable)
                        view.onChatLeavingError(throwable)
                    })
        }
    }

    /**
     * Removes the chat by id and reports success or failure to the view on the main thread.
     */
    override fun deleteChat() {
        chatId?.let {
            rxChatManager.delete(it)
                .subscribeOn(scheduler)
                .observeOn(mainThread())
                .subscribe({
                    L.debug("delete chat : success")
                    view.onChatDeleted()
                },
                    { throwable ->
                        L.error(throwable.toString(), throwable)
                        view.onChatDeletingError(throwable)
                    })
        }
    }

    /**
     * Builds a group chat from the participants chosen at construction and hands the created
     * chat's id to the view.
     */
    override fun createChat(subject: String, isNotificationsEnabled: Boolean) {
        newParticipantIds?.let {
            rxChatManager.create(
                ChatType.GROUP,
                subject,
                false,
                isNotificationsEnabled,
                it.toList()
            )
                .subscribeOn(scheduler)
                .observeOn(mainThread())
                .subscribe(
                    { chatInfo ->
                        L.debug("create chat : success")
                        view.onChatCreated(chatInfo.chatId)
                    },
                    { throwable ->
                        L.error(throwable.toString(), throwable)
                        view.onChatCreationError(throwable)
                    })
        }
    }

    companion object {

        /**
         * The order here fixes the order of streams in combineLatest but not the summed count.
         */
        private val AVAILABLE_MEDIA = listOf(FileGroup.MEDIA, FileGroup.COMMON, FileGroup.LINK)

        /**
         * Presenter for an existing chat; every action except createChat applies.
         */
        fun createForChat(
            context: Context,
            view: GroupChatProfileView,
            chatId: Long
        ): GroupChatProfileCorePresenter {
            return GroupChatProfileCorePresenter(context, view, chatId, null)
        }

        /**
         * Presenter for a chat not yet created; only createChat and the participant preview apply.
         */
        fun createForNewChat(
            context: Context,
            view: GroupChatProfileView,
            newParticipantIds: Set<Long>
        ): GroupChatProfileCorePresenter {
            return GroupChatProfileCorePresenter(context, view, null, newParticipantIds)
        }
    }
}
