/*
 * Shows a header's text. The row's root view must itself be a TextView, because bind casts it.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import android.view.View;
import android.widget.TextView;

class HeaderViewHolder extends BaseViewHolder<HeaderModel> {

    HeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(HeaderModel model) {
        ((TextView)itemView).setText(model.getHeader());
    }
}
