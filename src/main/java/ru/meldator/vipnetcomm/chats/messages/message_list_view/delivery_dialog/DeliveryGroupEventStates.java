/*
 * Collects delivery contacts into one list per DeliveryGroupState. A list is created on the first
 * add for its state, so states that never received a contact have no entry at all.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DeliveryGroupEventStates {
    private Map<DeliveryGroupState, List<DeliveryListContactModel>> stateMap;

    DeliveryGroupEventStates() {
        stateMap = new HashMap<>();
    }

    /**
     * Returns null, not an empty list, for a state with no contacts; DeliveryListAdapter checks
     * for both.
     */
    List<DeliveryListContactModel> getContacts(DeliveryGroupState state) {
        return stateMap.get(state);
    }

    void addContact(DeliveryGroupState state, DeliveryListContactModel contact) {
        List<DeliveryListContactModel> contacts = stateMap.get(state);
        if (contacts == null) {
            contacts = new ArrayList<>();
            stateMap.put(state, contacts);
        }
        contacts.add(contact);
    }
}
