/*
 * Shows a fixed error dialog with a multi-line title and a details message, built from a custom
 * layout bound through ButterKnife. It tells the hosting activity when it goes away. onDismiss
 * runs for the OK button and for any other dismissal, so the activity callback covers every way
 * the dialog closes.
 */
package ru.meldator.vipnetcomm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;

public class NoConnectTaskDialog extends DialogFragment {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.message)
    TextView message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_multiline_title, null);
        // Must come before the setText calls, because title and message are assigned only by this
        // binding.
        ButterKnife.bind(this, dialogView);
        title.setText(R.string.error_license_without_connect);
        message.setText(R.string.error_license_without_connect_details);
        return new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setPositiveButton(R.string.dialog_ok, (di, i) -> dismiss())
                .create();
    }

    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
        FragmentActivity activity = getActivity();
        // Only the activity is checked; a parent fragment that implements the listener is not
        // notified.
        if (activity instanceof OnDismissListener) {
            ((OnDismissListener) activity).onDismissNoConnectTaskDialog();
        }
    }

    public interface OnDismissListener {
        void onDismissNoConnectTaskDialog();
    }
}
