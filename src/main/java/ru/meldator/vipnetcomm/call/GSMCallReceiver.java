/*
 * Tracks ordinary phone calls through phone-state broadcasts and acts on the app's own call in
 * response. Ringing or off-hook puts a connected app call on hold. Off-hook during an app call
 * that is not yet connected ends it as BUSY. Idle resumes the held call after one second. The
 * phone-call flag lives in a static BehaviorSubject that register seeds with the current telephony
 * state; it is read through isInGSMCall or observed through isInGSMCallObservableSticky.
 */
package ru.meldator.vipnetcomm.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.TelephonyManager;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.call.service.CallService;
import ru.meldator.vipnetconnectwrapper.callManager.CallEndReason;

public class GSMCallReceiver extends BroadcastReceiver {
    private static final Logger L = LoggerFactory.getLogger(GSMCallReceiver.class.getSimpleName());
    /**
     * Shared by all receiver instances; it stays false until register or a broadcast sets it.
     */
    private static BehaviorSubject<Boolean> isInGSMCall = BehaviorSubject.createDefault(false);

    /**
     * Bound to the looper of the thread that constructs the receiver, here the caller of register;
     * the delayed idle work runs on that thread.
     */
    private Handler handler = new Handler();

    public static void register(Context context) {

        IntentFilter phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        GSMCallReceiver receiver = new GSMCallReceiver();
        // The receiver is registered before the current state is read, so a change that arrives
        // between the two steps is still delivered.
        context.registerReceiver(receiver, phoneStateFilter);

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            int state = tm.getCallState();
            // Any state other than idle, that is ringing or off-hook, counts as a phone call. If
            // reading the state throws, the previous value stays.
            boolean isGSM = TelephonyManager.CALL_STATE_IDLE != state;
            L.debug("call state on init, raw: {}, is gsm call: {}", state, isGSM);
            isInGSMCall.onNext(isGSM);
        } catch (Exception e) {
            L.error(e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return;
        }
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        L.debug("phone state: {}", phoneState);
        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Phone is ringing
            L.debug(TelephonyManager.EXTRA_STATE_RINGING);
            CallService callService = CallService.Companion.getShared();
            if (callService != null) {
                CallViewState callViewState = callService.getCallViewStates().getValue();
                // Example: an app call in SPEAKING is put on hold; a call in any state outside
                // isCallInProgress is left alone.
                if (callViewState != null && isCallInProgress(callViewState)) {
                    callService.holdCall();
                }
            }
            isInGSMCall.onNext(true);
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            L.debug(TelephonyManager.EXTRA_STATE_OFFHOOK);
            // Call Accepted
            CallService callService = CallService.Companion.getShared();
            if (callService != null) {
                CallViewState callViewState = callService.getCallViewStates().getValue();
                // A connected app call is held. One still before the speaking range of isEarlyCall
                // is ended as BUSY, because the user is now on the phone.
                if (callViewState != null && isCallInProgress(callViewState)) {
                    callService.holdCall();
                } else if (callViewState != null && isEarlyCall(callViewState)) {
                    // Call is busy when user is not answered yet but we have ACTIVE messageCall
                    callService.finishCall(CallEndReason.BUSY);
                }
            }
            isInGSMCall.onNext(true);
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            L.debug(TelephonyManager.EXTRA_STATE_IDLE);
            // Call cut
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                CallService callService = CallService.Companion.getShared();
                if (callService != null) {
                    callService.unholdCall();
                }
                isInGSMCall.onNext(false);
            }, 1000);
        }
    }

    /**
     * States in which the app call is connected, including held, reconnecting or switching video.
     */
    private static boolean isCallInProgress(CallViewState callEventState) {
        switch (callEventState) {
            case SPEAKING:
            case HOLDING:
            case HOLD_BY_LOCAL:
            case HOLD_BY_REMOTE:
            case UNHOLDING:
            case RECONNECTING:
            case CHANGING_VIDEO:
                return true;
            default:
                return false;
        }
    }

    /**
     * Every ordinal outside 4..12, including those before SPEAKING, counts as early, so reordering
     * CallViewState changes this result.
     */
    private static boolean isEarlyCall(CallViewState callEventState) {
        // states with ordinals 4..12 (SPEAKING to VIDEO_REQUESTED) are not early call states
        switch (callEventState.ordinal()) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return false;
            default:
                return true;
        }
    }

    public static boolean isInGSMCall() {
        // Returns the last emitted value; it is never null, because the subject starts with a
        // default.
        return isInGSMCall.getValue();
    }

    public static Observable<Boolean> isInGSMCallObservableSticky() {
        // Each new subscriber first gets the latest value, which is why it is called sticky;
        // repeats of the same value are dropped.
        return isInGSMCall.distinctUntilChanged();
    }

}
