/*
 * Drives the chats tab and the group chat screens from an initialized app, with real activities
 * under Robolectric. Peer objects write and invite from the other side, and idleUntil polls until
 * the UI or the core catches up. menu long-presses a row and returns its action dialog once that
 * dialog has loaded the chat. confirm taps the positive button of the next alert. chat reads the
 * core's record to check that each UI action took effect. After each test the recorded activity
 * starts are cleared, so nextStarted sees only the current test's intents.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;
import static ru.meldator.vipnetcomm.JobsApp.nextStarted;
import static ru.meldator.vipnetcomm.JobsApp.row;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.chats.group_chat_contacts.SelectContactsActivity;
import ru.meldator.vipnetcomm.chats.group_chat_profile.GroupChatProfileActivity;
import ru.meldator.vipnetcomm.client_starter.ClientStarter;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo;
import standin.HostApp;
import standin.core.Peer;

/** C1, C2: the chats tab over chats that peers write to; a group created, renamed, grown and left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ChatsJobsTest {
    @After
    public void forgetStartedActivities() {
        JobsApp.clearStarted();
    }

    /**
     * Node ids of the three peers. Rows are found by the names the app shows for these contacts.
     */
    static final long BORIS = 0x1A0E000BL, VERA = 0x1A0E000CL, GLEB = 0x1A0E000DL;

    private static ChatInfo chat(VipNetApp app, long chatId) {
        // Blocks on the core's chat lookup, so assertions check stored state rather than what a
        // row shows.
        return RxCore.getInstance(app).getRxChatManager().chat(chatId).blockingGet();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses the row and waits until its menu dialog has loaded the chat (its pin label is set). */
    private static Dialog menu(RecyclerView list, String name) {
        // The dialog recorded before the press, so the wait can tell the new menu from an older
        // dialog still recorded.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, R.id.name, name).findViewById(R.id.foreground).performLongClick();
        idleUntil("menu of " + name, () -> ShadowDialog.getLatestDialog() != before
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.action_pin_text)).getText().length() > 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the dialog that opens after `before`. */
    private static void confirm(Dialog before) {
        // Waits for a new, showing AlertDialog, since the latest dialog can still be the menu that
        // asked for confirmation.
        idleUntil("confirmation", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        JobsApp.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void c1_chatsTabShowsLastEventAndUnreadThenPinsMutesMarksReadDeletes() {
        VipNetApp app = JobsApp.initialized();
        // The VPN comes up asynchronously, so the first write is retried until the peer can reach
        // the user.
        ClientStarter.INSTANCE.startVpnIfRequired(app);
        idleUntil("peer reaches the user", () -> {
            try {
                Peer.of(BORIS).write("Hi there");
                return true;
            } catch (IllegalStateException e) {
                // Only the does-not-reach failure means the network is not ready yet. Any other
                // IllegalStateException fails the test.
                if (!e.getMessage().contains("does not reach")) throw e;
                return false;
            }
        });
        // The P2P chat that Boris just wrote into. GLEB then invites VERA into a group named
        // Standup that also reaches the user.
        long p2p = Peer.of(BORIS).p2pChat();
        long group = Peer.of(GLEB).inviteToGroup("Standup", VERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.chats);
        // The list is read only after the chats fragment exists and is resumed.
        idleUntil("chats tab", () -> JobsApp.fragment(main.getSupportFragmentManager(), ChatListFragment.class) != null
                && JobsApp.fragment(main.getSupportFragmentManager(), ChatListFragment.class).isResumed());
        RecyclerView list = JobsApp.fragment(main.getSupportFragmentManager(), ChatListFragment.class)
                .requireView().findViewById(R.id.items_list);
        idleUntil("rows", () -> row(list, R.id.name, "Boris Orlov") != null && row(list, R.id.name, "Standup") != null);
        assertEquals("Hi there", text(row(list, R.id.name, "Boris Orlov"), R.id.description));
        // One message from Boris so far, so the badge reads 1. The second message below raises it
        // to 2.
        assertEquals("1", text(row(list, R.id.name, "Boris Orlov"), R.id.unread_count));
        JobsApp.tap(row(list, R.id.name, "Boris Orlov").findViewById(R.id.avatar));
        // A P2P row's avatar opens the contact's profile by peer id. A group row's avatar opens
        // the group profile by chat id.
        assertEquals(BORIS, JobsApp.nextStarted(UserProfileActivity.class).getLongExtra("id", 0));
        JobsApp.tap(row(list, R.id.name, "Standup").findViewById(R.id.avatar));
        assertEquals(group, JobsApp.nextStarted(GroupChatProfileActivity.class).getLongExtra("chat_id", 0));

        Peer.of(BORIS).write("Are you there?");
        idleUntil("row follows the peer", () -> text(row(list, R.id.name, "Boris Orlov"), R.id.description).equals("Are you there?")
                && text(row(list, R.id.name, "Boris Orlov"), R.id.unread_count).equals("2"));

        JobsApp.tap(menu(list, "Boris Orlov").findViewById(R.id.action_read));
        idleUntil("read", () -> row(list, R.id.name, "Boris Orlov").findViewById(R.id.unread_count).getVisibility() == View.GONE);
        // The read action hides the badge and also clears the unread count in the core.
        assertEquals(0, chat(app, p2p).getUnreadEventsCount());

        JobsApp.tap(menu(list, "Standup").findViewById(R.id.action_pin));
        // The pinned group becomes the top child although Boris wrote more recently.
        idleUntil("pinned on top", () -> list.getChildAt(0) == row(list, R.id.name, "Standup")
                && row(list, R.id.name, "Standup").findViewById(R.id.pinned).getVisibility() == View.VISIBLE);
        assertTrue(chat(app, group).isPinned());

        JobsApp.tap(menu(list, "Boris Orlov").findViewById(R.id.action_notifications));
        idleUntil("muted", () -> row(list, R.id.name, "Boris Orlov").findViewById(R.id.notificationsOffIcon).getVisibility() == View.VISIBLE);
        // The notifications action turns notifications off in the core and shows the muted icon on
        // the row.
        assertFalse(chat(app, p2p).isNotificationsEnabled());

        // The menu is kept so confirm can wait for the dialog that opens after it.
        Dialog groupMenu = menu(list, "Standup");
        JobsApp.tap(groupMenu.findViewById(R.id.action_delete));
        confirm(groupMenu);
        idleUntil("deleted", () -> row(list, R.id.name, "Standup") == null);
        // Deleting removes the row and marks the chat deleted in the core.
        assertTrue(chat(app, group).isDeleted());
    }

    @Test
    public void c2_groupCreatedRenamedGrownAndLeft() {
        VipNetApp app = JobsApp.initialized();
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class,
                new Intent(app, SelectContactsActivity.class)).setup().get();
        RecyclerView contacts = select.findViewById(R.id.contactsListView);
        idleUntil("contacts", () -> row(contacts, R.id.name, "Vera") != null);
        // Picking Boris and Vera makes the next button appear. Its tap starts
        // GroupChatProfileActivity, which is built from the recorded intent.
        JobsApp.tap(row(contacts, R.id.name, "Boris"));
        JobsApp.tap(row(contacts, R.id.name, "Vera"));
        View next = select.findViewById(R.id.next_fab);
        idleUntil("next offered", () -> next.getVisibility() == View.VISIBLE);
        JobsApp.tap(next);

        GroupChatProfileActivity creating = Robolectric.buildActivity(GroupChatProfileActivity.class,
                nextStarted(GroupChatProfileActivity.class)).setup().get();
        ((EditText) creating.findViewById(R.id.chat_title)).setText("Team");
        idleUntil("participants", () -> ((RecyclerView) creating.findViewById(R.id.participantsListView)).getAdapter().getItemCount() == 3);
        // A new group has notifications on by default, and the created chat keeps that setting.
        assertTrue(((Checkable) creating.findViewById(R.id.btn_notification)).isChecked());
        JobsApp.tap(creating.findViewById(R.id.btn_create_chat));
        // Creating starts MainActivity and then ChatActivity, taken in that order. The new chat's
        // id comes from the chatId extra.
        nextStarted(MainActivity.class);
        long chatId = nextStarted(ChatActivity.class).getLongExtra("chatId", -1);
        assertEquals("Team", chat(app, chatId).getSubject());
        // Compared as sets, so only membership matters, not the order the core returns.
        assertEquals(Set.of(BORIS, VERA), new HashSet<>(chat(app, chatId).getContactIds()));
        assertTrue(chat(app, chatId).isNotificationsEnabled());

        // startForChat records a start, and the recorded intent builds the profile screen.
        GroupChatProfileActivity.startForChat(app, chatId);
        GroupChatProfileActivity profile = Robolectric.buildActivity(GroupChatProfileActivity.class,
                nextStarted(GroupChatProfileActivity.class)).setup().get();
        EditText title = profile.findViewById(R.id.chat_title);
        idleUntil("subject shown", () -> title.getText().toString().equals("Team"));
        title.setText("Team 2");
        // The new subject is stored when the screen is left with back, and the wait checks the
        // core for it.
        profile.onBackPressed();
        idleUntil("renamed", () -> chat(app, chatId).getSubject().equals("Team 2"));

        GroupChatProfileActivity.startForChat(app, chatId);
        GroupChatProfileActivity grown = Robolectric.buildActivity(GroupChatProfileActivity.class,
                nextStarted(GroupChatProfileActivity.class)).setup().get();
        idleUntil("add offered", () -> grown.findViewById(R.id.btn_add_members).getVisibility() == View.VISIBLE);
        JobsApp.tap(grown.findViewById(R.id.btn_add_members));
        // The add screen is started for result. It is built from the request, and its result code
        // and intent are handed back to the profile with receiveResult.
        Intent addRequest = shadowOf(grown).getNextStartedActivityForResult().intent;
        SelectContactsActivity add = Robolectric.buildActivity(SelectContactsActivity.class, addRequest).setup().get();
        RecyclerView more = add.findViewById(R.id.contactsListView);
        idleUntil("contacts to add", () -> row(more, R.id.name, "Gleb") != null);
        JobsApp.tap(row(more, R.id.name, "Gleb"));
        idleUntil("next offered", () -> add.findViewById(R.id.next_fab).getVisibility() == View.VISIBLE);
        JobsApp.tap(add.findViewById(R.id.next_fab));
        shadowOf(grown).receiveResult(addRequest, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Adding Gleb reaches the core's member list, then the participant list shows three rows.
        idleUntil("grown", () -> chat(app, chatId).getContactIds().contains(GLEB));
        idleUntil("three shown", () -> ((RecyclerView) grown.findViewById(R.id.participantsListView)).getAdapter().getItemCount() == 3);

        Dialog before = ShadowDialog.getLatestDialog();
        View leave = grown.findViewById(R.id.btn_leave_chat);
        JobsApp.scrollTo(leave);
        JobsApp.tap(leave);
        // before was taken ahead of the tap, so confirm waits for the alert that the leave button
        // opens.
        confirm(before);
        // Leaving closes the chat in the core and finishes the profile screen.
        idleUntil("left", () -> chat(app, chatId).isClosed());
        idleUntil("screen closed", grown::isFinishing);
    }
}
