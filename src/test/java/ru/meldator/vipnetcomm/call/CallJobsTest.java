/*
 * Drives calls end to end: the app places or receives a call to Boris, `CallService` is run by
 * hand as the system would run it, and `CallActivity` is built on the intent the app started. Each
 * test waits with `await` on the service's `callViewStates` and `callEnd` live data, or on the
 * peer's call record in `Calls`, before acting again, since the core answers asynchronously. The
 * `talk` helper leaves the `service`, `screen` and `call` fields set, and `hangUp` relies on all
 * three. `setUp` picks the legacy path without Telecom, and only the D10 test switches to the
 * ConnectionService path.
 */
package ru.meldator.vipnetcomm.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.call.RunningApp.BORIS;
import static ru.meldator.vipnetcomm.JobsApp.await;
import static ru.meldator.vipnetcomm.JobsApp.tap;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.activity_requests.activityresults.RequestResultActivity;
import ru.meldator.vipnetcomm.activity_requests.permissions.RequestPermissionActivity;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.call.call_screen.view.AnswerSlider;
import ru.meldator.vipnetcomm.call.service.CallService;
import ru.meldator.vipnetcomm.debugSettings.DebugPreferences;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.callManager.CallState;
import ru.meldator.vipnetconnectwrapper.callManager.DtmfCode;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.eventManager.EventManager;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.videoManager.VideoDevice;
import standin.HostApp;
import standin.core.CallPeer;
import standin.core.Calls;
import standin.core.Peer;
import standin.screen.ScreenCaptureConsent;

