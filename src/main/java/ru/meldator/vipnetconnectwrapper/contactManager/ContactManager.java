/*
 * Wraps a native contact core, addressed by coreHandle, behind Java methods that encode their
 * arguments into direct ByteBuffers and call a native function. Each int result is turned into an
 * ErrorCode, and any unexpected code throws ContactManagerException. Single contacts and avatar
 * names come back through a BufferReader, while contact lists come back in an ArrayList that the
 * native call fills. Events flow the other way: one InternalContactSubscriber is registered for
 * the whole core in the constructor and removed in close. Per-contact status listeners are
 * registered with the core lazily, one aggregate per id, under a lock chosen from that id.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

public class ContactManager {
    private static final String TAG = ContactManager.class.getSimpleName();
    /**
     * Passed as the first argument to every native call; it is set only in the constructor.
     */
    private long coreHandle;
    /**
     * Keyed by id & 0xFF, so the map never holds more than 256 entries, and entries are never
     * removed.
     */
    private ConcurrentHashMap<Long, Object> idLockMap;
    /**
     * An entry exists exactly while the core holds a status subscription for that id, which is
     * while at least one Java listener is attached.
     */
    private Map<Long, InternalContactStatusSubscriber> idStatusSubscriberMap;
    /**
     * Callers' ContactSubscribers are added to and removed from this one object rather than
     * registered with the core one by one.
     */
    private InternalContactSubscriber nativeSubscriber;

    /**
     * A null accessor is rejected, so only code holding a Core.Accessor can build an instance. The
     * core-wide subscriber is then registered at once, together with its added, removed and
     * changed buffers.
     */
    public ContactManager(Core.Accessor accessor, long coreHandle) {
        if (accessor == null) throw new IllegalArgumentException("Use Core.getContactManager() to create instance");
        this.coreHandle = coreHandle;
        this.idLockMap = new ConcurrentHashMap<>();
        this.idStatusSubscriberMap = new ConcurrentHashMap<>();
        this.nativeSubscriber = new InternalContactSubscriber();
        addSubscriber(coreHandle,
                nativeSubscriber,
                nativeSubscriber.getAddedBuffer(),
                nativeSubscriber.getRemovedBuffer(),
                nativeSubscriber.getChangedBuffer()
                );
    }

    /**
     * Only the core-wide subscriber is unregistered here; status subscriptions listed in
     * idStatusSubscriberMap are left as they are.
     */
    public void close(Core.Accessor accessor) {
        if (accessor == null) throw new IllegalArgumentException();
        removeSubscriber(coreHandle);
    }


    @Nullable
    public ContactInfo getContact(@NonNull String id, @NonNull PropertyType... properties) {
        Log.d(TAG, "getContact(" + id + "," + properties + ")");
        // This check runs before any buffer is built, so an empty properties array throws
        // IllegalArgumentException and never reaches the core.
        if (properties == null || properties.length == 0) throw new IllegalArgumentException("Properties array should have non-zero length");
        // The properties buffer holds one count followed by one ordinal per property, hence its
        // size of 1 + n. Two properties give three entries: the count 2 and the two ordinals.
        try (BufferWriter idWriter = new BufferWriter(id);
             BufferWriter propsWriter = new BufferWriter(1 + properties.length)) {
            propsWriter.writeInt(1, properties.length);
            for (int i = 0; i < properties.length; i++) propsWriter.writeInt(1, properties[i].ordinal());
            // The try blocks close both writers and the reader even when the error check below
            // throws.
            try (BufferReader contactReader = new BufferReader(ContactInfo.MAX_SIZE)) {
                ErrorCode error = ErrorCode.getInstance(loadContactInfo(coreHandle, idWriter.getDirectBuffer(), propsWriter.getDirectBuffer(), contactReader.getDirectBuffer()));
                // Every code other than OK, including a not-found code, throws instead of
                // returning null.
                if (error != ErrorCode.OK) throw new ContactManagerException("loadContactInfo(%s, %s) causes error: %s", id, properties, error);
                return contactReader.readContactInfo();
            }
        }
    }

    @Nullable
    public ContactInfo getContact(@NonNull String id) {
        Log.d(TAG, "getContact(" + id + ")");
        // This overload asks for every PropertyType including EXTERNAL, while the Long-id
        // overloads default to valuesWithoutEXTERNAL.
        return getContact(id, PropertyType.values());
    }

    @NonNull
    public List<ContactInfo> getContacts(@NonNull List<Long> ids, @NonNull PropertyType... properties) {
        Log.d(TAG, "getContacts(" + getIdsAsString(ids) + "," + properties + ")");
        // The native call fills this list, so an OK result with no matches gives an empty list,
        // never null.
        ArrayList<ContactInfo> list = new ArrayList<>();
        if (properties == null || properties.length == 0) throw new IllegalArgumentException("Properties array should have non-zero length");
        // Capacity grows by eight bytes per id, one long each. Three ids give 2 + 24 = 26.
        try (BufferWriter idsWriter = new BufferWriter(2 + ids.size() * 8)) {

            idsWriter.writeLongList(ids);

            try (BufferWriter propsWriter = new BufferWriter(1 + properties.length)) {
                propsWriter.writeInt(1, properties.length);
                for (int i = 0; i < properties.length; i++) propsWriter.writeInt(1, properties[i].ordinal());

                // A single MAX_SIZE scratch buffer travels with the list; addContact below takes a
                // list and a buffer of these same types.
                ByteBuffer contactsBuffer = ByteBuffer.allocateDirect(ContactInfo.MAX_SIZE);
                try {
                    ErrorCode error = ErrorCode.getInstance(loadContactsInfo(
                            coreHandle,
                            idsWriter.getDirectBuffer(),
                            propsWriter.getDirectBuffer(),
                            contactsBuffer,
                            list));
                    if (error != ErrorCode.OK) throw new ContactManagerException("loadContactsInfo(%s, %s) causes error: %s", ids, properties, error);
                } finally {
                    // The scratch buffer's position and limit are reset whether the call succeeded
                    // or threw.
                    contactsBuffer.clear();
                }
            }
        }
        return list;
    }

    @NonNull
    public List<ContactInfo> getContacts(@NonNull List<Long> ids) {
        Log.d(TAG, "getContacts(" + getIdsAsString(ids) + ")");
        return getContacts(ids, PropertyType.valuesWithoutEXTERNAL());
    }

    @NonNull
    public List<ContactInfo> getContacts() {
        Log.d(TAG, "getContacts()");
        // The whole-set requests pass an empty id list; getAllContacts differs only in also asking
        // for EXTERNAL properties.
        return getContacts(Collections.emptyList(), PropertyType.valuesWithoutEXTERNAL());
    }

    //все контакты, включая свойства внешних (EXTERNAL)
    @NonNull
    public List<ContactInfo> getAllContacts() {
        Log.d(TAG, "getAllContacts()");
        return getContacts(Collections.emptyList(), PropertyType.values());
    }

    @Nullable
    public ContactInfo getContact(Long id, @NonNull PropertyType... properties) {
        Log.d(TAG, "getContact(" + String.format("%08X", id) + "," + properties + ")");
        // Delegates to the list version with a one-element id list, then returns its first entry,
        // or null when the core returned none.
        List<ContactInfo> contactInfos = getContacts(Collections.singletonList(id), properties);
        return contactInfos == null || contactInfos.isEmpty() ? null : contactInfos.get(0);
    }

    @Nullable
    public ContactInfo getContact(Long id) {
        Log.d(TAG, "getContact(" + String.format("%08X", id) + ")");
        return getContact(id, PropertyType.valuesWithoutEXTERNAL());
    }

    //контакт по id, включая свойства внешних (EXTERNAL)
    @Nullable
    public ContactInfo getContactFromAllContacts(Long id) {
        Log.d(TAG, "getContact(" + String.format("%08X", id) + ")");
        return getContact(id, PropertyType.values());
    }

    @Nullable
    public String getAvatarPreview(long id) {
        Log.d(TAG, "getAvatarPreview(" + String.format("%08X", id) + ")");
        // The reply is a string read from a 1024-byte buffer. NOT_FOUND maps to null, so only the
        // other error codes throw.
        try (BufferReader nameReader = new BufferReader(1024)) {
            ErrorCode error = ErrorCode.getInstance(loadAvatarPreview(coreHandle, id, nameReader.getDirectBuffer()));
            if (error == ErrorCode.OK) return nameReader.readString();
            else if (error == ErrorCode.NOT_FOUND) return null;
            else throw new ContactManagerException("loadAvatarPreview(%08x) causes error: %s", id, error);
        }
    }

    public String getAvatar(long id) {
        Log.d(TAG, "getAvatar(" + String.format("%08X", id) + ")");
        // Uses the same OK / NOT_FOUND / error mapping as getAvatarPreview, but calls loadAvatar.
        try (BufferReader nameReader = new BufferReader(1024)) {
            ErrorCode error = ErrorCode.getInstance(loadAvatar(coreHandle, id, nameReader.getDirectBuffer()));
            if (error == ErrorCode.OK) return nameReader.readString();
            else if (error == ErrorCode.NOT_FOUND) return null;
            else throw new ContactManagerException("loadAvatar(%08x) causes error: %s", id, error);
        }
    }

    public void setAvatar(Context context, @NonNull String uri) {
        Log.d(TAG, "setAvatar(" + uri + ")");
        // Both sizes are generated from the same uri before anything goes to the core, so a
        // failure in either leaves the core's avatar unchanged.
        String previewPath = AvatarGenerator.generateAvatar(context, uri, AvatarType.PREVIEW);
        String avatarPath = AvatarGenerator.generateAvatar(context, uri, AvatarType.NORMAL);
        // When only one generation succeeded, that file is deleted before throwing, so a failed
        // call leaves no temporary file behind.
        if (previewPath == null || avatarPath == null) {
            if (previewPath != null) new File(previewPath).delete();
            if (avatarPath != null) new File(avatarPath).delete();
            throw new ContactManagerException("failed to generate avatar(s). See logs.");
        }
        Log.d(TAG,"Generated avatar : "+avatarPath+"; preview : "+previewPath);
        // The writers carry the two file paths, not image data, so the files must still exist
        // while changeAvatar runs.
        try (BufferWriter previewWriter = new BufferWriter(previewPath);
             BufferWriter avatarWriter = new BufferWriter(avatarPath)) {
            ErrorCode error = ErrorCode.getInstance(changeAvatar(coreHandle,
                    previewWriter.getDirectBuffer(),
                    avatarWriter.getDirectBuffer()));
            if (error != ErrorCode.OK) throw new ContactManagerException("changeAvatar(%s, %s) causes error: %s", previewPath, avatarPath, error);
        } finally {
            Log.d(TAG,"removing temp avatar files..");
            new File(previewPath).delete();
            new File(avatarPath).delete();
        }
    }

    public void deleteAvatar() {
        Log.d(TAG, "deleteAvatar()");
        // Reuses changeAvatar, with both path buffers built from empty strings instead of
        // generated files.
        try (BufferWriter previewWriter = new BufferWriter("");
             BufferWriter avatarWriter = new BufferWriter("")) {
            ErrorCode error = ErrorCode.getInstance(changeAvatar(coreHandle,
                    previewWriter.getDirectBuffer(),
                    avatarWriter.getDirectBuffer()));
            if (error != ErrorCode.OK) throw new ContactManagerException("deleteAvatar() causes error: %s", error);
        }
    }

    public void updateContact(long id, @NonNull ContactInfo contact) {
        Log.d(TAG, "updateContact(" + String.format("%08X", id) + "," + contact + ")");
        // Encodes the whole ContactInfo into a fresh MAX_SIZE direct buffer, then hands it to
        // setContactProperty for the given id.
        ByteBuffer buffer = ByteBuffer.allocateDirect(ContactInfo.MAX_SIZE);
        BufferWriter writer = new BufferWriter(buffer);
        writer.writeContactInfo(contact);
        ErrorCode error = ErrorCode.getInstance(
                setContactProperty(coreHandle, id, buffer));
        if (error != ErrorCode.OK) throw new ContactManagerException("updateContact(%08x, %s) causes error: %s", id, contact, error);
    }

    public void checkContactStatus(List<Long> ids) {
        Log.d(TAG, "checkContactStatus(" + getIdsAsString(ids) + ")");
        // Ids are encoded the same way as in getContacts. The native call returns nothing, so no
        // error can be raised here.
        try (BufferWriter idsWriter = new BufferWriter(2 + ids.size() * 8)) {
            idsWriter.writeLongList(ids);
            checkContactStatus(coreHandle, idsWriter.getDirectBuffer());
        }
    }

    public void loadGroupChatContacts() {
        Log.d(TAG, "loadGroupChatContacts()");
        loadGroupChatContacts(coreHandle);
    }

    public void addContactStatusSubscriber(long id, @NonNull ContactStatusSubscriber subscriber) {
        Log.d(TAG, "addContactStatusSubscriber(" + String.format("%08X", id) + ")");
        // Holding the per-id lock makes the lookup, the native registration and the map insert a
        // single step. Two threads adding the first listener for one id therefore cannot both
        // register it with the core.
        synchronized (getLock(id)) {
            InternalContactStatusSubscriber contactStatusSubscriber = idStatusSubscriberMap.get(id);
            if (contactStatusSubscriber == null) {
                // For the first listener of an id, the aggregate is built, given the listener,
                // registered with the core, and only then stored in the map.
                contactStatusSubscriber = new InternalContactStatusSubscriber(id);
                contactStatusSubscriber.add(subscriber);
                addSubscriberOnContactStatus(coreHandle, id, contactStatusSubscriber);
                idStatusSubscriberMap.put(id, contactStatusSubscriber);
            } else {
                // Later listeners join the existing aggregate without another native call.
                contactStatusSubscriber.add(subscriber);
            }
        }
    }

    public void removeContactStatusSubscriber(long id, @NonNull ContactStatusSubscriber subscriber) {
        Log.d(TAG, "removeContactStatusSubscriber(" + String.format("%08X", id) + ")");
        synchronized (getLock(id)) {
            InternalContactStatusSubscriber contactStatusSubscriber = idStatusSubscriberMap.get(id);
            // Removing a listener from an id that has none does nothing.
            if (contactStatusSubscriber == null) return;
            contactStatusSubscriber.remove(subscriber);
            // When the last listener leaves, the core subscription is dropped and the map entry
            // removed, so a later add starts again with a fresh registration.
            if (contactStatusSubscriber.size() == 0) {
                removeSubscriberOnContactStatus(coreHandle, id);
                idStatusSubscriberMap.remove(id);
            }
        }
    }

    public void addContactSubscriber(@NonNull ContactSubscriber subscriber) {
        Log.d(TAG, "addContactSubscriber()");
        // The listener only joins the core-wide subscriber; nothing new is registered with the
        // core.
        nativeSubscriber.add(subscriber);
    }

    public void removeContactSubscriber(@NonNull ContactSubscriber subscriber) {
        Log.d(TAG, "removeContactSubscriber()");
        nativeSubscriber.remove(subscriber);
    }

    public long getOwnContactId() {
        Log.d(TAG, "getOwnContactId()");
        return getOwnContactId(coreHandle);
    }

    public boolean isGroupChatAvailable() {
        Log.d(TAG, "isGroupChatAvailable()");
        return isGroupChatAvailable(coreHandle);
    }

    public int getServiceStatusCode() {
        Log.d(TAG, "getServiceStatusCode()");
        return getServiceStatusCode(coreHandle);
    }

    /**
     * Each native method takes the core handle first. Those returning int give a code that
     * ErrorCode.getInstance translates.
     */
    private native void addSubscriber(long nativeHandle,
                                      InternalContactSubscriber subscriber,
                                      ByteBuffer added,
                                      ByteBuffer removed,
                                      ByteBuffer changed
    );
    private native void removeSubscriber(long nativeHandle);
    private native void loadGroupChatContacts(long nativeHandle);
    private native int loadContactInfo(long nativeHandle, ByteBuffer id, ByteBuffer properties, ByteBuffer contact);
    private native int loadContactsInfo(long nativeHandle, ByteBuffer ids, ByteBuffer properties, ByteBuffer buffer, ArrayList<ContactInfo> list);
    private native int changeAvatar(long nativeHandle, ByteBuffer preview, ByteBuffer avatar);
    private native boolean isGroupChatAvailable(long nativeHandle);
    private native int getServiceStatusCode(long nativeHandle);
    private native int loadAvatarPreview(long nativeHandle, long id, ByteBuffer buffer);
    private native int loadAvatar(long nativeHandle, long id, ByteBuffer buffer);
    private native int setContactProperty(long nativeHandle, long id, ByteBuffer contact);
    private native void checkContactStatus(long nativeHandle, ByteBuffer ids);
    private native void addSubscriberOnContactStatus(long nativeHandle, long id, InternalContactStatusSubscriber subscriber);
    private native void removeSubscriberOnContactStatus(long nativeHandle, long id);
    private native long getOwnContactId(long nativeHandle);

    /**
     * Decodes one ContactInfo from buffer and appends it to list.
     */
    static void addContact(List<ContactInfo> list, ByteBuffer buffer) {
        list.add(new BufferReader(buffer).readContactInfo());
    }

    /**
     * Joins ids as upper-case hex of at least eight digits, comma separated. For example, [26,
     * 255] gives "0000001A,000000FF".
     */
    private static String getIdsAsString(List<Long> ids) {
        StringBuilder idsAsString = new StringBuilder();
        for (Long aLong : ids) {
            if (idsAsString.length() > 0) idsAsString.append(",");
            idsAsString.append(String.format("%08X", aLong));
        }
        return idsAsString.toString();
    }

    /**
     * putIfAbsent returns the stored lock when one exists, so every caller for a key gets the same
     * object; the fresh Object survives only for the first caller. For example, 0x1A2B and 0x3C2B
     * both use key 0x2B.
     */
    private Object getLock(long id) {
        Object object = new Object();
        //ids with the same lowest byte share one lock
        Object locObj = idLockMap.putIfAbsent(id & 0xFF, object);
        return locObj != null ? locObj : object;
    }

}
