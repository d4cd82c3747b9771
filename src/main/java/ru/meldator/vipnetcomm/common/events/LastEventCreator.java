/*
 * Builds the LastEvent summary for a chat's latest event from an EventInfo. createLastEvent
 * handles removed events first; otherwise it fetches the type-specific details from RxEventManager
 * by blocking on each Single and hands them to one builder per event kind. Outgoing messages get a
 * DeliveryState mapped from their outgoing state, incoming ones get none, and sender details are
 * attached as contact name providers that resolve display names lazily. Whether a contact is the
 * local user is decided by comparing with the own id from RxContactManager.
 */
package ru.meldator.vipnetcomm.common.events;

import android.content.Context;

import com.annimon.stream.Stream;

import io.reactivex.Single;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.common.events.call.CallIncomingType;
import ru.meldator.vipnetcomm.common.events.call.CallOutgoingType;
import ru.meldator.vipnetcomm.common.events.call.CallTypeKt;
import ru.meldator.vipnetcomm.common.events.last_event.ChangableNameProvider;
import ru.meldator.vipnetcomm.common.events.last_event.LastEvent;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCall;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallIncoming;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallOutgoing;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventChatCreated;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventChatDeleted;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventChatNameChanged;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventChatParticipantEntered;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventChatParticipantLeft;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventFile;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventRemoved;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventText;
import ru.meldator.vipnetcomm.common.events.last_event.LastEventVoice;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.ui_common.ui_interfaces.ContactNameProvider;
import ru.meldator.vipnetcomm.util.DeliveryStateMapper;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

public class LastEventCreator {
    private static final Logger L = LoggerFactory.getLogger(LastEventCreator.class.getSimpleName());

    private RxEventManager rxEventManager;
    private RxContactManager rxContactManager;
    /**
     * Used by every name provider this class creates; each provider calls it again whenever a name
     * is requested.
     */
    private ContactNameProvider contactNameProvider;

    /**
     * Takes its collaborators from the RxCore and ContactCache instances for the context, with
     * display names coming from the contact cache.
     */
    public LastEventCreator(Context context){
        RxCore rxCore = RxCore.getInstance(context);
        ContactCache contactCache = ContactCache.getInstance(context);
        this.rxEventManager = rxCore.getRxEventManager();
        this.rxContactManager = rxCore.getRxContactManager();
        this.contactNameProvider = contactCache::getDisplayName;
    }

    /**
     * Accepts the three collaborators directly instead of looking them up from a context.
     */
    public LastEventCreator(RxEventManager rxEventManager, RxContactManager rxContactManager, ContactNameProvider contactNameProvider){
        this.rxEventManager = rxEventManager;
        this.rxContactManager = rxContactManager;
        this.contactNameProvider = contactNameProvider;
    }

    /**
     * Blocks the calling thread while details are fetched. Returns null, after logging, when the
     * type has no case here or when any fetch or build step throws, so callers must handle null.
     * eventFromShortTermStorage suppresses the sender info on messages.
     */
    public LastEvent createLastEvent(EventInfo eventInfo, boolean eventFromShortTermStorage){
        // Checked before the type switch, so a removed event of any type becomes LastEventRemoved
        // without its details being fetched.
        if (eventInfo.isRemoved()) {
            return getEventRemoved(eventInfo, eventFromShortTermStorage);
        }
        try {
            switch (eventInfo.getType()) {
                case TEXT_MESSAGE: {
                    // Each blockingGet rethrows a failed Single's error, which the catch below
                    // turns into a null result.
                    TextMessageInfo textMessageInfo = rxEventManager.textMessage(eventInfo.getId()).blockingGet();
                    return getEventText(textMessageInfo, eventFromShortTermStorage);
                }
                case CALL: {
                    CallMessageInfo callMessageInfo = rxEventManager.callMessage(eventInfo.getId()).blockingGet();
                    return getEventCall(callMessageInfo);
                }
                case FILE_TRANSFER: {
                    FileMessageInfo fileMessageInfo = rxEventManager.fileMessage(eventInfo.getId()).blockingGet();
                    // Voice messages are file transfers recognised by MessageListUtilsKt. Only
                    // they use the FileMessageInfo, for the recording's duration, while a plain
                    // file is built from the EventInfo alone.
                    if (MessageListUtilsKt.isVoiceMessage(fileMessageInfo)) {
                        return getLastEventVoice(fileMessageInfo, eventFromShortTermStorage);
                    } else {
                        return getEventFile(eventInfo, eventFromShortTermStorage);
                    }
                }
                case CHAT_CREATED:
                    return getEventChatCreated(eventInfo);
                case CHAT_SUBJECT_CHANGED: {
                    GroupSubjectMessageInfo groupMessageInfo = rxEventManager.groupSubjectMessage(eventInfo.getId()).blockingGet();
                    return getEventChatNameChanged(groupMessageInfo);
                }
                case CHAT_PARTICIPANT_ENTERED: {
                    GroupParticipantMessageInfo groupParticipantMessageInfo = rxEventManager.groupParticipantMessage(eventInfo.getId()).blockingGet();
                    return getEventParticipantEntered(groupParticipantMessageInfo);
                }
                case CHAT_PARTICIPANT_LEFT: {
                    GroupParticipantMessageInfo groupParticipantMessageInfo = rxEventManager.groupParticipantMessage(eventInfo.getId()).blockingGet();
                    return getEventParticipantLeft(groupParticipantMessageInfo);
                }
                case CHAT_DELETED:
                    return getEventChatDeleted(eventInfo);
            }
        } catch (Throwable e){
            L.error(e.toString(), e);
        }
        return null;
    }

