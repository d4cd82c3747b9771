/*
 * Stand-in for the other side of the network the native messaging core talks to: a peer contact (a node of
 * the VPN client's database) who writes to a chat, receives and reads the user's messages, edits or deletes
 * its own, types, sends a file, invites to a group or leaves it, sets its status text and avatar and tells the
 * version of the app it runs. Each action reaches the in-memory core
 * (CoreState) the way the network would, and the core makes the same callbacks into the app as for real
 * network traffic.
 */
package standin.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

public final class Peer {
    private final long id;

    private Peer(long id) {
        this.id = id;
    }

    /** The peer with this contact id (the VPN node id of a contact the core lists). */
    public static Peer of(long contactId) {
        return new Peer(contactId);
    }

    public long id() {
        return id;
    }

    private static CoreState core() {
        return CoreState.get();
    }

    private CoreState.Contact contact(CoreState s) {
        s.ensureContacts();
        CoreState.Contact c = s.data.contacts.get(id);
        if (c == null || c.deleted) throw new IllegalStateException("the core has no contact " + Long.toHexString(id));
        return c;
    }

    /** The chat between the user and this peer (made when the peer writes first). */
    public long p2pChat() {
        CoreState s = core();
        return s.tx(() -> {
            contact(s);
            List<Long> ids = new ArrayList<>(Arrays.asList(id));
            CoreState.Chat c = s.findChat(CoreState.P2P, ids);
            if (c == null) {
                c = new CoreState.Chat();
                c.id = s.data.nextChatId++;
                c.type = CoreState.P2P;
                c.contactIds = ids;
                c.created = CoreState.now();
                s.data.chats.put(c.id, c);
                s.chatChanged(c);
            }
            return c.id;
        });
    }

    private CoreState.Chat chatOf(CoreState s, long chatId) {
        CoreState.Chat c = s.data.chats.get(chatId);
        if (c == null || !c.contactIds.contains(id)) throw new IllegalArgumentException("peer is not in chat " + chatId);
        if (c.type == CoreState.GROUP && c.closed) throw new IllegalStateException("the user left chat " + chatId);
        return c;
    }

    /** Goes on or off line: its presence changes and what waited for it is delivered. */
    public void setOnline(boolean online) {
        CoreState s = core();
        s.run(() -> {
            s.peerOffline.put(id, !online);
            s.statusMaybeChanged(id);
            s.flushOutgoing();
        });
    }

    /** Its app tells the user's core the version it runs. */
    public void setAppVersion(String version) {
        update(c -> c.appVersion = version);
    }

    /** Sets its status text: the user's core shows it. */
    public void setStatusText(String text) {
        update(c -> c.statusText = text);
    }

    /** Changes its contact data in the user's core, which then tells the app. */
    private void update(java.util.function.Consumer<CoreState.Contact> change) {
        CoreState s = core();
        s.run(() -> {
            CoreState.Contact c = contact(s);
            change.accept(c);
            changed(s, c);
        });
    }

