/*
 * Stand-in for the call engine of the native messaging core (signalling, media, conferences): the state of the
 * calls that ShadowCallManager and ShadowVideoManager serve. A call is the CALL event CoreState records (its
 * event id is the call id); the state changes reach the app through the InternalCallSubscriber and
 * InternalConferenceSubscriber objects it registered, and are written back into the call's event. The other side
 * drives it through CallPeer. Camera, screen and video renderers are devices: only which one is on is kept.
 */
package standin.core;

import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;
import ru.meldator.vipnetconnectwrapper.callManager.CallVideoState;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;

public final class Calls {
    private static Calls current;

    /** The calls of the current core; a new core (CoreState.reset) starts without calls. */
    public static synchronized Calls get() {
        CoreState core = CoreState.get();
        if (current == null || current.core != core) {
            current = new Calls(core);
            final Calls calls = current;
            CoreState.callHook = (callId, chatId, video) -> calls.placed(callId, chatId, video);
        }
        return current;
    }

    final CoreState core;

    private Calls(CoreState core) {
        this.core = core;
    }

    /** One call, from the user's side. */
    public static final class Call {
        public final long id;
        public final long chatId;
        public final boolean incoming;
        CallState state;
        boolean answered;
        boolean muted;
        boolean sendsVideo;
        boolean receivesVideo;
        boolean sharesScreen;
        boolean conference;
        String conferenceName = "";
        int conferenceStatus = 2;
        boolean incomingStream = true;
        boolean outgoingStream = true;
        final List<Object[]> participants = new ArrayList<>();
        int initError;
        long startedMs;
        SurfaceView remoteView;
        final List<Integer> dtmf = new CopyOnWriteArrayList<>();
        final List<Object> subscribers = new CopyOnWriteArrayList<>();
        final List<Object> conferenceSubscribers = new CopyOnWriteArrayList<>();

        Call(long id, long chatId, boolean incoming, CallState state, boolean video) {
            this.id = id;
            this.chatId = chatId;
            this.incoming = incoming;
            this.state = state;
            if (incoming) receivesVideo = video; else sendsVideo = video;
        }

        public CallState state() {
            return state;
        }

        public boolean muted() {
            return muted;
        }

        public boolean sendsVideo() {
            return sendsVideo;
        }

        public boolean sharesScreen() {
            return sharesScreen;
        }

        public SurfaceView remoteView() {
            return remoteView;
        }

        /** The DTMF tones the user sent, as tone indexes (DtmfCode ordinals). */
        public List<Integer> dtmf() {
            return dtmf;
        }

        boolean finished() {
            return state == CallState.FINISHED;
        }

        boolean talking() {
            return state == CallState.STARTED || state == CallState.MEDIA_DATA;
        }

        CallVideoState videoState() {
            boolean out = sendsVideo || sharesScreen;
            if (out && receivesVideo) return CallVideoState.INCOMING_OUTGOING;
            if (out) return CallVideoState.OUTGOING;
            if (receivesVideo) return CallVideoState.INCOMING;
            return CallVideoState.NO_VIDEO;
        }
    }

    final Map<Long, Call> calls = new LinkedHashMap<>();

    // local video devices
    int videoDevice = 1; // FRONT_FACING
    int videoSource = 0; // UNKNOWN
    SurfaceView previewView;
    int screenFrames;

    synchronized void placed(long callId, long chatId, boolean video) {
        calls.computeIfAbsent(callId, id -> new Call(id, chatId, false, CallState.DIALING, video));
    }

    synchronized Call ringing(long callId, long chatId, boolean video) {
        return calls.computeIfAbsent(callId, id -> new Call(id, chatId, true, CallState.RINGING, video));
    }

    /** The call with this id, or the unfinished call of this chat (the app passes chat ids for some calls). */
    public synchronized Call find(long id) {
        Call c = calls.get(id);
        if (c != null) return c;
        c = adopt(id);
        if (c != null) return c;
        Call last = null;
        for (Call x : calls.values()) {
            if (x.chatId == id && !x.finished()) last = x;
        }
        return last;
    }

