/*
 * Maps chat events, taken singly or as grouped runs of calls, to the list items shown in the
 * message list. The item class depends on the removal flag, the event type, the direction, and
 * whether the chat is a group chat. apply(EventGroup) either builds a call group or falls back to
 * apply(EventInfo) for the group's first event. Events that are not already of the expected
 * subclass are converted through the event manager before use. The own id and each citation are
 * fetched with blocking Rx calls, so the constructor and citation mapping hold the calling thread
 * until those values arrive.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items;

import android.content.Context;

import com.annimon.stream.Stream;

import java.util.List;

import ru.meldator.vipnetcomm.cache.ContactCache;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationInfo;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups.EventGroup;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.event_groups.EventLoaderHelperKt;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.ViewType;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupParticipantMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.GroupSubjectMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

/**
 * Class for converting event or event group into list item.
 * Note: one object could be used to process only one type of list.
 */
class ListItemMapper {
    /**
     * Fixed at construction; in group chats, incoming items also receive the sender's contact
     * data, which is why one mapper serves a single kind of list.
     */
    private boolean groupChat;
    private Context appContext;
    private RxEventManager rxEventManager;
    private ContactCache contactCache;
    /**
     * Own contact id, read once; it is passed only to items for participants added by someone
     * else.
     */
    private long ownId;

    ListItemMapper(Context appContext, boolean groupChat) {
        // Every item built here receives this application context, not the context passed in.
        this.appContext = appContext.getApplicationContext();
        RxCore rxCore = RxCore.getInstance(this.appContext);
        this.rxEventManager = rxCore.getRxEventManager();
        this.contactCache = ContactCache.getInstance(this.appContext);
        // blockingGet waits for the contact manager, and an error from it is thrown out of the
        // constructor.
        this.ownId = rxCore.getRxContactManager().ownId().blockingGet();
        this.groupChat = groupChat;
    }

    /**
     * The group must hold at least one event: the first event supplies the time, and get(0) throws
     * on an empty list.
     */
    public ListItem apply(EventGroup group) throws Exception {
        EventInfo info = group.getEvents().get(0);
        switch (group.getType()) {
            case CALLS_INCOMING:
                return new LICallGroup(LICallGroup.GroupType.INCOMING,
                        info.getTime(),
                        castToCalls(group.getEvents()),
                        ViewType.INCOMING_CALL_GROUP);
            // Missed calls reuse the incoming view type and differ only in their GroupType.
            case CALLS_MISSED:
                return new LICallGroup(LICallGroup.GroupType.MISSED,
                        info.getTime(),
                        castToCalls(group.getEvents()),
                        ViewType.INCOMING_CALL_GROUP);
            case CALLS_OUTGOING:
                return new LICallGroup(LICallGroup.GroupType.OUTGOING,
                        info.getTime(),
                        castToCalls(group.getEvents()),
                        ViewType.OUTGOING_CALL_GROUP);
            // An ungrouped entry maps only its first event through the single-event path.
            case NONE:
                return apply(info);
            // Any other group type throws instead of returning null.
            default:
                throw new RuntimeException("Unsupported group: " + group.getType());
        }
    }

    private List<CallMessageInfo> castToCalls(List<EventInfo> events){
        // select keeps only the elements that are CallMessageInfo instances, so other events are
        // dropped and the result can be shorter than the group.
        return Stream.of(events).select(CallMessageInfo.class).toList();
    }

