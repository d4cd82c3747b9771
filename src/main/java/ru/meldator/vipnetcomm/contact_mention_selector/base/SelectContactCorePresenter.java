/*
 * Keeps the list of chat participants who can be mentioned, leaving out the user, and pushes a
 * filtered, name-sorted copy to the view. The constructor subscribes to the chat. On each chat
 * emission it loads the participants' contact info to replace the working list, and it listens for
 * join and leave events to merge or remove entries. Every change, including a new name filter, is
 * republished through a BehaviorSubject. The view reads that subject on the main thread only
 * between resume and pause, and destroy ends the chat and event subscriptions.
 */
package ru.meldator.vipnetcomm.contact_mention_selector.base;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;

class SelectContactCorePresenter implements SelectContactPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(SelectContactCorePresenter.class.getSimpleName());
    /**
     * One shared thread for the chat subscription, the event chains after observeOn and filter
     * changes, so those steps run one at a time.
     */
    private Scheduler scheduler = Schedulers.single();
    /**
     * Holds the latest filtered list, so a view that subscribes in resume gets the current
     * contacts at once instead of waiting for a change.
     */
    private BehaviorSubject<List<ContactItem>> contactsSubject = BehaviorSubject.create();
    private Disposable uiUpdates;
    private CompositeDisposable innerUpdates;
    private SelectContactView view;
    /**
     * Unfiltered working list of participants: it is replaced on each full load and edited in
     * place by join and leave events.
     */
    private List<ContactItem> contacts = new ArrayList<>();
    /**
     * Stored in lower case; the empty default matches every name, since contains("") is always
     * true.
     */
    private volatile String nameFilter = "";
    private RxChatManager rxChatManager;
    private RxContactManager rxContactManager;
    private RxEventManager rxEventManager;
    private long chatId;

    SelectContactCorePresenter(Context context, SelectContactView view, long chatId) {
        this.chatId = chatId;
        this.view = view;
        RxCore rxCore = RxCore.getInstance(context);
        rxChatManager = rxCore.getRxChatManager();
        rxContactManager = rxCore.getRxContactManager();
        rxEventManager = rxCore.getRxEventManager();

        innerUpdates = new CompositeDisposable();
        innerUpdates.add(
                rxChatManager.chat(chatId)
                        .subscribeOn(scheduler)
                        .subscribe(
                                chatInfo -> {
                                    // Blocks the chat thread until the own id arrives, so the id
                                    // is known before any participant list is filtered.
                                    long ownId = (long) rxContactManager.ownId().blockingGet();
                                    // Leaves out the user, so they are never offered as someone to
                                    // mention.
                                    List<Long> allContactsInChat = Stream.of(chatInfo.getContactIds())
                                            .filter(id -> id != ownId).toList();

                                    innerUpdates.add(
                                            rxContactManager.contactsWithExternal(allContactsInChat).subscribe(
                                                    contactInfos -> {
                                                        // A full load replaces the whole list rather than
                                                        // merging into it.
                                                        contacts = Stream.of(contactInfos)
                                                                .map(this::mapContact)
                                                                .toList();
                                                        contactsSubject.onNext(filterAndSortContacts(contacts));
                                                    },
                                                    e -> LOG.error(e.toString(), e)
                                            )
                                    );

                                    innerUpdates.add(
                                            rxEventManager.newEvents(chatId)
                                                    .filter(eventInfo -> eventInfo.getType() == EventInfo.EventType.CHAT_PARTICIPANT_ENTERED)
                                                    .observeOn(scheduler)
                                                    .map(EventInfo::getId)
                                                    .flatMapSingle(eId -> rxEventManager.groupParticipantMessage(eId),
                                                            true)
                                                    .map(GroupParticipantMessageInfo::getContactIds)
                                                    .map(groupParticipants -> Stream.of(groupParticipants)
                                                            .filter(id -> id != ownId)
                                                            .toList())
                                                    .flatMapSingle(groupParticipants -> rxContactManager.contactsWithExternal(groupParticipants))
                                                    .subscribe(
                                                            contactInfos -> {
                                                                // Merging by id lets a contact who joins again
                                                                // replace their old entry instead of showing up
                                                                // twice.
                                                                mergeContacts(contacts, Stream.of(contactInfos)
                                                                        .map(this::mapContact)
                                                                        .toList());
                                                                contactsSubject.onNext(filterAndSortContacts(contacts));
                                                            },
                                                            e -> LOG.error(e.toString(), e)
                                                    )
                                    );

                                    innerUpdates.add(
                                            rxEventManager.newEvents(chatId)
                                                    .observeOn(scheduler)
                                                    .filter(eventInfo -> eventInfo.getType() == EventInfo.EventType.CHAT_PARTICIPANT_LEFT)
                                                    .map(EventInfo::getId)
                                                    .flatMapSingle(eId -> rxEventManager.groupParticipantMessage(eId),
                                                            true)
                                                    .map(GroupParticipantMessageInfo::getContactIds)
                                                    .subscribe(ids -> {
                                                                // Unlike the join path, these ids are not filtered
                                                                // against the own id. Ids that are not in the list
                                                                // are simply ignored.
                                                                removeFromContacts(contacts, ids);
                                                                contactsSubject.onNext(filterAndSortContacts(contacts));
                                                            },
                                                            e -> LOG.error(e.toString(), e)
                                                    )
                                    );
                                },
                                e -> LOG.error(e.toString(), e)
                        )
        );
    }

    @Override
    public void resume() {
        // Each resume makes a new subscription. The BehaviorSubject replays the last list, so the
        // view is refreshed when it comes back from pause.
        uiUpdates = contactsSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(view::setContacts);
    }

    @Override
    public void pause() {
        // Stops only the view updates; the data subscriptions keep the list current in the
        // background. It expects resume to have run first, since uiUpdates is unset until then.
        uiUpdates.dispose();
    }

    @Override
    public void destroy() {
        // Ends the chat subscription and also those added inside its callback, since they all
        // share this CompositeDisposable.
        innerUpdates.dispose();
    }

    @Override
    public void setNameFilter(String nameFilter) {
        // Runs on the single scheduler, so the filter change and the republish stay in order with
        // the event updates instead of running on the caller's thread.
        Completable.fromRunnable(() -> {
            this.nameFilter = nameFilter.toLowerCase();
            contactsSubject.onNext(filterAndSortContacts(contacts));
        }).subscribeOn(scheduler)
                .subscribe();
    }

    private ContactItem mapContact(ContactInfo contactInfo) {
        return new ContactItem(
                contactInfo.getId(),
                contactInfo.getDisplayName(),
                contactInfo.getAvatarPreview()
        );
    }

    /**
     * Keeps names that contain the filter, ignoring case, then sorts them with the case-sensitive
     * String.compareTo. Example: filter "an" on [Ivan, boris, Anna] keeps Ivan and Anna and orders
     * them Anna, Ivan. Capitalised names sort before lowercase ones, so "Zoe" comes before "anna".
     */
    private List<ContactItem> filterAndSortContacts(List<ContactItem> contacts) {
        return Stream.of(contacts).filter(
                contactItem -> contactItem.getName().toLowerCase().contains(nameFilter))
                .sorted((o1, o2) -> o1.getName().compareTo(o2.getName()))
                .toList();
    }

    /**
     * Replaces by id: entries whose ids appear in appendContacts are removed first, then all the
     * new ones are added. Example: [1, 2] merged with [2', 3] becomes [1], then [1, 2', 3]; the
     * order does not matter, because the output is sorted again.
     */
    private void mergeContacts(List<ContactItem> contacts, List<ContactItem> appendContacts) {
        removeFromContacts(contacts, Stream.of(appendContacts)
                .map(ContactItem::getId)
                .collect(Collectors.toSet()));
        contacts.addAll(appendContacts);
    }

    /**
     * Removes through the iterator so the list can change while it is walked. Every entry with a
     * matching id is removed, duplicates included. The list passed in must support removal.
     */
    private void removeFromContacts(List<ContactItem> contacts, Collection<Long> ids) {
        Iterator<ContactItem> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            ContactItem contact = iterator.next();
            if (ids.contains(contact.getId())) {
                iterator.remove();
            }
        }
    }
}
