/*
 * Shows an incoming text message in a group chat, adding a sender name row whose color is derived
 * from the sender id. bind lets the superclass fill the bubble first, then shows the name only on
 * a group header item and makes it open the sender's profile when the contact is known.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.res.ColorStateList;
import android.view.View;

import butterknife.BindString;
import butterknife.BindView;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatIncomingMessage;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.ui_common.view.AvatarColorizer;

class GroupChatIncomingMessageViewHolder extends IncomingMessageViewHolder<LIGroupChatIncomingMessage> {
    @BindView(R.id.avatar_placeholder) View avatarPlaceholder;
    @BindString(R.string.unknown_contact) String unknownContact;

    GroupChatIncomingMessageViewHolder(View view) {
        super(view);
        // This constructor never calls ButterKnife.bind itself, so avatarPlaceholder must already
        // be bound when super(view) returns, or this line fails.
        avatarPlaceholder.setVisibility(View.VISIBLE);
        declareScalableTexts(nameView);
    }

    @Override
    public void bind(LIGroupChatIncomingMessage model, int modelPosition, CitationClickListener listener) {
        super.bind(model, modelPosition, listener);
        ContactData contact = model.getFrom();
        String displayName = contact != null ? contact.displayName : unknownContact;
        // Only the first item of a header group shows the name; the rest hide it with GONE.
        if (model.isGroupHeader()) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(displayName);
            nameView.setTextColor(getNameTextColor(model.getFromId()));
            nameView.requestLayout();
            // No listener for an unknown contact, which also clears a listener from an earlier
            // bind of this holder.
            nameView.setOnClickListener(contact != null ? (v) -> {
                UserProfileActivity.intent(v.getContext())
                                   .id(model.getFromId())
                                   .start();
            } : null);
        } else {
            nameView.setVisibility(View.GONE);
        }
    }

    /**
     * Long.toHexString gives lowercase hex read as unsigned, so 255 becomes "ff" and -1 becomes
     * "ffffffffffffffff"; the color AvatarColorizer picks for that string is wrapped in a
     * single-state ColorStateList.
     */
    private ColorStateList getNameTextColor(long contactId) {
        String hex = Long.toHexString(contactId);
        return ColorStateList.valueOf(
                AvatarColorizer.with(itemView.getContext()).getColor(hex)
        );
    }
}
