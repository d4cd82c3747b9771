/*
 * Checks that stepping through a chat search's matches wraps at both ends, and that a search with
 * no hits is still not the empty search.
 */
package ru.meldator.vipnetcomm.chats.messages.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Search within a chat (C9): prev/next wrap around the matches; no match is not the empty state. */
public class SearchStateTest {
    @Test
    public void stepsWrapAroundTheMatches() {
        // Three match ids with index 0 active: stepping back from 10 wraps to 30, one step forward
        // gives 20, and three steps forward go 20, 30, then back to 10.
        SearchState state = new SearchState(new ArrayList<>(Arrays.asList(10L, 20L, 30L)), "hi", 0);
        assertEquals(30L, state.previous().getActiveId());
        assertEquals(20L, state.next().getActiveId());
        assertEquals(10L, state.next().next().next().getActiveId());
        // With no matches, next() gives the active id -1, but the state is not empty; only the
        // companion's EMPTY reports isEmpty.
        SearchState none = new SearchState(new ArrayList<>(), "zz", 0);
        assertEquals(-1L, none.next().getActiveId());
        assertFalse(none.isEmpty());
        assertTrue(SearchState.Companion.getEMPTY().isEmpty());
    }
}
