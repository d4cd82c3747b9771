/*
 * Renders the notice that the current user added participants to a group chat. bind joins the
 * item's contact names with ", " and uses the unknown-contact string for null entries. It then
 * formats the joined list into the self_add_to_chat resource string.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatYouAddedParticipant;

class GroupChatYouAddedParticipantViewHolder extends ListItemViewHolder<LIGroupChatYouAddedParticipant> {

    @BindView(R.id.msg_text)
    TextView textView;

    @BindString(R.string.unknown_contact)
    String unknownContact;

    GroupChatYouAddedParticipantViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatYouAddedParticipant msg, int position, CitationClickListener citationClickListener) {
        StringBuilder sb = new StringBuilder();
        List<ContactData> contacts = msg.getContacts();
        StringBuilder displayNames = new StringBuilder();
        // The separator follows every name but the last. Contacts A, null, C give "A, <unknown>,
        // C". An empty list gives an empty string, which is still passed to the format.
        for (int i = 0; i < contacts.size(); i++) {
            ContactData contact = contacts.get(i);
            displayNames.append(contact != null ? contact.displayName : unknownContact);
            if (i != contacts.size() - 1) {
                displayNames.append(", ");
            }
        }

        // The joined names are the single format argument, and sb ends up holding only this one
        // formatted string.
        sb.append(itemView.getContext().getString(R.string.self_add_to_chat, displayNames.toString()));
        textView.setText(sb);
    }
}
