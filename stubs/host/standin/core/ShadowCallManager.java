/*
 * Stand-in for the natives of CallManager (answer, finish, hold, mute, video and screen sharing, DTMF, call and
 * conference subscriptions of the native messaging core): a Robolectric shadow over the calls in Calls. Ids the
 * app passes may be call ids or chat ids (CallService passes chat ids to some of them): either finds the call.
 */
package standin.core;

import android.view.SurfaceView;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;
import ru.meldator.vipnetconnectwrapper.callManager.CallManager;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;

@Implements(value = CallManager.class, isInAndroidSdk = false)
public class ShadowCallManager {

    private static Calls.Call call(long id) {
        return Calls.get().find(id);
    }

    @Implementation
    protected int answerCall(long handle, long callId, boolean video) {
        Calls calls = Calls.get();
        Calls.Call c = calls.find(callId);
        if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
        if (c.state() == CallState.VIDEO_REQUESTED) {
            // the answer to the other side's request to turn on video
            c.sendsVideo = video;
            calls.setState(c, CallState.MEDIA_DATA);
            calls.videoChanged(c);
            return Wire.OK;
        }
        if (!c.incoming || c.state() != CallState.RINGING) return Wire.code(ErrorCode.INVALID_ARG);
        c.sendsVideo = video;
        calls.setState(c, CallState.STARTED);
        calls.setState(c, CallState.MEDIA_DATA);
        calls.videoChanged(c);
        return Wire.OK;
    }

    @Implementation
    protected int finishCall(long handle, long callId, int reason) {
        Calls.Call c = call(callId);
        if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
        Calls.get().finish(c, CallEndReason.values()[reason]);
        return Wire.OK;
    }

    @Implementation
    protected int putCallOnHold(long handle, long callId) {
        Calls.Call c = call(callId);
        if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
        if (!c.talking()) return Wire.code(ErrorCode.INVALID_ARG);
        Calls.get().setState(c, CallState.HOLD_BY_LOCAL);
        return Wire.OK;
    }

    @Implementation
    protected int removeCallFromHold(long handle, long callId) {
        Calls.Call c = call(callId);
        if (c == null) return Wire.code(ErrorCode.NOT_FOUND);
        if (c.state() != CallState.HOLD_BY_LOCAL) return Wire.code(ErrorCode.INVALID_ARG);
        Calls.get().setState(c, CallState.MEDIA_DATA);
        return Wire.OK;
    }

    @Implementation
    protected int muteCall(long handle, long callId, boolean mute) {
        Calls.Call c = call(callId);
        if (c == null || c.finished()) return Wire.code(ErrorCode.NOT_FOUND);
        c.muted = mute;
        Calls.get().videoChanged(c);
        return Wire.OK;
    }

    @Implementation
    protected void setRemoteVideoView(long handle, long callId, SurfaceView videoView) {
        Calls.Call c = call(callId);
        if (c != null) c.remoteView = videoView;
    }

    @Implementation
    protected void removeRemoteVideoView(long handle, long callId) {
        Calls.Call c = call(callId);
        if (c != null) c.remoteView = null;
    }

    @Implementation
    protected void sendDtmf(long handle, long callId, int toneIndex) {
        Calls.Call c = call(callId);
        if (c != null && c.talking()) c.dtmf.add(toneIndex);
    }

    @Implementation
    protected void enableVideoDevice(long handle, long callId, boolean enable, boolean isForceDisabled) {
        Calls calls = Calls.get();
        Calls.Call c = calls.find(callId);
        if (c == null || c.finished()) return;
        c.sendsVideo = enable;
        if (enable) c.sharesScreen = false;
        calls.videoSource = enable ? 1 : 0;
        calls.videoChanged(c);
    }

