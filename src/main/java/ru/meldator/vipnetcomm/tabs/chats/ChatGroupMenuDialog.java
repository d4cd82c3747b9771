/*
 * Shows a rounded popup menu of actions for one group chat. It loads the chat's state on an IO
 * thread, then on the main thread sets labels, visibility and click handlers to match that state.
 * Notifications, pin and mark-read report to the parent fragment at once. Leave and delete first
 * open a confirmation dialog as a child fragment and report only when onConfirm arrives. The
 * parent fragment is the only listener and is looked up on every click, so if it lacks the
 * interface, clicks just close the menu.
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
import ru.meldator.vipnetcomm.dialog.ActionConfirmDialog;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;

public class ChatGroupMenuDialog extends DialogFragment implements ActionConfirmDialog.ConfirmListener {
  private static final Logger L = LoggerFactory.getLogger(ChatGroupMenuDialog.class.getSimpleName());
  private static final String ARG_KEY_CHAT_ID = "chat_id";

  @BindView(R.id.action_notifications)
  View actionNotifications;

  @BindView(R.id.action_notifications_text)
  TextView actionNotificationsText;

  @BindView(R.id.action_leave)
  View actionLeave;

  @BindView(R.id.action_delete)
  View actionDelete;

  @BindView(R.id.action_delete_text)
  TextView actionDeleteText;

  @BindView(R.id.action_pin)
  View actionPin;

  @BindView(R.id.action_pin_text)
  TextView pinActionText;

  @BindView(R.id.action_read)
  View actionRead;

  private Disposable init;
  private long chatId;

  /**
   * Passes the id through fragment arguments so it is kept when the system recreates the fragment.
   * Use this factory rather than the bare constructor.
   */
  public static ChatGroupMenuDialog create(long chatId) {
    Bundle args = new Bundle();
    args.putLong(ARG_KEY_CHAT_ID, chatId);

    ChatGroupMenuDialog dialog = new ChatGroupMenuDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_group_menu, null);
    ButterKnife.bind(this, contentView);
    // A missing argument yields chat id 0.
    chatId = getArguments().getLong(ARG_KEY_CHAT_ID, 0);
    // Holds the enter transition until the subscribe callback below has set up the actions.
    postponeEnterTransition();


    init = RxCore.getInstance(getContext()).getRxChatManager()
      .chat(chatId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(chatInfo -> {
        initActions(
          chatId,
          chatInfo.getSubject(),
          chatInfo.isClosed(),
          chatInfo.isPinned(),
          chatInfo.isNotificationsEnabled(),
          chatInfo.getUnreadEventsCount() > 0
        );
        startPostponedEnterTransition();
      }, e -> {
        L.error(e.toString(), e);
        dismiss();
      });

    return new AlertDialog.Builder(getContext(), R.style.Theme_DialogRoundedCorners)
      .setView(contentView)
      .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Disposes the chat load so that a late result cannot touch the views of a menu that is
    // already dismissed.
    init.dispose();
    super.onDismiss(dialog);
  }

  private void initActions(long chatId, String chatName, boolean readonly, boolean isPinned, boolean notificationsEnabled,
                           boolean unreadMarker) {
    // The label offers the opposite of the current state. For example, a chat with notifications
    // enabled shows the disable text.
    actionNotificationsText.setText(notificationsEnabled ? R.string.action_disable_notifications : R.string.action_enable_notifications);
    actionNotifications.setOnClickListener(view -> {
      Optional.ofNullable(getGroupChatMenuClickListener())
        .ifPresent(lis -> lis.onNotificationActionClicked(chatId));
      dismiss();
    });

    pinActionText.setText(isPinned ? R.string.action_pin_off : R.string.action_pin_on);
    actionPin.setOnClickListener(view -> {
      Optional.ofNullable(getGroupChatMenuClickListener())
              .ifPresent(lis -> lis.onPinActionClicked(chatId));
      dismiss();
    });

    // For a closed (readonly) chat, the leave row is hidden, and the delete label and its
    // confirmed action skip the leave step.
    actionLeave.setVisibility(readonly ? View.GONE : View.VISIBLE);
    // Leave does not dismiss here. The menu stays open under the confirmation and closes in
    // onConfirm or onCancel.
    actionLeave.setOnClickListener(view ->
      ActionConfirmDialog.show(getChildFragmentManager(), ActionConfirmDialog.ConfirmAction.LEAVE, chatName)
    );

    actionDeleteText.setText(readonly ? R.string.delete_chat : R.string.leave_and_delete_chat);
    actionDelete.setOnClickListener(view -> {
      ActionConfirmDialog.show(getChildFragmentManager(),
        readonly ? ActionConfirmDialog.ConfirmAction.DELETE_CHAT : ActionConfirmDialog.ConfirmAction.LEAVE_AND_DELETE,
        chatName);
    });

    // Mark as read is shown only when the unread count is above zero.
    if (unreadMarker) {
      actionRead.setVisibility(View.VISIBLE);
      actionRead.setOnClickListener(view -> {
        Optional.ofNullable(getGroupChatMenuClickListener())
          .ifPresent(listener -> listener.onMarkAsReadClicked(chatId));
        dismiss();
      });
    } else {
      actionRead.setVisibility(View.GONE);
    }
  }

  @Override
  public void onConfirm(ActionConfirmDialog.ConfirmAction action) {
    // Both delete variants report the same onDeleteClicked, so the listener is not told which one
    // was confirmed. Any other action only dismisses the menu.
    switch (action) {
      case LEAVE:
        Optional.ofNullable(getGroupChatMenuClickListener())
          .ifPresent(listener -> listener.onLeaveClicked(chatId));
        break;
      case LEAVE_AND_DELETE:
      case DELETE_CHAT:
        Optional.ofNullable(getGroupChatMenuClickListener())
          .ifPresent(listener -> listener.onDeleteClicked(chatId));
        break;
      default:
        break;
    }

    dismiss();
  }

  @Override
  public void onCancel() {
    dismiss();
  }

  /**
   * Returns null when there is no parent fragment or it does not implement the interface. Callers
   * wrap the result in Optional, so in that case clicks do nothing but dismiss.
   */
  private ChatGroupMenuClickListener getGroupChatMenuClickListener() {
    Fragment parent = getParentFragment();
    if (parent instanceof ChatGroupMenuClickListener) {
      return (ChatGroupMenuClickListener) parent;
    }
    return null;
  }

  /**
   * Implemented by the hosting parent fragment, which carries out each action for the given chat
   * id.
   */
  interface ChatGroupMenuClickListener {
    void onPinActionClicked(long chatId);

    void onNotificationActionClicked(long chatId);

    void onDeleteClicked(long chatId);

    void onLeaveClicked(long chatId);

    void onMarkAsReadClicked(long chatId);
  }
}
