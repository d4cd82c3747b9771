/*
 * Stand-in for the native messaging core (libvipnet_connect_core_android_wrapper on Qt), which cannot be had
 * here. One in-memory core per process, shared by the Robolectric shadows in this package (Shadow*): the
 * contacts it builds from the ContactsService the app hands to Core (the VPN client's node database), chats,
 * events, drafts, file transfers on disk in its working dir, the SIP account, settings, push registration,
 * the statistics database path, and backup/restore/erase of its own data. It answers in the byte layouts of
 * the wrapper (Wire) and calls the Java callbacks the real core calls. The other side of the network reaches
 * it through Peer and Network. The application status is computed from the inputs the app gives
 * (NativeStatusNotificator) and from the licence expiry the ContactsService reports: no licence is faked.
 */
package standin.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatFeature;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatManager;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.chatManager.DraftMessage;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactManager;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactStatus;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactType;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import ru.meldator.vipnetconnectwrapper.contactService.ContactsService;
import ru.meldator.vipnetconnectwrapper.contactService.CoreContact;
import ru.meldator.vipnetconnectwrapper.eventManager.EventFilter;
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;
import ru.meldator.vipnetconnectwrapper.eventManager.FileGroup;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;
import ru.meldator.vipnetconnectwrapper.helpers.BufferWriter;

public final class CoreState {
    private static volatile CoreState current = new CoreState();

    public static CoreState get() {
        return current;
    }

    /** A fresh core (the process started anew): drops all state and stops its network thread. */
    public static void reset() {
        CoreState old = current;
        current = new CoreState();
        old.stopNetwork();
    }

