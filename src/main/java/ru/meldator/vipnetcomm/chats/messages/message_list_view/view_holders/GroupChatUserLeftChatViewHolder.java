/*
 * Renders a group-chat notice that some participant left. The constructor fills the text view and
 * both strings through ButterKnife. bind then sets the text to the contact's display name, a
 * space, and the left-chat string. When the item carries no contact, the unknown-contact string is
 * used as the name.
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
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatUserLeftChat;

class GroupChatUserLeftChatViewHolder extends ListItemViewHolder<LIGroupChatUserLeftChat> {

    @BindView(R.id.msg_text)
    TextView textView;

    @BindString(R.string.leaved_chat)
    String leftChat;

    @BindString(R.string.unknown_contact)
    String unknownContact;

    GroupChatUserLeftChatViewHolder(View v) {
        super(v);
        // Must run before declareScalableTexts, because textView stays null until the binding
        // fills it.
        ButterKnife.bind(this, v);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatUserLeftChat msg, int position, CitationClickListener citationClickListener) {

        ContactData contact = msg.getContact();
        // A null contact falls back to unknownContact, so the line reads "<unknown> <left text>"
        // instead of failing on displayName.
        String name = contact != null ? contact.displayName : unknownContact;

        StringBuilder sb = new StringBuilder()
                .append(name).append(' ')
                .append(leftChat);

        textView.setText(sb);
    }
}
