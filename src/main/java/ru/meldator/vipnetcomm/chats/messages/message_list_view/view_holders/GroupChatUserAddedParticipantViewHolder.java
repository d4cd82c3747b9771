/*
 * Builds the system line saying who added whom to a group chat. The organizer's name and the added
 * contacts' names each fall back to the unknown-contact string when a contact is null. A single
 * added contact who is the current user, or has id -1, gets the "added you" wording; every other
 * case uses the add_to_chat format with the organizer and the joined names.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatUserAddedParticipant;

class GroupChatUserAddedParticipantViewHolder extends ListItemViewHolder<LIGroupChatUserAddedParticipant> {
    @BindView(R.id.msg_text) TextView textView;
    @BindString(R.string.unknown_contact) String unknownContact;
    @BindString(R.string.add_you_to_chat) String addedYouToChat;

    /**
     * Kept from the constructor's view so bind can format the add_to_chat string.
     */
    private Context context;

    GroupChatUserAddedParticipantViewHolder(View view) {
        super(view);
        context = view.getContext();
        ButterKnife.bind(this, view);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatUserAddedParticipant model, int modelPosition, CitationClickListener listener) {
        String organizator;

        ContactData data = model.getFromContact();
        if (data != null) {
            organizator = data.displayName;
        } else {
            organizator = unknownContact;
        }

        StringBuilder strBuild = new StringBuilder();
        String added;

        List<ContactData> addedContacts = model.getContacts();
        // Joins names in list order, e.g. [A, null, C] gives "A, <unknown>, C" with the
        // unknown-contact string in the middle.
        for (int i = 0; i < addedContacts.size(); i++) {
            ContactData addedContact = addedContacts.get(i);
            if (addedContact != null) {
                strBuild.append(addedContact.displayName);
            } else {
                strBuild.append(unknownContact);
            }
            // The separator goes after every name but the last; an empty list gives an empty
            // string.
            if(i != (addedContacts.size() - 1)) {
                strBuild.append(", ");
            }
        }

        added = strBuild.toString();
        StringBuilder formatedText = new StringBuilder();
        // The "you" wording applies only to exactly one non-null contact; a null single contact
        // falls through to the general format.
        if (addedContacts.size() == 1 && addedContacts.get(0) != null) {
            // An id of -1 is treated the same as the current user's own id.
            if (addedContacts.get(0).id == -1 || addedContacts.get(0).id == model.getOwnId()) {
                formatedText.append(organizator);
                formatedText.append(" ");
                formatedText.append(addedYouToChat);
            } else {
                formatedText.append(
                    context.getString(R.string.add_to_chat,
                        organizator,
                        added)
                );
            }
        } else {
            // Also covers an empty list, which formats the organizer with an empty name list.
            formatedText.append(
                context.getString(R.string.add_to_chat,
                    organizator,
                    added)
            );
        }
        textView.setText(formatedText);
    }
}
