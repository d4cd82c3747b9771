/*
 * Dagger subcomponent, scoped by ChatScope, that fills the injected members of chat views, the
 * chat adapter and chat activities; objects bound in this scope are shared by everything injected
 * through one component instance.
 */
package ru.meldator.vipnetcomm.chats;

import dagger.Subcomponent;

import ru.meldator.vipnetcomm.chats.group_chat_contacts.SelectContactsActivity;
import ru.meldator.vipnetcomm.chats.group_chat_profile.GroupChatProfileActivity;
import ru.meldator.vipnetcomm.chats.messages.message_action.MessageActionActivity;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.ChatAdapter;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListView;
import ru.meldator.vipnetcomm.chats.send_file.SendFileActivity;

@Subcomponent
@ChatScope
public interface ChatComponent {

    /**
     * Lets a host object hand out its ChatComponent, so views and activities reach the same scoped
     * instance.
     */
    interface Holder {
        ChatComponent getChatComponent();
    }

    void inject(ChatAdapter v);
    void inject(MessageListView v);
    void inject(MessageActionActivity messageActionActivity);
    void inject(SendFileActivity activity);
    void inject(GroupChatProfileActivity activity);
    void inject(SelectContactsActivity activity);
}
