/*
 * Shows a deleted incoming message in a group chat, adding a sender name row above what the
 * removed-message superclass draws. bind runs the superclass first, then on a group header item
 * shows the sender's name in an id-derived color and makes it open the profile when the contact is
 * known.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.res.ColorStateList;
import android.view.View;

import butterknife.BindString;
import butterknife.BindView;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatIncomingRemoved;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.ui_common.view.AvatarColorizer;

public class GroupChatIncomingRemovedViewHolder extends IncomingRemovedViewHolder<LIGroupChatIncomingRemoved> {
    @BindView(R.id.avatar_placeholder) View avatarPlaceholder;
    @BindString(R.string.unknown_contact) String unknownContact;

    GroupChatIncomingRemovedViewHolder(View view) {
        super(view);
        avatarPlaceholder.setVisibility(View.VISIBLE);
        // The name view is registered for text scaling along with whatever the superclass
        // registers.
        declareScalableTexts(nameView);
    }

    @Override
    public void bind(LIGroupChatIncomingRemoved model, int modelPosition, CitationClickListener listener) {
        super.bind(model, modelPosition, listener);
        ContactData contact = model.getFrom();
        // An unknown sender falls back to the unknown-contact string and gets no click action.
        String displayName = contact != null ? contact.displayName : unknownContact;
        if (model.isGroupHeader()) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(displayName);
            // The color key is model.event.getFromContact(), passed as the long id, while the
            // profile click below uses model.getFromId().
            nameView.setTextColor(getNameTextColor(model.event.getFromContact()));
            nameView.requestLayout();
            // Passing null when the contact is unknown also removes a listener left by an earlier
            // bind.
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
     * The id becomes unsigned lowercase hex, such as 255 to "ff", and the color chosen for that
     * string is wrapped as a single-state ColorStateList.
     */
    private ColorStateList getNameTextColor(long contactId) {
        String hex = Long.toHexString(contactId);
        return ColorStateList.valueOf(AvatarColorizer.with(itemView.getContext()).getColor(hex));
    }
}
