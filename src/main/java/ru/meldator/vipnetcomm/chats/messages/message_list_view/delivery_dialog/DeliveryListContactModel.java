package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;

/**
 * A contact row of the delivery list. The highlight range marks the search match in the contact's
 * name; both ends stay 0 (nothing marked) outside a search.
 */
class DeliveryListContactModel {
    private ContactInfo contact;
    private int highlightStart;
    private int highlightEnd;

    public ContactInfo getContact() {
        return contact;
    }

    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }

    public int getHighlightStart() {
        return highlightStart;
    }

    public void setHighlightStart(int highlightStart) {
        this.highlightStart = highlightStart;
    }

    public int getHighlightEnd() {
        return highlightEnd;
    }

    public void setHighlightEnd(int highlightEnd) {
        this.highlightEnd = highlightEnd;
    }
}