    public ListItem apply(EventInfo info) throws Exception {

        // Removal is checked before type, so a removed event of any type, calls and group notices
        // included, becomes a removed placeholder; in group chats an incoming one also carries the
        // sender's contact.
        if (info.isRemoved()) {
            return info.getDirection() == EventInfo.Direction.INCOMING
                    ? (groupChat
                        ? new LIGroupChatIncomingRemoved(info, contactCache.getContactData(info.getFromContact()))
                        : new LIRemovedIncoming(info))
                    : new LIRemovedOutgoing(info);
        }

        // Each case goes through safeCast, so a plain EventInfo of that type is converted to its
        // subclass before its fields are read.
        switch (info.getType()) {
            case CALL: {
                CallMessageInfo callInfo = safeCast(info, CallMessageInfo.class);
                if (callInfo.getDirection() == EventInfo.Direction.INCOMING) {
                    return new LIIncomingCall(callInfo);
                } else {
                    return new LIOutgoingCall(callInfo);
                }
            }
            case TEXT_MESSAGE: {
                TextMessageInfo textInfo = safeCast(info, TextMessageInfo.class);
                LIMessage item;
                if (textInfo.getDirection() == EventInfo.Direction.INCOMING) {
                    if (groupChat) {
                        ContactData contactData = contactCache.getContactData(textInfo.getFromContact());
                        item = new LIGroupChatIncomingMessage(appContext, textInfo, contactData);
                    } else {
                        item = new LIIncomingMessage(appContext, textInfo);
                    }
                } else {
                    item = new LIOutgoingMessage(appContext, textInfo);
                }
                // The citation is attached after the variant is chosen, so all three text variants
                // get it; createCitationInfo blocks until it loads.
                if (textInfo.isCitation()) {
                    item.setCitationInfo(createCitationInfo(textInfo.getOriginalEventId()));
                }
                return item;
            }
            case FILE_TRANSFER: {
                FileMessageInfo fileInfo = safeCast(info, FileMessageInfo.class);
                // The file, image and voice variants returned here all get the same citation
                // handling as text messages.
                ListItem item = getTypedFileListItem(fileInfo, groupChat);
                if (fileInfo.isCitation()) {
                    item.setCitationInfo(createCitationInfo(fileInfo.getOriginalEventId()));
                }
                return item;
            }
            case CHAT_CREATED: {
                GroupParticipantMessageInfo groupInfo = safeCast(info, GroupParticipantMessageInfo.class);
                if (groupInfo.getDirection() == EventInfo.Direction.INCOMING) {
                    ContactData contactData = contactCache.getContactData(groupInfo.getFromContact());
                    return new LIGroupChatUserCreatedChat(groupInfo, contactData);
                } else {
                    return new LIGroupChatYouCreatedChat(groupInfo);
                }
            }
            case CHAT_PARTICIPANT_ENTERED: {
                GroupParticipantMessageInfo groupInfo = safeCast(info, GroupParticipantMessageInfo.class);
                // Every participant id is resolved through the contact cache, keeping the order of
                // getContactIds.
                List<ContactData> contacts = Stream.of(groupInfo.getContactIds()).map(contactCache::getContactData).toList();
                if (groupInfo.getDirection() == EventInfo.Direction.INCOMING) {
                    ContactData contactData = contactCache.getContactData(groupInfo.getFromContact());
                    return new LIGroupChatUserAddedParticipant(groupInfo, contactData, contacts, ownId);
                } else {
                    return new LIGroupChatYouAddedParticipant(groupInfo, contacts);
                }
            }
            case CHAT_SUBJECT_CHANGED: {
                GroupSubjectMessageInfo groupInfo = safeCast(info, GroupSubjectMessageInfo.class);
                if (groupInfo.getDirection() == EventInfo.Direction.INCOMING) {
                    ContactData contactData = contactCache.getContactData(groupInfo.getFromContact());
                    return new LIGroupChatUserChangedSubject(groupInfo, contactData);
                } else {
                    return new LIGroupChatYouChangedSubject(groupInfo);
                }
            }
            case CHAT_PARTICIPANT_LEFT: {
                GroupParticipantMessageInfo groupInfo = safeCast(info, GroupParticipantMessageInfo.class);
                if (groupInfo.getDirection() == EventInfo.Direction.INCOMING) {
                    ContactData contactData = contactCache.getContactData(groupInfo.getFromContact());
                    return new LIGroupChatUserLeftChat(groupInfo, contactData);
                } else {
                    return new LIGroupChatYouLeftChat(groupInfo);
                }
            }
            // Deleted-chat notices are built the same way for either direction.
            case CHAT_DELETED: {
                return new LIGroupChatDeleted(info);
            }
            default:
                break;
        }
        // Types without a case yield null, so callers must handle a missing item.
        return null;
    }

    /**
     * Returns info itself when it is already a clazz instance; otherwise it passes info with the
     * event manager to mapByType and casts the result, and Class.cast throws ClassCastException if
     * that result is still not a T.
     */
    @SuppressWarnings("unchecked")
    <T extends EventInfo> T safeCast(EventInfo info, Class<T> clazz) {
        if (clazz.isInstance(info)) {
            return clazz.cast(info);
        }
        return clazz.cast(EventLoaderHelperKt.mapByType(rxEventManager, info));
    }

    private ListItem getTypedFileListItem(FileMessageInfo info, boolean groupChat) {
        boolean incoming = info.getDirection() == EventInfo.Direction.INCOMING;
        boolean voiceMessage = MessageListUtilsKt.isVoiceMessage(info);
        boolean image = MessageListUtilsKt.isImage(info);
        // Failure counts only in group chats: an incoming group-chat image in FAILED_NOT_FOUND
        // state skips the image branch and becomes LIGroupChatIncomingFile, while the same image
        // in a one-to-one chat stays an image item.
        boolean failed = groupChat && info.getFileState() == FileMessageInfo.FileState.FAILED_NOT_FOUND;
        // Image is tested before voice, so a file that matches both is shown as an image.
        if (image && !failed) {
            if (incoming) {
                ContactData contactData = contactCache.getContactData(info.getFromContact());
                return groupChat
                        ? new LIGroupChatIncomingImage(appContext, info, contactData)
                        : new LIIncomingImage(appContext, info);
            } else {
                return new LIOutgoingImage(appContext, info);
            }
        } else if (voiceMessage && !failed) {
            if (incoming) {
                ContactData contactData = contactCache.getContactData(info.getFromContact());
                return groupChat
                        ? new LIGroupChatIncomingVoice(appContext, info, contactData)
                        : new LIIncomingVoice(appContext, info);
            } else {
                return new LIOutgoingVoice(appContext, info);
            }
        } else {
            // Generic fallback, which also receives group-chat images and voice messages whose
            // file was not found.
            if (incoming) {
                return groupChat
                        ? new LIGroupChatIncomingFile(appContext, info, contactCache.getContactData(info.getFromContact()))
                        : new LIIncomingFile(appContext, info);

            } else {
                // Only generic files have a group-chat outgoing variant; outgoing images and voice
                // use the same class in both kinds of chat.
                return groupChat
                        ? new LIGroupChatOutgoingFile(appContext, info)
                        : new LIOutgoingFile(appContext, info);
            }
        }
    }

    /**
     * Blocks until the quoted event is loaded; a failure is thrown to the caller of apply.
     */
    CitationInfo createCitationInfo(long citationId) {
        return CitationInfo
                .create(citationId, rxEventManager, contactCache)
                .blockingGet();
    }
}
