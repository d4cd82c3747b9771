/*
 * Wraps a ContactManager's blocking calls and callbacks in RxJava types. Most methods defer one
 * manager call into a Single or Completable that runs only when subscribed. Callback feeds are
 * bridged with Observable.create, and most register a cancel hook that unregisters on dispose. A
 * live contact list is kept: contactsInnerObservable loads the contacts once, then applies add,
 * remove and change callbacks to that list through the static merge helpers on singleScheduler. It
 * emits a fresh copy after each change into a BehaviorSubject that late subscribers replay from.
 * Own contact and ViPNet ids are cached under locks and cleared when the core reports a change to
 * the own account's ID.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import android.content.Context;

import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactStatus;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactStatusSubscriber;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactSubscriber;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactSubscriberAdapter;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.core.ApplicationStatusSubscriberAdapter;
import ru.meldator.vipnetconnectwrapper.core.Core;

public class RxContactManager {

    // cached own ids, reset when the own account ID changes
    private volatile Long ownIdCached;
    private volatile Integer ownVipnetIdCached;

    /**
     * Each cache has its own lock, held while the manager is queried, so concurrent first
     * subscribers wait for one lookup instead of each calling the manager.
     */
    private final Object ownIdCachedLock = new Object();
    private final Object ownVipnetIdCachedLock = new Object();

    /**
     * One worker thread shared by every list update. The first emission and every mutation of the
     * shared contacts list run on it, so they execute one at a time in submission order and the
     * list needs no other locking.
     */
    SingleScheduler singleScheduler = new SingleScheduler();

    private ContactManager contactManager;
    private BehaviorSubject<List<ContactInfo>> contactsSubject;
    private Disposable actualContactsSubscription;
    private PublishSubject<List<ContactInfo>> changedContactsSubject;

    /**
     * Both contact feeds are started here, before anyone subscribes, so events are collected from
     * construction on.
     */
    RxContactManager(Core core, ContactManager contactManager) {
        this.contactManager = contactManager;
        contactsSubject = BehaviorSubject.create();
        // The Disposable is kept so notifyAccountChange can stop this feed and start a new one.
        actualContactsSubscription = contactsInnerObservable().subscribe(contactsSubject::onNext);
        changedContactsSubject = PublishSubject.create();
        changedContactsInnerObservable()
                .subscribe(changedContactsSubject);
        core.addStatusSubscriber(new ApplicationStatusSubscriberAdapter() {
            @Override
            public void onOwnAccountChanged(List<PropertyType> changedProperties) {
                // Only an ID change clears the caches; the next ownId() or ownVipnetId()
                // subscription queries the manager again.
                if (changedProperties.contains(PropertyType.ID)) {
                    synchronized (ownIdCachedLock) {
                        ownIdCached = null;
                    }
                    synchronized (ownVipnetIdCachedLock) {
                        ownVipnetIdCached = null;
                    }
                }
            }
        });
    }

    /**
     * Disposing runs the old feed's cancel hook, which removes its ContactSubscriber; the new feed
     * reloads the full list. contactsSubject stays the same object, so existing actualContacts()
     * subscribers stay attached and receive the reloaded list next.
     */
    public void notifyAccountChange() {
        actualContactsSubscription.dispose();
        actualContactsSubscription = contactsInnerObservable()
                .subscribe(contactsSubject::onNext);
    }

    public ContactManager direct() {
        return contactManager;
    }

    public Single<Long> ownId() {
        return Single.fromCallable(() -> {
            synchronized (ownIdCachedLock) {
                if (ownIdCached == null) {
                    // The value is stored as returned, so once filled later subscriptions skip the
                    // manager until the account ID changes.
                    ownIdCached = contactManager.getOwnContactId();
                }
                return ownIdCached;
            }
        });
    }

    public Single<Integer> ownVipnetId() {
        return Single.fromCallable(() -> {
            synchronized (ownVipnetIdCachedLock) {
                if (ownVipnetIdCached == null) {
                    long ownContactId = contactManager.getOwnContactId();
                    // With no own contact (-1), -1 is returned as the ViPNet id without caching,
                    // so a later subscription asks the manager again.
                    if (ownContactId == -1) {
                        return -1;
                    }
                    // Only the VIPNET_ID property is requested for the own contact.
                    ownVipnetIdCached = contactManager.getContact(ownContactId, PropertyType.VIPNET_ID).getVipnetId();
                }
                return ownVipnetIdCached;
            }
        });
    }

    public Single<ContactInfo> contact(long contactId) {
        return Single.fromCallable(() -> contactManager.getContact(contactId));
    }

    public Single<ContactInfo> contact(long contactId, PropertyType[] properties) {
        return Single.fromCallable(() -> contactManager.getContact(contactId, properties));
    }

    public Single<ContactInfo> sipContact(String sipAddress) {
        // Requests every PropertyType value for the contact found by SIP address.
        return Single.fromCallable(() -> contactManager.getContact(sipAddress, PropertyType.values()));
    }

    public Single<List<ContactInfo>> contacts(List<Long> contactIds) {
        return Single.fromCallable(() -> contactManager.getContacts(contactIds));
    }

    public Single<List<ContactInfo>> contactsWithExternal(List<Long> contactIds) {
        return Single.fromCallable(() -> contactManager.getContacts(contactIds, PropertyType.values()));
    }

    public Single<List<ContactInfo>> contactsWithProperties(List<Long> contactsIds, PropertyType[] properties) {
        return Single.fromCallable(() -> contactManager.getContacts(contactsIds, properties));
    }

    public Single<List<ContactInfo>> contacts() {
        return Single.fromCallable(() -> contactManager.getContacts());
    }

    public Single<ContactInfo> contactWithExternal(long contactId) {
        return Single.fromCallable(() -> contactManager.getContactFromAllContacts(contactId));
    }

    public Single<List<ContactInfo>> contactsWithExternal() {
        return Single.fromCallable(() -> contactManager.getAllContacts());
    }

    public Single<String> avatarPreview(long contactId) {
        return Single
                .fromCallable(() -> contactManager.getAvatarPreview(contactId))
                .flatMap(path -> observer -> {
                    File file = new File(path);
                    if (file.exists()) {
                        observer.onSuccess(path);
                    } else {
                        observer.onError(new FileNotFoundException());
                    }
                });
    }

    /**
     * Same existence check as avatarPreview, but the avatar is looked up by ViPNet id.
     */
    public Single<String> avatar(int vipnetId) {
        return Single
                .fromCallable(() -> contactManager.getAvatar(vipnetId))
                .flatMap(path -> observer -> {
                    File file = new File(path);
                    if (file.exists()) {
                        observer.onSuccess(path);
                    } else {
                        observer.onError(new FileNotFoundException());
                    }
                });
    }

    public Completable setAvatar(Context context, String avatarUrl) {
        return Completable.fromRunnable(() -> contactManager.setAvatar(context, avatarUrl));
    }

    public Completable deleteAvatar() {
        return Completable.fromRunnable(() -> contactManager.deleteAvatar());
    }

    public Completable updateContact(long contactId, ContactInfo contactInfo) {
        return Completable.fromRunnable(() -> contactManager.updateContact(contactId, contactInfo));
    }

    public Completable checkStatus(List<Long> contactsIds) {
        return Completable.fromRunnable(() -> contactManager.checkContactStatus(contactsIds));
    }

    public Completable changeContactPinnedProperty(final ContactInfo contact) {
        return Completable.create(emitter -> {
            // Toggles the flag: a pinned contact gets "0", an unpinned one "1". The caller's
            // ContactInfo is changed in place before it is stored.
            String result = contact.isPinned() ? "0" : "1";
            contact.setProperty(PropertyType.PINNED, result);
            contactManager.updateContact(contact.getId(), contact);
            emitter.onComplete();
        });
    }

    public Single<Boolean> isGroupChatAvailable() {
        return Single.fromCallable(() -> contactManager.isGroupChatAvailable());
    }

    /**
     * Emits each status update for one contact. It completes when the manager reports the contact
     * invalidated.
     */
    public Observable<ContactStatus> contactStatuses(long contactId) {
        return Observable.create(emitter -> {
            ContactStatusSubscriber subscriber = new ContactStatusSubscriber() {
                @Override
                public void onStatusChanged(long contactId, ContactStatus status) {
                    emitter.onNext(status);
                }

                @Override
                public void onInvalidated(long contactId) {
                    emitter.onComplete();
                }
            };
            // The cancel hook is set before registering, so removal on dispose is already in place
            // when the first callback can arrive.
            emitter.setCancellable(() -> contactManager.removeContactStatusSubscriber(contactId, subscriber));
            contactManager.addContactStatusSubscriber(contactId, subscriber);
        });
    }

    public Observable<List<ContactInfo>> actualContacts() {
        // A BehaviorSubject, so each new subscriber first receives the latest list copy and then
        // later ones.
        return contactsSubject;
    }

    public Observable<List<ContactInfo>> changedContacts() {
        // A PublishSubject, so subscribers see only the raw changed-contact lists reported after
        // they subscribe.
        return changedContactsSubject;
    }

    private Observable<List<ContactInfo>> changedContactsInnerObservable() {
        return Observable.create(emitter -> {
            ContactSubscriberAdapter contactSubscriber = new ContactSubscriberAdapter() {
                @Override
                public void onContactsChanged(List<ContactInfo> contacts) {
                    emitter.onNext(contacts);
                }
            };
            contactManager.addContactSubscriber(contactSubscriber);
        });
    }

    private Observable<List<ContactInfo>> contactsInnerObservable() {
        return Observable.create(emitter -> {

            // Every PropertyType except TYPE, FEATURE_LIST, APP_VERSION and GROUP_CHAT_SUPPORTED.
            PropertyType[] propertyTypes = Stream.of(PropertyType.values())
                    .filter(propertyType -> propertyType != PropertyType.TYPE && propertyType != PropertyType.FEATURE_LIST
                            && propertyType != PropertyType.APP_VERSION && propertyType != PropertyType.GROUP_CHAT_SUPPORTED)
                    .toArray(PropertyType[]::new);

            // Loaded once per subscription on the subscribing thread. After that it is mutated
            // only inside tasks on singleScheduler.
            final List<ContactInfo> contacts = contactManager.getContacts(Collections.emptyList(), propertyTypes);

            // keeps the local contact list in sync and emits a copy after every change
            ContactSubscriber contactSubscriber = new ContactSubscriberAdapter() {

                @Override
                public void onContactsAdded(List<Long> contactIds) {
                    // Added ids are fetched through contacts(ids) and merged by addContacts. An id
                    // already in the list replaces that entry instead of being appended twice.
                    contacts(contactIds)
                            .map(contactsSolo ->
                                    addContacts(contactsSolo, contacts))
                            .map(ArrayList::new)
                            .subscribeOn(singleScheduler)
                            .subscribe(emitter::onNext);
                }

                @Override
                public void onContactsRemoved(List<Long> contactIds) {
                    Single.just(contactIds)
                            .map(ids ->
                                    removeContacts(contactIds, contacts))
                            .map(ArrayList::new)
                            .subscribeOn(singleScheduler)
                            .subscribe(emitter::onNext);
                }

                @Override
                public void onContactsChanged(List<ContactInfo> changedContacts) {
                    Single.just(changedContacts)
                            .map(ids ->
                                    replaceContacts(changedContacts, contacts))
                            .map(ArrayList::new)
                            .subscribeOn(singleScheduler)
                            .subscribe(emitter::onNext);
                }
            };
            emitter.setCancellable(() -> contactManager.removeContactSubscriber(contactSubscriber));
            // Queued before the subscriber is registered on the next line, so the initial copy is
            // emitted ahead of every update task that callbacks submit to the same scheduler.
            singleScheduler.scheduleDirect(() -> emitter.onNext(new ArrayList<>(contacts)));
            contactManager.addContactSubscriber(contactSubscriber);
        });
    }

    /**
     * Mutates and returns currentList, and also removes matched entries from newContacts. Each
     * current entry is replaced by the first new contact with its id; the rest are appended.
     * Example: current [1,2], new [2',3] gives current [1,2',3]. If new holds two entries with id
     * 2, the first replaces and both are dropped from new.
     */
    static List<ContactInfo> addContacts(List<ContactInfo> newContacts, List<ContactInfo> currentList) {
        for (int i = 0; i < currentList.size(); i++) {
            final ContactInfo mainC = currentList.get(i);
            final List<ContactInfo> contactsSoloFiltered = Stream.of(newContacts).filter(contact -> contact.getId() == mainC.getId()).toList();
            if (!contactsSoloFiltered.isEmpty()) {
                currentList.set(i, contactsSoloFiltered.get(0));
                Stream.of(contactsSoloFiltered).forEach(newContacts::remove);
            }
        }
        currentList.addAll(newContacts);
        return currentList;
    }

    static List<ContactInfo> removeContacts(List<Long> contactIds, List<ContactInfo> currentList) {
        // Ids are copied because matched ones are consumed from the list; the caller's list stays
        // untouched.
        final List<Long> entry = new ArrayList<>(contactIds);
        int contactIdArraySize = entry.size();
        for (int i = 0; i < currentList.size(); i++) {
            // Once every id has removed an entry, the loop stops early.
            if (contactIdArraySize == 0) {
                break;
            }
            final ContactInfo mainC = currentList.get(i);
            // Each id removes at most one entry with that id.
            final int indexOfResult = entry.indexOf(mainC.getId());
            if (indexOfResult != -1) {
                currentList.remove(i);
                // Steps back because remove shifted the next element into index i. Example:
                // [5,7,9] minus id 7 removes index 1, rechecks index 1 (now 9), and stops with
                // [5,9].
                i--;
                entry.remove(indexOfResult);
                contactIdArraySize--;
            }
        }
        return currentList;
    }

    /**
     * Replaces, in place, each current entry whose id has a changed contact; each changed contact
     * is used once. Changed contacts whose id is not in currentList are ignored, not appended.
     * Example: current [1,2], changed [2',4] gives [1,2'].
     */
    static List<ContactInfo> replaceContacts(List<ContactInfo> newContacts, List<ContactInfo> currentList) {
        final List<ContactInfo> newContactsEntry = new ArrayList<>(newContacts);
        int newContactsSize = newContactsEntry.size();
        for (int i = 0; i < currentList.size(); i++) {
            if (newContactsSize == 0) {
                break;
            }
            final ContactInfo mainContact = currentList.get(i);
            final int indexOfResult = positionById(mainContact.getId(), newContactsEntry);
            if (indexOfResult != -1) {
                currentList.set(i, newContactsEntry.get(indexOfResult));
                newContactsEntry.remove(indexOfResult);
                newContactsSize--;
            }
        }
        return currentList;
    }

    /**
     * Linear search returning the first index whose contact has the given id, or -1 if none does.
     */
    private static int positionById(long id, List<ContactInfo> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            if (id == contacts.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    @Deprecated
    public static class MaxPinnedContactsException extends RuntimeException {

        public final int maxPinnedCount = -1;

        private MaxPinnedContactsException() {
            super();
        }
    }

}
