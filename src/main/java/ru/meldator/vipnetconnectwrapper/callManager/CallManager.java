package ru.meldator.vipnetconnectwrapper.callManager;

import android.util.Log;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.meldator.vipnetconnectwrapper.ErrorCode;
import ru.meldator.vipnetconnectwrapper.callManager.conference.ConferenceInfo;
import ru.meldator.vipnetconnectwrapper.callManager.conference.ConferenceSubscriber;
import ru.meldator.vipnetconnectwrapper.callManager.conference.InternalConferenceSubscriber;
import ru.meldator.vipnetconnectwrapper.callManager.conference.Participant;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.helpers.BufferReader;

/**
 * Wraps native call functions bound to coreHandle. Methods returning an int code throw
 * CallManagerException, which is unchecked, for anything but OK. The void native calls report no
 * result.
 */
public class CallManager {
    private static final String TAG = "CallManager";

    /**
     * Lock objects keyed by the low 8 bits of the call id, so there are at most 256. Calls sharing
     * a low byte share a lock and are serialized together.
     */
    private final ConcurrentHashMap<Integer, Object> idLockMap;
    /**
     * One InternalCallSubscriber per call id. It is registered with native once and fans events
     * out to the added CallSubscribers.
     */
    private final Map<Long, InternalCallSubscriber> idSubscriberMap;
    /**
     * A plain HashMap. Every access is inside synchronized on this map.
     */
    private final Map<Long, InternalConferenceSubscriber> idConferenceSubscriberMap;


    private final Object previewLock = new Object();
    private SurfaceView remoteVideoView;

    /**
     * An opaque handle passed as the first argument of every native call.
     */
    private long coreHandle;

    /**
     * The accessor is only checked for null; its value is not used.
     */
    public CallManager(Core.Accessor accessor, long coreHandle) {
        if (accessor == null) {
            throw new IllegalArgumentException("Use Core.getContactManager() to create instance");
        }
        this.coreHandle = coreHandle;

        this.idLockMap = new ConcurrentHashMap<>();
        this.idSubscriberMap = new ConcurrentHashMap<>();
        this.idConferenceSubscriberMap = new HashMap<>();
    }

    /**
     * Answer incoming call
     *
     * @param id        - call id
     * @param withVideo - False if only audio stream allowed. True otherwise
     */
    public void answerCall(long id, boolean withVideo) {
        Log.d(TAG, "answerCall(" + Long.toHexString(id) + ")");
        ErrorCode result = ErrorCode.getInstance(answerCall(coreHandle, id, withVideo));
        if (result != ErrorCode.OK) {
            // The id is printed as 16 hex digits, for example 255 becomes 00000000000000ff.
            throw new CallManagerException("answerCall(%016x) causes error: %s", id, result);
        }
    }

    /**
     * Finish active call
     *
     * @param id     - call id
     * @param reason - reason to finish
     */
    public void finishCall(long id, CallEndReason reason) {
        Log.d(TAG, "finishCall(" + Long.toHexString(id) + "," + reason + ")");
        // The reason's ordinal is what native receives, so CallEndReason order is fixed.
        ErrorCode result = ErrorCode.getInstance(finishCall(coreHandle, id, reason.ordinal()));
        if (result != ErrorCode.OK) {
            throw new CallManagerException("finishCall(%016x) causes error: %s", id, result);
        }
    }

    /**
     * Put call on hold
     *
     * @param id - call id
     */
    public void putCallOnHold(long id) {
        Log.d(TAG, "putCallOnHold(" + Long.toHexString(id) + ")");
        ErrorCode result = ErrorCode.getInstance(putCallOnHold(coreHandle, id));
        if (result != ErrorCode.OK) {
            throw new CallManagerException("putCallOnHold(%016x) causes error: %s", id, result);
        }
    }

    /**
     * Remove call from hold
     *
     * @param id - call id
     */
    public void removeCallFromHold(long id) {
        Log.d(TAG, "removeCallFromHold(" + Long.toHexString(id) + ")");
        ErrorCode result = ErrorCode.getInstance(removeCallFromHold(coreHandle, id));
        if (result != ErrorCode.OK) {
            throw new CallManagerException("removeCallFromHold(%016x) causes error: %s", id, result);
        }
    }

    /**
     * Mute calling with specified id
     *
     * @param id   - call id
     * @param mute - True if should be muted. False otherwise
     */
    public void muteCall(long id, boolean mute) {
        Log.d(TAG, "muteCall(" + Long.toHexString(id) + ", " + mute + ")");
        ErrorCode result = ErrorCode.getInstance(muteCall(coreHandle, id, mute));
        if (result != ErrorCode.OK) {
            throw new CallManagerException("muteCall(%016x) causes error: %s", id, result);
        }
    }

