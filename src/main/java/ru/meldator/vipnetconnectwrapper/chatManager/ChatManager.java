/*
 * Wraps a native chat core, reached through the handle given at construction, behind a Java API
 * for creating, reading, updating, listing, searching and deleting chats. Each request is encoded
 * into a direct ByteBuffer with BufferWriter, passed to a native method, and any reply is decoded
 * with BufferReader; a non-OK ErrorCode becomes a ChatManagerException. Chat notifications arrive
 * through one InternalChatSubscriber that is registered natively in the constructor and fans out
 * to ChatSubscribers added later. Filter-based count subscribers are kept in SparseArrays keyed by
 * their handles, and the native side reports changes back through the private notify methods.
 * close detaches the native subscriber registration.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.EventAttachmentFilterKt;
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilterKt;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

public class ChatManager
{
    /**
     * Log tag that every Log.d call in this class uses.
     */
    private final static String TAG = "ChatManager";
    /**
     * Native core handle, passed as the first argument to every native call; it is set once, in
     * the constructor.
     */
    private long coreHandle;

    /**
     * Single bridge that receives native chat notifications through its buffers and forwards them
     * to the ChatSubscribers added with addSubscriber.
     */
    private InternalChatSubscriber internalChatSubscriber;

    /**
     * Event-count subscribers keyed by their own subscriber handle, which is also the id given to
     * the native side.
     */
    private SparseArray<EventsByFilterSubscriber> eventsByFilterSubscribers = new SparseArray<>();
    /**
     * Attachment-count subscribers, keyed the same way as eventsByFilterSubscribers.
     */
    private SparseArray<EventAttachmentsByFilterSubscriber> eventAttachmentsByFilterSubscribers = new SparseArray<>();

    public ChatManager(@Nullable Core.Accessor accessor, long coreHandle)
    {
        // A null accessor is rejected, so only code holding a Core.Accessor can build an instance.
        if (accessor == null)
        {
            throw new IllegalArgumentException("Use Core.getContactManager() to create instance");
        }

        this.coreHandle = coreHandle;

        // The internal subscriber is registered natively only here, with its five direct buffers,
        // so later addSubscriber calls only change the Java-side list and make no native call.
        internalChatSubscriber = new InternalChatSubscriber();
        addSubscriber(
                coreHandle,
                internalChatSubscriber,
                internalChatSubscriber.getNewEventBuffer(),
                internalChatSubscriber.getChangedChatBuffer(),
                internalChatSubscriber.getChatEventBuffer(),
                internalChatSubscriber.getBuffer(),
                internalChatSubscriber.getLastEventBuffer());
    }

    // throws ChatManagerException
    @NonNull
    public ChatInfo createChat(@NonNull ChatType type, long chatContactId)
    {
        // Wraps the single id in a one-element list and delegates to the list overload.
        return createChat(type, Arrays.asList(chatContactId));
    }

    // throws ChatManagerException
    @NonNull
    public ChatInfo createChat(@NonNull ChatType type, @NonNull List<Long> contactIds)
    {
        Log.d(TAG, "createChat(" + type + "," + contactIds + ")");

        // Capacity is eight bytes per id plus two, e.g. three contacts give 3 * 8 + 2 = 26 bytes.
        try (BufferWriter writer = new BufferWriter(contactIds.size() * 8 + 2))
        {
            writer.writeLongList(contactIds);
            try (BufferReader reader = new BufferReader(ChatInfo.MAX_SIZE))
            {
                // The chat type crosses to native as its ordinal, so reordering ChatType constants
                // changes the value the core receives; the new chat is written into the reader's
                // buffer and decoded only after an OK code.
                ErrorCode errorCode = ErrorCode.getInstance(createChatWithContacts(coreHandle, type.ordinal(), writer.getDirectBuffer(), reader.getDirectBuffer()));
                if (errorCode != ErrorCode.OK)
                {
                    throw new ChatManagerException("createChat(%s, %s) causes error: %s", type, contactIds, errorCode);
                }

                return reader.readChatInfo();
            }
        }
    }

    // throws ChatManagerException
    @NonNull
    public ChatInfo createChat(@NonNull ChatType type, @NonNull String subject, boolean isPinned, boolean isNotificationEnabled, @NonNull List<Long> contactIds)
    {
        Log.d(TAG, "createChat(" + type + "," + subject + "," + isPinned + "," + isNotificationEnabled + "," + contactIds);
        // Contact ids are encoded as in the list overload, with the same
        // eight-bytes-per-id-plus-two capacity.
        try (BufferWriter writer = new BufferWriter(contactIds.size() * 8 + 2))
        {
            writer.writeLongList(contactIds);

            try (BufferWriter chatWriter = new BufferWriter(ChatInfo.MAX_SIZE))
            {
                // A fresh ChatInfo carries only type, subject, pinned and notification flags; its
                // other fields keep their defaults.
                ChatInfo chatDescription = new ChatInfo();
                chatDescription.setType(type);
                chatDescription.setSubject(subject);
                chatDescription.setPinned(isPinned);
                chatDescription.setNotificationsEnabled(isNotificationEnabled);
                chatWriter.writeChatInfo(chatDescription);

                // The reader wraps chatWriter's own buffer, so the returned ChatInfo is decoded
                // from the same direct buffer that was passed to the native call as the chat
                // description.
                try (BufferReader reader = new BufferReader(chatWriter.getDirectBuffer()))
                {
                    ErrorCode errorCode = ErrorCode.getInstance(createChatWithContacts(coreHandle, type.ordinal(), writer.getDirectBuffer(), chatWriter.getDirectBuffer()));
                    if (errorCode != ErrorCode.OK)
                    {
                        throw new ChatManagerException("createChat(%s, %s, %b, %b, %s) causes error: %s",
                                type, subject, isPinned, isNotificationEnabled, contactIds, errorCode);
                    }

                    return reader.readChatInfo();
                }
            }
        }
    }

    // throws ChatManagerException
    @Nullable
    public ChatInfo getChat(long chatId)
    {
        Log.d(TAG, "getChat(" + Long.toHexString(chatId) + ")");

        // The native call fills a buffer of ChatInfo.MAX_SIZE bytes that is decoded only on
        // success.
        try (BufferReader reader = new BufferReader(ChatInfo.MAX_SIZE))
        {
            ErrorCode errorCode = ErrorCode.getInstance(chatInfo(coreHandle, chatId, reader.getDirectBuffer()));
            // A missing chat is reported as null rather than an exception; every other non-OK code
            // throws.
            if (errorCode == ErrorCode.NOT_FOUND)
            {
                return null;
            } else if (errorCode != ErrorCode.OK)
            {
                throw new ChatManagerException("chatInfo(%x) causes error: %s", chatId, errorCode);
            }

            return reader.readChatInfo();
        }
    }

    // throws ChatManagerException
    public void updateChat(@NonNull ChatInfo chatInfo)
    {
        Log.d(TAG, "updateChat(" + chatInfo + ")");

        // The whole ChatInfo is serialized and handed to native; nothing is read back, so callers
        // keep their own object.
        try (BufferWriter writer = new BufferWriter(ChatInfo.MAX_SIZE))
        {
            writer.writeChatInfo(chatInfo);

            ErrorCode errorCode = ErrorCode.getInstance(updateChat(coreHandle, writer.getDirectBuffer()));
            if (errorCode != ErrorCode.OK)
            {
                throw new ChatManagerException("updateChat(%s) causes error: %s", chatInfo, errorCode);
            }
        }
    }

    // throws ChatManagerException
    @NonNull
    public List<ChatInfo> getChats(int count, long chatId)
    {
        Log.d(TAG, "getChats(" + count + "," + Long.toHexString(chatId) + ")");

        // Starts empty; the native fetch appends the results to this list, using the scratch
        // buffer for each chat.
        ArrayList<ChatInfo> chats = new ArrayList<>();
        // Scratch direct buffer sized for one ChatInfo; it has the same types as addChat's
        // parameters, which decodes one chat from a buffer into the list.
        ByteBuffer buffer = ByteBuffer.allocateDirect(ChatInfo.MAX_SIZE);
        try
        {
            ErrorCode errorCode = ErrorCode.getInstance(fetchChats(coreHandle, count, chatId, chats, buffer));
            if (errorCode != ErrorCode.OK)
            {
                throw new ChatManagerException("getChat(%d, %016x) causes error: %s", count, chatId, errorCode);
            }

            return chats;
        }
        finally
        {
            // clear only resets position and limit; the direct memory itself is released when the
            // buffer is garbage collected.
            buffer.clear();
        }
    }

    // throws ChatManagerException
    @NonNull
    public List<ChatInfo> getChatsByType(int count, long chatId, @NonNull List<ChatType> chatTypes)
    {
        Log.d(TAG, "getChatsByType(" + count + "," + Long.toHexString(chatId) + "," + chatTypes + ")");

        ArrayList<ChatInfo> chats = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.allocateDirect(ChatInfo.MAX_SIZE);
        // Capacity is a two-byte count plus two bytes per type, e.g. three types give 3 * 2 + 2 =
        // 8 bytes.
        try (BufferWriter writer = new BufferWriter(chatTypes.size() * 2 + 2))
        {
            writer.writeInt(2, chatTypes.size());
            for (ChatType chatType : chatTypes)
            {
                writer.writeEnum(chatType);
            }

            ErrorCode errorCode = ErrorCode.getInstance(fetchChatsByType(coreHandle, writer.getDirectBuffer(), count, chatId, chats, buffer));
            if (errorCode != ErrorCode.OK)
            {
                throw new ChatManagerException("getChat(%d, %016x) causes error: %s", count, chatId, errorCode);
            }

            return chats;
        }
        finally
        {
            buffer.clear();
        }
    }

    // throws ChatManagerException
    @NonNull
    public List<ChatInfo> getPinnedChats(int count, long chatId)
    {
        Log.d(TAG, "getPinnedChats(" + count + "," + Long.toHexString(chatId) + ")");

        // Same list-and-scratch-buffer pattern as getChats, through the pinned-only native fetch.
        ArrayList<ChatInfo> chats = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.allocateDirect(ChatInfo.MAX_SIZE);
        try
        {
            ErrorCode errorCode = ErrorCode.getInstance(fetchPinnedChats(coreHandle, count, chatId, chats, buffer));
            if (errorCode != ErrorCode.OK)
            {
                throw new ChatManagerException("getPinnedChat(%d, %016x) causes error: %s", count, chatId, errorCode);
            }

            return chats;
        }
        finally
        {
            buffer.clear();
        }
    }

    // throws ChatManagerException
    @NonNull
    public List<ChatInfo> getUnpinnedChats(int count, long chatId)
    {
        Log.d(TAG, "getUnpinnedChats(" + count + "," + Long.toHexString(chatId) + ")");

        // Same pattern as getPinnedChats, through the unpinned-only native fetch.
        ArrayList<ChatInfo> chats = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.allocateDirect(ChatInfo.MAX_SIZE);
        try
        {
            ErrorCode errorCode = ErrorCode.getInstance(fetchUnpinnedChats(coreHandle, count, chatId, chats, buffer));
            if (errorCode != ErrorCode.OK)
            {
                throw new ChatManagerException("getUnpinnedChat(%d, %016x) causes error: %s", count, chatId, errorCode);
            }

            return chats;
        }
        finally
        {
            buffer.clear();
        }
    }

    // throws ChatManagerException
    @NonNull
    public List<ChatInfo> getChatsByFeatures(@NonNull List<ChatFeature> features, int count, long chatId)
    {
        Log.d(TAG, "getChatsByFeatures(" + features + ", " + count + "," + chatId + ")");

        ArrayList<ChatInfo> chats = new ArrayList<>();
        // Features use the same layout as chat types: a two-byte count, then each enum, e.g. two
        // features take 6 bytes.
        try (BufferWriter writer = new BufferWriter(features.size() * 2 + 2))
        {
            writer.writeInt(2, features.size());

            for (ChatFeature feature : features)
            {
                writer.writeEnum(feature);
            }

            // The scratch buffer is created inside the writer block, so the try-finally that
            // clears it runs before the writer is closed.
            ByteBuffer buffer = ByteBuffer.allocateDirect(ChatInfo.MAX_SIZE);
            try
            {
                ErrorCode errorCode = ErrorCode.getInstance(fetchChatsByFeatures(coreHandle, writer.getDirectBuffer(), count, chatId, chats, buffer));
                if (errorCode != ErrorCode.OK)
                {
                    throw new ChatManagerException("fetchChatsByFeatures(%d, %016x) causes error: %s", count, chatId, errorCode);
                }

                return chats;
            }
            finally
            {
                buffer.clear();
            }
        }
    }

    // throws ChatManagerException
    public void deleteChat(long chatId)
    {
        Log.d(TAG, "deleteChat(" + Long.toHexString(chatId) + ")");

        // Only the status code comes back; any non-OK code, including not-found, throws.
        ErrorCode errorCode = ErrorCode.getInstance(deleteChat(coreHandle, chatId));
        if (errorCode != ErrorCode.OK)
        {
            throw new ChatManagerException("deleteChat(%016x) causes error: %s", chatId, errorCode);
        }
    }

    /**
     * Adds to the internal subscriber only; the native registration made in the constructor
     * already covers it.
     */
    public void addSubscriber(@NonNull ChatSubscriber subscriber)
    {
        Log.d(TAG, "addSubscriber(" + subscriber + ")");
        internalChatSubscriber.add(subscriber);
    }

    /**
     * Removes from the internal subscriber's list; the native registration stays in place until
     * close.
     */
    public void removeSubscriber(@NonNull ChatSubscriber subscriber)
    {
        Log.d(TAG, "removeSubscriber(" + subscriber + ")");
        internalChatSubscriber.remove(subscriber);
    }

    /**
     * The accessor check mirrors the constructor, so only Core code can close the manager.
     */
    public void close(@Nullable Core.Accessor accessor)
    {
        Log.d(TAG, "close()");
        if (accessor == null)
        {
            throw new IllegalArgumentException();
        }

        // Native call that detaches the subscriber registered in the constructor.
        removeSubscriber(coreHandle);
    }

    @NonNull
    public FilePath getUploadFilePath(long chatId)
    {
        // The native call returns a buffer that is decoded by FilePathKt.readFilePath inside a
        // reader closed afterwards.
        try (BufferReader bufferReader = new BufferReader(getUploadFilesPath(coreHandle, chatId)))
        {
            return FilePathKt.readFilePath(bufferReader);
        }
    }

    @NonNull
    public FilePath getDraftFilePath(long chatId)
    {
        // Same decoding as getUploadFilePath, through the draft-files native call.
        try (BufferReader bufferReader = new BufferReader(getDraftFilesPath(coreHandle, chatId)))
        {
            return FilePathKt.readFilePath(bufferReader);
        }
    }

    @NonNull
    public List<SearchResult> globalSearch(@NonNull SearchFilter searchFilter, boolean checkForInconsistency)
    {
        // The writer is sized by GlobalSearchDataKt.getSize so the filter fits exactly before it
        // is sent.
        try (BufferWriter bufferWriter = new BufferWriter(GlobalSearchDataKt.getSize(searchFilter)))
        {
            GlobalSearchDataKt.writeSearchFilter(bufferWriter, searchFilter);
            // The native search returns its results as a buffer, decoded into a list; no ErrorCode
            // is checked here.
            try (BufferReader bufferReader = new BufferReader(globalSearch(coreHandle, bufferWriter.getDirectBuffer(), checkForInconsistency)))
            {
                return GlobalSearchDataKt.readSearchResultList(bufferReader);
            }
        }
    }

    /**
     * Passes the native long through unchanged; this wrapper neither translates nor validates it.
     */
    public long getFirstUnreadEventId(long chatId)
    {
        return getFirstUnreadEventId(coreHandle, chatId);
    }

    public long getFirstInteractedEventId(long chatId)
    {
        return getFirstInteractedEventId(coreHandle, chatId);
    }

    /**
     * The native call returns nothing, so this method has no error path of its own.
     */
    public void setIncomingEventsRead(@NonNull EventFilter eventFilter)
    {
        try (BufferWriter bufferWriter = new BufferWriter(EventFilterKt.getSize(eventFilter)))
        {
            EventFilterKt.writeEventFilter(bufferWriter, eventFilter);
            setIncomingEventsRead(coreHandle, bufferWriter.getDirectBuffer());
        }
    }

    /**
     * The count is returned straight from native with no ErrorCode conversion.
     */
    public int getEventsCount(@NonNull EventFilter eventFilter)
    {
        try (BufferWriter bufferWriter = new BufferWriter(EventFilterKt.getSize(eventFilter)))
        {
            EventFilterKt.writeEventFilter(bufferWriter, eventFilter);
            return getEventsCount(coreHandle, bufferWriter.getDirectBuffer());
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Internal
    // -----------------------------------------------------------------------------------------------------------------
    private static void addChat(@NonNull List<ChatInfo> chats, @NonNull ByteBuffer buffer)
    {
        // Appends one ChatInfo decoded from the buffer's current contents to the list.
        chats.add(new BufferReader(buffer).readChatInfo());
    }

    /**
     * The five buffers come from the internal subscriber's getters; their order here must match
     * the order passed in the constructor.
     */
    private native void addSubscriber(
            long coreHandle,
            @NonNull InternalChatSubscriber subscriber,
            @NonNull ByteBuffer newEventDirectBuffer,
            @NonNull ByteBuffer changedChatDirectByteBuffer,
            @NonNull ByteBuffer chatEventDirectByteBuffer,
            @NonNull ByteBuffer outgoingEventDirectByteBuffer,
            @NonNull ByteBuffer lastEventDirectByteBuffer);

    private native int chatInfo(long coreHandle, long chatId, @NonNull ByteBuffer buffer);

    private native int createChatWithContacts(long coreHandle, int chatType, @NonNull ByteBuffer contactIdsBuffer, @NonNull ByteBuffer chatInfoBuffer);

    private native int updateChat(long coreHandle, @NonNull ByteBuffer buffer);

    /**
     * The chats list and buffer are passed through to native together, matching the parameter
     * types of addChat.
     */
    private native int fetchChats(long coreHandle, int count, long chatId, @NonNull List<ChatInfo> chats, @NonNull ByteBuffer buffer);

    private native int fetchChatsByType(long coreHandle, @NonNull ByteBuffer chatTypesBuffer, int count, long chatId, @NonNull List<ChatInfo> chats, @NonNull ByteBuffer chatBuffer);

    private native int fetchPinnedChats(long coreHandle, int count, long chatId, @NonNull List<ChatInfo> chats, @NonNull ByteBuffer buffer);

    private native int fetchUnpinnedChats(long coreHandle, int count, long chatId, @NonNull List<ChatInfo> chats, @NonNull ByteBuffer buffer);

    private native int fetchChatsByFeatures(long coreHandle, @NonNull ByteBuffer chatFeaturesBuffer, int count, long chatId, @NonNull List<ChatInfo> chats, @NonNull ByteBuffer chatBuffer);

    private native int deleteChat(long coreHandle, long chatId);

    /**
     * Counterpart of the native addSubscriber made in the constructor.
     */
    private native void removeSubscriber(long coreHandle);

    private native ByteBuffer getUploadFilesPath(long coreHandle, long chatId);

    private native ByteBuffer getDraftFilesPath(long coreHandle, long chatId);

    private native ByteBuffer globalSearch(long coreHandle, @NonNull ByteBuffer searchFilterBuffer, boolean checkForInconsistency);

    private native long getFirstUnreadEventId(long coreHandle, long chatId);

    private native long getFirstInteractedEventId(long coreHandle, long chatId);

    private native void setIncomingEventsRead(long coreHandle, @NonNull ByteBuffer eventFilterBuffer);

    private native int getEventsCount(long coreHandle, @NonNull ByteBuffer eventFilterBuffer);

    public void addEventsByFilterSubscriber(@NonNull EventsByFilterSubscriber eventsByFilterSubscriber, @NonNull EventFilter eventFilter)
    {
        // The subscriber's own handle is both the SparseArray key and the id sent to native, so
        // two subscribers with the same handle overwrite each other in the array.
        int filterId = eventsByFilterSubscriber.getSubscriberHandle();
        // Stored before the native registration, so a count callback that arrives during
        // registration already finds its subscriber.
        eventsByFilterSubscribers.put(filterId, eventsByFilterSubscriber);
        try (BufferWriter bufferWriter = new BufferWriter(EventFilterKt.getSize(eventFilter)))
        {
            EventFilterKt.writeEventFilter(bufferWriter, eventFilter);
            addNativeEventsByFilterSubscriber(coreHandle, filterId, bufferWriter.getDirectBuffer());
        }
    }

    private native void addNativeEventsByFilterSubscriber(long coreHandle, int subscriberHandle, ByteBuffer eventFilter);

    public void removeEventsByFilterSubscriber(int subscriberHandle)
    {
        // Dropped from the array before native removal, so a callback arriving in between finds no
        // entry and is ignored.
        eventsByFilterSubscribers.remove(subscriberHandle);
        removeNativeEventsByFilterSubscriber(coreHandle, subscriberHandle);
    }

    private native void removeNativeEventsByFilterSubscriber(long coreHandle, int subscriberHandle);

    /**
     * Looks up the subscriber by handle and calls onEventsCountChanged with the count from native.
     */
    private void notifyEventsByFilterSubscriber_onEventsCountChanged(int subscriberHandle, int eventsCount)
    {
        EventsByFilterSubscriber eventsByFilterSubscriber = eventsByFilterSubscribers.get(subscriberHandle);
        // A handle with no entry, e.g. after removal, is ignored.
        if (eventsByFilterSubscriber != null)
            eventsByFilterSubscriber.onEventsCountChanged(eventsCount);
    }

    public void addEventAttachmentsByFilterSubscriber(@NonNull EventAttachmentsByFilterSubscriber eventAttachmentsByFilterSubscriber, @NonNull EventAttachmentFilter eventAttachmentFilter)
    {
        int filterId = eventAttachmentsByFilterSubscriber.getSubscriberHandle();
        // Same keying and store-before-register order as addEventsByFilterSubscriber.
        eventAttachmentsByFilterSubscribers.put(filterId, eventAttachmentsByFilterSubscriber);
        try (BufferWriter bufferWriter = new BufferWriter(EventAttachmentFilterKt.getSize(eventAttachmentFilter)))
        {
            EventAttachmentFilterKt.writeEventAttachmentFilter(bufferWriter, eventAttachmentFilter);
            addNativeEventAttachmentsByFilterSubscriber(coreHandle, filterId, bufferWriter.getDirectBuffer());
        }
    }

    private native void addNativeEventAttachmentsByFilterSubscriber(long coreHandle, int subscriberHandle, ByteBuffer eventAttachmentFilter);

    public void removeEventAttachmentsByFilterSubscriber(int subscriberHandle)
    {
        // Same order as removeEventsByFilterSubscriber: the array first, then native.
        eventAttachmentsByFilterSubscribers.remove(subscriberHandle);
        removeNativeEventAttachmentsByFilterSubscriber(coreHandle, subscriberHandle);
    }

    private native void removeNativeEventAttachmentsByFilterSubscriber(long coreHandle, int subscriberHandle);

    /**
     * Looks up the attachment subscriber by handle and ignores handles that are no longer
     * registered.
     */
    private void notifyEventAttachmentsByFilterSubscriber_onEventAttachmentsCountChanged(int subscriberHandle, int eventAttachmentsCount)
    {
        EventAttachmentsByFilterSubscriber eventsByFilterSubscriber = eventAttachmentsByFilterSubscribers.get(subscriberHandle);
        if (eventsByFilterSubscriber != null)
            eventsByFilterSubscriber.onEventAttachmentsCountChanged(eventAttachmentsCount);
    }
}