    /** Sets its avatar (an image file, null to remove it): the user's core keeps a copy of the image and its preview. */
    public void setAvatar(File image) {
        CoreState s = core();
        s.run(() -> {
            CoreState.Contact c = contact(s);
            if (!c.avatar.isEmpty()) new File(c.avatar).delete();
            if (!c.avatarPreview.isEmpty()) new File(c.avatarPreview).delete();
            c.avatar = "";
            c.avatarPreview = "";
            if (image != null) {
                File dir = new File(s.workDir, "avatars");
                dir.mkdirs();
                String stamp = Long.toHexString(id) + "_" + System.currentTimeMillis() + "_" + image.getName();
                File avatar = new File(dir, "avatar_" + stamp), preview = new File(dir, "preview_" + stamp);
                try {
                    java.nio.file.Files.copy(image.toPath(), avatar.toPath());
                    java.nio.file.Files.copy(image.toPath(), preview.toPath());
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                c.avatar = avatar.getAbsolutePath();
                c.avatarPreview = preview.getAbsolutePath();
            }
            for (Object sub : s.contactSubscribers) {
                s.emit(() -> Wire.call(sub, "onContactAvatarChanged", id));
                s.emit(() -> Wire.call(sub, "onContactAvatarPreviewChanged", id));
            }
            changed(s, c);
        });
    }

    /** Its properties changed: the core's contact subscribers get the contact. */
    private static void changed(CoreState s, CoreState.Contact c) {
        if (!s.contactSubscribers.isEmpty()) s.contactsChanged(java.util.Collections.singletonList(c));
    }

    /** Writes a text to the P2P chat; returns the event id the user's core gives it. */
    public long write(String text) {
        return writeTo(p2pChat(), text);
    }

    public long writeTo(long chatId, String text) {
        return message(chatId, text, -1, new ArrayList<>());
    }

    /** Writes a text that the network delivers only now: it keeps the time the peer wrote it (seconds since the epoch). */
    public long wroteAt(long chatId, String text, long sentAtSeconds) {
        return message(chatId, text, -1, new ArrayList<>(), sentAtSeconds);
    }

    /** Writes a text quoting an event of the chat. */
    public long reply(long chatId, long citedEventId, String text) {
        return message(chatId, text, citedEventId, new ArrayList<>());
    }

    /** Writes a text mentioning contacts (the markup the app uses: {@code <mention id="hex"/>}). */
    public long mention(long chatId, String text, long... contactIds) {
        List<Long> ids = new ArrayList<>();
        StringBuilder b = new StringBuilder(text);
        for (long c : contactIds) {
            ids.add(c);
            b.append(" <mention id=\"").append(Long.toHexString(c)).append("\"/>");
        }
        return message(chatId, b.toString(), -1, ids);
    }

    private long message(long chatId, String text, long citedEventId, List<Long> mentions) {
        return message(chatId, text, citedEventId, mentions, -1);
    }

    private long message(long chatId, String text, long citedEventId, List<Long> mentions, long sentAt) {
        CoreState s = core();
        return s.tx(() -> {
            contact(s);
            if (!s.reachable(id)) throw new IllegalStateException("the network does not reach the user's core");
            CoreState.Chat c = chatOf(s, chatId);
            CoreState.Event e = s.newEvent(c, CoreState.T_TEXT, id, false);
            if (sentAt != -1) e.time = sentAt;
            e.text = text;
            e.mentions = mentions;
            CoreState.cite(e, citedEventId == -1 ? null : s.data.events.get(citedEventId));
            s.added(c, e);
            return e.id;
        });
    }

    /** Forwards one of its messages (or one it got) into a chat with the user. */
    public long forward(long chatId, long eventId) {
        CoreState s = core();
        return s.tx(() -> {
            CoreState.Chat c = chatOf(s, chatId);
            CoreState.Event src = s.data.events.get(eventId);
            if (src == null) throw new IllegalArgumentException("no event " + eventId);
            CoreState.Event e = s.newEvent(c, CoreState.T_TEXT, id, false);
            e.text = src.text;
            e.originalEventId = src.id;
            e.originalFromContactId = src.from;
            s.added(c, e);
            return e.id;
        });
    }

    /** Edits one of its messages. */
    public void edit(long eventId, String text) {
        CoreState s = core();
        s.run(() -> {
            CoreState.Event e = own(s, eventId);
            e.text = text;
            e.flags |= ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo.FLAG_EDITED;
            s.updated(e);
            s.countSubscribersChanged();
        });
    }

    /** Deletes one of its messages for everybody: the user's copy shows it removed. */
    public void delete(long eventId) {
        CoreState s = core();
        s.run(() -> s.removeForAll(own(s, eventId)));
    }

    private CoreState.Event own(CoreState s, long eventId) {
        CoreState.Event e = s.data.events.get(eventId);
        if (e == null || e.outgoing || e.from != id) throw new IllegalArgumentException("not a message of this peer: " + eventId);
        return e;
    }

    /** Types in a chat: the user's core shows it. */
    public void typing(long chatId) {
        CoreState s = core();
        s.run(() -> {
            CoreState.Chat c = chatOf(s, chatId);
            for (Object sub : s.chatSubscribers) s.emit(() -> Wire.call(sub, "onContactTyping", c.id, id));
            for (Object sub : s.eventSubscribersOf(c.id)) s.emit(() -> Wire.call(sub, "onContactTyping", c.id, id));
        });
    }

    /** Whether the user typed in the chat within the last few seconds (typing notifications it got). */
    public boolean sawTyping() {
        Long at = core().peerTypingAt.get(id);
        return at != null && System.currentTimeMillis() - at < 5000;
    }

    /** Sends a file: media and voice start downloading at once, other files wait for the user's accept. */
    public long sendFile(long chatId, File file, String comment, boolean asMedia) {
        CoreState s = core();
        return s.tx(() -> {
            contact(s);
            if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
            if (!s.reachable(id)) throw new IllegalStateException("the network does not reach the user's core");
            CoreState.Chat c = chatOf(s, chatId);
            CoreState.Event e = s.newEvent(c, CoreState.T_FILE, id, false);
            e.text = comment;
            s.describeFile(e, file, null, asMedia);
            if (asMedia) {
                s.startTransfer(e);
            } else {
                e.fileState = CoreState.fileState(FileMessageInfo.FileState.NEED_CONFIRMATION);
            }
            s.added(c, e);
            return e.id;
        });
    }

    /** The user's messages in the chat that reached this peer (texts; a file as its name), oldest first. */
    public List<String> received(long chatId) {
        CoreState s = core();
        return s.tx(() -> {
            List<String> out = new ArrayList<>();
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c == null) return out;
            for (CoreState.Event e : s.events(c)) {
                Integer st = e.recipients.get(id);
                if (e.outgoing && st != null && st >= CoreState.OUT_DELIVERED && !e.removed()) {
                    out.add(e.type == CoreState.T_FILE ? e.fileName : e.text);
                }
            }
            return out;
        });
    }

