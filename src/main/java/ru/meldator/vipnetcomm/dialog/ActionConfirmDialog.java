/*
 * Shows a confirmation dialog for one of the ConfirmAction chat actions and reports the answer to
 * whoever hosts it. show packs the action as its enum ordinal, plus an optional chat title, into
 * the fragment arguments. onCreateDialog rebuilds the enum from that ordinal, so the choice
 * survives recreation of the fragment. The positive button and the cancel path both look for a
 * ConfirmListener, checking the hosting activity first and the parent fragment only when the
 * activity is not one.
 */
package ru.meldator.vipnetcomm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.meldator.vipnetcomm.R;

public class ActionConfirmDialog extends DialogFragment {

    public static final String TAG = "ActionConfirmDialog";
    private static final String KEY_ARG_ACTION = "action";
    private static final String KEY_ARG_CHAT_TITLE = "chat_title";

    public static void show(FragmentManager fragmentManager, ConfirmAction action, String chatTitle) {
        ActionConfirmDialog fragment = new ActionConfirmDialog();
        Bundle args = new Bundle();
        // Storing the ordinal means that reordering the enum constants changes which action a
        // restored dialog shows.
        args.putInt(KEY_ARG_ACTION, action.ordinal());
        args.putString(KEY_ARG_CHAT_TITLE, chatTitle);
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    /**
     * Passes an empty title, so an action whose title takes the chat name is formatted with an
     * empty string.
     */
    public static void show(FragmentManager fragmentManager, ConfirmAction action) {
        show(fragmentManager, action, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the arguments set by show; a dialog created any other way has no arguments to
        // read here.
        ConfirmAction action = ConfirmAction.values()[getArguments().getInt(KEY_ARG_ACTION)];
        String chatTitle = getArguments().getString(KEY_ARG_CHAT_TITLE);
        Context context = getContext();
        // Only actions flagged isTitleContainsChatName pass chatTitle as a format argument; for
        // example, LEAVE formats its title with the chat name, while DELETE_ALL_MSG uses its title
        // string unchanged.
        final String title = action.isTitleContainsChatName
                ? context.getString(action.titleResId, chatTitle)
                : context.getString(action.titleResId);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(action.rationaleResId)
                .setNegativeButton(R.string.action_cancel, (di, i) -> onCancel(di))
                .setPositiveButton(action.btnPositiveResId, (di, i) -> {
                    FragmentActivity activity = getActivity();
                    Fragment parent = getParentFragment();
                    // When both the activity and the parent fragment implement ConfirmListener,
                    // the activity wins, so only one of them is notified.
                    if (activity instanceof ConfirmListener) {
                        ((ConfirmListener) activity).onConfirm(action);
                    } else if (parent instanceof ConfirmListener) {
                        ((ConfirmListener) parent).onConfirm(action);
                    }
                    dismiss();
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Runs for back or outside-touch cancels and also when the negative button calls it
        // directly, so listeners get onCancel in both cases.
        super.onCancel(di);
        FragmentActivity activity = getActivity();
        Fragment parent = getParentFragment();
        if (activity instanceof ConfirmListener) {
            ((ConfirmListener) activity).onCancel();
        } else if (parent instanceof ConfirmListener) {
            ((ConfirmListener) parent).onCancel();
        }
    }

    /**
     * Each constant holds the title, message and positive-button string resources and says whether
     * the title takes the chat name; DELETE_CHAT reuses the rationale of LEAVE_AND_DELETE.
     */
    public enum ConfirmAction {
        DELETE_ALL_MSG(R.string.action_delete_all_title, R.string.action_delete_all_rationale,
                R.string.action_clear, false),
        LEAVE(R.string.action_leave_title, R.string.action_leave_rationale,
                R.string.action_leave, true),
        LEAVE_AND_DELETE(R.string.action_leave_and_delete_title, R.string.action_leave_and_delete_rationale,
                R.string.action_leave_and_delete, true),
        DELETE_CHAT(R.string.action_delete_title, R.string.action_leave_and_delete_rationale,
                R.string.action_delete, true);

        int titleResId;
        int rationaleResId;
        int btnPositiveResId;
        boolean isTitleContainsChatName;

        ConfirmAction(int titleResId, int rationaleResId, int btnPositiveResId, boolean isTitleContainsChatName) {
            this.titleResId = titleResId;
            this.rationaleResId = rationaleResId;
            this.btnPositiveResId = btnPositiveResId;
            this.isTitleContainsChatName = isTitleContainsChatName;
        }
    }

    public interface ConfirmListener {
        void onConfirm(ConfirmAction action);

        /**
         * Does nothing by default, so listeners that only care about confirmation need not
         * implement it.
         */
        default void onCancel() {
        }
    }
}