    /**
     * Bind call with {@link SurfaceView} to display incoming video
     *
     * @param id        Call id
     * @param videoView Video view to show video
     */
    public void setRemoteVideoView(long id, SurfaceView videoView) {
        // previewLock guards remoteVideoView, which is a single field for all calls. Passing the
        // view already bound is a no-op, even for a different id.
        synchronized (previewLock) {
            if (remoteVideoView != videoView) {
                setRemoteVideoView(coreHandle, id, videoView);
                remoteVideoView = videoView;
            }
        }
    }

    /**
     * Unbind call {@link SurfaceView} from call
     *
     * @param id Call id
     */
    public void removeRemoteVideoView(long id) {
        Log.d(TAG, "removeRemoteVideoView(" + id + ")");
        synchronized (previewLock) {
            // Native removal is called only while some view is bound; otherwise this does nothing.
            if (remoteVideoView != null) {
                removeRemoteVideoView(coreHandle, id);
                remoteVideoView = null;
            }
        }
    }

    /**
     * Send DTMF tone through active call
     *
     * @param id   Call id
     * @param code DTMF tone
     */
    public void sendDtmf(long id, DtmfCode code) {
        // The DtmfCode ordinal is sent as the native tone index.
        sendDtmf(coreHandle, id, code.ordinal());
    }

    /**
     * Enable or disable device video capture
     *
     * @param id      Call id
     * @param enabled true if device should capture video
     * @param force   is forcibly disabled
     */
    public void enableVideoDevice(long id, boolean enabled, boolean force) {
        enableVideoDevice(coreHandle, id, enabled, force);
    }

    /**
     * Enable or disable screen sharing
     *
     * @param id         Call id
     * @param enable     is sharing enabled
     * @param allDisplay true if all displays should be shared
     */
    public void enableScreenSharing(long id, boolean enable, boolean allDisplay) {
        enableScreenSharing(coreHandle, id, enable, allDisplay);
    }

    /**
     * Subscribe to this call. Subscriber will be notified on call state and video state changes
     *
     * @param id         - call id
     * @param subscriber - subscriber
     */
    public void addSubscriber(long id, CallSubscriber subscriber) {
        Log.d(TAG, "addSubscriber(" + Long.toHexString(id) + "," + subscriber + ")");
        // The per-id lock makes the lookup, the native registration and the map put one step. The
        // subscriber is added before registering, so native never sees an empty set. Native
        // addSubscriber runs once per id, for the first subscriber.
        synchronized (getLock(id)) {
            InternalCallSubscriber subscribers = idSubscriberMap.get(id);
            if (subscribers == null) {
                subscribers = new InternalCallSubscriber(id);
                subscribers.add(subscriber);
                addSubscriber(coreHandle, id, subscribers);
                idSubscriberMap.put(id, subscribers);
            } else {
                subscribers.add(subscriber);
            }
        }
    }

    /**
     * Remove subscriber from this call
     *
     * @param id         - call id
     * @param subscriber - subscriber
     */
    public void removeSubscriber(long id, CallSubscriber subscriber) {
        Log.d(TAG, "removeSubscriber(" + Long.toHexString(id) + "," + subscriber + ")");
        synchronized (getLock(id)) {
            InternalCallSubscriber subscribers = idSubscriberMap.get(id);
            if (subscribers == null) {
                return;
            }
            subscribers.remove(subscriber);
            // The native registration is dropped only when the last subscriber leaves. An id with
            // no entry is a no-op.
            if (subscribers.size() == 0) {
                idSubscriberMap.remove(id);
                removeSubscriber(coreHandle, id, subscribers);
            }
        }
    }

    /**
     * Get a list of ids of all active calls
     *
     * @return id of active calls
     */
    public List<Long> getActiveCalls() {
        // The list is fully read before try-with-resources closes the reader.
        try (BufferReader reader = new BufferReader(getActiveCalls(coreHandle))) {
            return reader.readLongList();
        }
    }

    /**
     * Get active call info by id
     *
     * @param id - call id
     * @return call info
     */
    public ConferenceInfo getConferenceInfo(long id) {
        try (BufferReader reader = new BufferReader(getConferenceInfo(coreHandle, id))) {
            return reader.readConferenceInfo();
        }
    }

    /**
     * Get active call participant count
     *
     * @param id - call id
     * @return participant count
     */
    public int getConferenceParticipantCount(long id) {
        return getConferenceParticipantCount(coreHandle, id);
    }

    /**
     * Get active call participants
     *
     * @param id - call id
     * @return list of participants
     */
    public List<Participant> getConferenceParticipants(long id) {
        try (BufferReader reader = new BufferReader(getConferenceParticipants(coreHandle, id))) {
            return reader.readConferenceParticipantList();
        }
    }


    /**
     * Subscribe to conference events
     *
     * @param id         - call id
     * @param subscriber - subscriber
     */
    public void addConferenceSubscriber(long id, ConferenceSubscriber subscriber) {
        synchronized (idConferenceSubscriberMap) {
            InternalConferenceSubscriber internalSubscriber = idConferenceSubscriberMap.get(id);
            if (internalSubscriber == null) {
                internalSubscriber = new InternalConferenceSubscriber();
                idConferenceSubscriberMap.put(id, internalSubscriber);
            }
            internalSubscriber.addSubscriber(subscriber);
            // Native registration is called on every add, with the same internal subscriber for a
            // given id.
            addConferenceSubscriber(coreHandle, id, internalSubscriber);
        }
    }