    /**
     * Unlike text, file and voice events, sender info is added here only for incoming events, and
     * only when the event is not from short-term storage; outgoing removals carry a delivery state
     * instead.
     */
    private LastEvent getEventRemoved(EventInfo eventInfo, boolean eventFromShortTermStorage) {
        DeliveryState deliveryState;
        if (eventInfo.getDirection() == EventInfo.Direction.OUTGOING) {
            deliveryState = getDeliveryState(eventInfo.getOutState());
        } else {
            deliveryState = null;
        }
        LastEvent lastEvent = new LastEventRemoved(eventInfo.getId(), eventInfo.getTime(), deliveryState);
        if (eventInfo.getDirection() == EventInfo.Direction.INCOMING && !eventFromShortTermStorage) {
            lastEvent.setFromInfo(getFromInfo(eventInfo.getFromContact()));
        }
        return lastEvent;
    }

    /**
     * Sender info is attached for either direction unless the event came from short-term storage.
     */
    private LastEvent getEventText(TextMessageInfo textMessageInfo, boolean eventFromShortTermStorage){
        DeliveryState deliveryState;
        if(textMessageInfo.getDirection() == EventInfo.Direction.OUTGOING){
            deliveryState = getDeliveryState(textMessageInfo.getOutState());
        } else {
            deliveryState = null;
        }
        LastEvent lastEvent = new LastEventText(textMessageInfo.getId(), textMessageInfo.getTime(), deliveryState, textMessageInfo.getText());
        if(!eventFromShortTermStorage) {
            lastEvent.setFromInfo(getFromInfo(textMessageInfo.getFromContact()));
        }
        return lastEvent;
    }

    /**
     * Public, and sets neither a delivery state nor sender info. The direction only selects
     * between an incoming and an outgoing call type, each derived from the call message and
     * carrying its duration.
     */
    public LastEventCall getEventCall(CallMessageInfo callMessageInfo) {
        if (callMessageInfo.getDirection() == EventInfo.Direction.INCOMING) {
            CallIncomingType callIncomingType = CallTypeKt.getCallIncomingType(callMessageInfo);
            return new LastEventCallIncoming(callMessageInfo.getId(), callMessageInfo.getTime(), null, callMessageInfo.getDuration(), callIncomingType);
        } else {
            CallOutgoingType callOutgoingType = CallTypeKt.getCallOutgoingType(callMessageInfo);
            return new LastEventCallOutgoing(callMessageInfo.getId(), callMessageInfo.getTime(), null, callMessageInfo.getDuration(), callOutgoingType);
        }
    }

    private LastEvent getEventFile(EventInfo eventInfo, boolean eventFromShortTermStorage){
        DeliveryState deliveryState;
        if(eventInfo.getDirection() == EventInfo.Direction.OUTGOING){
            deliveryState = getDeliveryState(eventInfo.getOutState());
        } else {
            deliveryState = null;
        }
        LastEvent lastEvent = new LastEventFile(eventInfo.getId(), eventInfo.getTime(), deliveryState);
        if(!eventFromShortTermStorage) {
            lastEvent.setFromInfo(getFromInfo(eventInfo.getFromContact()));
        }
        return lastEvent;
    }

    private LastEvent getLastEventVoice(FileMessageInfo fileMessageInfo, boolean eventFromShortTermStorage){
        DeliveryState deliveryState;
        if(fileMessageInfo.getDirection() == EventInfo.Direction.OUTGOING){
            deliveryState = getDeliveryState(fileMessageInfo.getOutState());
        } else {
            deliveryState = null;
        }
        // The duration is computed by MessageListUtilsKt from the file's path.
        Long duration = MessageListUtilsKt.getVoiceMessageDuration(fileMessageInfo.getFilePath());
        LastEvent lastEventVoice = new LastEventVoice(fileMessageInfo.getId(), fileMessageInfo.getTime(), deliveryState, duration);
        if(!eventFromShortTermStorage){
            lastEventVoice.setFromInfo(getFromInfo(fileMessageInfo.getFromContact()));
        }
        return lastEventVoice;
    }

