/*
 * Feeds the alert view with contact details for the call's chat and closes it when the call ends.
 * `onShow()` loads the chat on an IO thread, takes its first contact id, reads that contact from
 * the cache and delivers the result on the main thread. It also turns the call-end LiveData into a
 * single Rx event. `onHide()` disposes both subscriptions.
 */
package ru.meldator.vipnetcomm.call.alert_window;

import androidx.lifecycle.Observer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.call.service.CallService;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;

class CallAlertWindowPresenter {
    private static Logger L = LoggerFactory.getLogger(CallAlertWindowPresenter.class.getSimpleName());

    private CallAlertWindowView view;
    private long chatId;
    private CallService callService;
    private RxChatManager rxChatManager;
    private ContactCache contactCache;
    private Disposable contactSubscription;
    private Disposable callFinishSubscription;

    CallAlertWindowPresenter(CallService callService, RxChatManager rxChatManager, ContactCache contactCache) {
        // The chat id is read once here, so a later change in the service is not seen.
        this.chatId = callService.getChatId();
        this.callService = callService;
        this.rxChatManager = rxChatManager;
        this.contactCache = contactCache;
    }

    void setView(CallAlertWindowView view) {
        this.view = view;
    }

    void onShow() {
        contactSubscription = rxChatManager.chat(chatId)
                .subscribeOn(Schedulers.io())
                .map((ChatInfo chatInfo) -> {
                    // If the contact list is empty, `get(0)` throws and the error branch closes
                    // the window.
                    long contactId = chatInfo.getContactIds().get(0);
                    return contactCache.getContactData(contactId);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactData -> view.setInfo(contactData.id, contactData.displayName, contactData.avatarPreview),
                        throwable -> {
                            L.error(throwable.getMessage(), throwable);
                            view.closeWindow();
                        });

        callFinishSubscription = Observable.create(emitter -> {
                    // LiveData's `observeForever` must run on the main thread, and this body runs
                    // on the subscribing thread. An end reason already stored is delivered at
                    // once, so a call that has already finished closes the alert immediately.
                    Observer<CallEndReason> observer = emitter::onNext;
                    callService.getCallEnd().observeForever(observer);
                    // Disposing the subscription unregisters the LiveData observer through this
                    // cancellable.
                    emitter.setCancellable(() -> callService.getCallEnd().removeObserver(observer));
                }
        )
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> view.closeWindow());
    }

    void onHide() {
        if (contactSubscription != null) {
            contactSubscription.dispose();
            contactSubscription = null;
        }
        if (callFinishSubscription != null) {
            callFinishSubscription.dispose();
            callFinishSubscription = null;
        }
    }
}
