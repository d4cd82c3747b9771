package ru.meldator.vipnetcomm.chats;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import ru.meldator.vipnetcomm.JobsApp;
import ru.meldator.vipnetcomm.application.VipNetApp;
import standin.client.ClientApp;
import standin.core.Network;
import standin.core.Peer;

/** The app started through HostApp with the VPN on (the client stand-in's data, VPN enabled), and a peer. */
abstract class HostChat {
    static final Peer BORIS = Peer.of(0x1A0E000BL);
    VipNetApp app;

    void startApp() throws Exception {
        app = (VipNetApp) RuntimeEnvironment.getApplication();
        String data = new String(Files.readAllBytes(Paths.get("stubs/host/standin/client/client.json")));
        ClientApp.install(app, new JSONObject(data.replace("\"vpnEnabled\": false", "\"vpnEnabled\": true")));
        app.init();
        until(() -> app.getState() == VipNetApp.State.INITIALIZED && Network.isUp());
    }

    /** Idles the main looper (and gives io threads time) until the condition holds. */
    static void until(BooleanSupplier done) {
        try {
            JobsApp.idleUntil("the condition", done);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; on screen: " + (shown == null ? "" : texts(shown.getWindow().getDecorView())), e);
        }
    }

    /** Starts the activity to the resumed state; it becomes the screen under test. */
    static <T extends android.app.Activity> T show(Class<T> type, android.content.Intent intent) {
        T activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        shown = activity;
        return activity;
    }

    /** The chat screen of a P2P chat. */
    ru.meldator.vipnetcomm.chats.chat_common.ChatActivity openChat(long chat) {
        return show(ru.meldator.vipnetcomm.chats.chat_common.ChatActivity.class, ru.meldator.vipnetcomm.chats.chat_common.ChatActivity.Companion
                .intent(app, chat, ru.meldator.vipnetcomm.chats.chat_common.ChatType.P2P, -1, -1));
    }

    /** The screen under test: its texts are reported when a wait times out. */
    static android.app.Activity shown;

    static String texts(View root) {
        if (root instanceof TextView) return root.isShown() ? "[" + ((TextView) root).getText() + "]" : "";
        StringBuilder b = new StringBuilder();
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }

    /** The shown view whose text is this, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a RecyclerView that holds this view. */
    static View row(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
