/*
 * Works from the media that `ReceivedMedia` has Boris send: an image, a file and a link. The
 * chat's media screen is a pager whose pages list the media, the files and the links. The first
 * test checks each page and opens the image in the viewer by tapping its thumbnail. The second
 * reaches the same screen from Boris's profile, selects the link by a long click, and uses
 * go-to-message to open a P2P chat.
 */
package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.view.ActionMode;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity;
import ru.meldator.vipnetcomm.chats.chat_common.ChatType;
import ru.meldator.vipnetcomm.chats.media.ChatMediaActivity;
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import standin.HostApp;

/** C13: the chat's media screen lists its media, files and links, and a tap opens the image in the media viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ChatMediaTest extends ReceivedMedia {

    @Test
    public void mediaScreenListsMediaFilesAndLinksAndOpensTheImage() throws Exception {
        receiveImageFileAndLink();
        ChatMediaActivity.Companion.start(app, chat, false);
        ChatMediaActivity screen = show(ChatMediaActivity.class, shadowOf(app).getNextStartedActivity());
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Page 1 lists files, page 2 links, and page 0 media.
        pager.setCurrentItem(1);
        until(() -> text(pager, "notes.txt") != null);
        pager.setCurrentItem(2);
        until(() -> text(pager, "https://example.org/plan") != null);
        pager.setCurrentItem(0);
        // Each thumbnail carries its image's transition name as its tag, which is how the test
        // finds the image's view.
        String tag = MediaViewActivity.Companion.getMediaTransitionName(imageId);
        until(() -> pager.findViewWithTag(tag) != null);
        // Taps the whole row around the thumbnail, which is what opens the viewer.
        JobsApp.tap(row(pager.findViewWithTag(tag)));
        viewer(shadowOf(app).getNextStartedActivity());
    }

    /** B2 → C13: a contact's media goes to the message in the P2P chat with that contact. */
    @Test
    public void contactsMediaGoesToTheMessageInTheP2PChat() throws Exception {
        receiveImageFileAndLink();
        UserProfileActivity profile = show(UserProfileActivity.class, UserProfileActivity.intent(app).id(BORIS.id()).get());
        until(() -> profile.findViewById(R.id.btn_media).isShown());
        JobsApp.scrollTo(profile.findViewById(R.id.btn_media));
        JobsApp.tap(profile.findViewById(R.id.btn_media));
        ChatMediaActivity screen = show(ChatMediaActivity.class, JobsApp.nextStarted(ChatMediaActivity.class));
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        until(() -> text(pager, "https://example.org/plan") != null);
        assertTrue(row(text(pager, "https://example.org/plan")).performLongClick());
        // A long click starts selection mode; its `ActionMode` is read from the AppCompat
        // delegate's private field once it is set.
        ActionMode mode = JobsApp.await(() -> ReflectionHelpers.getField(screen.getDelegate(), "mActionMode"));
        assertTrue(mode.getMenu().performIdentifierAction(R.id.go_to_msg, 0));
        // The started chat must be the P2P one; −1 would mean no chat type was passed.
        assertEquals(ChatType.P2P.ordinal(), JobsApp.nextStarted(ChatActivity.class).getIntExtra("chatType", -1));
    }
}
