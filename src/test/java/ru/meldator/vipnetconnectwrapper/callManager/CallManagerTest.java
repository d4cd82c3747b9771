/*
 * Places a peer-to-peer call to ALICE through the event manager and drives the far side with
 * CallPeer, checking what CallManager reports at each step. A subscriber pushes each state and end
 * reason into a queue as it arrives, and each poll waits up to five seconds, so the asserts also
 * fix the order of events. A wrong or missing event shows up as a mismatch or as a null after the
 * timeout.
 */
package ru.meldator.vipnetconnectwrapper.callManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ru.meldator.vipnetconnectwrapper.StandInCore;
import ru.meldator.vipnetconnectwrapper.callManager.conference.Participant;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.eventManager.events.CallMessageInfo;
import standin.core.CallPeer;
import standin.core.ShadowCallManager;
import standin.core.ShadowVideoManager;

/** CallManager over the core stand-in, the callee on the other side: states, hold rule, conference records, end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCallManager.class, ShadowVideoManager.class})
public class CallManagerTest {

    @Test
    public void placedCallIsAnsweredHeldAndHungUpByThePeer() throws Exception {
        Core core = StandInCore.open();
        StandInCore.awaitNetwork();
        // sendCall takes a chat id, so the chat is created first, and the call's id is the id of
        // the event it creates.
        long chat = core.getChatManager().createChat(ChatType.P2P, StandInCore.ALICE).getChatId();
        long call = core.getEventManager().sendCall(chat, false).getId();
        CallManager calls = core.getCallManager();
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        // The subscriber is added before the peer answers, so no state change is lost.
        calls.addSubscriber(call, new CallSubscriberAdapter() {
            @Override public void onStateChanged(long id, CallState state) { heard.add(state); }
            @Override public void onCallFinished(long id, CallEndReason reason) { heard.add(reason); }
        });
        // Right after sending, the new call is the only active call.
        assertEquals(java.util.Collections.singletonList(call), calls.getActiveCalls());

        // hold only while talking
        try {
            calls.putCallOnHold(call);
            fail("hold while dialing");
        } catch (CallManagerException expected) {
        }
        // CallPeer acts as ALICE's side; answering makes the call move to STARTED and then
        // MEDIA_DATA.
        CallPeer alice = CallPeer.of(StandInCore.ALICE);
        alice.answer(false);
        assertEquals(CallState.STARTED, heard.poll(5, TimeUnit.SECONDS));
        assertEquals(CallState.MEDIA_DATA, heard.poll(5, TimeUnit.SECONDS));
        // Once media flows, holding is allowed and gives HOLD_BY_LOCAL, and releasing the hold
        // returns the call to MEDIA_DATA.
        calls.putCallOnHold(call);
        assertEquals(CallState.HOLD_BY_LOCAL, heard.poll(5, TimeUnit.SECONDS));
        calls.removeCallFromHold(call);
        assertEquals(CallState.MEDIA_DATA, heard.poll(5, TimeUnit.SECONDS));

        // conference participants: the display name is the name, the SIP URI the number
        alice.startConference("conf", 2);
        alice.join(7, "Carol", "sip:carol@host", 3);
        assertTrue(calls.isConference(call));
        List<Participant> people = calls.getConferenceParticipants(call);
        // The participant who joined last is expected at the end of the list.
        Participant carol = people.get(people.size() - 1);
        assertEquals("Carol", carol.getName());
        assertEquals("sip:carol@host", carol.getNumber());
        assertEquals(Participant.State.SPEAKING, carol.getState());

        // A hang-up from the peer gives FINISHED and then REMOTE_HANGUP, in that order.
        alice.hangUp();
        assertEquals(CallState.FINISHED, heard.poll(5, TimeUnit.SECONDS));
        assertEquals(CallEndReason.REMOTE_HANGUP, heard.poll(5, TimeUnit.SECONDS));
        CallMessageInfo record = core.getEventManager().getCallMessage(call);
        // The call was answered, so its record is ACCEPTED even though the other side ended it,
        // and no active call remains.
        assertEquals(CallMessageInfo.CallResult.ACCEPTED, record.getCallResult());
        assertTrue(calls.getActiveCalls().isEmpty());
    }
}
