/*
 * Describes one group header: its delivery state, the number of contacts in that group and a total
 * across all groups. DeliveryListAdapter fills the total only when its header flag is false, so
 * otherwise it stays 0.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

class DeliveryListHeaderModel {
    private DeliveryGroupState state;
    private int contactsCount;
    private int allContactsCount;

    public DeliveryGroupState getState() {
        return state;
    }

    public void setState(DeliveryGroupState state) {
        this.state = state;
    }

    public int getContactsCount() {
        return contactsCount;
    }

    public void setContactsCount(int contactsCount) {
        this.contactsCount = contactsCount;
    }

    public int getAllContactsCount() {
        return allContactsCount;
    }

    public void setAllContactsCount(int allContactsCount) {
        this.allContactsCount = allContactsCount;
    }
}