    @Implementation
    protected void enableScreenSharing(long handle, long callId, boolean enable, boolean allDisplays) {
        Calls calls = Calls.get();
        Calls.Call c = calls.find(callId);
        if (c == null || c.finished()) return;
        c.sharesScreen = enable;
        if (enable) {
            c.sendsVideo = false;
            calls.videoSource = 2;
            // the engine pulls the first frame at once
            CallPeer.pullScreenFrame();
        } else if (calls.videoSource == 2) {
            calls.videoSource = 0;
        }
        calls.videoChanged(c);
    }

    @Implementation
    protected void addSubscriber(long handle, long callId,
                                 @ClassName("ru.meldator.vipnetconnectwrapper.callManager.InternalCallSubscriber") Object subscriber) {
        Calls.Call c = call(callId);
        if (c != null) c.subscribers.add(subscriber);
    }

    @Implementation
    protected void removeSubscriber(long handle, long callId,
                                    @ClassName("ru.meldator.vipnetconnectwrapper.callManager.InternalCallSubscriber") Object subscriber) {
        Calls.Call c = call(callId);
        if (c != null) c.subscribers.remove(subscriber);
    }

    @Implementation
    protected ByteBuffer getActiveCalls(long handle) {
        java.util.List<Long> ids = CoreState.get().activeCalls();
        return Wire.fresh(2 + 8 * ids.size() + 8, w -> w.writeLongList(ids));
    }

    @Implementation
    protected ByteBuffer getConferenceInfo(long handle, long callId) {
        Calls.Call c = call(callId);
        String name = c == null ? "" : c.conferenceName;
        int status = c == null || !c.conference ? 0 : c.conferenceStatus;
        return Wire.fresh(16 + 4 * name.length(), w -> {
            w.writeString(name);
            w.writeInt(1, status);
        });
    }

    @Implementation
    protected int getConferenceParticipantCount(long handle, long callId) {
        Calls.Call c = call(callId);
        return c == null || !c.conference ? 0 : c.participants.size();
    }

    @Implementation
    protected ByteBuffer getConferenceParticipants(long handle, long callId) {
        Calls.Call c = call(callId);
        if (c == null) return Wire.fresh(2, w -> w.writeInt(2, 0));
        return Calls.get().participants(c);
    }

    @Implementation
    protected void addConferenceSubscriber(long handle, long callId,
                                           @ClassName("ru.meldator.vipnetconnectwrapper.callManager.conference.InternalConferenceSubscriber") Object subscriber) {
        Calls.Call c = call(callId);
        if (c != null && !c.conferenceSubscribers.contains(subscriber)) c.conferenceSubscribers.add(subscriber);
    }

    @Implementation
    protected void removeConferenceSubscriber(long handle, long callId,
                                              @ClassName("ru.meldator.vipnetconnectwrapper.callManager.conference.InternalConferenceSubscriber") Object subscriber) {
        Calls.Call c = call(callId);
        if (c != null) c.conferenceSubscribers.remove(subscriber);
    }

    @Implementation
    protected boolean isConference(long handle, long callId) {
        Calls.Call c = call(callId);
        return c != null && c.conference;
    }

    @Implementation
    protected void enableVideoStream(long handle, long callId, boolean isOutgoing, boolean isEnabled, boolean isForceDisabled) {
        Calls.Call c = call(callId);
        if (c == null || !c.conference) return;
        if (isOutgoing) c.outgoingStream = isEnabled; else c.incomingStream = isEnabled;
        for (Object s : c.conferenceSubscribers) Wire.call(s, "videoStreamStateChanged", c.id, isOutgoing, isEnabled);
    }

    @Implementation
    protected boolean isVideoStreamEnabled(long handle, long callId, boolean isOutgoing) {
        Calls.Call c = call(callId);
        return c != null && (isOutgoing ? c.outgoingStream : c.incomingStream);
    }

    @Implementation
    protected int getCallInitError(long handle, long callId) {
        Calls.Call c = call(callId);
        return c == null ? 0 : c.initError;
    }
}
