/*
 * Fills the fragment's bound view fields from the inflated layout and clears them again on unbind.
 */
package ru.meldator.vipnetcomm.tabs.chats;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.tabs.chats.fab.CreateChatFab;

public class ChatListFragment_ViewBinding implements Unbinder {
    private ChatListFragment target;

    public ChatListFragment_ViewBinding(ChatListFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the layout, naming the field; the typed
        // ones also check the view class.
        target.placeholder = Utils.findRequiredView(source, R.id.empty_recent_list_layout, "field 'placeholder'");
        target.chatList = Utils.findRequiredViewAsType(source, R.id.items_list, "field 'chatList'", RecyclerView.class);
        target.loadBar = Utils.findRequiredView(source, R.id.load_bar, "field 'loadBar'");
        target.createChatFab = Utils.findRequiredViewAsType(source, R.id.createChatFab, "field 'createChatFab'", CreateChatFab.class);
    }

    @Override
    public void unbind() {
        ChatListFragment target = this.target;
        // The target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.placeholder = null;
        target.chatList = null;
        target.loadBar = null;
        target.createChatFab = null;
    }
}
