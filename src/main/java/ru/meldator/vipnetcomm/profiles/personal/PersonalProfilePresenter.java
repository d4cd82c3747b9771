/*
 * Backs the personal profile screen. The own contact is read by resolving ownId to a contact on an
 * io thread. onResume shows it on the main thread and, if the view is still resumed, follows later
 * changes to that contact id. onPause stops following and saves the last reported status text when
 * it differs from the stored one. setView must come before onResume.
 */
package ru.meldator.vipnetcomm.profiles.personal;

import android.content.Context;
import android.net.Uri;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.application.AppWorkingDir;
import ru.meldator.vipnetcomm.application.ApplicationFiles;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

class PersonalProfilePresenter {
    private static Logger L = LoggerFactory.getLogger(PersonalProfilePresenter.class.getSimpleName());

    private RxContactManager rxContactManager;
    private ApplicationFiles appFiles;
    private PersonalProfileView view;
    private Disposable contactUpdateSubscription;
    /**
     * Latest status text reported by the view. It is null until the first report and never reset,
     * so every pause after that tries a save.
     */
    private String changedStatusMessage;

    PersonalProfilePresenter(RxContactManager rxContactManager, ApplicationFiles appFiles) {
        this.rxContactManager = rxContactManager;
        this.appFiles = appFiles;
    }

    void setView(PersonalProfileView view) {
        this.view = view;
    }

    void onResume() {
        selfContact()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(contact -> {
                    // The lookup is asynchronous. If the view paused before it finished, no change
                    // stream is started, because onPause has already run and would not dispose it.
                    if (view.isResumedState()) {
                        // changedContacts delivers lists; they are flattened on io and filtered to
                        // the own contact id, and each match replaces the screen content.
                        contactUpdateSubscription = rxContactManager.changedContacts()
                                .observeOn(Schedulers.io())
                                .flatMapIterable(contacts -> contacts)
                                .filter(c -> c.getId() == contact.getId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(view::setContact);
                    }
                })
                .subscribe(view::setContact, e -> onNullContact());
    }

    void onPause() {
        if (contactUpdateSubscription != null) {
            contactUpdateSubscription.dispose();
        }

        if (changedStatusMessage != null) {
            saveStatusMessage(changedStatusMessage);
        }
    }

    void onStatusMessageChanged(String statusMessage) {
        changedStatusMessage = statusMessage;
    }

    void onDeleteAvatarClick() {
        // The result is only logged; the view is not updated here.
        rxContactManager.deleteAvatar()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> L.debug("Self avatar deletion is successful"),
                        e -> L.error("Error on self avatar deletion", e));
    }

    private Single<ContactInfo> selfContact() {
        return rxContactManager.ownId()
                .subscribeOn(Schedulers.io())
                .flatMap(rxContactManager::contact);
    }

    private void onNullContact() {
        // subscribeOn the main thread runs setNoContact on the UI thread even when the error
        // arrives on an io thread, as in saveStatusMessage.
        Completable.fromRunnable(view::setNoContact)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void saveStatusMessage(String statusMessage) {
        // The filter makes this a Maybe. With a stored status of busy, a field text of busy emits
        // nothing and skips the update, while away sets the property and calls updateContact.
        selfContact()
                .filter(contact -> !statusMessage.equals(contact.getProperty(PropertyType.STATUS_TEXT)))
                .map(contact -> {
                    contact.setProperty(PropertyType.STATUS_TEXT, statusMessage);
                    return contact;
                })
                .subscribe(contact -> rxContactManager.updateContact(contact.getId(), contact)
                                .subscribe(() -> L.debug("Self status message update on {} is successful", statusMessage),
                                        e -> L.error("Error on self status message update on \"" + statusMessage + "\"", e)),

                        e -> onNullContact());
    }

    void setAvatar(Context context, Uri uri) {
        view.setAvatarProgress(true);

        // The picked uri is copied to a temp file and set as the avatar by its path, then the own
        // contact is re-read so the view reloads the new image. doAfterTerminate turns progress
        // off after success or error.
        Single
                .fromCallable(() -> AppWorkingDir.INSTANCE.loadToTempDir(context, uri))
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(file -> rxContactManager.setAvatar(context, file.getAbsolutePath()))
                .andThen(selfContact())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> view.setAvatarProgress(false))
                .subscribe(
                        contact -> view.reloadAvatar(contact),
                        e -> view.showLoadAvatarError());
    }
}
