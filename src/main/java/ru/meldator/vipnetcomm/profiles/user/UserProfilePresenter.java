/*
 * Presents one contact: onResume subscribes to the contact, its changes, its status and call
 * availability, and onPause disposes them all. setView must be called before onResume. The first
 * contact load then loads the P2P chat, which fills in chatId, the notification switch and the
 * media count. Contact edits run outside the subscription set, while chat and favourite writes and
 * calls are tied to it.
 */
package ru.meldator.vipnetcomm.profiles.user;

import android.app.Activity;

import androidx.core.util.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.call.CallEntryPoint;
import ru.meldator.vipnetcomm.client_integration.DstInfo;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactType;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup;

/**
 * Loads one contact and its P2P chat for the profile screen while it is resumed, and saves the
 * display name, favourite and notification changes. Calls go through the P2P chat.
 */
class UserProfilePresenter {
    /**
     * Named by the simple class name, not the full name.
     */
    private static final Logger L = LoggerFactory.getLogger(UserProfilePresenter.class.getSimpleName());

    private final long id;
    private final RxContactManager rxContactManager;
    private final RxChatManager rxChatManager;
    private final RxEventManager rxEventManager;
    private final DstInfo dstInfo;
    /**
     * Used from main-thread callbacks, so it must be set before onResume.
     */
    private UserProfileView view;
    /**
     * Replaced on each onResume, because a disposed CompositeDisposable disposes anything added
     * later. So favourite, notification and call actions started between onPause and the next
     * onResume do not run.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * -1 until the P2P chat is known.
     */
    private volatile long chatId = -1L;

    UserProfilePresenter(long id, RxContactManager rxContactManager, RxChatManager rxChatManager,
                         RxEventManager rxEventManager, DstInfo dstInfo) {
        this.id = id;
        this.rxContactManager = rxContactManager;
        this.rxChatManager = rxChatManager;
        this.rxEventManager = rxEventManager;
        this.dstInfo = dstInfo;
    }

    void setView(UserProfileView view) {
        this.view = view;
    }

