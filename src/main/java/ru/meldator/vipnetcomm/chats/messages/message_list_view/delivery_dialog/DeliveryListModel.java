/*
 * Builds a live stream of delivery snapshots for one outgoing event in one chat, with recipients
 * grouped by delivery state. deliveryLists uses a PublishSubject as a request trigger. An initial
 * true fetches the event's outgoing state map. Each later change notice for the chat pushes true
 * or false, depending on whether it concerns this event, and only true values cause a refetch.
 * applyStateMapToDeliveryList turns each fetched map into a DeliveryGroupEventStates with contacts
 * resolved, bucketed and sorted by name. Both inner subscriptions are disposed when the subscriber
 * cancels.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

class DeliveryListModel {

    private static final Logger LOG = LoggerFactory.getLogger(DeliveryListModel.class.getSimpleName());

    /***************************************************************************************************/
    //
    // API
    //
    /***************************************************************************************************/

    static Observable<DeliveryGroupEventStates> deliveryLists(long chatId, long eventId, RxEventManager rxEventManager, RxContactManager rxContactManager) {
        return Observable.create(emitter -> {

            // Trigger for refetches: true means fetch again, while false (a change to another
            // event in the chat) is dropped by the filter below.
            PublishSubject<Boolean> requestState = PublishSubject.create();

            // flatMapMaybe lets fetches overlap, so results arrive in completion order. A failed
            // fetch is logged and turned into an empty Maybe by onErrorComplete, so the outer
            // stream stays alive and later triggers still work.
            Disposable stateSubscription = requestState
                    .filter(b -> b)
                    .flatMapMaybe(o -> rxEventManager
                            .outgoingState(eventId)
                            .map(s -> applyStateMapToDeliveryList(s, rxContactManager))
                            .doOnError(e -> LOG.error(e.getMessage(), e))
                            .toMaybe()
                            .onErrorComplete()
                    )
                    .subscribe(emitter::onNext, (e) -> LOG.error(e.getMessage(), e));

            // The first request is pushed only after the subscription above exists. A
            // PublishSubject does not replay, so an earlier push would be lost and nothing would
            // show until the event changed.
            requestState.onNext(true);

            // Re-request the state list whenever the watched event changes its state
            Disposable stateChangeSubscription =
                    rxEventManager
                            .outgoingEventChangedStates(chatId)
                            .map((e) -> e.eventId == eventId)
                            .subscribe(requestState::onNext);

            // Ties both subscriptions to the emitter, so disposing the returned Observable stops
            // both refetching and change listening.
            emitter.setCancellable(() -> {
                stateSubscription.dispose();
                stateChangeSubscription.dispose();
            });
        });
    }

    /***************************************************************************************************/
    //
    // Services
    //
    /***************************************************************************************************/

    private static DeliveryGroupEventStates applyStateMapToDeliveryList(Map<Long, EventInfo.OutgoingEventState> contactGroupsMap, RxContactManager rxContactManager) {
        // Map keys are resolved as external contact ids with a blocking call, so this runs on
        // whatever thread emits the state map. Each state collapses into four groups. READ and
        // PARTIALLY_DELIVERED_PARTIALLY_READ become READ. DELIVERED and PARTIALLY_DELIVERED become
        // DELIVERED. UNDEFINED, SENT and SENDING become SENDING, and any other value becomes
        // FAILED.
        DeliveryGroupEventStates contactsStateList = new DeliveryGroupEventStates();
        for (Map.Entry<Long, EventInfo.OutgoingEventState> entry : contactGroupsMap.entrySet()) {
            // Errors are caught per entry, so a contact that cannot be resolved is logged and left
            // out while the rest are still listed.
            try {
                ContactInfo contact = rxContactManager.contactWithExternal(entry.getKey()).blockingGet();
                DeliveryGroupState groupState;
                switch (entry.getValue()) {
                    case READ:
                    case PARTIALLY_DELIVERED_PARTIALLY_READ:
                        groupState = DeliveryGroupState.READ;
                        break;
                    case DELIVERED:
                    case PARTIALLY_DELIVERED:
                        groupState = DeliveryGroupState.DELIVERED;
                        break;
                    case UNDEFINED:
                    case SENT:
                    case SENDING:
                        groupState = DeliveryGroupState.SENDING;
                        break;
                    default:
                        groupState = DeliveryGroupState.FAILED;
                        break;
                }
                DeliveryListContactModel contactModel = new DeliveryListContactModel();
                contactModel.setContact(contact);
                contactsStateList.addContact(groupState, contactModel);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        // Sorts each group's list in place, case-insensitively by display name, so "bob" comes
        // before "Carol". A group whose getContacts returns null is skipped.
        Stream.of(DeliveryGroupState.values()).forEach(st -> {
            List<DeliveryListContactModel> contacts = contactsStateList.getContacts(st);
            if (contacts != null) {
                Collections.sort(contacts, (c1, c2) -> c1.getContact().getDisplayName().compareToIgnoreCase(c2.getContact().getDisplayName()));
            }
        });
        return contactsStateList;
    }
}
