/*
 * Drives the chat screen and global search from a started app with the VPN on, while Peer and
 * CallPeer objects write, call, read and receive on the core's side. Each test builds activities
 * through Robolectric and polls with await until the view tree or the core reaches the expected
 * state. It then acts through taps, long presses, menu and action-mode items, and dialog buttons.
 * The private helpers at the end collect shown, non-editable texts by walking the decor view,
 * climb to a list row or a clickable ancestor, and wait for the action mode or the latest dialog.
 * The tests therefore interact mostly through views, checking the core directly for unread counts
 * and drafts.
 */
package ru.meldator.vipnetcomm.chats.chat_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.await;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.chats.forward.ForwardActivity;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.delivery_dialog.DeliveryListActivity;
import ru.meldator.vipnetcomm.globalsearch.GlobalSearchActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import standin.HostApp;
import standin.core.CallPeer;
import standin.core.Network;
import standin.core.Peer;

/** The chat screen (C3–C9) and global search (C16) from the app's start, peers writing through the core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ChatJobsTest {
    /**
     * Peer addresses used for Peer.of and CallPeer.of. VERA's hex form is also what the mention
     * regex in c4 matches, ignoring case.
     */
    private static final long BORIS = 0x1A0E000BL, VERA = 0x1A0E000CL;
    private final Peer boris = Peer.of(BORIS), vera = Peer.of(VERA);
    private VipNetApp app;

    /**
     * Each test starts from an initialised app with the VPN turned on.
     */
    @Before
    public void startWithVpnOn() throws Exception {
        app = (VipNetApp) RuntimeEnvironment.getApplication();
        app.init();
        await(() -> app.getState() == VipNetApp.State.INITIALIZED);
        JobsApp.vpnOn();
    }

    /** The phone loses or regains its network while the VPN stays on. */
    private void network(boolean up) throws Exception {
        // Every registered network callback is told the active network was lost or regained, as
        // the system would report it. The method then waits until Network.isUp agrees, so callers
        // act only after the app has seen the change.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.Network active = cm.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (up) callback.onAvailable(active); else callback.onLost(active);
        }
        await(() -> Network.isUp() == up);
    }

    @Test
    public void c3_openChatShowsHistoryWithDateHeadersAndMarksRead() throws Exception {
        long chat = boris.p2pChat();
        // Timestamped 3 * 24 * 3600 = 259200 seconds back, so it falls on an earlier day than the
        // two fresh messages and gets its own date header.
        boris.wroteAt(chat, "old news", System.currentTimeMillis() / 1000 - 3 * 24 * 3600);
        boris.write("fresh one");
        boris.write("and another");
        // Three unread events before opening; opening the chat must bring this to zero.
        assertEquals(3, RxCore.getInstance(app).core().getEventManager().getUnreadEventCount(chat));

        ChatActivity screen = open(chat, ChatType.P2P).get();
        await(() -> find(screen, "and another"));
        await(() -> find(screen, "Boris Orlov"));
        RecyclerView list = screen.findViewById(R.id.list);
        // a header above the first message of each day
        assertTrue(list.getLayoutManager().getTopDecorationHeight(row(find(screen, "old news"))) > 0);
        assertTrue(list.getLayoutManager().getTopDecorationHeight(row(find(screen, "fresh one"))) > 0);
        // The third message shares a day with the second, so no header is drawn above it.
        assertEquals(0, list.getLayoutManager().getTopDecorationHeight(row(find(screen, "and another"))));
        await(() -> RxCore.getInstance(app).core().getEventManager().getUnreadEventCount(chat) == 0);
    }

    @Test
    public void c3_callsInARowAreGroupedAndListedOnTap() throws Exception {
        long chat = boris.p2pChat();
        CallPeer caller = CallPeer.of(BORIS);
        // Two short calls in a row, each ringing two seconds of looper time, form one group whose
        // title contains (2).
        for (int i = 0; i < 2; i++) {
            caller.ring(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            caller.hangUp();
        }
        ChatActivity screen = open(chat, ChatType.P2P).get();
        RecyclerView list = screen.findViewById(R.id.list);
        // opening the chat marks the calls read, and that update rebinds the group's row a moment later; the user taps the row it leaves
        await(() -> RxCore.getInstance(app).core().getEventManager().getUnreadEventCount(chat) == 0);
        // A row counts as settled only when the same row is found on ten consecutive polls while
        // the list is not animating. Any change resets the count to 0, so the tap does not land on
        // a row that is about to be rebound.
        View[] seen = {null};
        int[] polls = {0};
        View group = await(() -> {
            TextView title = find(screen, "(2)");
            View row = title == null || list.isAnimating() ? null : (View) title.getParent();
            polls[0] = row != null && row == seen[0] ? polls[0] + 1 : 0;
            seen[0] = row;
            return polls[0] >= 10 ? row : null;
        });
        JobsApp.tap(group);
        // Gives the expand animation time, then waits for the list to stop animating before
        // checking the nested call list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> !list.isAnimating());
        // the tapped group itself stays in the list, opened
        RecyclerView calls = group.findViewById(R.id.callList);
        assertTrue(calls.isShown());
        // One child per call in the group, two in all.
        assertEquals(2, calls.getChildCount());
    }

    @Test
    public void c4_sendTextTypingSentAndReplyShown() throws Exception {
        long chat = boris.p2pChat();
        ChatActivity screen = open(chat, ChatType.P2P).get();
        EditText field = screen.findViewById(R.id.editMessageView);
        // The text is set again on each poll so every attempt can produce a fresh typing event,
        // until the peer reports seeing one.
        await(() -> {
            field.setText("hi Boris");
            return boris.sawTyping();
        });
        send(screen);
        await(() -> boris.received(chat).equals(Arrays.asList("hi Boris")));
        // A sent message leaves the field empty.
        assertEquals("", field.getText().toString());
        boris.write("hi there");
        await(() -> find(screen, "hi there"));
        assertTrue(find(screen, "hi Boris") != null);
    }

    @Test
    public void c4_mentionPickedFromTheGroupsParticipants() throws Exception {
        long chat = boris.inviteToGroup("Team", VERA);
        ChatActivity screen = open(chat, ChatType.GROUP).get();
        EditText field = screen.findViewById(R.id.editMessageView);
        await(() -> field.isShown());
        // Typing @ and a prefix opens the participant suggestions; picking one replaces the prefix
        // with the full name.
        field.setText("ping @Ve");
        click(await(() -> find(screen, "Vera Kuznetsova")));
        assertTrue(field.getText().toString(), field.getText().toString().startsWith("ping @Vera Kuznetsova"));
        send(screen);
        String sent = await(() -> vera.received(chat).isEmpty() ? null : vera.received(chat).get(0));
        // On the wire the mention becomes a mention tag carrying the participant's id in any
        // letter case, followed by optional whitespace.
        assertTrue(sent, sent.matches("ping <mention id=\"(?i:1a0e000c)\"/>\\s*"));
    }

    @Test
    public void c5_replyEditAndDeleteForEveryone() throws Exception {
        long chat = boris.p2pChat();
        boris.write("lunch today?");
        ChatActivity screen = open(chat, ChatType.P2P).get();
        EditText field = screen.findViewById(R.id.editMessageView);

        // cite starts a reply that quotes the long-pressed message.
        act(screen, await(() -> find(screen, "lunch today?")), R.id.cite);
        field.setText("sure");
        send(screen);
        await(() -> boris.received(chat).equals(Arrays.asList("sure")));
        // the reply shows its quote
        await(() -> texts(screen).stream().filter("lunch today?"::equals).count() == 2);
        // copied with the message it answers, the reply names that message's author
        assertTrue(find(screen, "lunch today?").performLongClick());
        act(screen, find(screen, "sure"), R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Polls until the clipboard holds a clip, then takes its first item's text, which must
        // name the quoted author in the reply format.
        String copied = await(() -> clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null);
        assertTrue(copied, copied.contains("[" + app.getString(R.string.message_copy_in_reply_format, "Boris Orlov") + "]"));

        // edit loads the message back into the field. Sending again replaces it on the peer's
        // side, so the peer then holds only the edited text.
        act(screen, find(screen, "sure"), R.id.edit);
        await(() -> field.getText().toString().equals("sure"));
        field.setText("sure, at one");
        send(screen);
        await(() -> boris.received(chat).equals(Arrays.asList("sure, at one")));
        await(() -> find(screen, "sure, at one"));

        act(screen, find(screen, "sure, at one"), R.id.delete);
        AlertDialog dialog = shownDialog();
        // Ticking the for-all-users box before confirming deletes the message on the peer as well,
        // so both the peer's list and the screen must lose it.
        JobsApp.tap(dialog.findViewById(R.id.for_all_users_checkbox));
        JobsApp.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> boris.received(chat).isEmpty() && find(screen, "sure, at one") == null);
    }

    @Test
    public void c6_forwardToAContactWithComment() throws Exception {
        long chat = boris.p2pChat();
        boris.write("the plan is ready");
        ChatActivity screen = open(chat, ChatType.P2P).get();
        act(screen, await(() -> find(screen, "the plan is ready")), R.id.forward);
        // Robolectric only records started intents, so ForwardActivity is built here from the
        // captured one.
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ForwardActivity.class.getName(), next.getComponent().getClassName());

        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, next).setup().get();
        click(await(() -> find(forward, "Vera Kuznetsova")));
        ((EditText) forward.findViewById(R.id.comment)).setText("see below");
        View send = forward.findViewById(R.id.actionButton);
        await(() -> send.getVisibility() == View.VISIBLE);
        JobsApp.tap(send);
        // The comment arrives before the forwarded message in the contact's P2P chat, and the app
        // then opens a ChatActivity.
        await(() -> vera.received(vera.p2pChat()).equals(Arrays.asList("see below", "the plan is ready")));
        Intent opened = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void c3_aMessageAfterACallThatJoinsTheReadCallsGroupIsListed() throws Exception {
        long chat = boris.p2pChat();
        CallPeer caller = CallPeer.of(BORIS);
        caller.ring(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        caller.hangUp();
        // Opening the chat until its unread count is zero, then destroying it, leaves the first
        // call read before the second one arrives.
        ActivityController<ChatActivity> read = open(chat, ChatType.P2P);
        await(() -> RxCore.getInstance(app).core().getEventManager().getUnreadEventCount(chat) == 0);
        read.pause().stop().destroy();
        caller.ring(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        caller.hangUp();
        boris.write("hi after the calls");
        // the chat opens at its first unread event, the second call, which joins the first call's group
        ChatActivity screen = open(chat, ChatType.P2P).get();
        await(() -> find(screen, "hi after the calls"));
    }

    @Test
    public void c7_deliveryListShowsEachRecipientsState() throws Exception {
        long chat = boris.inviteToGroup("Team", VERA);
        // The offline member is expected to stay in the sending state in the delivery list.
        vera.setOnline(false);
        ChatActivity screen = open(chat, ChatType.GROUP).get();
        EditText field = screen.findViewById(R.id.editMessageView);
        field.setText("status check");
        send(screen);
        await(() -> boris.received(chat).contains("status check"));
        // The peer marks the chat read, giving that recipient the read state.
        boris.read(chat);

        act(screen, await(() -> find(screen, "status check")), R.id.status);
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(DeliveryListActivity.class.getName(), next.getComponent().getClassName());
        DeliveryListActivity list = Robolectric.buildActivity(DeliveryListActivity.class, next).setup().get();
        await(() -> find(list, "Vera Kuznetsova"));
        List<String> shown = texts(list);
        // The order checked is: read heading, the reader, sending heading, then the offline
        // member. A missing heading gives -1 and fails the comparisons.
        int read = shown.indexOf(app.getString(R.string.group_chat_delivery_read));
        int sending = shown.indexOf(app.getString(R.string.group_chat_delivery_sending));
        assertTrue(shown.toString(), read >= 0 && read < shown.indexOf("Boris Orlov")
                && shown.indexOf("Boris Orlov") < sending && sending < shown.indexOf("Vera Kuznetsova"));
    }

    @Test
    public void c8_draftKeptPerChat() throws Exception {
        long chat = boris.p2pChat(), other = vera.p2pChat();
        ActivityController<ChatActivity> first = open(chat, ChatType.P2P);
        ((EditText) first.get().findViewById(R.id.editMessageView)).setText("half a thought");
        // Destroying the screen stores the field's text as the chat's draft; the core is polled
        // until it holds it.
        first.pause().stop().destroy();
        await(() -> RxCore.getInstance(app).core().getChatManager().getChat(chat).getDraftMessage().getText()
                .equals("half a thought"));

        // Opening another chat first shows drafts are per chat: its field stays empty while the
        // first one's draft returns.
        ChatActivity elsewhere = open(other, ChatType.P2P).get();
        ChatActivity again = open(chat, ChatType.P2P).get();
        EditText field = again.findViewById(R.id.editMessageView);
        await(() -> field.getText().toString().equals("half a thought"));
        assertEquals("", ((EditText) elsewhere.findViewById(R.id.editMessageView)).getText().toString());
    }

    @Test
    public void c8_replyDraftReopensWithItsQuote() throws Exception {
        long chat = boris.p2pChat();
        boris.write("which day?");
        ActivityController<ChatActivity> first = open(chat, ChatType.P2P);
        act(first.get(), await(() -> find(first.get(), "which day?")), R.id.cite);
        ((EditText) first.get().findViewById(R.id.editMessageView)).setText("fri");
        first.pause().stop().destroy();
        await(() -> RxCore.getInstance(app).core().getChatManager().getChat(chat).getDraftMessage().getText().equals("fri"));

        ChatActivity again = open(chat, ChatType.P2P).get();
        // The quoted text shows twice, once as the original message and once in the restored quote
        // bar.
        await(() -> texts(again).stream().filter("which day?"::equals).count() == 2);
        assertTrue(again.findViewById(R.id.citationView).isShown());
        send(again);
        // After sending, the quote bar closes, yet the text still shows twice: the original and
        // the quote inside the sent reply.
        await(() -> boris.received(chat).equals(Arrays.asList("fri")) && !again.findViewById(R.id.citationView).isShown()
                && texts(again).stream().filter("which day?"::equals).count() == 2);
    }

    @Test
    public void c9_searchWithinTheChat() throws Exception {
        long chat = boris.p2pChat();
        boris.write("green apples");
        boris.write("pears");
        boris.write("red apples");
        ChatActivity screen = open(chat, ChatType.P2P).get();
        await(() -> find(screen, "red apples"));
        shadowOf(screen).clickMenuItem(R.id.search);
        TextView counter = screen.findViewById(R.id.search_counter);
        ((EditText) screen.findViewById(R.id.search_field)).setText("Apples");
        // Matching ignores case: Apples finds both apple messages, and the counter starts on the
        // newest match, 2/2.
        await(() -> counter.isShown() && counter.getText().toString().equals("2/2"));
        // previous steps back to the older match, 1/2.
        shadowOf(screen).clickMenuItem(R.id.btn_previous);
        assertEquals("1/2", counter.getText().toString());
        ((EditText) screen.findViewById(R.id.search_field)).setText("plums");
        await(() -> screen.findViewById(R.id.noSearchMatch).isShown());
        // A query with no match shows the no-match view and 0/0.
        assertEquals("0/0", counter.getText().toString());
    }

    @Test
    public void c16_globalSearchFindsChatsContactsAndMessages() throws Exception {
        // 80 log lines (101 to 180) come before the searched message, enough for results to span
        // more than one page.
        for (int i = 101; i <= 180; i++) boris.write("river log " + i);
        boris.write("meet at the river");
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.searchText);
        field.setText("river");
        await(() -> find(search, "meet at the river"));
        // scrolled down the next page comes in; scrolled back up the list starts again at the first match
        RecyclerView results = search.findViewById(R.id.resultList);
        await(() -> {
            // The small reverse scroll first makes each poll a real scroll even when the list
            // already sits at its end. The big scroll then reaches the bottom, loading the next
            // page until the oldest log line shows.
            results.scrollBy(0, -1);
            results.scrollBy(0, 100_000);
            return find(search, "river log 101");
        });
        await(() -> {
            // The same nudge in the other direction, then back to the top, where the list must
            // start again at the newest match.
            results.scrollBy(0, 1);
            results.scrollBy(0, -100_000);
            return find(search, "meet at the river");
        });
        // A new query replaces the results, so the river message disappears.
        field.setText("Vera");
        await(() -> find(search, "Vera Kuznetsova"));
        assertNull(find(search, "meet at the river"));
        field.setText("Boris");
        // his chat and his contact
        await(() -> texts(search).stream().filter(t -> t.contains("Boris Orlov")).count() >= 2);
    }

    @Test
    public void deleteForEveryoneOnlyForOwnSentMessages() throws Exception {
        long chat = boris.p2pChat();
        boris.write("his words");
        ChatActivity screen = open(chat, ChatType.P2P).get();
        network(false); // with the VPN off instead, sending would start it again
        ((EditText) screen.findViewById(R.id.editMessageView)).setText("not there yet");
        send(screen);
        // Neither a received message nor an own message that is still unsent may be deleted for
        // everyone: the box is shown but not clickable.
        for (String text : new String[]{"his words", "not there yet"}) {
            act(screen, await(() -> find(screen, text)), R.id.delete);
            AlertDialog dialog = shownDialog();
            assertFalse(dialog.findViewById(R.id.for_all_users_checkbox).isClickable());
            JobsApp.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            await(() -> find(screen, text) == null);
        }
        network(true);
        // Back online, the peer still receives nothing, so the deleted unsent message is not
        // delivered later.
        assertTrue(boris.received(chat).isEmpty());
    }

    // ---- driving the screens as the user does ---------------------------------------------------

    private ActivityController<ChatActivity> open(long chatId, ChatType type) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.intent(app, chatId, type, -1, -1)).setup();
    }

    /** Taps the send button once it has grown in (it appears with the text). */
    private static void send(ChatActivity screen) {
        View button = screen.findViewById(R.id.sendBtn);
        // The button shows before its grow animation ends, so the tap waits for full scale.
        await(() -> button.isShown() && button.getScaleX() == 1f);
        JobsApp.tap(button);
    }

    /** Long-presses a message, then picks the action from the action mode once it is offered. */
    private static void act(ChatActivity screen, View message, int action) throws Exception {
        assertTrue(message.performLongClick());
        // The action mode is read by reflection from the AppCompat delegate's mActionMode field,
        // polled until the long press has started it.
        ActionMode mode = await(() -> ReflectionHelpers.getField(screen.getDelegate(), "mActionMode"));
        await(() -> mode.getMenu().findItem(action).isVisible() && mode.getMenu().findItem(action).isEnabled());
        assertTrue(mode.getMenu().performIdentifierAction(action, 0));
    }

    private static AlertDialog shownDialog() throws Exception {
        // Returns the latest dialog once it is showing, cast to AlertDialog; until then the poll
        // gets null and retries.
        return await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    private static void click(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        JobsApp.tap(v);
    }

    /** The list row (a direct child of the RecyclerView) holding this view. */
    private static View row(View view) {
        View v = view;
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static TextView find(Activity activity, String text) {
        // Returns the first shown, non-editable text view, in depth-first order, whose text
        // contains the string. Substring matching lets (2) find a call group's title.
        for (TextView v : shownTexts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (v.getText().toString().contains(text)) return v;
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (TextView v : shownTexts(activity.getWindow().getDecorView(), new ArrayList<>())) out.add(v.getText().toString());
        return out;
    }

    private static List<TextView> shownTexts(View view, List<TextView> out) {
        // Edit fields are skipped, so typed text is never mistaken for a shown message, and hidden
        // views are left out through isShown.
        if (view instanceof TextView && view.isShown() && !(view instanceof EditText)) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