    void onResume() {
        disposables = new CompositeDisposable();
        disposables.add(rxContactManager.contactWithExternal(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contact -> {
                    showContact(contact);
                    // Only the first load starts the chat load; later changes only re-render. The
                    // chat is skipped for external contacts and when the view has already left the
                    // resumed state.
                    if (contact.getType() != ContactType.EXTERNAL && view.isResumedState()) {
                        loadChat();
                    }
                }, e -> {
                    // On failure the view shows no contact.
                    L.error("contact " + id + " not loaded", e);
                    view.setNoContact();
                }));
        // Each change emits a list. It is flattened and filtered to this id, so each change of
        // this contact is shown again.
        disposables.add(rxContactManager.changedContacts()
                .flatMapIterable(contacts -> contacts)
                .filter(contact -> contact.getId() == id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showContact, e -> L.error(e.toString(), e)));
        disposables.add(rxContactManager.contactStatuses(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setContactStatus, e -> L.error(e.toString(), e)));
        disposables.add(dstInfo.chatFeatureAvailability()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setCallButtonVisibility, e -> L.error(e.toString(), e)));
    }

    void onPause() {
        // Also cancels chat, favourite and call work still in progress.
        disposables.dispose();
    }

    /**
     * A blank or unchanged name is not saved.
     */
    void onDisplayNameChanged(String displayName) {
        // For example, "  Ann " becomes "Ann". If the current display name is already "Ann", the
        // filter drops the contact and nothing is written.
        String name = displayName.trim();
        if (name.isEmpty()) return;
        updateContact(contact -> !name.equals(contact.getDisplayName()), contact -> contact.setDisplayName(name));
    }

    /**
     * An empty display name makes the core show the contact's own name again.
     */
    void onResetDisplayName() {
        // The predicate always passes, so the empty value is written even when it is already
        // empty.
        updateContact(contact -> true, contact -> contact.setProperty(PropertyType.DISPLAY_NAME, ""));
    }

    void onVoiceCall(Activity activity) {
        call(activity, false);
    }

    void onVideoCall(Activity activity) {
        call(activity, true);
    }

    void saveNotificationEnabled(boolean enabled) {
        // Until loadChat has stored the chat id, switch changes are dropped.
        if (chatId == -1L) return;
        disposables.add(rxChatManager.chat(chatId)
                .flatMapCompletable(chat -> {
                    // The switch state is set on the loaded chat, then the whole chat is written
                    // back.
                    chat.setNotificationsEnabled(enabled);
                    return rxChatManager.update(chat);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> L.debug("notifications of chat {} set to {}", chatId, enabled),
                        e -> L.error(e.toString(), e)));
    }

    long getChatId() {
        return chatId;
    }

    void onFavoriteChange() {
        disposables.add(rxContactManager.contact(id)
                .flatMapCompletable(rxContactManager::changeContactPinnedProperty)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> L.debug("favorite of contact {} changed", id), e -> {
                    // The exception carries the limit, which the view shows. Other errors are only
                    // logged.
                    if (e instanceof RxContactManager.MaxPinnedContactsException) {
                        view.showMaxFavoritesError(((RxContactManager.MaxPinnedContactsException) e).maxPinnedCount);
                    } else {
                        L.error(e.toString(), e);
                    }
                }));
    }

    private void showContact(ContactInfo contact) {
        if (contact.getType() == ContactType.EXTERNAL) {
            view.setExternalContact(contact);
        } else {
            view.setContact(contact);
        }
    }

    /**
     * The P2P chat gives the notification switch and the count of media, files and links.
     */
    private void loadChat() {
        disposables.add(rxChatManager.create(ChatType.P2P, id)
                .flatMap(chat -> {
                    // Written on an io thread and read from the main thread by
                    // saveNotificationEnabled and getChatId, which is why the field is volatile.
                    chatId = chat.getChatId();
                    // The chat and its summed counts travel on as one Pair, so the main-thread
                    // callback can set both views.
                    return rxEventManager.chatEventFileGroupCount(chat.getChatId())
                            .map(counts -> Pair.create(chat, sum(counts)));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.setNotificationEnabled(result.first.isNotificationsEnabled());
                    view.showMediaCount(result.second);
                }, e -> L.error(e.toString(), e)));
    }

    private static int sum(Map<FileGroup, Long> counts) {
        long sum = 0;
        // Only these three groups count, and a missing group adds 0. For example, MEDIA 5, LINK 2
        // and no COMMON give 7.
        for (FileGroup group : new FileGroup[]{FileGroup.MEDIA, FileGroup.COMMON, FileGroup.LINK}) {
            Long count = counts.get(group);
            if (count != null) sum += count;
        }
        // The long total is narrowed to int for the view.
        return (int) sum;
    }

    private void call(Activity activity, boolean withVideo) {
        // Each call resolves the P2P chat id first, then starts the call on the main thread with
        // the given activity.
        disposables.add(rxChatManager.create(ChatType.P2P, id)
                .map(ChatInfo::getChatId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chat -> CallEntryPoint.INSTANCE.sendCall(activity, chat, withVideo),
                        e -> L.error(e.toString(), e)));
    }

    /**
     * If when rejects the loaded contact, nothing is written. Otherwise change edits that contact,
     * and the whole contact is saved under this id.
     */
    private void updateContact(io.reactivex.functions.Predicate<ContactInfo> when,
                               io.reactivex.functions.Consumer<ContactInfo> change) {
        // Not added to disposables: a reset from onStop must still run after onPause.
        rxContactManager.contact(id)
                .filter(when)
                .flatMapCompletable(contact -> {
                    change.accept(contact);
                    return rxContactManager.updateContact(id, contact);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> L.debug("contact {} updated", id), e -> L.error(e.toString(), e));
    }
}