    /** Reads what it got of the user's messages in the chat: they turn read for the user. */
    public void read(long chatId) {
        CoreState s = core();
        s.run(() -> {
            CoreState.Chat c = s.data.chats.get(chatId);
            if (c == null) return;
            for (CoreState.Event e : s.events(c)) {
                Integer st = e.recipients.get(id);
                if (e.outgoing && st != null && st == CoreState.OUT_DELIVERED) s.setRecipientState(e, id, CoreState.OUT_READ);
            }
        });
    }

    /** Creates a group chat with the user and other contacts: the user's core gets the invitation. */
    public long inviteToGroup(String subject, long... otherContactIds) {
        CoreState s = core();
        return s.tx(() -> {
            contact(s);
            if (!s.groupChatAvailable()) throw new IllegalStateException("no group chat server");
            CoreState.Chat c = new CoreState.Chat();
            c.id = s.data.nextChatId++;
            c.type = CoreState.GROUP;
            c.subject = subject;
            c.contactIds.add(id);
            for (long o : otherContactIds) if (o != s.ownId && o != id) c.contactIds.add(o);
            c.created = CoreState.now();
            s.data.chats.put(c.id, c);
            CoreState.Event e = s.newEvent(c, CoreState.T_CREATED, id, false);
            e.subject = subject;
            e.participants = new ArrayList<>(c.contactIds);
            java.nio.ByteBuffer invitation = s.chatBuffer(c);
            for (Object sub : s.chatSubscribers) {
                s.emit(() -> Wire.call(sub, "onInvitationToGroupChatReceived", invitation.duplicate()));
            }
            s.added(c, e);
            return c.id;
        });
    }

    /** Leaves a group chat: the user's core shows the participant left. */
    public void leave(long chatId) {
        CoreState s = core();
        s.run(() -> {
            CoreState.Chat c = chatOf(s, chatId);
            c.contactIds.remove(id);
            CoreState.Event e = s.newEvent(c, CoreState.T_LEFT, id, false);
            e.participants = new ArrayList<>(Arrays.asList(id));
            s.added(c, e);
        });
    }
}
