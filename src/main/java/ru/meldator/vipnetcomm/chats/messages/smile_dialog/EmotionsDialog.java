/*
 * Shows a full-screen grid of emoticons as a dialog fragment; tapping one replaces the target
 * field's selection with that emoticon's code and closes the dialog. The target field is either
 * set with setEditText or, when unset, taken from a hosting activity that implements
 * FieldToPasteProvider.
 */
package ru.meldator.vipnetcomm.chats.messages.smile_dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.custom_smiles.EmoticItem;

public class EmotionsDialog extends DialogFragment {

    public static final String TAG = "EmotionsDialog";

    /**
     * Null until setEditText is called or insertSmile looks it up from the activity; once found it
     * is kept.
     */
    private EditText editText;

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View emoticView = LayoutInflater.from(getActivity()).inflate(R.layout.emotion_dialog, null);
        emoticView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final Dialog emoticDialog = new Dialog(getActivity());
        emoticDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emoticDialog.setContentView(emoticView);

        // Removing the window background and forcing MATCH_PARENT makes the dialog cover the
        // screen with only the inflated view's own background.
        emoticDialog.getWindow().setBackgroundDrawable(null);
        emoticDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        GridView emoticonsView = emoticView.findViewById(R.id.emotions_layout);
        emoticonsView.setAdapter(new EmoticsAdapter(getActivity()));
        emoticonsView.setOnItemClickListener((parent, view, position, id) -> {
            // The emoticon comes from the clicked cell's ViewHolder tag rather than from the
            // position.
            EmoticItem emoticItem = ((EmoticsAdapter.ViewHolder) view.getTag()).emoticItem;
            insertSmile(emoticItem);
            emoticDialog.dismiss();
        });
        return emoticDialog;
    }

    private void insertSmile(EmoticItem emoticItem) {
        // Without a set field and without a FieldToPasteProvider host, the tap inserts nothing,
        // but the dialog still closes.
        if (null == editText) {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof FieldToPasteProvider)) {
                return;
            }
            editText = ((FieldToPasteProvider) activity).getFieldToPaste();
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // Selection start may be after end, so min and max order them; with no selection both
        // equal the cursor, and the code is inserted there. For a selection from 7 back to 3,
        // chars 3 to 7 are replaced.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoticItem.getCode());
    }

    public interface FieldToPasteProvider {
        EditText getFieldToPaste();
    }
}
