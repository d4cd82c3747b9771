/*
 * Confirmation dialog for deleting one or more messages, built from arguments that the create
 * factory stores so they survive fragment recreation. On confirm it reports the event ids and the
 * state of a "for all users" checkbox to whichever parent fragment or host activity implements
 * DeleteMessageConfirmListener.
 */
package ru.meldator.vipnetcomm.chats;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;

public class DeleteMessageConfirmDialog extends DialogFragment {
    private static final String KEY_ARGS_EVENT_IDS = "event_ids";
    private static final String KEY_ARGS_FOR_ALL_AVAILABLE = "for_all_available";

    @BindView(R.id.for_all_users_checkbox)
    CheckBox forAllUsers;

    /**
     * The ids and the flag go into the arguments bundle rather than into fields, so the system can
     * rebuild the dialog with them.
     */
    public static DeleteMessageConfirmDialog create(long[] eventIds, boolean forAllContacts) {
        Bundle args = new Bundle();
        args.putLongArray(KEY_ARGS_EVENT_IDS, eventIds);
        args.putBoolean(KEY_ARGS_FOR_ALL_AVAILABLE, forAllContacts);

        DeleteMessageConfirmDialog fragment = new DeleteMessageConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.delete_message_confirm_dialog, null);
        ButterKnife.bind(this, dialogView);

        final long[] eventIds = getArguments().getLongArray(KEY_ARGS_EVENT_IDS);
        final boolean forAllContacts = getArguments().getBoolean(KEY_ARGS_FOR_ALL_AVAILABLE);

        // When deleting for everyone is not allowed, the checkbox is made unclickable and dimmed
        // to 30% opacity, so it keeps whatever checked state the layout gives it.
        forAllUsers.setClickable(forAllContacts);
        forAllUsers.setAlpha(forAllContacts ? 1 : 0.3f);

        // The title uses the singular text only for exactly one id; a null array or any other
        // count, including zero, gets the plural text.
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(eventIds != null && eventIds.length == 1
                          ? R.string.delete_message_dialog_title_single
                          : R.string.delete_message_dialog_title_multiple)
                .setView(dialogView)
                .setPositiveButton(R.string.delete_message_dialog_confirm, (dialogInterface, i) -> {
                    Fragment parentFragment = getParentFragment();
                    FragmentActivity parentActivity = getActivity();

                    // The parent fragment is checked first, so a dialog shown from a fragment
                    // reports there even if its activity also implements the listener; with
                    // neither, confirming does nothing beyond closing.
                    DeleteMessageConfirmListener listener = null;
                    if (parentFragment instanceof DeleteMessageConfirmListener) {
                        listener = ((DeleteMessageConfirmListener) parentFragment);
                    } else if (parentActivity instanceof DeleteMessageConfirmListener) {
                        listener = ((DeleteMessageConfirmListener) parentActivity);
                    }

                    if (listener != null) {
                        listener.onDeleteMessageConfirmed(eventIds, forAllUsers.isChecked());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, (dialogInterface, i) -> {

                })
                .create();
        return dialog;
    }

    public interface DeleteMessageConfirmListener {
        void onDeleteMessageConfirmed(long[] eventIds, boolean forAllUsers);
    }
}
