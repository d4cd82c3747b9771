/*
 * Maps each row kind in the contact selection list to the layout resource it inflates.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import ru.meldator.vipnetcomm.R;

public enum ViewType {
    CONTACT(R.layout.selection_list_item),
    HEADER(R.layout.select_contact_header);
    public final int layoutId;

    ViewType(int layoutId) {
        this.layoutId = layoutId;
    }
}