    /**
     * A chat created by the local user, or by an event with no sender contact, is labelled with
     * the BY_YOU constant; otherwise the creator's name is resolved lazily.
     */
    private LastEvent getEventChatCreated(EventInfo eventInfo) {
        ChangableNameProvider creator;
        if (isMyEvent(eventInfo.getFromContact())) {
            creator = LastEventChatCreated.BY_YOU;
        } else {
            creator = getContactNameProvider(eventInfo.getFromContact());
        }
        return new LastEventChatCreated(eventInfo.getId(), eventInfo.getTime(), null, creator);
    }

    /**
     * Same creator rule as chat creation, plus the new subject text from the group message.
     */
    private LastEvent getEventChatNameChanged(GroupSubjectMessageInfo groupMessageInfo) {
        ChangableNameProvider creator;
        if (isMyEvent(groupMessageInfo.getFromContact())) {
            creator = LastEventChatNameChanged.BY_YOU;
        } else {
            creator = getContactNameProvider(groupMessageInfo.getFromContact());
        }
        return new LastEventChatNameChanged(groupMessageInfo.getId(), groupMessageInfo.getTime(), null, creator, groupMessageInfo.getSubject());
    }

    /**
     * The sender and each added contact are mapped separately. For example, contact ids [own id,
     * 42] become [YOU, a provider for contact 42].
     */
    private LastEvent getEventParticipantEntered(GroupParticipantMessageInfo groupParticipantMessageInfo) {
        ChangableNameProvider creator;
        if (isMyEvent(groupParticipantMessageInfo.getFromContact())) {
            creator = LastEventChatParticipantEntered.YOU;
        } else {
            creator = getContactNameProvider(groupParticipantMessageInfo.getFromContact());
        }
        // The stream mapping keeps the order returned by getContactIds.
        List<ChangableNameProvider> participants = Stream.of(groupParticipantMessageInfo.getContactIds())
                .map(id -> isMyEvent(id)
                        ? LastEventChatParticipantEntered.YOU
                        : getContactNameProvider(id))
                .toList();
        return new LastEventChatParticipantEntered(groupParticipantMessageInfo.getId(), groupParticipantMessageInfo.getTime(), null, creator, participants);
    }

    /**
     * Records only the sender; any contact ids on the message are not read.
     */
    private LastEvent getEventParticipantLeft(GroupParticipantMessageInfo groupParticipantMessageInfo) {
        ChangableNameProvider senderName;
        if (isMyEvent(groupParticipantMessageInfo.getFromContact())) {
            senderName = LastEventChatParticipantLeft.YOU;
        } else {
            senderName = getContactNameProvider(groupParticipantMessageInfo.getFromContact());
        }
        return new LastEventChatParticipantLeft(groupParticipantMessageInfo.getId(), groupParticipantMessageInfo.getTime(), null, senderName);
    }

    /**
     * Carries neither a delivery state nor a sender, only the event id and time.
     */
    private LastEvent getEventChatDeleted(EventInfo eventInfo){
        return new LastEventChatDeleted(eventInfo.getId(), eventInfo.getTime(), null);
    }

    /**
     * Delegates to DeliveryStateMapper and is called only for outgoing events.
     */
    private DeliveryState getDeliveryState(EventInfo.OutgoingEventState outgoingEventState){
        return DeliveryStateMapper.INSTANCE.getDeliveryState(outgoingEventState);
    }

    /**
     * Pairs the sender id with a lazy name provider, so the name is looked up each time it is
     * requested rather than fixed here.
     */
    private LastEvent.FromInfo getFromInfo(long fromId){
        return new LastEvent.FromInfo(fromId, getContactNameProvider(fromId));
    }

    // -1 marks an event without a sender contact
    private boolean isMyEvent(long id) {
        // Blocks on ownId for each check, so mapping a participant list queries the own id once
        // per entry.
        return id == -1L || id == rxContactManager.ownId().blockingGet();
    }

    /**
     * The returned provider runs the lookup in a Single each time it is invoked; a failing lookup
     * is logged and yields an empty string instead of throwing.
     */
    private ChangableNameProvider getContactNameProvider(long contactId) {
        contactNameProvider.getDisplayName(contactId);
        return () -> Single.fromCallable(() -> contactNameProvider.getDisplayName(contactId))
                .doOnError(thr -> L.error(thr.toString()))
                .onErrorReturnItem("").blockingGet();
    }
}
