/*
 * Drives the contacts tab, a contact's profile, the own profile and the new-chat picker from an
 * initialized app, with real screens under Robolectric. idleUntil polls until the UI or the core
 * reflects each step. Peer objects change a contact's own data from the other side. Helpers read
 * back through RxContactManager and RxChatManager to check what each UI action stored. The chat a
 * screen opens is compared with the P2P chat the core gives for that contact. Recorded activity
 * starts are cleared after each test, so nextStarted sees only that test's intents.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.meldator.vipnetcomm.JobsApp.idleUntil;
import static ru.meldator.vipnetcomm.JobsApp.nextStarted;
import static ru.meldator.vipnetcomm.JobsApp.row;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.VipNetApp;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.main.MainActivity;
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity;
import ru.meldator.vipnetcomm.profiles.personal.set_avatar.SelectAvatarDialog;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.tabs.chats.ChatListFragment;
import ru.meldator.vipnetcomm.tabs.chats.fab.ExpandedFabFragment;
import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.tabs.contacts.create_p2p_chat.ContactsToChatActivity;
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;
import standin.HostApp;
import standin.core.Peer;

/** B1–B4: the contacts tab, a contact's and the own profile, a new P2P chat from contacts; contacts are the VPN client's nodes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ContactsJobsTest {
    @After
    public void forgetStartedActivities() {
        JobsApp.clearStarted();
    }

    /**
     * Node ids of two of the three listed contacts. Gleb is reached by name only.
     */
    static final long BORIS = 0x1A0E000BL, VERA = 0x1A0E000CL;

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the names of the rows currently laid out, in screen order, so checks cover both
        // sorting and filtering as shown.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static RxContactManager contacts(VipNetApp app) {
        return RxCore.getInstance(app).getRxContactManager();
    }

    /** The chat the core keeps with the contact (found, as the app's P2PChatCreator would find it). */
    private static long p2pChat(VipNetApp app, long contactId) {
        return RxCore.getInstance(app).getRxChatManager().create(ChatType.P2P, contactId).blockingGet().getChatId();
    }

    private static String avatar(VipNetApp app, long own) {
        String path = contacts(app).contact(own).blockingGet().getAvatar();
        // A missing avatar path reads as an empty string, so the waits use isEmpty both when an
        // avatar is set and when it is removed.
        return path == null ? "" : path;
    }

    private static SelectAvatarDialog sheet(PersonalProfileActivity profile) {
        // Null until the profile shows the avatar sheet, so callers wait for the sheet and its
        // view.
        return JobsApp.fragment(profile.getSupportFragmentManager(), SelectAvatarDialog.class);
    }

    @Test
    public void b1_contactsTabListsFavouritesFirstSearchesAndOpensChat() {
        VipNetApp app = JobsApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactListFragment tab = JobsApp.fragment(main.getSupportFragmentManager(), ContactListFragment.class);
        RecyclerView list = tab.requireView().findViewById(R.id.list);
        // With no favourite yet, the contacts are listed by name.
        idleUntil("contacts by name", () -> names(list).equals(List.of("Boris Orlov", "Gleb Popov", "Vera Kuznetsova")));

        assertTrue(row(list, R.id.name, "Vera").findViewById(R.id.foreground).performLongClick());
        idleUntil("menu", () -> ShadowDialog.getLatestDialog() != null);
        Dialog menu = ShadowDialog.getLatestDialog();
        TextView favourite = menu.findViewById(R.id.action_favorite_text);
        // The wait ends when the label shows the add-to-favourite text, that is, when the menu has
        // loaded Vera's state.
        idleUntil("menu loaded", () -> favourite.getText().toString().equals(app.getString(R.string.add_to_favorite)));
        JobsApp.tap(menu.findViewById(R.id.action_favorite));
        // The favourite moves ahead of the others, and the core marks the contact pinned.
        idleUntil("favourite first", () -> names(list).equals(List.of("Vera Kuznetsova", "Boris Orlov", "Gleb Popov")));
        assertTrue(contacts(app).contact(VERA).blockingGet().isPinned());
        assertEquals(View.VISIBLE, row(list, R.id.name, "Vera").findViewById(R.id.favorite_icon).getVisibility());

        // The lower-case query matches Orlov, so the search ignores case and matches inside the
        // name.
        tab.submitSearch("orl");
        idleUntil("search", () -> names(list).equals(List.of("Boris Orlov")));
        JobsApp.tap(row(list, R.id.name, "Boris").findViewById(R.id.foreground));
        Intent chat = nextStarted(ChatActivity.class);
        // A tap on the row opens the P2P chat the core keeps for Boris.
        assertEquals(p2pChat(app, BORIS), chat.getLongExtra("chatId", -1));
    }

    @Test
    public void b2_userProfileRenamesFavouritesAndOpensChat() throws Exception {
        VipNetApp app = JobsApp.initialized();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.intent(app).id(BORIS).get()).setup().get();
        EditText displayName = profile.findViewById(R.id.display_name);
        idleUntil("contact shown", () -> displayName.getText().toString().equals("Boris Orlov"));
        assertEquals("Boris Orlov", ((TextView) profile.findViewById(R.id.name)).getText().toString());

        // 101 characters go in, but the field keeps 100 and shows the name-too-long toast.
        displayName.setText("B".repeat(101));
        idleUntil("limit warning", () -> app.getString(R.string.name_too_long).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(100, displayName.length());
        // what Boris sets on his side: status text, the app he runs, his avatar
        File photo = new File(app.getCacheDir(), "boris.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Boris changes these on his side while the profile is open, and the screen picks them up.
        Peer.of(BORIS).setStatusText("On the road");
        Peer.of(BORIS).setAppVersion("5.1.0");
        Peer.of(BORIS).setAvatar(photo);
        idleUntil("status and version shown", () -> ((TextView) profile.findViewById(R.id.status_message)).getText().toString().equals("On the road")
                && ((TextView) profile.findViewById(R.id.software_version)).getText().toString().equals("5.1.0"));
        // The avatar gets a click listener only once Boris's picture has arrived.
        idleUntil("full avatar offered", () -> profile.findViewById(R.id.avatar).hasOnClickListeners());

        // There is no save button: the typed name reaches the core, which then reports Bob.
        displayName.setText("Bob");
        idleUntil("display name saved", () -> contacts(app).contact(BORIS).blockingGet().getDisplayName().equals("Bob"));
        JobsApp.tap(profile.findViewById(R.id.add_favorite));
        idleUntil("favourite saved", () -> contacts(app).contact(BORIS).blockingGet().isPinned());
        idleUntil("favourite shown", () -> ((android.widget.Checkable) profile.findViewById(R.id.add_favorite)).isChecked());

        JobsApp.tap(profile.findViewById(R.id.action_message));
        assertEquals(p2pChat(app, BORIS), nextStarted(ChatActivity.class).getLongExtra("chatId", -1));
    }

    @Test
    public void b2_nameLeftBlankAtCloseGivesTheNodeNameBack() {
        VipNetApp app = JobsApp.initialized();
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.intent(app).id(BORIS).get()).setup();
        EditText displayName = controller.get().findViewById(R.id.display_name);
        idleUntil("contact shown", () -> displayName.getText().toString().equals("Boris Orlov"));
        displayName.setText("Bob");
        idleUntil("display name saved", () -> contacts(app).contact(BORIS).blockingGet().getDisplayName().equals("Bob"));
        // A single space counts as blank. On closing, the display name falls back to the node
        // name.
        displayName.setText(" ");
        // finish, then pause and stop, take the screen through its closing path, where the blank
        // name is handled.
        controller.get().finish();
        controller.pause().stop();
        idleUntil("node name back", () -> contacts(app).contact(BORIS).blockingGet().getDisplayName().equals("Boris Orlov"));
    }

    @Test
    public void b3_ownProfileSavesStatusSetsCroppedAvatarAndDeletesIt() throws Exception {
        VipNetApp app = JobsApp.initialized();
        // The user's own contact id, used to read back the stored status and avatar.
        long own = contacts(app).ownId().blockingGet();
        ActivityController<PersonalProfileActivity> controller = Robolectric.buildActivity(PersonalProfileActivity.class).setup();
        PersonalProfileActivity profile = controller.get();
        EditText status = profile.findViewById(R.id.status_message);
        // The status field stays disabled until the own contact has loaded.
        idleUntil("own contact shown", status::isEnabled);
        status.setText("s".repeat(101));
        idleUntil("limit warning", () -> app.getString(R.string.status_too_long).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(100, status.length());
        status.setText("On leave");
        // Pausing and resuming the screen leads it to store the status, which the wait then reads
        // from the core.
        controller.pause().resume();
        idleUntil("status saved", () -> "On leave".equals(contacts(app).contact(own).blockingGet().getProperty(PropertyType.STATUS_TEXT)));

        // gallery: a 300x200 picture, cropped 1:1 as SelectAvatarDialog asks
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 300 by 200 pixels, so a square stored avatar can only come from the crop.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JobsApp.tap(profile.findViewById(R.id.new_avatar));
        idleUntil("avatar sheet", () -> sheet(profile) != null && sheet(profile).getView() != null);
        JobsApp.tap(sheet(profile).requireView().findViewById(R.id.btn_gallery));
        ShadowActivity shadow = shadowOf(profile);
        // The gallery pick is answered by hand with the picture's file URI. The profile then
        // starts the crop screen for result.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // The crop screen's buttons are reached by position: the second child of the root, then
        // that view's second child.
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropRoot.getChildAt(1)).getChildAt(1).performClick(); // cancel, crop
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result is handed back to the profile, which stores the cropped image as the own
        // avatar.
        shadow.receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        idleUntil("avatar set", () -> !avatar(app, own).isEmpty());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to compare the stored avatar's width and
        // height.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(avatar(app, own), size);
        assertEquals(size.outWidth, size.outHeight);

        View delete = profile.findViewById(R.id.delete_avatar);
        // The delete button is shown once an avatar is set. Deleting clears the path, which avatar
        // reports as empty.
        idleUntil("delete offered", () -> delete.getVisibility() == View.VISIBLE);
        JobsApp.tap(delete);
        idleUntil("avatar deleted", () -> avatar(app, own).isEmpty());
    }

    @Test
    public void b4_contactsToChatFromTheCreateChatButtonSearchesAndOpensTheChatOverTheMainScreen() {
        VipNetApp app = JobsApp.initialized();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.chats);
        idleUntil("chats tab", () -> JobsApp.fragment(main.getSupportFragmentManager(), ChatListFragment.class) != null
                && JobsApp.fragment(main.getSupportFragmentManager(), ChatListFragment.class).isResumed());
        // The button opens the expanded menu fragment, and idleUntilEntry returns its entry once
        // it can be tapped.
        JobsApp.tap(JobsApp.fragment(main.getSupportFragmentManager(), ChatListFragment.class).requireView().findViewById(R.id.createChatFab));
        View newChat = idleUntilEntry(main);
        JobsApp.tap(newChat);
        ContactsToChatActivity picker = Robolectric.buildActivity(ContactsToChatActivity.class, nextStarted(ContactsToChatActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.list);
        // All three contacts are listed before any filter.
        idleUntil("contacts", () -> names(list).size() == 3);
        ((EditText) picker.findViewById(R.id.searchField)).setText("vera");
        idleUntil("search", () -> names(list).equals(List.of("Vera Kuznetsova")));
        assertFalse(row(list, R.id.name, "Vera") == null);
        JobsApp.tap(row(list, R.id.name, "Vera").findViewById(R.id.foreground));
        // Picking a contact starts MainActivity and then ChatActivity, taken in that order. The
        // chat is Vera's P2P chat.
        nextStarted(MainActivity.class);
        assertEquals(p2pChat(app, VERA), nextStarted(ChatActivity.class).getLongExtra("chatId", -1));
    }

    /** The create-chat button's "New chat" entry, once it has its action. */
    private static View idleUntilEntry(MainActivity main) {
        // Yields null while the fragment, its view, the entry or the entry's listener is missing,
        // so JobsApp.await keeps polling until the entry can be tapped.
        return JobsApp.await(() -> {
            ExpandedFabFragment fab = JobsApp.fragment(main.getSupportFragmentManager(), ExpandedFabFragment.class);
            View entry = fab == null || fab.getView() == null ? null : fab.requireView().findViewById(R.id.createP2PLayout);
            return entry != null && entry.hasOnClickListeners() ? entry : null;
        });
    }
}
