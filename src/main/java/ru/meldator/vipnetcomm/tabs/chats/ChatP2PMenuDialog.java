/*
 * Menu dialog for a one-to-one chat, built with create(chatId), which stores the id in the
 * arguments. onCreateDialog inflates and binds the layout, then loads the chat on an IO thread
 * and, on the main thread, wires each action using the first contact id and the chat's pinned,
 * notification and unread state. Each action forwards to the parent fragment when it implements
 * ChatP2PMenuClickListener and then dismisses. A load error is logged and closes the dialog, and
 * the subscription is disposed in onDismiss.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;

public class ChatP2PMenuDialog extends DialogFragment {

    private static final Logger L = LoggerFactory.getLogger(ChatP2PMenuDialog.class.getSimpleName());
    private static final String ARG_KEY_CHAT_ID = "chat_id";
    @BindView(R.id.action_notifications)
    View actionNotifications;
    @BindView(R.id.action_notifications_text)
    TextView actionNotificationsText;
    @BindView(R.id.action_call)
    View actionCall;
    @BindView(R.id.action_message)
    View actionMessage;
    @BindView(R.id.action_pin)
    View actionPin;
    @BindView(R.id.action_pin_text)
    TextView pinActionText;
    @BindView(R.id.action_read)
    View actionRead;
    /**
     * Set in onCreateDialog and disposed in onDismiss, so no result arrives after the dialog is
     * gone.
     */
    private Disposable init;

    /**
     * Keeping the id in the arguments lets the framework recreate the dialog with the same chat.
     */
    public static ChatP2PMenuDialog create(long chatId) {
        Bundle args = new Bundle();
        args.putLong(ARG_KEY_CHAT_ID, chatId);

        ChatP2PMenuDialog dialog = new ChatP2PMenuDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view is handed to the AlertDialog below.
        View bottom = LayoutInflater.from(getContext()).inflate(R.layout.chat_p2p_menu, null);
        ButterKnife.bind(this, bottom);

        long chatId = getArguments().getLong(ARG_KEY_CHAT_ID, 0L);

        // The enter transition waits until the chat has loaded and initActions has filled in
        // labels and listeners.
        postponeEnterTransition();
        this.init = RxCore.getInstance(getContext())
            .getRxChatManager()
            .chat(chatId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(info -> {
                // The first contact id serves as the partner; an unread count of 3 keeps
                // mark-as-read, while 0 hides it.
                initActions(info.getContactIds().get(0), chatId, info.isPinned(), info.isNotificationsEnabled(), info.getUnreadEventsCount() > 0);
                startPostponedEnterTransition();
            }, e -> {
                L.error(e.toString(), e);
                dismiss();
            });

        return new AlertDialog.Builder(getContext(), R.style.Theme_DialogRoundedCorners)
            .setView(bottom)
            .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        init.dispose();
        super.onDismiss(dialog);
    }

    private void initActions(long contactId, long chatId, boolean pinned, boolean notificationsEnabled, boolean hasUnread) {
        // Each label reflects the current state, so enabled notifications pick the disable text
        // and a pinned chat picks the pin-off text.
        actionNotificationsText.setText(notificationsEnabled ? R.string.action_disable_notifications : R.string.action_enable_notifications);
        actionNotifications.setOnClickListener(v -> {
            // When the parent is not a listener the callback is skipped, but the dialog still
            // dismisses.
            Optional.ofNullable(getP2PChatMenuClickListener()).ifPresent(listener -> listener.onNotificationActionClicked(contactId, chatId));
            dismiss();
        });

        pinActionText.setText(pinned ? R.string.action_pin_off : R.string.action_pin_on);
        actionCall.setOnClickListener(v -> {
            Optional.ofNullable(getP2PChatMenuClickListener()).ifPresent(listener -> listener.onCallActionClicked(contactId, chatId));
            dismiss();
        });
        actionMessage.setOnClickListener(v -> {
            Optional.ofNullable(getP2PChatMenuClickListener()).ifPresent(listener -> listener.onWriteMessageClicked(contactId, chatId));
            dismiss();
        });
        actionPin.setOnClickListener(v -> {
            Optional.ofNullable(getP2PChatMenuClickListener()).ifPresent(listener -> listener.onPinActionClicked(contactId, chatId));
            dismiss();
        });

        // Mark-as-read is clickable only with unread events; otherwise the row is removed from the
        // layout.
        if (hasUnread) {
            actionRead.setOnClickListener(v -> {
                Optional.ofNullable(getP2PChatMenuClickListener()).ifPresent(listener -> listener.onMarkAsReadClicked(contactId, chatId));
                dismiss();
            });
        } else
            actionRead.setVisibility(View.GONE);
    }

    /**
     * Only the parent fragment is checked, never the activity, so the dialog must be shown through
     * a fragment's child fragment manager.
     */
    private ChatP2PMenuClickListener getP2PChatMenuClickListener() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ChatP2PMenuClickListener)
            return (ChatP2PMenuClickListener) parentFragment;
        return null;
    }

    /**
     * Every callback gets both ids and the receiver picks what it needs.
     */
    interface ChatP2PMenuClickListener {
        void onCallActionClicked(long contactId, long chatId);

        void onWriteMessageClicked(long contactId, long chatId);

        void onPinActionClicked(long contactId, long chatId);

        void onNotificationActionClicked(long contactId, long chatId);

        void onMarkAsReadClicked(long contactId, long chatId);
    }
}