/** Calls (D1-D6, D10; D3 also hold from a phone call, upgrade to video and camera switch) through CallEntryPoint, CallService and CallActivity, Boris on the other side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CallJobsTest {
    private VipNetApp app;
    private long chat;

    @Before
    public void setUp() {
        app = RunningApp.start();
        chat = Peer.of(BORIS).p2pChat();
        // Must run before any call is placed, because the service reads this choice when it
        // starts.
        CallService.Companion.initUseConnectionService(false); // the legacy path, as the debug setting chooses
    }

    /** Takes the service the app started and runs it, as the system would. */
    private ServiceController<CallService> runService() {
        // Robolectric does not run started services by itself, so the service is built from the
        // intent the app actually sent.
        Intent start = RunningApp.startedService(CallService.class);
        // Flags 0 and start id 1 stand for a first, plain start of the service.
        return Robolectric.buildService(CallService.class, start).create().startCommand(0, 1);
    }

    private ActivityController<CallActivity> callScreen() {
        // `setup()` takes the activity through create, start and resume, so its views exist and
        // its observers are live.
        return Robolectric.buildActivity(CallActivity.class, RunningApp.started(CallActivity.class)).setup();
    }

    private ServiceController<CallService> service;
    private ActivityController<CallActivity> screen;
    private long call;

    /** The user calls in this chat from the app and the peer answers. */
    private void talk(long chatId, long peer) {
        // Placing a call makes the app start the service and the call screen; `runService` and
        // `callScreen` then pick up those intents in that order.
        CallEntryPoint.INSTANCE.sendCall(app, chatId, false);
        service = runService();
        screen = callScreen();
        call = service.get().getCallId();
        // The peer can only answer once the core shows the call as outgoing and ringing; answering
        // earlier would have no call to act on.
        await(() -> viewState(service.get()) == CallViewState.RINGING_OUTGOING);
        CallPeer.of(peer).answer(false);
        await(() -> viewState(service.get()) == CallViewState.SPEAKING);
    }

    private void hangUp() {
        tap(screen.get().findViewById(R.id.hangup));
        // A non-null call end means the service has finished the call, so destroying it afterwards
        // does not cut the hang-up short.
        await(() -> service.get().getCallEnd().getValue() != null);
        service.destroy();
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    private static CallViewState viewState(CallService service) {
        return service.getCallViewStates().getValue();
    }

    @Test
    public void d1PlacedCallIsAnsweredHungUpAndShownInTheChat() throws Exception {
        talk(chat, BORIS);
        hangUp();

        EventManager events = RxCore.getInstance(app).core().getEventManager();
        EventInfo last = events.getLastEvent(chat);
        assertEquals(EventInfo.EventType.CALL, last.getType());
        assertEquals(call, last.getId());
        CallMessageInfo record = events.getCallMessage(call);
        assertEquals(CallState.FINISHED, record.getCurrentState());
        assertEquals(CallMessageInfo.CallResult.ACCEPTED, record.getCallResult());
    }

    /** The user's finger drags the slider's answer or decline button to the far end and lifts. */
    private static void swipe(AnswerSlider slider, int buttonId) {
        View button = slider.findViewById(buttonId);
        // The touch starts at the centre of the chosen button.
        float y = button.getTop() + button.getHeight() / 2f;
        float x = button.getLeft() + button.getWidth() / 2f;
        float step = buttonId == R.id.answer ? 12 : -12; // past the touch slop, the finger still on the button
        long down = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 12 px at a time until the finger leaves the slider's width, so the button has been
        // dragged all the way to the far edge; for example, starting at x = 100 with step −12, it
        // stops at x = −8.
        for (int i = 1; x > 0 && x < slider.getWidth(); i++) {
            x += step;
            slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event is timed a second later, after every move event.
        slider.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis() + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The ringing call's full-screen notification opens the call screen, where the slider shows. */
    private AnswerSlider ringingScreen(ServiceController<CallService> service) throws Exception {
        // Waits until the service's foreground notification carries a full-screen intent, which
        // marks the ringing notification rather than an earlier one.
        Notification ringing = await(() -> shadowOf(service.get()).getLastForegroundNotification().fullScreenIntent == null
                ? null : shadowOf(service.get()).getLastForegroundNotification());
        // `FLAG_INSISTENT` makes the notification's sound repeat until the user acts, as ringing
        // needs.
        assertTrue((ringing.flags & Notification.FLAG_INSISTENT) != 0);
        // Sending the intent makes the app start the call screen, which `callScreen` then builds.
        ringing.fullScreenIntent.send();
        ActivityController<CallActivity> ringingScreen = callScreen();
        return await(() -> {
            AnswerSlider slider = ringingScreen.get().findViewById(R.id.answer_slider);
            // The slider is returned only once it has been laid out with a width, because `swipe`
            // computes its touch positions from the views' bounds.
            return slider.isShown() && slider.getWidth() > 0 ? slider : null;
        });
    }

    @Test
    public void d2IncomingCallRingsWithFullScreenIntentAndIsAnsweredThenDeclined() throws Exception {
        long call = CallPeer.of(BORIS).ring(false);
        ServiceController<CallService> service = runService();
        assertEquals(call, service.get().getCallId());
        swipe(ringingScreen(service), R.id.answer);
        // Answering asks for the microphone; running the request (granted) lets the answer go on.
        RunningApp.started(RequestPermissionActivity.class); // the microphone, asked on answering
        await(() -> viewState(service.get()) == CallViewState.SPEAKING);
        CallPeer.of(BORIS).hangUp();
        await(() -> service.get().getCallEnd().getValue() != null);
        service.destroy();

        // A second incoming call after the first has ended gets its own service, declined this
        // time.
        long second = CallPeer.of(BORIS).ring(false);
        ServiceController<CallService> again = runService();
        swipe(ringingScreen(again), R.id.decline);
        await(() -> again.get().getCallEnd().getValue() != null);
        again.destroy();
        CallMessageInfo record = RxCore.getInstance(app).core().getEventManager().getCallMessage(second);
        // The decline shows in the call record as rejected, not as missed.
        assertEquals(CallMessageInfo.CallResult.REJECTED, record.getCallResult());
    }

    @Test
    public void d3MuteSpeakerAndCameraInTheCall() {
        talk(chat, BORIS);
        tap(view(R.id.button_mic));
        // Checks both sides: the peer sees the call as muted, and the mic button shows the
        // activated state.
        await(() -> Calls.get().find(call).muted() && view(R.id.button_mic).isActivated());
        tap(view(R.id.button_speaker));
        AudioManager audio = app.getSystemService(AudioManager.class);
        await(() -> audio.isSpeakerphoneOn() && view(R.id.button_speaker).isActivated());
        tap(view(R.id.button_cam_disable));
        // Turning on the camera first runs the camera permission request; only then does the call
        // send video.
        RunningApp.started(RequestPermissionActivity.class);
        await(() -> Calls.get().find(call).sendsVideo());
        hangUp();
    }

    @Test
    public void d3HeldForAPhoneCallThenUpgradedToVideoOnTheOtherCamera() {
        // Registers the receiver of phone-state broadcasts that puts a running call on hold.
        GSMCallReceiver.register(app); // as at the app's start on the legacy path (setUp's choice)
        talk(chat, BORIS);
        // A ringing phone call must put this call on local hold.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        await(() -> viewState(service.get()) == CallViewState.HOLD_BY_LOCAL);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // The phone going idle again resumes the call.
        await(() -> viewState(service.get()) == CallViewState.SPEAKING); // as the app sees it: the core tells it after its own state

        CallPeer.of(BORIS).requestVideo();
        // Waits for the dialog asking whether to accept the peer's switch to video; the latest
        // dialog may still be an older one or not yet showing.
        AlertDialog ask = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        tap(ask.getButton(Dialog.BUTTON_POSITIVE));
        await(() -> Calls.get().find(call).sendsVideo() && Calls.get().find(call).state() == CallState.MEDIA_DATA);
        // The camera switch is enabled only once video runs, so the tap waits for it.
        await(view(R.id.button_cam_switch)::isEnabled);
        tap(view(R.id.button_cam_switch));
        // The front camera was in use, so one switch moves the video to the back-facing camera.
        await(() -> RxCore.getInstance(app).core().getVideoManager().getVideoDevice() == VideoDevice.BACK_FACING);
        hangUp();
    }

    @Test
    public void d4ConferenceShowsItsParticipants() {
        talk(chat, BORIS);
        CallPeer boris = CallPeer.of(BORIS);
        boris.startConference("Standup", 2);
        boris.join(7, "Carol", "sip:carol@example.org", 3);
        // Waits until the participants button exists, which happens once the call becomes a
        // conference.
        tap(await(() -> view(R.id.participants)));
        RecyclerView list = await(() -> ShadowDialog.getLatestDialog() == null ? null
                : (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.participant_list));
        // After Carol joins the list shows three entries; after she leaves it shows two again.
        await(() -> list.getAdapter().getItemCount() == 3);
        boris.leave(7);
        await(() -> list.getAdapter().getItemCount() == 2);
        hangUp();
    }

    @Test
    public void d5ScreenSharingStartsOnTheUsersConsent() {
        talk(chat, BORIS);
        tap(view(R.id.button_additional));
        View share = await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.screen_share));
        await(share::isEnabled);
        tap(share);
        // The consent request goes through `RequestResultActivity`, which starts the system's
        // screen capture consent for a result.
        Activity consent = Robolectric.buildActivity(RequestResultActivity.class, RunningApp.started(RequestResultActivity.class)).setup().get();
        ScreenCaptureConsent projection = new ScreenCaptureConsent(app);
        // Answering that request with approval lets the app start projecting the screen.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                ScreenCaptureConsent.approve(projection));
        await(() -> Calls.get().find(call).sharesScreen());
        assertTrue(projection.running());
        // Waits for the screen-sharing notification to be posted under this id.
        await(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(-25)); // ScreenSharingNotification
        hangUp();
    }

    @Test
    public void d6DtmfKeypadSendsTonesInASipCall() {
        Core core = RxCore.getInstance(app).core();
        // Uses the contact with this number as the SIP peer, in an external chat made for it.
        long sip = core.getContactManager().getContact("4242").getId();
        talk(core.getChatManager().createChat(ChatType.EXTERNAL, sip).getChatId(), sip);
        tap(view(R.id.button_additional));
        View dtmf = await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.dtmf));
        // The keypad entry is shown only in a SIP call, so the test waits for it to be visible.
        await(() -> dtmf.getVisibility() == View.VISIBLE);
        tap(dtmf);
        Dialog keypad = await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.key_1) == null ? null : ShadowDialog.getLatestDialog());
        int[] keys = {R.id.key_1, R.id.key_2, R.id.key_sharp};
        // Each key is awaited before the next one is pressed, so the sent count grows one at a
        // time: 1, 2, then 3.
        for (int i = 0; i < keys.length; i++) { // one key after the other, as a hand presses them
            tap(keypad.findViewById(keys[i]));
            // Copied into a local that is never reassigned so the lambda can capture it.
            int sent = i + 1;
            await(() -> Calls.get().find(call).dtmf().size() == sent);
        }
        // The peer records each tone as the ordinal of its `DtmfCode`, in the order pressed.
        assertEquals(Arrays.asList(DtmfCode.CODE_1.ordinal(), DtmfCode.CODE_2.ordinal(), DtmfCode.CODE_SHARP.ordinal()),
                Calls.get().find(call).dtmf());
        hangUp();
    }

    @Test
    public void d10TelecomConnectionServiceWhenTheDebugSettingSaysSo() {
        // Stores the debug setting; the next line applies it as the app would at startup,
        // overriding `setUp`'s choice.
        new DebugPreferences(app).setUseConnectionService(true);
        CallService.Companion.initUseConnectionService(new DebugPreferences(app).getUseConnectionService()); // as at the app's start
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));
        // In manual mode Telecom holds the incoming call until the test allows it.
        telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL);
        CallPeer.of(BORIS).ring(false);
        service = runService();
        // Allowing the call makes Telecom create the app's connection, returned here so its state
        // can be followed.
        Connection connection = telecom.allowIncomingCall(telecom.getLastIncomingCall()); // Telecom asks back
        await(() -> connection.getState() == Connection.STATE_RINGING);
        connection.onAnswer(); // answered in the system's call UI
        screen = callScreen();
        await(() -> connection.getState() == Connection.STATE_ACTIVE);
        CallPeer.of(BORIS).hangUp();
        await(() -> connection.getState() == Connection.STATE_DISCONNECTED);
        // The peer hung up, so the connection is disconnected with the cause `REMOTE`.
        assertEquals(DisconnectCause.REMOTE, connection.getDisconnectCause().getCode());
        service.destroy();
    }

    @Test
    public void anotherCallIsRefusedWhileACallRunsAndTheSameChatReopensItsScreen() {
        talk(chat, BORIS);
        long vera = 0x1A0E000CL;
        CallEntryPoint.INSTANCE.sendCall(app, Peer.of(vera).p2pChat(), false);
        // Calling someone else while a call runs is refused with this toast, and the core gets no
        // call for that contact.
        await(() -> app.getString(R.string.alert_another_call).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Calls.get().withContact(vera));
        CallEntryPoint.INSTANCE.sendCall(app, chat, false);
        // Calling the same chat again does not start a second call; it only reopens the call
        // screen.
        RunningApp.started(CallActivity.class);
        hangUp();
    }

    @Test
    public void theCallScreenOpenedWithNoCallClosesItself() {
        // Built with no intent and no running call, the screen finishes itself during setup.
        ActivityController<CallActivity> late = Robolectric.buildActivity(CallActivity.class).setup();
        assertTrue(late.get().isFinishing());
        late.destroy();
    }
}
