/*
 * Shows a chat in the bubble activity and sends a reply from it. It then sets a 4-digit PIN, locks
 * the app, and opens the bubble again. While locked, the passcode screen must lie above the
 * message list, input field and send button, cover them, and be opaque. A wrong code must show the
 * error, and the right one must remove the passcode view and unlock the app. The `HostChat`
 * helpers `startApp`, `show`, `until` and `text` drive the activity and wait on its views.
 */
package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.bubble_chat.BubbleChatActivity;
import ru.meldator.vipnetcomm.chats.chat_common.ChatType;
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager;
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager;
import ru.meldator.vipnetcomm.lock_screen.manage.PasscodeType;
import standin.HostApp;

/** C15: the bubble shows the chat and sends a text; when the app is locked it asks for the passcode first, drawn over the whole chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class BubbleChatTest extends HostChat {

    @Test
    public void bubbleShowsAndAnswersTheChatAndUnlocksWithThePasscode() throws Exception {
        startApp();
        long chat = BORIS.p2pChat();
        BORIS.write("are you there?");
        BubbleChatActivity bubble = show(BubbleChatActivity.class,
                BubbleChatActivity.Companion.intent(app, chat, ChatType.P2P));
        // Waits until the peer's message is shown in the bubble's list.
        until(() -> text(bubble.findViewById(R.id.messages_view), "are you there?") != null);
        ((TextView) bubble.findViewById(R.id.edit_field)).setText("yes, here");
        View send = bubble.findViewById(R.id.send_btn);
        // The send button appears with a scale animation, so the tap waits until it is shown at
        // full scale.
        until(() -> send.isShown() && send.getScaleX() == 1f);
        JobsApp.tap(send);
        until(() -> BORIS.received(chat).contains("yes, here"));

        // A passcode must be set before locking, so that the bubble has a code to check.
        AuthManager.INSTANCE.setupPassword(app, "1234", PasscodeType.PIN_4);
        LockManager.INSTANCE.lock(app, "test");
        BubbleChatActivity locked = show(BubbleChatActivity.class,
                BubbleChatActivity.Companion.intent(app, chat, ChatType.P2P));
        until(() -> locked.findViewById(R.id.passcode) != null && locked.findViewById(R.id.passcode).isShown());
        // Checks each chat view that must not be reachable or visible while locked.
        for (int id : new int[]{R.id.messages_view, R.id.edit_field, R.id.send_btn}) assertCoveredByTheLock(locked, locked.findViewById(id));
        ((TextView) locked.findViewById(R.id.passcode)).setText("0000");
        // A wrong code keeps the lock and shows the error view.
        until(() -> locked.findViewById(R.id.wrang_password).isShown());
        ((TextView) locked.findViewById(R.id.passcode)).setText("1234");
        // The right code removes the passcode view from the hierarchy, so the lookup returns null.
        until(() -> locked.findViewById(R.id.passcode) == null);
        assertTrue(!LockManager.INSTANCE.isLocked() && locked.findViewById(R.id.edit_field).isShown());
    }

    /** The lock container is drawn after the chat view, covers it, and its passcode screen is opaque. */
    private static void assertCoveredByTheLock(BubbleChatActivity bubble, View chat) {
        View lock = bubble.findViewById(R.id.lock_container);
        ViewGroup parent = (ViewGroup) lock.getParent();
        // A later child index is drawn above an earlier one; the z check makes sure elevation does
        // not lift the chat above the lock.
        assertTrue(parent.indexOfChild(lock) > parent.indexOfChild(chat) && lock.getZ() >= chat.getZ());
        Rect cover = new Rect(), covered = new Rect();
        lock.getHitRect(cover);
        chat.getHitRect(covered);
        // Hit rects are in the parent's coordinates, so containment means the lock covers the chat
        // view's whole area.
        assertTrue(cover + " over " + covered, cover.contains(covered));
        // The passcode screen's background must be opaque, so no message shows through.
        assertTrue(((ViewGroup) lock).getChildAt(0).getBackground().getOpacity() == PixelFormat.OPAQUE);
    }
}
