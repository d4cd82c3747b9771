/*
 * Sends throttled typing notifications for one chat while the user edits a message field:
 * startSending subscribes to the field's text changes and stopSending disposes that subscription.
 */
package ru.meldator.vipnetcomm.chats.messages.edit_message_field;

import android.content.Context;
import android.widget.EditText;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;

class TypingSender {

    /**
     * Throttle window in milliseconds: at most one notification per four seconds.
     */
    private static final long TYPING_SENDING_DELAY = 4_000;
    private final EditText messageField;
    private final long chatId;
    private final RxEventManager rxEventManager;
    private Disposable typingEvents;

    TypingSender(Context context, EditText messageField, long chatId) {
        this.rxEventManager = RxCore.getInstance(context).getRxEventManager();
        this.messageField = messageField;
        this.chatId = chatId;
    }

    void startSending() {
        // The text present at subscription is skipped and empty text never counts; e.g. edits at 0
        // s, 1 s and 4.5 s send at 0 s and 4.5 s. Errors are swallowed, but an error ends this
        // subscription until startSending runs again.
        typingEvents = RxTextView.afterTextChangeEvents(messageField).skipInitialValue()
                .filter(event -> event.editable() != null && event.editable().length() != 0)
                .throttleFirst(TYPING_SENDING_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .flatMapCompletable(event -> rxEventManager.sendTyping(chatId))
                .subscribe(() -> {
                }, th -> {

                });
    }

    void stopSending() {
        if (typingEvents != null) {
            typingEvents.dispose();
        }
    }
}
