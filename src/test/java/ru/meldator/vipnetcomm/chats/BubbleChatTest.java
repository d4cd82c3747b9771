package ru.meldator.vipnetcomm.chats;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.bubble_chat.BubbleChatActivity;
import ru.meldator.vipnetcomm.chats.chat_common.ChatType;
import ru.meldator.vipnetcomm.lock_screen.manage.AuthManager;
import ru.meldator.vipnetcomm.lock_screen.manage.LockManager;
import ru.meldator.vipnetcomm.lock_screen.manage.PasscodeType;
import standin.HostApp;

/** C15: the bubble shows the chat and sends a text; when the app is locked it asks for the passcode first. */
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
        until(() -> text(bubble.findViewById(R.id.messages_view), "are you there?") != null);
        ((TextView) bubble.findViewById(R.id.edit_field)).setText("yes, here");
        until(() -> bubble.findViewById(R.id.send_btn).isShown());
        bubble.findViewById(R.id.send_btn).performClick();
        until(() -> BORIS.received(chat).contains("yes, here"));

        AuthManager.INSTANCE.setupPassword(app, "1234", PasscodeType.PIN_4);
        LockManager.INSTANCE.lock(app, "test");
        BubbleChatActivity locked = show(BubbleChatActivity.class,
                BubbleChatActivity.Companion.intent(app, chat, ChatType.P2P));
        until(() -> locked.findViewById(R.id.passcode) != null && locked.findViewById(R.id.passcode).isShown());
        ((TextView) locked.findViewById(R.id.passcode)).setText("0000");
        until(() -> locked.findViewById(R.id.wrang_password).isShown());
        ((TextView) locked.findViewById(R.id.passcode)).setText("1234");
        until(() -> locked.findViewById(R.id.passcode) == null);
        assertTrue(!LockManager.INSTANCE.isLocked() && locked.findViewById(R.id.edit_field).isShown());
    }
}