    /** Installs the core into the host: a fresh core, and the native library dir Android gives an installed app. */
    public static void install(Context context) {
        reset();
        android.content.pm.ApplicationInfo info = context.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            File lib = new File(context.getFilesDir().getParentFile(), "lib");
            lib.mkdirs();
            info.nativeLibraryDir = lib.getAbsolutePath();
        }
    }

    // ---- wire constants ------------------------------------------------------------------------
    static final int INCOMING_UNREAD = EventInfo.IncomingEventState.UNREAD.ordinal();
    static final int INCOMING_READ = EventInfo.IncomingEventState.READ.ordinal();
    static final int OUT_SENDING = EventInfo.OutgoingEventState.SENDING.ordinal();
    static final int OUT_SENT = EventInfo.OutgoingEventState.SENT.ordinal();
    static final int OUT_DELIVERED = EventInfo.OutgoingEventState.DELIVERED.ordinal();
    static final int OUT_READ = EventInfo.OutgoingEventState.READ.ordinal();
    static final int OUT_CANCELED = EventInfo.OutgoingEventState.CANCELED.ordinal();
    static final int T_CALL = EventInfo.EventType.CALL.value;
    static final int T_TEXT = EventInfo.EventType.TEXT_MESSAGE.value;
    static final int T_FILE = EventInfo.EventType.FILE_TRANSFER.value;
    static final int T_CREATED = EventInfo.EventType.CHAT_CREATED.value;
    static final int T_SUBJECT = EventInfo.EventType.CHAT_SUBJECT_CHANGED.value;
    static final int T_ENTERED = EventInfo.EventType.CHAT_PARTICIPANT_ENTERED.value;
    static final int T_LEFT = EventInfo.EventType.CHAT_PARTICIPANT_LEFT.value;
    static final int P2P = ChatType.P2P.ordinal(), GROUP = ChatType.GROUP.ordinal(), EXTERNAL = ChatType.EXTERNAL.ordinal();
    private static final Pattern MENTION = Pattern.compile("<mention id=\"([a-fA-F\\d]+)\"/>");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern LINK = Pattern.compile("(https?://|www\\.)[^\\s<>\"]+", Pattern.CASE_INSENSITIVE);

    // ---- model ---------------------------------------------------------------------------------
    static final class Contact implements Serializable {
        long id;
        int vipnetId;
        String name = "";
        String displayName = "";
        String statusText = "";
        String ip = "";
        String sipUri = "";
        String avatar = "";
        String avatarPreview = "";
        /** The version of the app the peer runs, as its app tells the core ("" until it has). */
        String appVersion = "";
        int type = ContactType.CONTACT.ordinal();
        boolean pinned;
        boolean deleted;

        String display() {
            return displayName.isEmpty() ? name : displayName;
        }
    }

    static final class Draft implements Serializable {
        String text = "";
        int type = DraftMessage.DraftType.NORMAL.ordinal();
        long eventId = -1;
        String filePath = "";
        String previewPath = "";
        long time;
    }

    static final class Chat implements Serializable {
        long id;
        int type;
        String subject = "";
        String avatarPath = "";
        List<Long> contactIds = new ArrayList<>();
        boolean pinned;
        long pinnedTime;
        boolean notifications = true;
        boolean closed;
        boolean deleted;
        long created;
        Draft draft = new Draft();
        final List<Long> events = new ArrayList<>();
    }

    static final class Event implements Serializable {
        long id;
        long chatId;
        long time;
        int type;
        long from;
        boolean outgoing;
        int inState;
        int outState;
        long originalEventId = -1;
        long originalFromContactId = -1;
        int flags;
        String text = "";
        final LinkedHashMap<Long, Integer> recipients = new LinkedHashMap<>();
        List<Long> mentions = new ArrayList<>();
        // file transfer
        String filePath = "";
        String previewPath = "";
        String mimeType = "";
        String fileName = "";
        String source = "";
        long size;
        long progress;
        int fileState;
        int displayType;
        int fileGroup;
        // group service events
        String subject = "";
        List<Long> participants = new ArrayList<>();
        // calls (driven by the calls stand-in)
        long callDuration;
        int callState;
        int callResult;
        int callEndReason;
        boolean callMuted;
        int callVideoState;

        boolean removed() {
            return (flags & EventInfo.FLAG_REMOVED) != 0;
        }
    }

    /** What a backup holds and erase clears: everything the core keeps about the user. */
    static final class Data implements Serializable {
        final Map<Long, Contact> contacts = new LinkedHashMap<>();
        final Map<Long, Chat> chats = new LinkedHashMap<>();
        final Map<Long, Event> events = new HashMap<>();
        long nextChatId = 0x100;
        long nextEventId = 0x1000;
        long nextExternalId = 0x100000000L;
        boolean stopFilesWhileTalking;
        byte[] sipProperties;
        boolean sipEnabled;
        String pushToken = "";
    }

    static final class Filter {
        long chatId = -1;
        final Set<Integer> types = new HashSet<>();
        int limit;
        long startFromId = -1;
        String text = "";
        int option;
        int chatTypes;
    }

    static final class AttachmentFilter {
        long chatId = -1;
        int limit;
        long startFromId = -1;
        String text = "";
        int group;
        long attachStartFromId = -1;
        boolean includeStart;
    }

    /** One attachment of an event: the file of a file event, or the n-th link of a text. */
    static final class Attachment {
        Event event;
        long attachmentId;
        /** Its number among the filter's attachments, newest first, from 1. */
        long row;
        String name;
        String path;
        String mime;
        long size;
        String preview;
        int group;
    }

    private static final class CountSubscriber {
        final Object manager;
        final int handle;
        final Filter filter;
        final AttachmentFilter attachmentFilter;
        int last = -1;

        CountSubscriber(Object manager, int handle, Filter filter, AttachmentFilter attachmentFilter) {
            this.manager = manager;
            this.handle = handle;
            this.filter = filter;
            this.attachmentFilter = attachmentFilter;
        }
    }

    // ---- state ---------------------------------------------------------------------------------
    Data data = new Data();
    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    private Context context;
    File workDir;
    long handle;
    ContactsService contactsService;
    long ownId = -1;
    private boolean contactsLoaded;
    boolean channelAvailable;
    boolean vipnetActive;
    boolean networkActive = true;
    private int lastStatus = Integer.MIN_VALUE;
    boolean inCall;
    final Map<Long, Boolean> peerOffline = new HashMap<>();
    final Map<Long, Long> peerTypingAt = new java.util.concurrent.ConcurrentHashMap<>();
    final Set<Long> activeTransfers = new HashSet<>();
    private ScheduledExecutorService network;
    int sipStatus;
    int sipError;
    int pushes;

    // subscribers (the Java objects the callbacks go to)
    Object coreObject;
    boolean dataWorkSubscribed;
    private volatile Thread dataWork;
    final List<Object> chatSubscribers = new CopyOnWriteArrayList<>();
    final Map<Long, List<Object>> eventSubscribers = new HashMap<>();
    final List<Object> contactSubscribers = new CopyOnWriteArrayList<>();
    final Map<Long, List<Object>> statusSubscribers = new HashMap<>();
    private final List<CountSubscriber> countSubscribers = new ArrayList<>();
    final List<Object> sipSubscribers = new CopyOnWriteArrayList<>();

    // ---- transactions: state changes under one lock, callbacks after it is released -------------
    <T> T tx(Supplier<T> body) {
        List<Runnable> run = null;
        T result;
        synchronized (lock) {
            boolean outer = !inTx;
            inTx = true;
            try {
                result = body.get();
            } catch (RuntimeException | Error e) {
                if (outer) pending.clear();
                throw e;
            } finally {
                if (outer) inTx = false;
            }
            if (outer) {
                run = new ArrayList<>(pending);
                pending.clear();
            }
        }
        if (run != null) {
            for (Runnable r : run) r.run();
        }
        return result;
    }

    private boolean inTx;

    void run(Runnable body) {
        tx(() -> {
            body.run();
            return null;
        });
    }

    /** Queues a callback into Java; it runs once the outermost transaction releases the lock. */
    void emit(Runnable callback) {
        pending.add(callback);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---- open / status -------------------------------------------------------------------------
    long open(Context context, String dirPath) {
        return tx(() -> {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            workDir = new File(dirPath);
            if (!workDir.isDirectory() && !workDir.mkdirs()) return 0L;
            if (handle == 0) handle = 0x5EED0000L + (System.nanoTime() & 0xFFFF) + 1;
            log("open " + dirPath);
            refreshContacts();
            return handle;
        });
    }

    /** The application status code, from the app's inputs and the licence the VPN client reports. */
    int status() {
        if (workDir == null) return Wire.code(ErrorCode.INVALID_STATE);
        if (!channelAvailable || contactsService == null) {
            return Wire.code(ErrorCode.ANDROID_VIPNET_CLIENT_NOT_INSTALLED);
        }
        long expiry = safe(() -> contactsService.getLicenceExpiryDate(), -1L);
        if (expiry < 0) return Wire.code(ErrorCode.CLIENT_NOT_RUNNING);
        if (expiry == 0) return Wire.code(ErrorCode.APP_LICENSE_NOT_AVAILABLE);
        if (expiry < System.currentTimeMillis()) return Wire.code(ErrorCode.APP_LICENSE_EXPIRED);
        if (!vipnetActive) return Wire.code(ErrorCode.CLIENT_NOT_RUNNING);
        if (!networkActive) return Wire.code(ErrorCode.NETWORK_DISABLED);
        if (ownId == -1) return Wire.code(ErrorCode.VIPNET_CONNECTION_ERROR);
        return Wire.OK;
    }

    /** The transport works: the VPN client answers, its VPN runs and the device has a network. */
    boolean connected() {
        return workDir != null && channelAvailable && vipnetActive && networkActive;
    }

    void inputsChanged() {
        int status = status();
        if (status != lastStatus) {
            lastStatus = status;
            log("status " + status);
            Object core = coreObject;
            if (core != null) emit(() -> Wire.call(core, "onStatusChanged", status));
        }
        if (connected()) flushOutgoing();
        for (long id : new ArrayList<>(data.contacts.keySet())) statusMaybeChanged(id);
        // an enabled SIP account registers once the network reaches its server (and loses it with the network)
        register();
    }

    private final Map<Long, Integer> lastContactStatus = new HashMap<>();

    static <T> T safe(Supplier<T> call, T fallback) {
        try {
            T v = call.get();
            return v == null ? fallback : v;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    void log(String line) {
        if (workDir == null) return;
        File logs = new File(workDir, "logs");
        logs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logs, "core.log"), true)) {
            out.write((System.currentTimeMillis() + " " + line + "\n").getBytes("UTF-8"));
        } catch (IOException ignored) {
            // the log is best effort, as in the native core
        }
    }

    // ---- contacts ------------------------------------------------------------------------------
    static String ip(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /** Re-reads the node database through the ContactsService and reports what changed. */
    void refreshContacts() {
        ContactsService cs = contactsService;
        if (cs == null) return;
        CoreContact own = safe(cs::getAccountContact, null);
        if (own == null) return;
        Set<Integer> servers = new HashSet<>();
        for (Supplier<CoreContact> s : List.<Supplier<CoreContact>>of(cs::getCoordinatorServer,
                cs::getPushNotificationServer, cs::getGroupChatServer)) {
            CoreContact c = safe(s, null);
            if (c != null) servers.add(c.id);
        }
        Map<Long, CoreContact> nodes = new LinkedHashMap<>();
        int offset = 0;
        while (true) {
            final int from = offset;
            int count = safe(() -> cs.query(from, 100), -1);
            if (count <= 0) break;
            for (int i = 0; i < count; i++) {
                CoreContact c = safe(cs::next, null);
                if (c == null || c.id == own.id || servers.contains(c.id)) continue;
                if (!safe(() -> cs.isContactRegistered(c.id), false)) continue;
                nodes.put(c.id & 0xFFFFFFFFL, c);
            }
            if (count < 100) break;
            offset += count;
        }
        contactsLoaded = true;
        long oldOwn = ownId;
        ownId = own.id & 0xFFFFFFFFL;
        Contact me = data.contacts.get(ownId);
        boolean ownChanged = me == null || !me.name.equals(own.name == null ? "" : own.name);
        nodes.put(ownId, own);
        List<Long> added = new ArrayList<>();
        List<Long> removed = new ArrayList<>();
        List<Contact> changed = new ArrayList<>();
        for (CoreContact node : nodes.values()) {
            long id = node.id & 0xFFFFFFFFL;
            Contact c = data.contacts.get(id);
            String name = node.name == null ? "" : node.name;
            if (c == null || c.deleted) {
                if (c == null) {
                    c = new Contact();
                    data.contacts.put(id, c);
                }
                c.id = id;
                c.deleted = false;
                if (id != ownId) added.add(id);
            } else if (!c.name.equals(name) || !c.ip.equals(ip(node.ip))) {
                changed.add(c);
            }
            c.vipnetId = node.id;
            c.name = name;
            c.ip = ip(node.ip);
        }
        for (Contact c : data.contacts.values()) {
            if (c.type == ContactType.CONTACT.ordinal() && !c.deleted && !nodes.containsKey(c.id)) {
                c.deleted = true;
                removed.add(c.id);
            }
        }
        // the own account is the core's status subscribers' business, whoever watches the contacts
        if (oldOwn != -1 && oldOwn != ownId) ownAccountChanged(PropertyType.ID, PropertyType.CONTACT_NAME, PropertyType.DISPLAY_NAME);
        else if (ownChanged && oldOwn != -1) ownAccountChanged(PropertyType.CONTACT_NAME, PropertyType.DISPLAY_NAME);
        if (contactSubscribers.isEmpty()) return;
        if (!added.isEmpty()) contactsCallback("onContactsAdded", idList(added));
        if (!removed.isEmpty()) contactsCallback("onContactsRemoved", idList(removed));
        if (!changed.isEmpty()) contactsChanged(changed);
    }

    void ensureContacts() {
        if (!contactsLoaded) refreshContacts();
    }

    static ByteBuffer idList(List<Long> ids) {
        return Wire.fresh(2 + 8 * ids.size(), w -> w.writeLongList(ids));
    }

    private void contactsCallback(String name, ByteBuffer buffer) {
        for (Object s : contactSubscribers) emit(() -> Wire.call(s, name, buffer.duplicate()));
    }

    void contactsChanged(List<Contact> changed) {
        List<Integer> all = allProperties();
        ByteBuffer b = ByteBuffer.allocateDirect(2 + changed.size() * ContactInfoSize());
        BufferWriter w = new BufferWriter(b);
        w.writeInt(2, changed.size());
        for (Contact c : changed) Wire.contactInfo(w, c, all, this);
        contactsCallback("onContactsChanged", b);
    }

    static int ContactInfoSize() {
        return ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo.MAX_SIZE;
    }

    static List<Integer> allProperties() {
        List<Integer> all = new ArrayList<>();
        for (PropertyType p : PropertyType.values()) all.add(p.ordinal());
        return all;
    }

    void ownAccountChanged(PropertyType... types) {
        Object core = coreObject;
        if (core == null) return;
        ByteBuffer b = Wire.fresh(1 + types.length, w -> {
            w.writeInt(1, types.length);
            for (PropertyType t : types) w.writeInt(1, t.ordinal());
        });
        emit(() -> Wire.call(core, "onOwnAccountChanged", b));
    }

    int contactStatus(Contact c) {
        if (c.id == ownId) return connected() ? ContactStatus.AVAILABLE.ordinal() : ContactStatus.UNKNOWN.ordinal();
        if (c.deleted) return ContactStatus.INVALID.ordinal();
        if (c.type != ContactType.CONTACT.ordinal() || !connected() || peerOffline.getOrDefault(c.id, false)) {
            return ContactStatus.UNKNOWN.ordinal();
        }
        return ContactStatus.AVAILABLE.ordinal();
    }

    void statusMaybeChanged(long id) {
        Contact c = data.contacts.get(id);
        if (c == null) return;
        int status = contactStatus(c);
        Integer old = lastContactStatus.put(id, status);
        if (old != null && old != status) sendStatus(id, status);
    }

    void sendStatus(long id, int status) {
        List<Object> subs = statusSubscribers.get(id);
        if (subs == null) return;
        for (Object s : new ArrayList<>(subs)) emit(() -> Wire.call(s, "onStatusChanged", status));
    }

    String property(Contact c, int p) {
        PropertyType type = PropertyType.values()[p];
        switch (type) {
            case ID: return Long.toHexString(c.id);
            case DISPLAY_NAME: return c.display();
            case CONTACT_NAME: return c.name;
            case PINNED: return c.pinned ? "1" : "0";
            case STATUS: return Integer.toString(contactStatus(c));
            case STATUS_TEXT: return c.statusText;
            case IP: return c.type == ContactType.CONTACT.ordinal() ? c.ip : null;
            case DELETED: return c.deleted ? "1" : "0";
            case APP_VERSION: return c.type == ContactType.CONTACT.ordinal() && !c.appVersion.isEmpty() ? c.appVersion : null;
            case DOMAIN: return c.sipUri.contains("@") ? c.sipUri.substring(c.sipUri.indexOf('@') + 1) : "";
            case TYPE: return Integer.toString(c.type);
            case FEATURE_LIST:
                return c.type == ContactType.CONTACT.ordinal()
                        ? "{\"call\":\"1\",\"chat\":\"1\",\"file_transfer\":\"1\",\"group_chat\":\"" + (groupChatAvailable() ? 1 : 0) + "\"}"
                        : "{\"call\":\"1\"}";
            case AVATAR: return c.avatar.isEmpty() ? null : c.avatar;
            case AVATAR_PREVIEW: return c.avatarPreview.isEmpty() ? null : c.avatarPreview;
            case GROUP_CHAT_SUPPORTED: return c.type == ContactType.CONTACT.ordinal() && groupChatAvailable() ? "1" : "0";
            case SIP_URI: return c.sipUri.isEmpty() ? null : c.sipUri;
            case VIPNET_ID: return c.type == ContactType.CONTACT.ordinal() ? String.format("%08x", c.vipnetId) : null;
            default: return null;
        }
    }

    boolean groupChatAvailable() {
        return contactsService != null && safe(contactsService::getGroupChatServer, null) != null;
    }

    /** A contact by hex id, or by SIP address (find or create the external SIP contact). */
    Contact contactByKey(String key) {
        ensureContacts();
        String k = key.trim();
        if (k.matches("[0-9a-fA-F]{1,16}")) {
            Contact c = data.contacts.get(Long.parseUnsignedLong(k, 16));
            if (c != null) return c;
        }
        if (k.isEmpty()) return null;
        String uri = k.startsWith("sip:") ? k : "sip:" + k;
        for (Contact c : data.contacts.values()) {
            if (uri.equalsIgnoreCase(c.sipUri)) return c;
        }
        Contact c = new Contact();
        c.id = data.nextExternalId++;
        c.type = ContactType.SIP.ordinal();
        c.sipUri = uri;
        c.name = uri.substring(4);
        data.contacts.put(c.id, c);
        return c;
    }

    // ---- contact changes -------------------------------------------------------------------------
    int setContactProperty(long id, ByteBuffer buffer) {
        return tx(() -> {
            ensureContacts();
            Contact c = data.contacts.get(id);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            BufferReader r = Wire.in(buffer);
            List<PropertyType> changed = new ArrayList<>();
            for (int n = r.readInt(1); n > 0; n--) {
                PropertyType type = PropertyType.values()[r.readInt(1)];
                String value = r.readString();
                switch (type) {
                    case DISPLAY_NAME:
                        c.displayName = value;
                        break;
                    case PINNED:
                        c.pinned = "1".equals(value);
                        break;
                    case STATUS_TEXT:
                        // a peer's own text comes back unchanged with the rest of its ContactInfo; changing it is refused
                        if (id != ownId && value.equals(c.statusText)) continue;
                        if (id != ownId) return Wire.code(ErrorCode.INVALID_ARG);
                        c.statusText = value;
                        break;
                    default:
                        continue; // read-only properties (id, ip, status, ...) are the core's own
                }
                changed.add(type);
            }
            if (changed.isEmpty()) return Wire.OK;
            if (id == ownId) ownAccountChanged(changed.toArray(new PropertyType[0]));
            if (!contactSubscribers.isEmpty()) contactsChanged(Collections.singletonList(c));
            for (Chat chat : data.chats.values()) if (!chat.deleted && chat.type != GROUP && chat.contactIds.contains(id)) chatChanged(chat);
            return Wire.OK;
        });
    }

    /** The user's own avatar: both images are copied into the working dir; two empty paths delete it. */
    int changeAvatar(String preview, String avatar) {
        return tx(() -> {
            ensureContacts();
            Contact me = data.contacts.get(ownId);
            if (me == null) return Wire.code(ErrorCode.INVALID_STATE);
            File dir = new File(workDir, "avatars");
            dir.mkdirs();
            if (!me.avatar.isEmpty()) new File(me.avatar).delete();
            if (!me.avatarPreview.isEmpty()) new File(me.avatarPreview).delete();
            me.avatar = "";
            me.avatarPreview = "";
            if (!preview.isEmpty() || !avatar.isEmpty()) {
                File p = new File(preview), a = new File(avatar);
                if (!p.isFile() || !a.isFile()) return Wire.code(ErrorCode.NOT_FOUND);
                long stamp = System.currentTimeMillis();
                File pc = new File(dir, "own_preview_" + stamp + "_" + p.getName());
                File ac = new File(dir, "own_avatar_" + stamp + "_" + a.getName());
                try {
                    java.nio.file.Files.copy(p.toPath(), pc.toPath());
                    java.nio.file.Files.copy(a.toPath(), ac.toPath());
                } catch (IOException e) {
                    return Wire.code(ErrorCode.DB_UPDATE_FAILED);
                }
                me.avatar = ac.getAbsolutePath();
                me.avatarPreview = pc.getAbsolutePath();
            }
            for (Object s : contactSubscribers) {
                emit(() -> Wire.call(s, "onContactAvatarChanged", ownId));
                emit(() -> Wire.call(s, "onContactAvatarPreviewChanged", ownId));
            }
            ownAccountChanged(PropertyType.AVATAR, PropertyType.AVATAR_PREVIEW);
            if (!contactSubscribers.isEmpty()) contactsChanged(Collections.singletonList(me));
            return Wire.OK;
        });
    }

    // ---- chats ---------------------------------------------------------------------------------
    String chatName(Chat c) {
        if (c.type == GROUP) return c.subject;
        Contact peer = c.contactIds.isEmpty() ? null : data.contacts.get(c.contactIds.get(0));
        return peer == null ? "" : peer.display();
    }

    List<Integer> features(Chat c) {
        List<Integer> f = new ArrayList<>();
        if (c.type == P2P) {
            f.add(ChatFeature.CALL.ordinal());
            f.add(ChatFeature.FILE_TRANSFER.ordinal());
            f.add(ChatFeature.VIDEO_CALL.ordinal());
        } else if (c.type == GROUP) {
            if (!c.closed) f.add(ChatFeature.FILE_TRANSFER.ordinal());
        } else if (c.type == EXTERNAL) {
            f.add(ChatFeature.EXTERNAL_CALL.ordinal());
        }
        return f;
    }

    List<Event> events(Chat c) {
        List<Event> list = new ArrayList<>();
        for (long id : c.events) {
            Event e = data.events.get(id);
            if (e != null) list.add(e);
        }
        return list;
    }

    long lastEventId(Chat c) {
        return c.events.isEmpty() ? -1 : c.events.get(c.events.size() - 1);
    }

    boolean isUnread(Event e) {
        return !e.outgoing && e.inState == INCOMING_UNREAD && !e.removed();
    }

    boolean mentionsMe(Event e) {
        if (e.mentions.contains(ownId)) return true;
        Matcher m = MENTION.matcher(e.text);
        while (m.find()) {
            if (Long.parseUnsignedLong(m.group(1), 16) == ownId) return true;
        }
        return false;
    }

    boolean repliesToMe(Event e) {
        if ((e.flags & EventInfo.FLAG_CITATION) == 0) return false;
        Event cited = data.events.get(e.originalEventId);
        return cited != null && cited.outgoing;
    }

    int unread(Chat c) {
        int n = 0;
        for (Event e : events(c)) if (isUnread(e)) n++;
        return n;
    }

    int unreadMentions(Chat c) {
        int n = 0;
        for (Event e : events(c)) if (isUnread(e) && mentionsMe(e)) n++;
        return n;
    }

    int unreadReplies(Chat c) {
        int n = 0;
        for (Event e : events(c)) if (isUnread(e) && repliesToMe(e)) n++;
        return n;
    }

    long activity(Chat c) {
        Event last = data.events.get(lastEventId(c));
        return Math.max(c.created, last == null ? 0 : last.time);
    }

    /** Live chats, most recent activity first. */
    List<Chat> chatList() {
        List<Chat> list = new ArrayList<>();
        for (Chat c : data.chats.values()) if (!c.deleted) list.add(c);
        list.sort(Comparator.comparingLong(this::activity).thenComparingLong(c -> c.id).reversed());
        return list;
    }

    /** A page of count chats (0 = all) after the chat startFrom (-1 = from the first). */
    static List<Chat> page(List<Chat> chats, int count, long startFrom) {
        int from = 0;
        if (startFrom != -1) {
            for (int i = 0; i < chats.size(); i++) {
                if (chats.get(i).id == startFrom) {
                    from = i + 1;
                    break;
                }
            }
        }
        int to = count <= 0 ? chats.size() : Math.min(chats.size(), from + count);
        return from >= to ? new ArrayList<>() : new ArrayList<>(chats.subList(from, to));
    }

    ByteBuffer chatBuffer(Chat c) {
        ByteBuffer b = ByteBuffer.allocateDirect(ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo.MAX_SIZE);
        Wire.chatInfo(new BufferWriter(b), c, this);
        return b;
    }

    void chatChanged(Chat c) {
        ByteBuffer b = chatBuffer(c);
        for (Object s : chatSubscribers) emit(() -> Wire.call(s, "onChatChanged", b.duplicate()));
        for (Object s : eventSubscribersOf(c.id)) emit(() -> Wire.call(s, "onChatChanged", b.duplicate()));
    }

    void countsChanged(Chat c) {
        int unread = unread(c), mentions = unreadMentions(c), replies = unreadReplies(c);
        List<Object> all = new ArrayList<>(chatSubscribers);
        all.addAll(eventSubscribersOf(c.id));
        for (Object s : all) {
            emit(() -> Wire.call(s, "onUnreadEventsCountChanged", c.id, unread));
            emit(() -> Wire.call(s, "onUnreadMentionEventsCountChanged", c.id, mentions));
            emit(() -> Wire.call(s, "onUnreadReplyEventsCountChanged", c.id, replies));
        }
    }

    List<Object> eventSubscribersOf(long chatId) {
        List<Object> subs = eventSubscribers.get(chatId);
        return subs == null ? Collections.emptyList() : new ArrayList<>(subs);
    }

    static ByteBuffer eventBuffer(Event e) {
        return Wire.fresh(EventInfo.MAX_SIZE, w -> Wire.eventInfo(w, e));
    }

    /** A new event in a chat: the callbacks the core makes for it. */
    void added(Chat c, Event e) {
        ByteBuffer b = eventBuffer(e);
        for (Object s : chatSubscribers) emit(() -> Wire.call(s, "onNewEventReceived", c.id, b.duplicate()));
        for (Object s : eventSubscribersOf(c.id)) emit(() -> Wire.call(s, "onNewEventReceived", c.id, b.duplicate()));
        lastEventChanged(c);
        if (!e.outgoing) countsChanged(c);
        chatChanged(c);
        countSubscribersChanged();
    }

    void lastEventChanged(Chat c) {
        Event last = data.events.get(lastEventId(c));
        if (last == null) return;
        ByteBuffer b = eventBuffer(last);
        for (Object s : chatSubscribers) emit(() -> Wire.call(s, "onLastEventChanged", c.id, b.duplicate()));
    }

    /** A changed event (text edited, removed, file progress, read): the update callbacks. */
    void updated(Event e) {
        Chat c = data.chats.get(e.chatId);
        if (c == null) return;
        ByteBuffer b = eventBuffer(e);
        for (Object s : chatSubscribers) emit(() -> Wire.call(s, "onChatEventUpdated", c.id, b.duplicate()));
        for (Object s : eventSubscribersOf(c.id)) emit(() -> Wire.call(s, "onChatEventUpdated", c.id, b.duplicate()));
        if (e.id == lastEventId(c)) lastEventChanged(c);
    }

    void outStateChanged(Event e) {
        ByteBuffer b = eventBuffer(e);
        int state = e.outState;
        for (Object s : chatSubscribers) emit(() -> Wire.call(s, "onOutgoingEventStateChanged", e.chatId, b.duplicate(), state));
        for (Object s : eventSubscribersOf(e.chatId)) emit(() -> Wire.call(s, "onOutgoingEventStateChanged", e.id, state));
    }

    /** The overall state of an outgoing event from its per-recipient states. */
    static int overall(Event e) {
        if (e.outState == OUT_CANCELED) return OUT_CANCELED;
        if (e.recipients.isEmpty()) return e.outState;
        int read = 0, delivered = 0, sending = 0;
        for (int s : e.recipients.values()) {
            if (s == OUT_READ) read++;
            else if (s == OUT_DELIVERED) delivered++;
            else if (s == OUT_SENDING) sending++;
        }
        int n = e.recipients.size();
        if (sending == n) return OUT_SENDING;
        if (read == n) return OUT_READ;
        if (read > 0) {
            return read + delivered == n ? EventInfo.OutgoingEventState.PARTIALLY_READ.ordinal()
                    : EventInfo.OutgoingEventState.PARTIALLY_DELIVERED_PARTIALLY_READ.ordinal();
        }
        if (delivered == n) return OUT_DELIVERED;
        if (delivered > 0) return EventInfo.OutgoingEventState.PARTIALLY_DELIVERED.ordinal();
        return OUT_SENT;
    }

    void setRecipientState(Event e, long contactId, int state) {
        Integer old = e.recipients.get(contactId);
        if (old == null || old >= state) return;
        e.recipients.put(contactId, state);
        int overall = overall(e);
        if (overall != e.outState) {
            e.outState = overall;
            outStateChanged(e);
            countSubscribersChanged();
        }
    }

    boolean reachable(long contactId) {
        Contact c = data.contacts.get(contactId);
        return connected() && c != null && !c.deleted && c.type == ContactType.CONTACT.ordinal()
                && !peerOffline.getOrDefault(contactId, false);
    }

    /** Sends what waits for the network and delivers it to the peers that are reachable. */
    void flushOutgoing() {
        if (!connected()) return;
        for (Chat c : data.chats.values()) {
            for (Event e : events(c)) {
                if (!e.outgoing || e.removed() || e.outState == OUT_CANCELED) continue;
                if (e.type == T_FILE && e.fileState != fileState(FileMessageInfo.FileState.FINISHED_SUCCESSFULLY)) {
                    continue;
                }
                for (long id : new ArrayList<>(e.recipients.keySet())) {
                    setRecipientState(e, id, OUT_SENT);
                    if (reachable(id)) setRecipientState(e, id, OUT_DELIVERED);
                }
            }
        }
    }

    // ---- events --------------------------------------------------------------------------------
    Event newEvent(Chat c, int type, long from, boolean outgoing) {
        Event e = new Event();
        e.id = data.nextEventId++;
        e.chatId = c.id;
        e.time = now();
        e.type = type;
        e.from = from;
        e.outgoing = outgoing;
        boolean message = type == T_TEXT || type == T_FILE;
        e.inState = outgoing ? EventInfo.IncomingEventState.UNDEFINED.ordinal() : message ? INCOMING_UNREAD : INCOMING_READ;
        e.outState = outgoing && message ? OUT_SENDING : EventInfo.OutgoingEventState.UNDEFINED.ordinal();
        if (outgoing && message) {
            for (long id : c.contactIds) e.recipients.put(id, OUT_SENDING);
        }
        data.events.put(e.id, e);
        c.events.add(e.id);
        if (c.deleted && !outgoing) c.deleted = false;
        return e;
    }

    /** The user's text into a chat (the peers get it as soon as the network delivers it). */
    int sendText(long chatId, String text, List<Long> mentions, long citeId, ByteBuffer out) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null || c.deleted) return Wire.code(ErrorCode.NOT_FOUND);
            if (c.closed) return Wire.code(ErrorCode.INVALID_STATE);
            if (c.type == EXTERNAL) return Wire.code(ErrorCode.NOT_IMPLEMENTED);
            Event cited = citeId == -1 ? null : data.events.get(citeId);
            if (citeId != -1 && cited == null) return Wire.code(ErrorCode.NOT_FOUND);
            Event e = newEvent(c, T_TEXT, ownId, true);
            e.text = text;
            e.mentions = new ArrayList<>(mentions);
            cite(e, cited);
            Wire.eventInfo(Wire.out(out), e);
            added(c, e);
            flushOutgoing();
            return Wire.OK;
        });
    }

    static void cite(Event e, Event cited) {
        if (cited == null) return;
        e.flags |= EventInfo.FLAG_CITATION;
        e.originalEventId = cited.id;
        e.originalFromContactId = cited.from;
    }

    int forward(long chatId, List<Long> ids) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null || c.deleted) return Wire.code(ErrorCode.NOT_FOUND);
            if (c.closed) return Wire.code(ErrorCode.INVALID_STATE);
            for (long id : ids) {
                Event src = data.events.get(id);
                if (src == null || src.removed() || (src.type != T_TEXT && src.type != T_FILE)) {
                    return Wire.code(ErrorCode.INVALID_ARG);
                }
            }
            for (long id : ids) {
                Event src = data.events.get(id);
                Event e = newEvent(c, src.type, ownId, true);
                e.text = src.text;
                e.originalEventId = src.originalFromContactId != -1 && (src.flags & EventInfo.FLAG_CITATION) == 0
                        ? src.originalEventId : src.id;
                e.originalFromContactId = src.originalFromContactId != -1 && (src.flags & EventInfo.FLAG_CITATION) == 0
                        ? src.originalFromContactId : src.from;
                if (src.type == T_FILE) {
                    copyFile(src, e);
                    e.filePath = src.filePath;
                    e.fileState = src.fileState == fileState(FileMessageInfo.FileState.FINISHED_SUCCESSFULLY)
                            ? src.fileState : fileState(FileMessageInfo.FileState.FAILED_NOT_FOUND);
                    e.progress = e.size;
                }
                added(c, e);
            }
            flushOutgoing();
            return Wire.OK;
        });
    }

    static void copyFile(Event from, Event to) {
        to.fileName = from.fileName;
        to.mimeType = from.mimeType;
        to.size = from.size;
        to.previewPath = from.previewPath;
        to.displayType = from.displayType;
        to.fileGroup = from.fileGroup;
    }

    int edit(long eventId, String text, List<Long> mentions) {
        return tx(() -> {
            Event e = data.events.get(eventId);
            if (e == null) return Wire.code(ErrorCode.NOT_FOUND);
            if (!editable(e)) return Wire.code(ErrorCode.INVALID_STATE);
            e.text = text;
            e.mentions = new ArrayList<>(mentions);
            e.flags |= EventInfo.FLAG_EDITED;
            updated(e);
            countSubscribersChanged();
            return Wire.OK;
        });
    }

    boolean editable(Event e) {
        Chat c = data.chats.get(e.chatId);
        boolean forwarded = (e.flags & EventInfo.FLAG_CITATION) == 0 && e.originalFromContactId != -1;
        return e.outgoing && e.type == T_TEXT && !e.removed() && !forwarded && c != null && !c.closed;
    }

    /** Deletes events: locally they vanish from this core; for all, each copy shows them as removed. */
    int delete(long chatId, List<Long> ids, boolean forAll) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            for (long id : ids) {
                Event e = data.events.get(id);
                if (e == null || e.chatId != chatId) return Wire.code(ErrorCode.NOT_FOUND);
                if (forAll && !e.outgoing) return Wire.code(ErrorCode.INVALID_ARG);
            }
            for (long id : ids) {
                Event e = data.events.get(id);
                if (forAll) {
                    removeForAll(e);
                } else {
                    activeTransfers.remove(id);
                    data.events.remove(id);
                    c.events.remove(id);
                }
            }
            if (!forAll) {
                lastEventChanged(c);
                countsChanged(c);
                chatChanged(c);
                countSubscribersChanged();
            }
            return Wire.OK;
        });
    }

    void removeForAll(Event e) {
        e.flags |= EventInfo.FLAG_REMOVED;
        e.text = "";
        activeTransfers.remove(e.id);
        updated(e);
        Chat c = data.chats.get(e.chatId);
        if (c != null && !e.outgoing) countsChanged(c);
        countSubscribersChanged();
    }

    int deleteAll(long chatId) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            for (long id : c.events) {
                data.events.remove(id);
                activeTransfers.remove(id);
            }
            c.events.clear();
            countsChanged(c);
            chatChanged(c);
            countSubscribersChanged();
            return Wire.OK;
        });
    }

    /** Marks incoming events read; each peer sees its message read. */
    void markRead(List<Event> list) {
        Set<Chat> chats = new HashSet<>();
        for (Event e : list) {
            if (e.outgoing || e.inState == INCOMING_READ) continue;
            e.inState = INCOMING_READ;
            updated(e);
            Chat c = data.chats.get(e.chatId);
            if (c != null) chats.add(c);
        }
        for (Chat c : chats) {
            countsChanged(c);
            chatChanged(c);
        }
        if (!chats.isEmpty()) countSubscribersChanged();
    }

    int typing(long chatId) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
            for (long id : c.contactIds) if (reachable(id)) peerTypingAt.put(id, System.currentTimeMillis());
            return Wire.OK;
        });
    }

    // ---- files ---------------------------------------------------------------------------------
    static int fileState(FileMessageInfo.FileState state) {
        return state.ordinal();
    }

    static String mime(String name) {
        String m = URLConnection.guessContentTypeFromName(name);
        if (m == null) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".ogg") || lower.endsWith(".opus") || lower.endsWith(".oga")) m = "audio/ogg";
            else if (lower.endsWith(".mp4")) m = "video/mp4";
            else if (lower.endsWith(".webp")) m = "image/webp";
            else if (lower.endsWith(".apk")) m = "application/vnd.android.package-archive";
            else m = "application/octet-stream";
        }
        return m;
    }

    File filesDir(long chatId) {
        File dir = new File(workDir, "files/" + Long.toHexString(chatId));
        dir.mkdirs();
        return dir;
    }

    /** Fills the file part of an event from a source file: name, size, mime type, group. */
    void describeFile(Event e, File src, String preview, boolean asMedia) {
        e.source = src.getAbsolutePath();
        e.fileName = src.getName();
        e.size = src.length();
        e.mimeType = mime(src.getName());
        e.previewPath = preview != null && new File(preview).isFile() ? preview : "";
        boolean audio = e.mimeType.startsWith("audio/");
        boolean visual = e.mimeType.startsWith("image/") || e.mimeType.startsWith("video/");
        e.fileGroup = asMedia && audio ? FileGroup.VOICE.ordinal()
                : asMedia || visual ? FileGroup.MEDIA.ordinal() : FileGroup.COMMON.ordinal();
        e.displayType = (asMedia ? FileMessageInfo.DisplayType.MEDIA : FileMessageInfo.DisplayType.FILE).ordinal();
        e.filePath = new File(filesDir(e.chatId), Long.toHexString(e.id) + "_" + src.getName()).getAbsolutePath();
    }

    int sendFile(long chatId, String path, String preview, String text, List<Long> mentions, long citeId,
                 boolean asMedia, ByteBuffer out) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null || c.deleted) return Wire.code(ErrorCode.NOT_FOUND);
            if (c.closed || c.type == EXTERNAL) return Wire.code(ErrorCode.INVALID_STATE);
            File src = new File(path);
            if (!src.isFile()) return Wire.code(ErrorCode.NOT_FOUND);
            Event cited = citeId == -1 ? null : data.events.get(citeId);
            Event e = newEvent(c, T_FILE, ownId, true);
            e.text = text;
            e.mentions = new ArrayList<>(mentions);
            cite(e, cited);
            describeFile(e, src, preview, asMedia);
            startTransfer(e);
            Wire.eventInfo(Wire.out(out), e);
            added(c, e);
            return Wire.OK;
        });
    }

    void startTransfer(Event e) {
        boolean paused = stopFilesWhileTalking() && inCall;
        e.fileState = fileState(paused ? FileMessageInfo.FileState.PAUSED_TEMPORARY : FileMessageInfo.FileState.IN_PROGRESS);
        activeTransfers.add(e.id);
        startNetwork();
    }

    boolean stopFilesWhileTalking() {
        return data.stopFilesWhileTalking;
    }

    /** One step of every running transfer: copies the next chunk into the working dir. */
    boolean step() {
        return tx(() -> {
            boolean any = false;
            for (long id : new ArrayList<>(activeTransfers)) {
                Event e = data.events.get(id);
                if (e == null) {
                    activeTransfers.remove(id);
                    continue;
                }
                if (e.fileState != fileState(FileMessageInfo.FileState.IN_PROGRESS)) continue;
                if (e.outgoing ? connected() : reachable(e.from)) { // a download comes from its sender
                    any = true;
                    copyChunk(e);
                }
            }
            return any;
        });
    }

    private void copyChunk(Event e) {
        long chunk = Math.max(64 * 1024, e.size / 8);
        File src = new File(e.source);
        File dst = new File(e.filePath);
        // In this stub a transfer copies the bytes from the sender's source path on the same disk,
        // a chunk of at least 64 KiB per 50 ms tick. A download in the native core cannot do this,
        // because the sender's file sits on another device and its bytes must come over the
        // network.
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst, e.progress > 0)) {
            in.getChannel().position(e.progress);
            byte[] buf = new byte[(int) Math.min(chunk, Math.max(0, e.size - e.progress))];
            int n = buf.length == 0 ? 0 : in.read(buf);
            if (n > 0) out.write(buf, 0, n);
            e.progress += Math.max(n, 0);
        } catch (IOException ex) {
            e.fileState = fileState(src.exists() ? FileMessageInfo.FileState.FAILED_ON_WRITE : FileMessageInfo.FileState.FAILED_NOT_FOUND);
            activeTransfers.remove(e.id);
            updated(e);
            return;
        }
        if (e.progress >= e.size) {
            e.fileState = fileState(FileMessageInfo.FileState.FINISHED_SUCCESSFULLY);
            activeTransfers.remove(e.id);
            updated(e);
            countSubscribersChanged();
            if (e.outgoing) flushOutgoing();
        } else {
            updated(e);
        }
    }

    void startNetwork() {
        if (network != null) return;
        network = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "core-network");
            t.setDaemon(true);
            return t;
        });
        network.scheduleWithFixedDelay(() -> {
            try {
                step();
            } catch (RuntimeException ignored) {
                // a failing step leaves the transfer as it is; the next tick retries
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
    }

    void stopNetwork() {
        if (network != null) network.shutdownNow();
        network = null;
    }

    int pause(long eventId, int type) {
        return tx(() -> {
            Event e = data.events.get(eventId);
            if (e == null || e.type != T_FILE) return Wire.code(ErrorCode.NOT_FOUND);
            if (e.fileState != fileState(FileMessageInfo.FileState.IN_PROGRESS)) return Wire.code(ErrorCode.INVALID_STATE);
            e.fileState = fileState(type == 2 ? FileMessageInfo.FileState.PAUSED_TO_CANCEL_CONFIRM : FileMessageInfo.FileState.PAUSED_MANUALLY);
            updated(e);
            return Wire.OK;
        });
    }

    int resume(long eventId) {
        return tx(() -> {
            Event e = data.events.get(eventId);
            if (e == null || e.type != T_FILE) return Wire.code(ErrorCode.NOT_FOUND);
            if (!activeTransfers.contains(eventId)) return Wire.code(ErrorCode.INVALID_STATE);
            e.fileState = fileState(FileMessageInfo.FileState.IN_PROGRESS);
            updated(e);
            return Wire.OK;
        });
    }

    /** Accepts an incoming file (download) or retries a failed or cancelled one. */
    int process(long eventId) {
        return tx(() -> {
            Event e = data.events.get(eventId);
            if (e == null || e.type != T_FILE) return Wire.code(ErrorCode.NOT_FOUND);
            int s = e.fileState;
            boolean retry = s == fileState(FileMessageInfo.FileState.CANCELED) || FileMessageInfo.FileState.values()[s].name().startsWith("FAILED");
            if (s != fileState(FileMessageInfo.FileState.NEED_CONFIRMATION) && !retry) return Wire.code(ErrorCode.INVALID_STATE);
            if (!new File(e.source).isFile()) {
                e.fileState = fileState(FileMessageInfo.FileState.FAILED_NOT_FOUND);
                updated(e);
                return Wire.OK;
            }
            e.progress = 0;
            if (e.outgoing && e.outState == OUT_CANCELED) {
                e.outState = OUT_SENDING;
                outStateChanged(e);
            }
            startTransfer(e);
            updated(e);
            return Wire.OK;
        });
    }

    int cancel(long eventId) {
        return tx(() -> {
            Event e = data.events.get(eventId);
            if (e == null || e.type != T_FILE) return Wire.code(ErrorCode.NOT_FOUND);
            if (e.fileState == fileState(FileMessageInfo.FileState.FINISHED_SUCCESSFULLY)) return Wire.code(ErrorCode.INVALID_STATE);
            activeTransfers.remove(eventId);
            e.fileState = fileState(FileMessageInfo.FileState.CANCELED);
            e.progress = 0;
            new File(e.filePath).delete();
            if (e.outgoing) {
                e.outState = OUT_CANCELED;
                outStateChanged(e);
            }
            updated(e);
            return Wire.OK;
        });
    }

    /** The calls stand-in says whether a call runs: with the setting on, transfers pause meanwhile. */
    public void setInCall(boolean talking) {
        run(() -> {
            inCall = talking;
            FileMessageInfo.FileState from = talking ? FileMessageInfo.FileState.IN_PROGRESS : FileMessageInfo.FileState.PAUSED_TEMPORARY;
            FileMessageInfo.FileState to = talking ? FileMessageInfo.FileState.PAUSED_TEMPORARY : FileMessageInfo.FileState.IN_PROGRESS;
            if (talking && !data.stopFilesWhileTalking) return;
            for (long id : activeTransfers) {
                Event e = data.events.get(id);
                if (e != null && e.fileState == fileState(from)) {
                    e.fileState = fileState(to);
                    updated(e);
                }
            }
        });
    }

    // ---- queries -------------------------------------------------------------------------------
    static Filter readFilter(ByteBuffer buffer) {
        BufferReader r = Wire.in(buffer);
        Filter f = new Filter();
        f.chatId = r.readLong();
        for (int n = r.readInt(2); n > 0; n--) f.types.add(EventInfo.EventType.values()[r.readInt(1)].value);
        f.limit = r.readInt(4);
        f.startFromId = r.readLong();
        f.text = r.readString();
        f.option = r.readInt(1);
        f.chatTypes = r.readInt(4);
        return f;
    }

    static AttachmentFilter readAttachmentFilter(ByteBuffer buffer) {
        BufferReader r = Wire.in(buffer);
        AttachmentFilter f = new AttachmentFilter();
        f.chatId = r.readLong();
        f.limit = r.readInt(4);
        f.startFromId = r.readLong();
        f.text = r.readString();
        f.group = r.readInt(1);
        f.attachStartFromId = r.readLong();
        f.includeStart = r.readBoolean();
        return f;
    }

    static String plain(String markup) {
        return TAG.matcher(markup).replaceAll("").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    static boolean containsText(String haystack, String needle) {
        return needle.isEmpty() || haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    boolean matches(Event e, Filter f) {
        Chat c = data.chats.get(e.chatId);
        if (c == null || c.deleted) return false;
        if (f.chatId != -1 && e.chatId != f.chatId) return false;
        if (!f.types.isEmpty() && !f.types.contains(e.type)) return false;
        int bit = c.type == P2P ? 1 : c.type == GROUP ? 2 : c.type == EXTERNAL ? 4 : 0;
        if (f.chatTypes != 0 && (f.chatTypes & bit) == 0) return false;
        if (!containsText(plain(e.text) + " " + e.fileName, f.text)) return false;
        if (f.option == EventFilter.Option.NOT_READ.ordinal()) return isUnread(e);
        if (f.option == EventFilter.Option.DELETED.ordinal()) return e.removed();
        return true;
    }

    List<Event> matching(Filter f) {
        List<Event> list = new ArrayList<>();
        for (Event e : data.events.values()) if (matches(e, f)) list.add(e);
        list.sort(Comparator.comparingLong(e -> e.id));
        return list;
    }

    /** limit events after startFromId (ascending) or before it (newest first); -1 = from the end. */
    List<Event> fetch(Filter f, boolean ascending) {
        List<Event> all = matching(f);
        List<Event> out = new ArrayList<>();
        if (ascending) {
            for (Event e : all) {
                if (e.id > f.startFromId && (f.limit <= 0 || out.size() < f.limit)) out.add(e);
            }
        } else {
            for (int i = all.size() - 1; i >= 0; i--) {
                Event e = all.get(i);
                if ((f.startFromId == -1 || e.id < f.startFromId) && (f.limit <= 0 || out.size() < f.limit)) out.add(e);
            }
        }
        return out;
    }

    List<Attachment> attachments(Event e) {
        List<Attachment> list = new ArrayList<>();
        if (e.removed()) return list;
        if (e.type == T_FILE) {
            Attachment a = new Attachment();
            a.event = e;
            a.attachmentId = 0;
            a.name = e.fileName;
            a.path = e.filePath;
            a.mime = e.mimeType;
            a.size = e.size;
            a.preview = e.previewPath;
            a.group = e.fileGroup;
            list.add(a);
        }
        Matcher m = LINK.matcher(plain(e.text));
        int n = 1;
        while (m.find()) {
            Attachment a = new Attachment();
            a.event = e;
            a.attachmentId = n++;
            a.name = m.group();
            a.path = m.group();
            a.mime = "text/uri-list";
            a.preview = "";
            a.group = FileGroup.LINK.ordinal();
            list.add(a);
        }
        return list;
    }

    boolean matches(Attachment a, AttachmentFilter f) {
        Chat c = data.chats.get(a.event.chatId);
        if (c == null || c.deleted) return false;
        if (f.chatId != -1 && a.event.chatId != f.chatId) return false;
        if (f.group != FileGroup.UNDEFINED.ordinal() && a.group != f.group) return false;
        return containsText(a.name + " " + plain(a.event.text), f.text);
    }

    /** Attachments newest first, paged from (startFromId, attachStartFromId). */
    List<Attachment> attachments(AttachmentFilter f, boolean ascending) {
        List<Attachment> all = new ArrayList<>();
        List<Event> events = new ArrayList<>(data.events.values());
        events.sort(Comparator.comparingLong((Event e) -> e.id).reversed());
        for (Event e : events) {
            List<Attachment> as = attachments(e);
            Collections.reverse(as);
            for (Attachment a : as) if (matches(a, f)) all.add(a);
        }
        for (int i = 0; i < all.size(); i++) all.get(i).row = i + 1;
        if (ascending) Collections.reverse(all);
        int from = 0;
        if (f.startFromId != -1) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                Attachment a = all.get(i);
                boolean same = a.event.id == f.startFromId && (f.attachStartFromId == -1 || a.attachmentId == f.attachStartFromId);
                boolean past = ascending ? a.event.id > f.startFromId : a.event.id < f.startFromId;
                if (same) {
                    from = f.includeStart ? i : i + 1;
                    break;
                }
                if (past) {
                    from = i;
                    break;
                }
            }
        }
        int to = f.limit <= 0 ? all.size() : Math.min(all.size(), from + f.limit);
        return from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
    }

    static ByteBuffer attachmentBuffer(Attachment a, long row) {
        int size = 8 * 5 + 1 + 2 * 5 + 4 * (a.preview.length() + a.path.length() + a.event.text.length() + a.name.length() + a.mime.length());
        return Wire.fresh(size, w -> {
            w.writeLong(a.attachmentId);
            w.writeLong(a.event.time);
            w.writeLong(row);
            w.writeString(a.preview);
            w.writeString(a.path);
            w.writeString(a.event.text);
            w.writeLong(a.size);
            w.writeString(a.name);
            w.writeString(a.mime);
            w.writeInt(1, a.group);
            w.writeLong(a.event.id);
        });
    }

    int count(CountSubscriber s) {
        if (s.filter != null) return matching(s.filter).size();
        AttachmentFilter all = copyAll(s.attachmentFilter);
        return attachments(all, false).size();
    }

    static AttachmentFilter copyAll(AttachmentFilter f) {
        AttachmentFilter a = new AttachmentFilter();
        a.chatId = f.chatId;
        a.text = f.text;
        a.group = f.group;
        return a;
    }

    void addCountSubscriber(Object manager, int handle, Filter f, AttachmentFilter af) {
        run(() -> {
            removeCountSubscriber(manager, handle, f != null);
            countSubscribers.add(new CountSubscriber(manager, handle, f, af));
            countSubscribersChanged();
        });
    }

    void removeCountSubscriber(Object manager, int handle, boolean events) {
        run(() -> countSubscribers.removeIf(s -> s.manager == manager && s.handle == handle && (s.filter != null) == events));
    }

    void countSubscribersChanged() {
        for (CountSubscriber s : countSubscribers) {
            int n = count(s);
            if (n == s.last) continue;
            s.last = n;
            String name = s.filter != null ? "notifyEventsByFilterSubscriber_onEventsCountChanged"
                    : "notifyEventAttachmentsByFilterSubscriber_onEventAttachmentsCountChanged";
            emit(() -> Wire.call(s.manager, name, s.handle, n));
        }
    }

    /**
     * Global search: chats, contacts and events whose names or text contain the search text; forward gives what
     * follows the start key, otherwise what precedes it, nearest first.
     */
    List<long[]> search(ByteBuffer buffer, boolean forward) {
        BufferReader r = Wire.in(buffer);
        long startId = r.readLong();
        int startType = r.readInt(1);
        int mask = r.readInt(4);
        int limit = r.readInt(4);
        String text = r.readString();
        boolean sip = r.readBoolean();
        boolean fullText = r.readBoolean();
        ensureContacts();
        List<long[]> all = new ArrayList<>();
        if (mask == 0 || (mask & 2) != 0) {
            for (Chat c : chatList()) if (containsText(chatName(c), text)) all.add(new long[]{c.id, 1});
        }
        if (mask == 0 || (mask & 4) != 0) {
            for (Contact c : data.contacts.values()) {
                boolean isSip = c.type != ContactType.CONTACT.ordinal();
                if (c.deleted || c.id == ownId || isSip && !sip) continue;
                if (containsText(c.display(), text) || isSip && containsText(c.sipUri, text)) all.add(new long[]{c.id, 2});
            }
        }
        if ((mask == 0 || (mask & 8) != 0) && fullText && !text.isEmpty()) {
            List<Event> events = new ArrayList<>(data.events.values());
            events.sort(Comparator.comparingLong((Event e) -> e.id).reversed());
            for (Event e : events) {
                Chat c = data.chats.get(e.chatId);
                if (c != null && !c.deleted && !e.removed() && containsText(plain(e.text) + " " + e.fileName, text)) {
                    all.add(new long[]{e.id, 3});
                }
            }
        }
        int from = 0;
        if (startId != -1) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i)[0] == startId && all.get(i)[1] == startType) {
                    from = i + 1;
                    break;
                }
            }
        }
        if (!forward) {
            List<long[]> before = new ArrayList<>(all.subList(0, startId == -1 ? all.size() : Math.max(0, from - 1)));
            Collections.reverse(before);
            return limit <= 0 || before.size() <= limit ? before : new ArrayList<>(before.subList(0, limit));
        }
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        return from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
    }

    /** Event ids whose text matches the pattern, the max newest before startEventId, oldest first. */
    List<Long> find(long chatId, String pattern, int max, long startEventId) {
        Pattern p;
        try {
            p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (RuntimeException e) {
            p = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
        Chat c = data.chats.get(chatId);
        List<Long> found = new ArrayList<>();
        if (c == null) return found;
        for (Event e : events(c)) {
            if (e.removed() || startEventId != -1 && e.id >= startEventId) continue;
            if (p.matcher(plain(e.text)).find() || p.matcher(e.fileName).find()) found.add(e.id);
        }
        int from = max <= 0 ? 0 : Math.max(0, found.size() - max);
        return new ArrayList<>(found.subList(from, found.size()));
    }

    // ---- chat management -----------------------------------------------------------------------
    Chat findChat(int type, List<Long> ids) {
        for (Chat c : data.chats.values()) {
            if (!c.deleted && c.type == type && type != GROUP && c.contactIds.equals(ids)) return c;
        }
        return null;
    }

    /** createChatWithContacts: a P2P/EXTERNAL chat is found or made; a group is made (subject etc. from the buffer). */
    int createChat(int type, List<Long> contactIds, ByteBuffer chatBuffer) {
        return tx(() -> {
            ensureContacts();
            if (type != P2P && type != GROUP && type != EXTERNAL) return Wire.code(ErrorCode.NOT_IMPLEMENTED);
            List<Long> ids = new ArrayList<>(contactIds);
            ids.remove(ownId);
            for (long id : ids) {
                Contact c = data.contacts.get(id);
                if (c == null || c.deleted) return Wire.code(ErrorCode.NOT_FOUND);
            }
            if (type != GROUP && ids.size() != 1) return Wire.code(ErrorCode.INVALID_ARG);
            if (type == GROUP && ids.isEmpty()) return Wire.code(ErrorCode.INVALID_ARG);
            if (type == GROUP && !groupChatAvailable()) return Wire.code(ErrorCode.GROUP_CHAT_SERVER_UNAVAILABLE);
            // A description written by Java starts with its default chat id -1; an empty buffer is all zero.
            ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo description =
                    Wire.in(chatBuffer).readLong() == -1 ? Wire.in(chatBuffer).readChatInfo() : null;
            Chat c = findChat(type, ids);
            if (c == null) {
                c = new Chat();
                c.id = data.nextChatId++;
                c.type = type;
                c.contactIds = ids;
                c.created = now();
                if (description != null) {
                    c.subject = description.getSubject();
                    c.pinned = description.isPinned();
                    c.pinnedTime = c.pinned ? now() : 0;
                    c.notifications = description.isNotificationsEnabled();
                }
                data.chats.put(c.id, c);
                if (type == GROUP) {
                    Event e = newEvent(c, T_CREATED, ownId, true);
                    e.subject = c.subject;
                    e.participants = new ArrayList<>(ids);
                    added(c, e);
                } else {
                    chatChanged(c);
                }
            }
            Wire.chatInfo(Wire.out(chatBuffer), c, this);
            return Wire.OK;
        });
    }

    int updateChat(ByteBuffer buffer) {
        return tx(() -> {
            ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo in = Wire.in(buffer).readChatInfo();
            Chat c = data.chats.get(in.getChatId());
            if (c == null || c.deleted) return Wire.code(ErrorCode.NOT_FOUND);
            if (in.isPinned() != c.pinned) {
                c.pinned = in.isPinned();
                c.pinnedTime = c.pinned ? now() : 0;
            }
            c.notifications = in.isNotificationsEnabled();
            DraftMessage d = in.getDraftMessage();
            if (d != null && (!d.getText().equals(c.draft.text) || d.getType().ordinal() != c.draft.type
                    || d.getEventId() != c.draft.eventId || !d.getFilePath().equals(c.draft.filePath)
                    || !d.getPreviewPath().equals(c.draft.previewPath))) {
                Draft draft = new Draft();
                draft.text = d.getText();
                draft.type = d.getType().ordinal();
                draft.eventId = d.getEventId();
                draft.filePath = d.getFilePath();
                draft.previewPath = d.getPreviewPath();
                draft.time = draft.text.isEmpty() && draft.filePath.isEmpty() ? 0 : now();
                c.draft = draft;
            }
            if (c.type == GROUP && !c.closed) {
                if (!in.getSubject().isEmpty() && !in.getSubject().equals(c.subject)) {
                    c.subject = in.getSubject();
                    Event e = newEvent(c, T_SUBJECT, ownId, true);
                    e.subject = c.subject;
                    added(c, e);
                }
                List<Long> newcomers = new ArrayList<>();
                for (long id : in.getContactIds()) {
                    Contact contact = data.contacts.get(id);
                    if (id != ownId && !c.contactIds.contains(id) && contact != null && !contact.deleted) newcomers.add(id);
                }
                if (!newcomers.isEmpty()) {
                    c.contactIds.addAll(newcomers);
                    Event e = newEvent(c, T_ENTERED, ownId, true);
                    e.participants = newcomers;
                    added(c, e);
                }
                if (in.isClosed()) leave(c);
            }
            chatChanged(c);
            return Wire.OK;
        });
    }

    void leave(Chat c) {
        if (c.type != GROUP || c.closed) return;
        c.closed = true;
        Event e = newEvent(c, T_LEFT, ownId, true);
        e.participants = new ArrayList<>(Collections.singletonList(ownId));
        added(c, e);
    }

    int deleteChat(long chatId) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null || c.deleted) return Wire.code(ErrorCode.NOT_FOUND);
            leave(c);
            for (long id : c.events) {
                data.events.remove(id);
                activeTransfers.remove(id);
            }
            c.events.clear();
            c.deleted = true;
            c.pinned = false;
            c.draft = new Draft();
            chatChanged(c);
            countSubscribersChanged();
            return Wire.OK;
        });
    }

    // ---- calls: the calls stand-in drives them through these -------------------------------------
    /** Told when the user places a call (EventManager.sendCall); set by the calls stand-in. */
    public interface CallHook {
        void onCallPlaced(long callId, long chatId, boolean video);
    }

    public static volatile CallHook callHook;

    int placeCall(long chatId, boolean video, ByteBuffer out) {
        long[] placed = new long[1];
        int code = tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null || c.deleted) return Wire.code(ErrorCode.NOT_FOUND);
            if (c.type == GROUP || c.contactIds.isEmpty()) return Wire.code(ErrorCode.INVALID_ARG);
            if (!connected()) return Wire.code(ErrorCode.VIPNET_CONNECTION_ERROR);
            Event e = newEvent(c, T_CALL, ownId, true);
            e.callState = ru.meldator.vipnetconnectwrapper.callManager.CallState.DIALING.ordinal();
            e.callVideoState = (video ? ru.meldator.vipnetconnectwrapper.callManager.CallVideoState.OUTGOING
                    : ru.meldator.vipnetconnectwrapper.callManager.CallVideoState.NO_VIDEO).ordinal();
            Wire.eventInfo(Wire.out(out), e);
            added(c, e);
            placed[0] = e.id;
            return Wire.OK;
        });
        CallHook hook = callHook;
        if (code == Wire.OK && hook != null) hook.onCallPlaced(placed[0], chatId, video);
        return code;
    }

    /** An incoming call from a peer: a CALL event, INCOMING, ringing; returns the call (event) id. */
    public long incomingCall(long chatId, long fromContactId, boolean video) {
        return tx(() -> {
            Chat c = data.chats.get(chatId);
            if (c == null) throw new IllegalArgumentException("no chat " + chatId);
            Event e = newEvent(c, T_CALL, fromContactId, false);
            e.inState = INCOMING_UNREAD;
            e.callState = ru.meldator.vipnetconnectwrapper.callManager.CallState.RINGING.ordinal();
            e.callVideoState = (video ? ru.meldator.vipnetconnectwrapper.callManager.CallVideoState.INCOMING
                    : ru.meldator.vipnetconnectwrapper.callManager.CallVideoState.NO_VIDEO).ordinal();
            added(c, e);
            return e.id;
        });
    }

    /** Updates a call's record (state, result, end reason, mute, video, duration in ms) and tells the chat. */
    public void updateCall(long callId, int state, int result, int endReason, boolean muted, int videoState, long durationMs) {
        run(() -> {
            Event e = data.events.get(callId);
            if (e == null || e.type != T_CALL) throw new IllegalArgumentException("no call " + callId);
            e.callState = state;
            e.callResult = result;
            e.callEndReason = endReason;
            e.callMuted = muted;
            e.callVideoState = videoState;
            e.callDuration = durationMs;
            updated(e);
            countSubscribersChanged();
        });
    }

    /** The call ids whose call has not finished. */
    public List<Long> activeCalls() {
        return tx(() -> {
            List<Long> ids = new ArrayList<>();
            int finished = ru.meldator.vipnetconnectwrapper.callManager.CallState.FINISHED.ordinal();
            for (Event e : data.events.values()) {
                if (e.type == T_CALL && e.callState != finished && e.callState != 0) ids.add(e.id);
            }
            Collections.sort(ids);
            return ids;
        });
    }

    // ---- user data: sizes, backup, restore, erase ----------------------------------------------
    String appVersion = "";
    String platform = "Android";

    static long size(File f) {
        if (f == null || !f.exists()) return 0;
        if (f.isFile()) return f.length();
        long n = 0;
        File[] list = f.listFiles();
        if (list != null) for (File c : list) n += size(c);
        return n;
    }

    byte[] serialized() {
        try (java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
             java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(data);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    long totalSize(int flags) {
        return tx(() -> {
            if (workDir == null) return 0L;
            boolean all = flags == 0;
            long n = 0;
            if (all || (flags & ru.meldator.vipnetconnectwrapper.core.UserDataTypeFlags.DATABASE) != 0) n += serialized().length;
            if ((all || (flags & ru.meldator.vipnetconnectwrapper.core.UserDataTypeFlags.OLD_DATABASE) != 0) && context != null) {
                n += size(context.getDatabasePath("vipnetcomm.db"));
            }
            if (all || (flags & ru.meldator.vipnetconnectwrapper.core.UserDataTypeFlags.BACKUP_DIR) != 0) n += size(new File(workDir, "backups"));
            if (all || (flags & ru.meldator.vipnetconnectwrapper.core.UserDataTypeFlags.AVATARS) != 0) n += size(new File(workDir, "avatars"));
            if (all || (flags & ru.meldator.vipnetconnectwrapper.core.UserDataTypeFlags.FILES) != 0) {
                n += size(new File(workDir, "files")) + size(new File(workDir, "upload")) + size(new File(workDir, "drafts"));
            }
            return n;
        });
    }

    private interface Work {
        /** Returns the UserDataWorkSubscriber.ErrorCode ordinal. */
        int run(java.util.function.BiConsumer<Long, Long> progress) throws Exception;
    }

    /** Runs user data work on its own thread, with progress and a finish callback, as the core does. */
    void dataWork(String name, Work work) {
        Thread t = new Thread(() -> {
            int result;
            try {
                result = work.run((total, done) -> {
                    if (Thread.currentThread().isInterrupted()) throw new IllegalStateException("terminated");
                    dataCallback("notifyUserDataWorkProgressChanged", done, total);
                });
            } catch (Exception e) {
                log(name + (Thread.currentThread().isInterrupted() ? " terminated: " : " failed: ") + e);
                // terminated work ends without an error, as the core ends work that terminateUserDataWork stopped
                result = Thread.currentThread().isInterrupted() ? 0
                        : e instanceof IOException && String.valueOf(e.getMessage()).contains("space") ? 1 : 2;
            }
            dataWork = null;
            dataCallback("notifyUserDataWorkFinished", result);
        }, "core-" + name);
        t.setDaemon(true);
        dataWork = t;
        t.start();
    }

    private void dataCallback(String name, Object... args) {
        Object core = coreObject;
        if (core != null && dataWorkSubscribed) Wire.call(core, name, args);
    }

    void terminateDataWork() {
        Thread t = dataWork;
        if (t != null) t.interrupt();
    }

    static final String BACKUP_INFO = "backup_info.properties", BACKUP_STATE = "state.bin";

    void backup(String dir, boolean includeFiles) {
        dataWork("backup", progress -> {
            File folder = new File(dir);
            if (!folder.isDirectory() && !folder.mkdirs()) return 2;
            byte[] state = tx(this::serialized);
            List<File> files = new ArrayList<>();
            listFiles(new File(workDir, "avatars"), files);
            if (includeFiles) listFiles(new File(workDir, "files"), files);
            long total = state.length;
            for (File f : files) total += f.length();
            if (folder.getUsableSpace() < total) return 1;
            String stamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new java.util.Date());
            File target = new File(folder, "backup_" + stamp + ".bkp");
            long done = 0;
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(target))) {
                java.util.Properties info = new java.util.Properties();
                Contact me = data.contacts.get(ownId);
                info.setProperty("version", appVersion);
                info.setProperty("platform", platform);
                info.setProperty("vipnetId", Integer.toString(me == null ? 0 : me.vipnetId));
                info.setProperty("time", Long.toString(System.currentTimeMillis())); // BackupInfo.time is in milliseconds
                zip.putNextEntry(new java.util.zip.ZipEntry(BACKUP_INFO));
                info.store(zip, null);
                zip.putNextEntry(new java.util.zip.ZipEntry(BACKUP_STATE));
                zip.write(state);
                done += state.length;
                progress.accept(total, done);
                for (File f : files) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(workDir.toURI().relativize(f.toURI()).getPath()));
                    java.nio.file.Files.copy(f.toPath(), zip);
                    done += f.length();
                    progress.accept(total, done);
                }
            } catch (IOException | RuntimeException e) {
                target.delete();
                throw e;
            }
            return 0;
        });
    }

    static void listFiles(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) listFiles(f, out);
            else out.add(f);
        }
    }

    /** BackupInfo: str version, str platform, i32 vipnetId, i64 time, i64 size, bool valid. */
    ByteBuffer backupInfo(String path) {
        String version = "", platform = "";
        int vipnetId = 0;
        long time = 0, size = 0;
        boolean valid = false;
        File file = new File(path);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            java.util.zip.ZipEntry entry = zip.getEntry(BACKUP_INFO);
            if (entry != null && zip.getEntry(BACKUP_STATE) != null) {
                java.util.Properties info = new java.util.Properties();
                info.load(zip.getInputStream(entry));
                version = info.getProperty("version", "");
                platform = info.getProperty("platform", "");
                vipnetId = Integer.parseInt(info.getProperty("vipnetId", "0"));
                time = Long.parseLong(info.getProperty("time", "0"));
                size = file.length();
                valid = true;
            }
        } catch (IOException | RuntimeException e) {
            valid = false;
        }
        final String v = version, p = platform;
        final int id = vipnetId;
        final long t = time, n = size;
        final boolean ok = valid;
        return Wire.fresh(2 * 2 + 4 * (v.length() + p.length()) + 4 + 8 + 8 + 1, w -> {
            w.writeString(v);
            w.writeString(p);
            w.writeInt(4, id);
            w.writeLong(t);
            w.writeLong(n);
            w.writeBoolean(ok);
        });
    }

    void restore(String path) {
        dataWork("restore", progress -> {
            File file = new File(path);
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
                java.util.zip.ZipEntry stateEntry = zip.getEntry(BACKUP_STATE);
                if (stateEntry == null || zip.getEntry(BACKUP_INFO) == null) return 2;
                Data restored;
                try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(zip.getInputStream(stateEntry))) {
                    restored = (Data) in.readObject();
                }
                long total = file.length(), done = stateEntry.getCompressedSize();
                progress.accept(total, done);
                java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    java.util.zip.ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory() || !(name.startsWith("files/") || name.startsWith("avatars/")) || name.contains("..")) continue;
                    File target = new File(workDir, name);
                    target.getParentFile().mkdirs();
                    java.nio.file.Files.copy(zip.getInputStream(entry), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    done += entry.getCompressedSize();
                    progress.accept(total, done);
                }
                run(() -> {
                    activeTransfers.clear();
                    data = restored;
                    contactsLoaded = false;
                    refreshContacts();
                    invalidated();
                });
                progress.accept(total, total);
                return 0;
            }
        });
    }

    void erase() {
        dataWork("erase", progress -> {
            List<File> files = new ArrayList<>();
            for (String dir : new String[]{"files", "upload", "drafts", "avatars", "statistic"}) listFiles(new File(workDir, dir), files);
            long total = files.size() + 1, done = 0;
            for (File f : files) {
                f.delete();
                progress.accept(total, ++done);
            }
            run(() -> {
                activeTransfers.clear();
                data = new Data();
                contactsLoaded = false;
                lastContactStatus.clear();
                refreshContacts();
                invalidated();
                ownAccountChanged(PropertyType.DISPLAY_NAME, PropertyType.STATUS_TEXT, PropertyType.AVATAR, PropertyType.AVATAR_PREVIEW);
            });
            progress.accept(total, total);
            return 0;
        });
    }

    /** Everything the subscribers hold is stale: the invalidation callbacks. */
    void invalidated() {
        for (Object s : chatSubscribers) emit(() -> Wire.call(s, "onInvalidated"));
        for (List<Object> subs : eventSubscribers.values()) for (Object s : subs) emit(() -> Wire.call(s, "onInvalidated"));
        for (List<Object> subs : statusSubscribers.values()) for (Object s : subs) emit(() -> Wire.call(s, "onInvalidated"));
        countSubscribersChanged();
    }

    // ---- SIP account -----------------------------------------------------------------------------
    final Map<String, Map<String, String>> sipServers = new HashMap<>();

    ByteBuffer sipProperties() {
        return tx(() -> {
            byte[] raw = data.sipProperties;
            if (raw != null) {
                ByteBuffer b = ByteBuffer.allocateDirect(raw.length);
                b.put(raw);
                return b;
            }
            return Wire.fresh(3 * 2 + 8 + 1 + 2 + 2 + 8, w -> {
                for (int i = 0; i < 3; i++) w.writeString("");
                serverInfo(w);
                w.writeInt(1, ru.meldator.vipnetconnectwrapper.sipServerManager.TransportType.UDP.getIntValue());
                w.writeInt(2, 0);
                w.writeInt(2, 0);
                serverInfo(w);
            });
        });
    }

    private static void serverInfo(BufferWriter w) {
        w.writeString("");
        w.writeString("");
        w.writeString("");
        w.writeInt(2, 0);
    }

    void setSipProperties(ByteBuffer buffer) {
        run(() -> {
            ByteBuffer d = buffer.duplicate();
            d.clear();
            byte[] raw = new byte[d.remaining()];
            d.get(raw);
            data.sipProperties = raw;
            register();
        });
    }

    void cleanSip() {
        run(() -> {
            data.sipProperties = null;
            data.sipEnabled = false;
            register();
        });
    }

    void setSipEnabled(boolean enabled) {
        run(() -> {
            data.sipEnabled = enabled;
            register();
        });
    }

    /** Registers the SIP account with the SIP server of its registrar domain, if the network has one. */
    void register() {
        int status, error = Wire.OK;
        ru.meldator.vipnetconnectwrapper.sipServerManager.Properties p = data.sipProperties == null ? null
                : ru.meldator.vipnetconnectwrapper.sipServerManager.SipSettingsIOKt.readProperties(Wire.in(ByteBuffer.wrap(data.sipProperties)));
        if (!data.sipEnabled || p == null || p.getSipId().isEmpty()) {
            status = ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus.UNREGISTERED.ordinal();
        } else {
            String domain = p.getRegistrarServer().getDomain();
            // This stub registers only by looking the domain up in the in-memory sipServers map
            // and comparing the stored password with the one the map holds for the login. No SIP
            // server is contacted. The native core has to reach the registrar over the network to
            // register.
            Map<String, String> users = connected() ? sipServers.get(domain.toLowerCase(Locale.ROOT)) : null;
            String login = p.getRegistrarServer().getAuthLogin().isEmpty() ? p.getSipId() : p.getRegistrarServer().getAuthLogin();
            if (users == null) {
                error = Wire.code(ErrorCode.SIP_SERVER_UNAVAILABLE_ERROR);
            } else if (!p.getRegistrarServer().getPassword().equals(users.get(login))) {
                error = Wire.code(ErrorCode.SIP_SERVER_NO_SUCH_USER_ERROR);
            }
            status = (error == Wire.OK ? ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus.REGISTERED
                    : ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus.ERROR).ordinal();
        }
        if (status != sipStatus) {
            sipStatus = status;
            for (Object s : sipSubscribers) emit(() -> Wire.call(s, "notifyStatusChanged", status));
        }
        if (error != sipError) {
            sipError = error;
            int code = error;
            for (Object s : sipSubscribers) emit(() -> Wire.call(s, "notifyRegistrationErrorChanged", code));
        }
    }

    // ---- push, statistics ------------------------------------------------------------------------
    void registerPush(String token, Object listener) {
        // This stub decides the push registration result locally. It checks only whether a push
        // server node is known, whether connected() holds and whether the token is empty. The
        // token is never sent to any push server, as the native core would have to do before the
        // server can answer.
        int code = tx(() -> {
            CoreContact server = contactsService == null ? null : safe(contactsService::getPushNotificationServer, null);
            int c = server == null ? Wire.code(ErrorCode.PUSH_SERVER_NODE_NOT_FOUND)
                    : !connected() ? Wire.code(ErrorCode.PUSH_SERVER_CONNECT_TIMEOUT)
                    : token.isEmpty() ? Wire.code(ErrorCode.PUSH_SERVER_REGISTRATION_ERROR) : Wire.OK;
            if (c == Wire.OK) data.pushToken = token;
            return c;
        });
        // the push server's answer comes back over the network, after registerOnCPNs has returned
        Thread answer = new Thread(() -> Wire.call(listener, "onRegistered", code), "core-push-registration");
        answer.setDaemon(true);
        answer.start();
    }

    void pushReceived(String payload) {
        run(() -> {
            pushes++;
            log("push " + payload.length() + " bytes");
            flushOutgoing();
        });
    }

    String databasePath() {
        File dir = workDir != null ? new File(workDir, "statistic") : new File(System.getProperty("java.io.tmpdir"), "core-statistic");
        dir.mkdirs();
        return new File(dir, "statistic.db").getAbsolutePath();
    }

    ByteBuffer healthStatuses() {
        return tx(() -> {
            int healthy = ru.meldator.vipnetconnectwrapper.statisticManager.HealthStatus.Status.HEALTHY.ordinal();
            int unhealthy = ru.meldator.vipnetconnectwrapper.statisticManager.HealthStatus.Status.UNHEALTHY.ordinal();
            Map<String, Integer> h = new LinkedHashMap<>();
            h.put("vipnet_client", channelAvailable && vipnetActive ? healthy : unhealthy);
            h.put("network", networkActive ? healthy : unhealthy);
            h.put("license", status() == Wire.code(ErrorCode.APP_LICENSE_NOT_AVAILABLE) || status() == Wire.code(ErrorCode.APP_LICENSE_EXPIRED) ? unhealthy : healthy);
            h.put("push_server", data.pushToken.isEmpty() ? unhealthy : healthy);
            h.put("group_chat_server", groupChatAvailable() ? healthy : unhealthy);
            h.put("sip_server", sipStatus == ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus.REGISTERED.ordinal() ? healthy : unhealthy);
            return Wire.fresh(2 + h.size() * 64, w -> {
                w.writeInt(2, h.size());
                for (Map.Entry<String, Integer> e : h.entrySet()) {
                    w.writeString(e.getKey());
                    w.writeInt(1, e.getValue());
                }
            });
        });
    }

    // ---- static collectors ---------------------------------------------------------------------
    static void collectChat(List<?> list, ByteBuffer chat) {
        Wire.call(ChatManager.class, "addChat", list, chat);
    }

    static void collectEvent(List<?> list, ByteBuffer event) {
        Wire.call(EventManager.class, "addEvent", list, event);
    }

    static void collectAttachment(List<?> list, ByteBuffer attachment) {
        Wire.call(EventManager.class, "addEventAttachment", list, attachment);
    }

    static void collectContact(List<?> list, ByteBuffer contact) {
        Wire.call(ContactManager.class, "addContact", list, contact);
    }
}
