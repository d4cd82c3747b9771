/*
 * Receives the delivery list to display and whether it is a search result.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

interface DeliveryListView {
    void showDeliveryList(DeliveryGroupEventStates contacts, boolean filtered);
}
