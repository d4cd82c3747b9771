/*
 * Checks ChatManager on a freshly opened Core for each test. The first test creates peer-to-peer
 * chats by contact id, pins one through updateChat and checks how pinned, unpinned and plain chat
 * lists split them, plus the errors for unknown ids. The second makes group creation fail by
 * clearing the group server flag on StandInCore.service, then creates a group, stores a draft and
 * finds the chat through global search. Failures surface as ChatManagerException.
 */
package ru.meldator.vipnetconnectwrapper.chatManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.meldator.vipnetconnectwrapper.StandInCore;

/** ChatManager over the core stand-in: ChatInfo decoding, both createChat forms, list queries, errors. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    @Test
    public void p2pChatIsFoundOrCreatedPinnedAndListed() {
        ChatManager chats = StandInCore.open().getChatManager();
        ChatInfo alice = chats.createChat(ChatType.P2P, StandInCore.ALICE);
        ChatInfo bob = chats.createChat(ChatType.P2P, StandInCore.BOB);
        // Asking again for the same contact returns the existing chat rather than a second one.
        assertEquals(alice.getChatId(), chats.createChat(ChatType.P2P, StandInCore.ALICE).getChatId());
        assertEquals(Collections.singletonList(StandInCore.ALICE), alice.getContactIds());
        assertEquals("Alice", alice.getName());
        assertTrue(alice.getFeatures().contains(ChatFeature.VIDEO_CALL));
        // An unknown chat id gives null, while creating a chat for an unknown contact throws, as
        // the end of this test shows.
        assertNull(chats.getChat(0x7777L));

        bob.setPinned(true);
        chats.updateChat(bob);
        // The pinned flag only takes effect once updateChat stores it, after which BOB's chat is
        // the only pinned one and gets a pinned time.
        List<ChatInfo> pinned = chats.getPinnedChats(10, -1);
        assertEquals(1, pinned.size());
        assertTrue(pinned.get(0).getPinnedTime() > 0);
        assertEquals(alice.getChatId(), chats.getUnpinnedChats(10, -1).get(0).getChatId());
        assertEquals(2, chats.getChats(0, -1).size());
        // The id of the single chat on the first page is passed back, and exactly one of the two
        // chats is expected in return.
        assertEquals(1, chats.getChats(5, chats.getChats(1, -1).get(0).getChatId()).size());
        try {
            chats.createChat(ChatType.P2P, 0x7777L);
            fail("no such contact");
        } catch (ChatManagerException expected) {
            // NOT_FOUND from the core
        }
    }

    @Test
    public void groupNeedsItsServerAndDraftsRoundTrip() {
        ChatManager chats = StandInCore.open().getChatManager();
        List<Long> members = Arrays.asList(StandInCore.ALICE, StandInCore.BOB);
        // The flag is cleared only for the first attempt and restored before the second. The next
        // open() builds a new service with the flag true again anyway.
        StandInCore.service.groupServer = false;
        try {
            chats.createChat(ChatType.GROUP, "Team", false, true, members);
            fail("group chats need the group chat server");
        } catch (ChatManagerException expected) {
            // GROUP_CHAT_SERVER_UNAVAILABLE
        }
        StandInCore.service.groupServer = true;
        ChatInfo team = chats.createChat(ChatType.GROUP, "Team", true, false, members);
        assertEquals("Team", team.getSubject());
        // The first boolean argument to createChat is expected to pin the new group, and the
        // member order is kept as given.
        assertTrue(team.isPinned());
        assertEquals(members, team.getContactIds());

        DraftMessage draft = new DraftMessage();
        draft.setText("later");
        draft.setType(DraftMessage.DraftType.CITE);
        // The draft cites the group's last event, and its type, text and event id must all survive
        // the round trip.
        draft.setEventId(team.getLastEventId());
        team.setDraftMessage(draft);
        chats.updateChat(team);
        ChatInfo read = chats.getChat(team.getChatId());
        assertEquals(draft, read.getDraftMessage());
        // Storing a draft through updateChat also gives the chat a positive draft time.
        assertTrue(read.getDraftTime() > 0);

        // With only CHAT results allowed, the text "tea" is expected to match the subject "Team"
        // and return exactly that one chat.
        List<SearchResult> found = chats.globalSearch(new SearchFilter(new SearchResult(-1, SearchResultType.UNDEFINED), 0,
                Collections.singleton(SearchResultType.CHAT), "tea", true, true), false);
        assertEquals(Collections.singletonList(new SearchResult(team.getChatId(), SearchResultType.CHAT)), found);
    }
}
