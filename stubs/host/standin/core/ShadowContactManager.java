/*
 * Stand-in for the natives of ContactManager (contacts of the native messaging core, built from the VPN
 * client's node database through the app's ContactsService): a Robolectric shadow serving them from CoreState
 * in the ContactInfo layout.
 */
package standin.core;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactType;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;

@Implements(value = ContactManager.class, isInAndroidSdk = false)
public class ShadowContactManager {

    private static List<Integer> properties(ByteBuffer buffer) {
        BufferReader r = Wire.in(buffer);
        List<Integer> list = new ArrayList<>();
        for (int n = r.readInt(1); n > 0; n--) list.add(r.readInt(1));
        return list;
    }

    @Implementation
    protected void addSubscriber(long handle,
            @ClassName("ru.meldator.vipnetconnectwrapper.contactManager.InternalContactSubscriber") Object subscriber, ByteBuffer added, ByteBuffer removed, ByteBuffer changed) {
        CoreState.get().contactSubscribers.add(subscriber);
    }

    @Implementation
    protected void removeSubscriber(long handle) {
        List<Object> subs = CoreState.get().contactSubscribers;
        if (!subs.isEmpty()) subs.remove(subs.size() - 1);
    }

    @Implementation
    protected void loadGroupChatContacts(long handle) {
        CoreState s = CoreState.get();
        s.run(s::refreshContacts);
    }

    @Implementation
    protected int loadContactInfo(long handle, ByteBuffer id, ByteBuffer properties, ByteBuffer contact) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Contact c = s.contactByKey(Wire.string(id));
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            Wire.contactInfo(Wire.out(contact), c, properties(properties), s);
            return Wire.OK;
        });
    }

    @Implementation
    protected int loadContactsInfo(long handle, ByteBuffer ids, ByteBuffer properties, ByteBuffer buffer, ArrayList<ContactInfo> list) {
        CoreState s = CoreState.get();
        List<ByteBuffer> records = s.tx(() -> {
            s.ensureContacts();
            List<Integer> props = properties(properties);
            List<Long> wanted = Wire.longList(ids);
            List<CoreState.Contact> contacts = new ArrayList<>();
            if (wanted.isEmpty()) {
                // all contacts but the user's own; external (SIP) ones only when their TYPE is asked for
                boolean external = props.contains(PropertyType.TYPE.ordinal());
                for (CoreState.Contact c : s.data.contacts.values()) {
                    if (!c.deleted && c.id != s.ownId && (external || c.type == ContactType.CONTACT.ordinal())) contacts.add(c);
                }
            } else {
                for (long id : wanted) {
                    CoreState.Contact c = s.data.contacts.get(id);
                    if (c != null) contacts.add(c);
                }
            }
            List<ByteBuffer> out = new ArrayList<>();
            for (CoreState.Contact c : contacts) {
                ByteBuffer b = ByteBuffer.allocateDirect(ContactInfo.MAX_SIZE);
                Wire.contactInfo(Wire.out(b), c, props, s);
                out.add(b);
            }
            return out;
        });
        for (ByteBuffer b : records) CoreState.collectContact(list, b);
        return Wire.OK;
    }

    @Implementation
    protected int changeAvatar(long handle, ByteBuffer preview, ByteBuffer avatar) {
        return CoreState.get().changeAvatar(Wire.string(preview), Wire.string(avatar));
    }

    @Implementation
    protected boolean isGroupChatAvailable(long handle) {
        CoreState s = CoreState.get();
        return s.tx(s::groupChatAvailable);
    }

    @Implementation
    protected int getServiceStatusCode(long handle) {
        CoreState s = CoreState.get();
        return s.tx(() -> s.groupChatAvailable() ? Wire.OK : Wire.code(ErrorCode.GROUP_CHAT_SERVER_UNAVAILABLE));
    }

    @Implementation
    protected int loadAvatarPreview(long handle, long id, ByteBuffer buffer) {
        return avatar(id, buffer, true);
    }

    @Implementation
    protected int loadAvatar(long handle, long id, ByteBuffer buffer) {
        return avatar(id, buffer, false);
    }

    private static int avatar(long id, ByteBuffer buffer, boolean preview) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            CoreState.Contact c = s.data.contacts.get(id);
            String path = c == null ? "" : preview ? c.avatarPreview : c.avatar;
            if (path.isEmpty() || !new java.io.File(path).isFile()) return Wire.code(ErrorCode.NOT_FOUND);
            Wire.out(buffer).writeString(path);
            return Wire.OK;
        });
    }

    @Implementation
    protected int setContactProperty(long handle, long id, ByteBuffer contact) {
        return CoreState.get().setContactProperty(id, contact);
    }

    @Implementation
    protected void checkContactStatus(long handle, ByteBuffer ids) {
        CoreState s = CoreState.get();
        s.run(() -> {
            for (long id : Wire.longList(ids)) {
                CoreState.Contact c = s.data.contacts.get(id);
                if (c != null) s.sendStatus(id, s.contactStatus(c));
            }
        });
    }

    @Implementation
    protected void addSubscriberOnContactStatus(long handle, long id,
            @ClassName("ru.meldator.vipnetconnectwrapper.contactManager.InternalContactStatusSubscriber") Object subscriber) {
        CoreState s = CoreState.get();
        s.run(() -> s.statusSubscribers.computeIfAbsent(id, k -> new ArrayList<>()).add(subscriber));
    }

    @Implementation
    protected void removeSubscriberOnContactStatus(long handle, long id) {
        CoreState s = CoreState.get();
        s.run(() -> {
            List<Object> subs = s.statusSubscribers.get(id);
            if (subs != null && !subs.isEmpty()) subs.remove(subs.size() - 1);
        });
    }

    @Implementation
    protected long getOwnContactId(long handle) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            s.ensureContacts();
            return s.ownId;
        });
    }
}
