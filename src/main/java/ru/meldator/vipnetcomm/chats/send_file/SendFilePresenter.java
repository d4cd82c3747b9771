/*
 * Reports to a view whether the chat allows file transfer. The constructor builds a stream that
 * maps chat info to a FILE_TRANSFER check. onResume subscribes to it and onPause disposes it, so
 * the view gets updates only between those calls.
 */
package ru.meldator.vipnetcomm.chats.send_file;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCoreCachesKt;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatFeature;

class SendFilePresenter {

    private static final Logger L = LoggerFactory.getLogger(SendFilePresenter.class.getSimpleName());

    private SendFileView view;
    private Observable<Boolean> isFileTransferEnabled;
    private Disposable subscription;

    SendFilePresenter(SendFileView view, Long chatId, RxChatManager rxChatManager) {
        this.view = view;
        isFileTransferEnabled = RxCoreCachesKt.stickyChatCached(rxChatManager, chatId)
                .map(
                        chatInfo -> chatInfo.getFeatures().contains(ChatFeature.FILE_TRANSFER)
                );
    }

    void onResume() {
        subscription = isFileTransferEnabled
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showFileTransferEnabled, ex -> {
                    L.error("Failed to get chat info", ex);
                    view.showFileTransferEnabled(false);
                });
    }

    void onPause() {
        // Guards against onPause before any onResume; disposing again on a later pause does no
        // harm.
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
