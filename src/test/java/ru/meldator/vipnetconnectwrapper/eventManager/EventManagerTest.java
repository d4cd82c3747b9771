/*
 * Runs EventManager end to end against a core opened through StandInCore. Each test first opens
 * the core and waits for the network, then creates a P2P chat with one contact and uses that
 * contact's Peer to write to or read the chat from the other side. The first test follows an
 * incoming text to two subscribers, then a reply that cites it. It checks that the reply's
 * outgoing states reach both subscribers in order, then checks read marking, filtering and search.
 * The second test covers editing, sending a file, deletion and the exceptions raised for someone
 * else's message and for an unknown chat.
 */
package ru.meldator.vipnetconnectwrapper.eventManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.meldator.vipnetconnectwrapper.StandInCore;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.core.Core;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;
import standin.core.Network;
import standin.core.Peer;

/** EventManager over the core stand-in, a peer writing from the other side: records, filters, errors. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Test
    public void textsDecodeWithCitationStatesAndFilters() throws Exception {
        Core core = StandInCore.open();
        StandInCore.awaitNetwork();
        EventManager events = core.getEventManager();
        long chat = core.getChatManager().createChat(ChatType.P2P, StandInCore.ALICE).getChatId();

        // two subscribers of one chat share one native registration; both hear the peer
        BlockingQueue<Long> heard = new LinkedBlockingQueue<>();
        // Both subscribers add to this one queue, so each outgoing state should arrive twice in a
        // row; the loop below polls twice per state.
        BlockingQueue<EventInfo.OutgoingEventState> states = new LinkedBlockingQueue<>();
        for (int i = 0; i < 2; i++) {
            events.addSubscriber(chat, new EventSubscriberAdapter() {
                @Override public void onNewEventReceived(long chatId, EventInfo eventInfo) {
                    // Only incoming events are counted, so the reply sent later adds nothing to
                    // heard.
                    if (eventInfo.getDirection() == EventInfo.Direction.INCOMING) heard.add(eventInfo.getId());
                }
                @Override public void onOutgoingEventStateChanged(long eventId, EventInfo.OutgoingEventState state) {
                    states.add(state);
                }
            });
        }
        long hello = Peer.of(StandInCore.ALICE).write("hello <b>you</b>");
        // Polls once per subscriber, and each poll waits up to five seconds; a timeout gives null
        // and fails the comparison.
        assertEquals(Long.valueOf(hello), heard.poll(5, TimeUnit.SECONDS));
        assertEquals(Long.valueOf(hello), heard.poll(5, TimeUnit.SECONDS));
        TextMessageInfo in = events.getTextMessage(hello);
        // The markup comes back exactly as the peer sent it.
        assertEquals("hello <b>you</b>", in.getText());
        assertEquals(EventInfo.Direction.INCOMING, in.getDirection());
        assertEquals(EventInfo.IncomingEventState.UNREAD, in.getInState());
        assertEquals(chat, in.getFromChatId());
        // The count is 1 because only the peer's message is unread; the reply is not sent yet.
        assertEquals(1, events.getUnreadEventCount(chat));

        // The third argument is the id of the cited event, which the reply must report as its
        // original event.
        EventInfo reply = events.sendTextMessage(chat, "hi", hello);
        assertEquals(EventInfo.Direction.OUTGOING, reply.getDirection());
        assertTrue(reply.isCitation());
        assertEquals(hello, reply.getOriginalEventId());
        // getOutgoingState gives a state per contact, keyed by the contact as used when creating
        // the chat.
        assertEquals(EventInfo.OutgoingEventState.DELIVERED, events.getOutgoingState(reply.getId()).get(StandInCore.ALICE));
        assertEquals(Collections.singletonList("hi"), Peer.of(StandInCore.ALICE).received(chat));
        // The peer reading the chat is what moves the reply from DELIVERED to READ.
        Peer.of(StandInCore.ALICE).read(chat);
        assertEquals(EventInfo.OutgoingEventState.READ, events.getOutgoingState(reply.getId()).get(StandInCore.ALICE));
        // Expected order: SENT, DELIVERED, READ, each seen by both subscribers before the next
        // state.
        for (EventInfo.OutgoingEventState expected : new EventInfo.OutgoingEventState[]{EventInfo.OutgoingEventState.SENT,
                EventInfo.OutgoingEventState.DELIVERED, EventInfo.OutgoingEventState.READ}) {
            assertEquals(expected, states.poll(5, TimeUnit.SECONDS));
            assertEquals(expected, states.poll(5, TimeUnit.SECONDS));
        }

        events.setIncomingEventsRead(chat);
        assertEquals(0, events.getUnreadEventCount(chat));
        // The search text "hello" narrows the page to the incoming message, because the reply "hi"
        // does not contain it.
        List<EventInfo> page = events.getEvents(new EventFilter(chat, Collections.emptySet(), 10, -1L, "hello",
                EventFilter.Option.NONE, EventFilter.CHAT_TYPE_P2P), false);
        assertEquals(1, page.size());
        assertEquals(hello, page.get(0).getId());
        // The reply is the newest event in the chat, so it is the last event.
        assertEquals(reply.getId(), events.getLastEvent(chat).getId());
        // "hel+o" does not occur literally in the text, so finding hello shows the search treats
        // it as a pattern.
        assertEquals(Collections.singletonList(hello), events.findEventIds(chat, "hel+o", 40, -1));
    }

    @Test
    public void editDeleteFilesAndErrorPaths() throws Exception {
        Core core = StandInCore.open();
        StandInCore.awaitNetwork();
        EventManager events = core.getEventManager();
        long chat = core.getChatManager().createChat(ChatType.P2P, StandInCore.BOB).getChatId();
        EventInfo mine = events.sendTextMessage(chat, "typo");
        long theirs = Peer.of(StandInCore.BOB).write("yo");

        // The own message becomes editable history: after the edit it reports itself as edited.
        events.editMessageText(mine.getId(), "fixed", Collections.emptyList());
        assertTrue(events.getTextMessage(mine.getId()).isEdited());
        // A message from the peer is not editable, and the edit attempt below must throw.
        assertFalse(events.isEditable(theirs));
        try {
            events.editMessageText(theirs, "mine now", Collections.emptyList());
            fail("only own messages are editable");
        } catch (EventManagerException expected) {
            // INVALID_STATE from the core
        }
        // a record of the wrong kind falls back to a stub built from the plain event
        assertEquals("", events.getGroupSubjectMessage(mine.getId()).getSubject());

        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        // The 300,000 zero bytes are the size that the file record must report and that the file
        // on disk must keep.
        Files.write(src.toPath(), new byte[300_000]);
        EventInfo sent = events.sendFileMessage(chat, src.getPath(), "", "see attached");
        // Pending transfers are finished before the record is read, so its file state can be
        // checked as finished.
        Network.finishTransfers();
        FileMessageInfo file = events.getFileMessage(sent.getId());
        assertEquals("report.pdf", file.getName());
        assertEquals(300_000L, file.getSize());
        assertEquals(FileMessageInfo.FileState.FINISHED_SUCCESSFULLY, file.getFileState());
        assertEquals(300_000L, new File(file.getFilePath()).length());
        // The last argument of sendFileMessage becomes the file message's text.
        assertEquals("see attached", file.getText());

        // With true, the record stays and is flagged as removed, as the next line checks.
        events.deleteEvents(chat, Collections.singletonList(mine.getId()), true);
        assertTrue(events.getEvents(Collections.singletonList(mine.getId())).get(0).isRemoved());
        // Deleting the chat's events leaves no last event, so getLastEvent gives null.
        events.deleteEvents(chat);
        assertNull(events.getLastEvent(chat));
        try {
            // No chat was created with this id, so sending must throw EventManagerException.
            events.sendTextMessage(0x7777L, "nobody");
            fail("no such chat");
        } catch (EventManagerException expected) {
            // NOT_FOUND from the core
        }
    }
}