    /**
     * Remove conference subscriber
     *
     * @param id         - call id
     * @param subscriber - subscriber
     */
    public void removeConferenceSubscriber(long id, ConferenceSubscriber subscriber) {
        synchronized (idConferenceSubscriberMap) {
            InternalConferenceSubscriber internalSubscriber = idConferenceSubscriberMap.get(id);
            if (internalSubscriber == null) {
                return;
            }
            internalSubscriber.removeSubscriber(subscriber);
            // An empty set loses both its map entry and its native registration.
            if (internalSubscriber.getSize() == 0) {
                idConferenceSubscriberMap.remove(id);
                removeConferenceSubscriber(coreHandle, id, internalSubscriber);
            }
        }
    }

    /**
     * Check if call with specified id is conference
     *
     * @param id - call id
     * @return True if call is conference, False otherwise
     */
    public boolean isConference(long id) {
        return isConference(coreHandle, id);
    }

    /**
     * Enable or disable incoming video stream
     *
     * @param id      Call id
     * @param enabled is stream enabled
     */
    public void setIncomingVideoStreamEnabled(long id, boolean enabled) {
        // Passing false as isOutgoing selects the incoming stream; force is always false for it.
        enableVideoStream(coreHandle, id, false, enabled, false);
    }

    /**
     * Enable or disable outgoing video stream
     *
     * @param id      Call id
     * @param enabled is stream enabled
     * @param force   is forcibly disabled
     */
    public void setOutgoingVideoStreamEnabled(long id, boolean enabled, boolean force) {
        enableVideoStream(coreHandle, id, true, enabled, force);
    }

    /**
     * Check if incoming video stream is enabled
     *
     * @param id Call id
     * @return if incoming video stream is enabled
     */
    public boolean isIncomingVideoStreamEnabled(long id) {
        return isVideoStreamEnabled(coreHandle, id, false);
    }

    /**
     * Check if outgoing video stream is enabled
     *
     * @param id Call id
     * @return if outgoing video stream is enabled
     */
    public boolean isOutgoingVideoStreamEnabled(long id) {
        return isVideoStreamEnabled(coreHandle, id, true);
    }

    /**
     * Get reason of call initialization error
     *
     * @param id Call id
     * @return Reason of call initialization error
     */
    public CallInitError getCallInitError(long id) {
        // The native int is used as an array index. A value outside 0..values().length-1 throws
        // ArrayIndexOutOfBoundsException.
        return CallInitError.values()[getCallInitError(coreHandle, id)];
    }

    private Object getLock(long id) {
        Object newLock = new Object();
        // The key is the low byte of the id, for example 0x1234 gives 0x34. putIfAbsent is atomic,
        // so racing threads get the same lock. The new Object is discarded when a lock already
        // exists.
        Object currentLock = idLockMap.putIfAbsent((int) (id & 0xFF), newLock); // put lock if absent
        return currentLock != null ? currentLock : newLock; // return currently held lock or our new lock
    }


    //region Native methods
    private native int answerCall(long handle, long callId, boolean video);

    private native int finishCall(long handle, long callId, int reason);

    private native int putCallOnHold(long handle, long callId);

    private native int removeCallFromHold(long handle, long callId);

    private native int muteCall(long handle, long callId, boolean mute);

    private native void setRemoteVideoView(long handle, long callId, SurfaceView videoView);

    private native void sendDtmf(long handle, long callId, int toneIndex);

    private native void enableVideoDevice(long handle, long callId, boolean enable, boolean isForceDisabled);

    private native void enableScreenSharing(long handle, long callId, boolean enable, boolean allDisplays);

    private native void addSubscriber(long handle, long callId, InternalCallSubscriber subscriber);

    private native void removeSubscriber(long handle, long callId, InternalCallSubscriber subscriber);

    private native ByteBuffer getActiveCalls(long handle);

    private native ByteBuffer getConferenceInfo(long handle, long callId);

    private native int getConferenceParticipantCount(long handle, long callId);

    private native ByteBuffer getConferenceParticipants(long handle, long callId);

    private native void removeRemoteVideoView(long handle, long callId);

    private native void addConferenceSubscriber(long handle, long callId, InternalConferenceSubscriber internalSubscriber);

    private native void removeConferenceSubscriber(long handle, long callId, InternalConferenceSubscriber internalSubscriber);

    private native boolean isConference(long handle, long callId);

    private native void enableVideoStream(long handle, long callId, boolean isOutgoing, boolean isEnabled, boolean isForceDisabled);

    private native boolean isVideoStreamEnabled(long handle, long callId, boolean isOutgoing);

    private native int getCallInitError(long handle, long callId);
    //endregion
}
