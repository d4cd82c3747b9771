/*
 * Binds one contact row: the avatar, the name with an optional background highlight for the search
 * match, and a checkbox shown only for selected contacts. ButterKnife fills the view and colour
 * fields in the constructor, so they are ready before bind is first called.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

class ContactViewHolder extends BaseViewHolder<ContactItem> {

    /**
     * Shared by all rows; it only makes Spannable copies of names.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    @BindColor(ru.meldator.vipnetcomm.R.color.c_search_highlight)
    @ColorInt
    int highlightItemColor;

    @BindView(R.id.avatar)
    Avatar avatar;

    @BindView(R.id.name)
    TextView name;

    @BindView(ru.meldator.vipnetcomm.R.id.checkbox)
    AppCompatCheckBox checkbox;

    ContactViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The divider is made visible once per holder, so every contact row shows it.
        itemView.findViewById(ru.meldator.vipnetcomm.R.id.optionalDivider).setVisibility(View.VISIBLE);
    }

    @Override
    void bind(ContactItem model) {
        avatar.loadForInitials(model.getAvatarPath(), model.getName(), model.getId());

        int spanStart = model.getHighlightingStart();
        // A start of -1 means there is no search match and the name is set as plain text.
        // Otherwise the range is end-exclusive: for the name "Anna" with start 1 and end 3, "nn"
        // gets the highlight colour. Indices outside the name make setSpan throw.
        if (spanStart != -1) {

            int spanEnd = model.getHighlightingEnd();
            Spannable sequence = spannableFactory.newSpannable(model.getName());
            sequence.setSpan(new BackgroundColorSpan(highlightItemColor), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            name.setText(sequence);
        } else {
            name.setText(model.getName());
        }

        // The checkbox shows only for selected contacts, checked also where the selection is
        // locked.
        if (!model.getSelected()) checkbox.setVisibility(View.GONE);
        else {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(model.getSelected());
        }
    }
}
