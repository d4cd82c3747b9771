/*
 * Shows the system line announcing that a user created the group chat, as the creator's name, or
 * the unknown-contact string when the contact is null, followed by the chat-created text.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatUserCreatedChat;

class GroupChatUserCreatedChatViewHolder extends ListItemViewHolder<LIGroupChatUserCreatedChat> {
    @BindView(R.id.msg_text) TextView textView;
    @BindString(R.string.unknown_contact) String unknownContact;
    @BindString(R.string.chat_created) String createdChat;

    GroupChatUserCreatedChatViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatUserCreatedChat model, int modelPosition, CitationClickListener listener) {
        String userName;

        // A null contact switches to the unknown-contact string so the line still reads "<name>
        // <chat_created>".
        ContactData data = model.getFromContact();
        if (data != null) {
            userName = data.displayName;
        } else {
            userName = unknownContact;
        }
        // Plain concatenation with a single space; no spans are applied.
        textView.setText(userName + " " + createdChat);
    }
}
