package ru.meldator.vipnetcomm.chats;

import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.media.ChatMediaActivity;
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity;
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
        pager.setCurrentItem(1);
        until(() -> text(pager, "notes.txt") != null);
        pager.setCurrentItem(2);
        until(() -> text(pager, "https://example.org/plan") != null);
        pager.setCurrentItem(0);
        String tag = MediaViewActivity.Companion.getMediaTransitionName(imageId);
        until(() -> pager.findViewWithTag(tag) != null);
        JobsApp.tap(row(pager.findViewWithTag(tag)));
        viewer(shadowOf(app).getNextStartedActivity());
    }
}