    /** A CALL event placed or rung before these calls were looked at (the hook was not yet set). */
    private Call adopt(long id) {
        CoreState.Event e = core.tx(() -> core.data.events.get(id));
        if (e == null || e.type != CoreState.T_CALL || e.callState == CallState.FINISHED.ordinal()) return null;
        CallVideoState v = CallVideoState.values()[e.callVideoState];
        Call c = new Call(e.id, e.chatId, !e.outgoing, CallState.values()[e.callState],
                v == CallVideoState.OUTGOING || v == CallVideoState.INCOMING);
        calls.put(e.id, c);
        return c;
    }

    /** The newest unfinished call in a chat with this contact. */
    public synchronized Call withContact(long contactId) {
        Call last = null;
        for (Call x : calls.values()) {
            CoreState.Chat chat = core.tx(() -> core.data.chats.get(x.chatId));
            if (!x.finished() && chat != null && chat.contactIds.contains(contactId)) last = x;
        }
        return last;
    }

    /** The newest unfinished call. */
    public synchronized Call active() {
        Call last = null;
        for (Call x : calls.values()) {
            if (!x.finished()) last = x;
        }
        return last;
    }

    // ---- changes: record, then tell the subscribers ---------------------------------------------

    void setState(Call c, CallState state) {
        synchronized (this) {
            if (c.state == state) return;
            c.state = state;
            if ((state == CallState.STARTED || state == CallState.MEDIA_DATA) && c.startedMs == 0) {
                c.startedMs = System.currentTimeMillis();
                c.answered = true;
            }
        }
        if (c.talking()) core.setInCall(true);
        record(c, CallEndReason.UNKNOWN);
        for (Object s : c.subscribers) Wire.call(s, "onStateChanged", state.ordinal());
    }

    void videoChanged(Call c) {
        record(c, CallEndReason.UNKNOWN);
        int v = c.videoState().ordinal();
        for (Object s : c.subscribers) Wire.call(s, "onVideoStateChanged", v);
    }

    void finish(Call c, CallEndReason reason) {
        synchronized (this) {
            if (c.finished()) return;
            c.state = CallState.FINISHED;
        }
        record(c, reason);
        if (active() == null) {
            core.setInCall(false);
            videoSource = 0;
        }
        for (Object s : c.subscribers) {
            Wire.call(s, "onStateChanged", CallState.FINISHED.ordinal());
            Wire.call(s, "onCallFinished", reason.ordinal());
        }
    }

    private void record(Call c, CallEndReason reason) {
        CallMessageInfo.CallResult result;
        if (!c.finished()) result = CallMessageInfo.CallResult.UNKNOWN;
        else if (c.answered) result = CallMessageInfo.CallResult.ACCEPTED;
        else if (c.incoming && reason == CallEndReason.DECLINE) result = CallMessageInfo.CallResult.REJECTED;
        else if (c.incoming || reason == CallEndReason.NO_RESPOND) result = CallMessageInfo.CallResult.MISSED;
        else result = CallMessageInfo.CallResult.REJECTED;
        long duration = c.startedMs == 0 ? 0 : System.currentTimeMillis() - c.startedMs;
        core.updateCall(c.id, c.state.ordinal(), result.ordinal(), reason.ordinal(), c.muted, c.videoState().ordinal(), duration);
    }

    // ---- conferences ---------------------------------------------------------------------------

    void conferenceChanged(Call c) {
        for (Object s : c.subscribers) Wire.call(s, "onIsConferenceChanged", c.conference);
    }

    void participantEvent(Call c, String callback, Object[] p) {
        for (Object s : c.conferenceSubscribers) {
            Wire.call(s, callback, c.id, Wire.fresh(1024, w -> participant(w, p)));
            Wire.call(s, "participantCountChanged", c.id, c.participants.size());
        }
    }

    static void participant(ru.meldator.vipnetconnectwrapper.helpers.BufferWriter w, Object[] p) {
        w.writeInt(4, (Integer) p[0]);
        w.writeString((String) p[2]);
        w.writeString((String) p[1]);
        w.writeInt(1, (Integer) p[3]);
        w.writeBoolean((Boolean) p[4]);
    }

    ByteBuffer participants(Call c) {
        return Wire.fresh(2 + 1024 * Math.max(1, c.participants.size()), w -> {
            w.writeInt(2, c.participants.size());
            for (Object[] p : c.participants) participant(w, p);
        });
    }
}
