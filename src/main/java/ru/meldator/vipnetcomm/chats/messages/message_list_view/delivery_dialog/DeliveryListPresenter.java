/*
 * Connects the delivery list model to a DeliveryListView and adds a search by name. onCreateView
 * subscribes to the model stream on the io scheduler. It stores each snapshot and shows it on the
 * main thread after filtering by the current search text. onSearchContact reruns that filter on
 * the stored snapshot. setView must come before the first emission, and onDestroyView disposes the
 * subscription.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.meldator.vipnetcomm.rxwrapper.RxCore;

class DeliveryListPresenter {
    private DeliveryListView view;
    private Disposable stateListSubscription;
    /**
     * Latest unfiltered snapshot from the model. It is null until the first emission, and until
     * then onSearchContact only records the text.
     */
    private DeliveryGroupEventStates currentDeliveryState;

    private long chatId;
    private long eventId;
    /**
     * Lower-cased search text; null or empty means no filtering.
     */
    private String searchText;

    DeliveryListPresenter(long chatId, long eventId) {
        this.chatId = chatId;
        this.eventId = eventId;
    }

    void setView(DeliveryListView view) {
        this.view = view;
    }

    void onCreateView(Context context) {
        RxCore rxcore = RxCore.getInstance(context);
        stateListSubscription = DeliveryListModel.deliveryLists(chatId, eventId, rxcore.getRxEventManager(), rxcore.getRxContactManager())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupEventStates -> {
                    currentDeliveryState = groupEventStates;
                    Pair<DeliveryGroupEventStates, Boolean> filteredContacts = applySearchText(groupEventStates);
                    view.showDeliveryList(filteredContacts.first, filteredContacts.second);
                });

    }

    void onDestroyView() {
        stateListSubscription.dispose();
    }

    /**
     * Lower-casing here and on each name in applySearchText makes the match case-insensitive.
     */
    void onSearchContact(String displayName) {
        this.searchText = displayName.toLowerCase();
        if (currentDeliveryState == null) return;
        Pair<DeliveryGroupEventStates, Boolean> filteredContacts = applySearchText(currentDeliveryState);
        view.showDeliveryList(filteredContacts.first, filteredContacts.second);
    }

    /**
     * With no search text, returns the snapshot unchanged and the flag false. Otherwise returns a
     * new collection of matching contacts with their match range, and the flag true. Example:
     * search "an" on "Ivan" gives start 2 and end 4.
     */
    private Pair<DeliveryGroupEventStates, Boolean> applySearchText(DeliveryGroupEventStates deliveryState) {
        if (TextUtils.isEmpty(searchText)) return Pair.create(deliveryState, false);
        DeliveryGroupEventStates filterContactCollection = new DeliveryGroupEventStates();
        for (DeliveryGroupState state : DeliveryGroupState.values()) {
            List<DeliveryListContactModel> contacts = currentDeliveryState.getContacts(state);
            // Groups that hold no list are skipped.
            if (contacts == null) continue;
            for (DeliveryListContactModel contact : contacts) {
                String name = contact.getContact().getDisplayName().toLowerCase();
                int start = name.indexOf(searchText);
                if (start != -1) {
                    // A new model is built so the stored snapshot's entries keep their own
                    // highlight values.
                    DeliveryListContactModel deliveryContactModel = new DeliveryListContactModel();
                    deliveryContactModel.setContact(contact.getContact());
                    deliveryContactModel.setHighlightStart(start);
                    deliveryContactModel.setHighlightEnd(start + searchText.length());
                    filterContactCollection.addContact(
                            state,
                            deliveryContactModel
                    );
                }
            }
        }

        return Pair.create(filterContactCollection, true);
    }

}
