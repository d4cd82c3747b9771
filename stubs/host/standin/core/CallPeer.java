/*
 * Stand-in for the other side of a call (a contact's app, through the native core's call engine): rings the
 * user, answers, declines or hangs up the user's call, turns its video on, asks for video, and runs a
 * conference with participants joining and leaving. Works on the calls in Calls.
 */
package standin.core;

import java.nio.ByteBuffer;

import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;

public final class CallPeer {
    private final Peer peer;

    private CallPeer(Peer peer) {
        this.peer = peer;
    }

    public static CallPeer of(long contactId) {
        return new CallPeer(Peer.of(contactId));
    }

    /** Calls the user: a new CALL event, INCOMING and ringing, in the P2P chat; returns the call id. */
    public long ring(boolean video) {
        long chatId = peer.p2pChat();
        long callId = CoreState.get().incomingCall(chatId, peer.id(), video);
        Calls.get().ringing(callId, chatId, video);
        return callId;
    }

    /** The user's call with this peer, in its P2P chat or, for a SIP contact, its external chat (the newest unfinished one). */
    public Calls.Call call() {
        Calls.Call c = Calls.get().withContact(peer.id());
        if (c == null) throw new IllegalStateException("no call with " + peer.id());
        return c;
    }

    /** Answers the user's outgoing call, with its own video or without. */
    public void answer(boolean video) {
        Calls.Call c = call();
        if (c.incoming || c.state() != CallState.DIALING) throw new IllegalStateException("not dialing: " + c.state());
        c.receivesVideo = video;
        Calls calls = Calls.get();
        calls.setState(c, CallState.STARTED);
        calls.setState(c, CallState.MEDIA_DATA);
        calls.videoChanged(c);
    }

    public void decline() {
        Calls.get().finish(call(), CallEndReason.DECLINE);
    }

    public void busy() {
        Calls.get().finish(call(), CallEndReason.BUSY);
    }

    public void hangUp() {
        Calls.Call c = call();
        Calls.get().finish(c, c.talking() || c.state() == CallState.HOLD_BY_LOCAL || c.state() == CallState.HOLD_BY_REMOTE
                ? CallEndReason.REMOTE_HANGUP : CallEndReason.NO_RESPOND);
    }

    /** Turns its own camera on or off in the call. */
    public void turnVideoOn(boolean on) {
        Calls.Call c = call();
        c.receivesVideo = on;
        Calls.get().videoChanged(c);
    }

    /** Asks the user to turn the call into a video call (the user answers with CallManager.answerCall). */
    public void requestVideo() {
        Calls.Call c = call();
        c.receivesVideo = true;
        Calls calls = Calls.get();
        calls.setState(c, CallState.VIDEO_REQUESTED);
        calls.videoChanged(c);
    }

    public void hold(boolean onHold) {
        Calls.get().setState(call(), onHold ? CallState.HOLD_BY_REMOTE : CallState.MEDIA_DATA);
    }

    /** Turns the call into a conference (status 1 AUTHORIZATION, 2 ACTIVE) with the user and this peer in it. */
    public void startConference(String name, int status) {
        Calls.Call c = call();
        c.conference = true;
        c.conferenceName = name;
        c.conferenceStatus = status;
        c.participants.clear();
        c.participants.add(new Object[]{0, name(-1), "", 2, false});
        c.participants.add(new Object[]{(int) peer.id(), name(peer.id()), "sip:" + peer.id(), 2, true});
        Calls.get().conferenceChanged(c);
    }

    /** The name the user's core knows the contact by (-1: the user), "" for one it does not know. */
    private static String name(long contactId) {
        CoreState s = CoreState.get();
        return s.tx(() -> {
            s.ensureContacts();
            CoreState.Contact contact = s.data.contacts.get(contactId == -1 ? s.ownId : contactId);
            return contact == null ? "" : contact.display();
        });
    }

    public void setConferenceStatus(int status) {
        Calls.Call c = call();
        c.conferenceStatus = status;
        for (Object s : c.conferenceSubscribers) Wire.call(s, "conferenceStatusChanged", c.id, status);
    }

    /** Someone joins the conference; state 1 MUTED, 2 UNMUTED, 3 SPEAKING. */
    public void join(int id, String name, String number, int state) {
        Calls.Call c = call();
        Object[] p = {id, name, number, state, false};
        c.participants.add(p);
        Calls.get().participantEvent(c, "participantAdded", p);
    }

    public void participantState(int id, int state) {
        Calls.Call c = call();
        for (Object[] p : c.participants) {
            if ((Integer) p[0] == id) {
                p[3] = state;
                Calls.get().participantEvent(c, "participantStateChanged", p);
            }
        }
    }

    public void leave(int id) {
        Calls.Call c = call();
        for (Object[] p : new java.util.ArrayList<>(c.participants)) {
            if ((Integer) p[0] == id) {
                c.participants.remove(p);
                Calls.get().participantEvent(c, "participantRemoved", p);
            }
        }
    }

    /** The conference ends: the call is a plain call again. */
    public void endConference() {
        Calls.Call c = call();
        c.conference = false;
        c.participants.clear();
        Calls.get().conferenceChanged(c);
    }

    /**
     * Pulls a frame of the shared screen the way the video engine does; returns whether a frame came and
     * counts it.
     */
    public static boolean pullScreenFrame() {
        ByteBuffer header = ByteBuffer.allocate(20);
        ByteBuffer frame = org.webrtc.desktop_capture.ScreenCapturer.capture(header);
        if (frame == null) return false;
        Calls.get().screenFrames++;
        return true;
    }

    public static int screenFrames() {
        return Calls.get().screenFrames;
    }
}
