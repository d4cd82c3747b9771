/*
 * Shows one recipient row. The avatar is loaded from the contact's preview, display name and id.
 * The name is drawn with a background colour over the stored match range. Views and the highlight
 * colour are injected by ButterKnife in the constructor, so bind relies on that having run.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

class ViewHolderContact extends ViewHolderBase<DeliveryListContactModel> {

    @BindView(R.id.avatar)
    Avatar avatar;

    @BindColor(ru.meldator.vipnetcomm.R.color.c_search_highlight)
    int highlightItemColor;

    @BindView(R.id.name)
    TextView name;

    ViewHolderContact(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    void bind(DeliveryListContactModel contact) {
        avatar.loadForInitials(contact.getContact().getAvatarPreview(), contact.getContact().getDisplayName(), contact.getContact().getId());
        String displayName = contact.getContact().getDisplayName();
        Spannable dn = new SpannableString(displayName);
        // The span covers the range from highlight start up to, but not including, highlight end.
        // For a search "an" on "Ivan", that highlights "an". setSpan needs 0 <= start <= end <=
        // name length, or it throws.
        dn.setSpan(new BackgroundColorSpan(this.highlightItemColor), contact.getHighlightStart(), contact.getHighlightEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setText(dn);
    }
}
