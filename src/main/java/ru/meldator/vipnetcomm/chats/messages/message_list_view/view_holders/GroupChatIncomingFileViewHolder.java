/*
 * Shows an incoming file message in a group chat, adding the sender's name above the bubble and
 * its own handling of a file that could not be found, on top of the incoming-file holder it
 * extends. The constructor binds the extra views and makes the avatar placeholder visible. bind
 * lets the superclass fill the file bubble first, then decides whether the name row appears.
 * setState takes over only the not-found state and passes every other state to the superclass.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListUtilsKt;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatIncomingFile;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

class GroupChatIncomingFileViewHolder extends IncomingFileViewHolder<LIGroupChatIncomingFile> {

    @BindView(R.id.avatar_placeholder) View avatarPlaceholder;
    @BindString(R.string.unknown_contact) String unknownContact;
    @BindView(R.id.user_name) TextView userName;

    GroupChatIncomingFileViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        avatarPlaceholder.setVisibility(View.VISIBLE);
        declareScalableTexts(userName);
    }

    @Override
    public void bind(LIGroupChatIncomingFile model, int modelPosition, CitationClickListener listener) {
        super.bind(model, modelPosition, listener);
        ContactData contact = model.getFromContact();
        // A missing contact falls back to the unknown-contact string; the name row then shows that
        // string with no click action.
        String displayName = contact != null ? contact.displayName : unknownContact;
        // Only a group header item carries the name; other items hide the row with GONE so it
        // takes no space in the bubble.
        if (model.isGroupHeader()) {
            userName.setVisibility(View.VISIBLE);
            userName.setText(displayName);
            userName.setTextColor(
                MessageListUtilsKt.getFromNameTextColorForBubble(itemView.getContext(), model.event.getFromContact())
            );
            // A null listener for an unknown contact both stops the name from opening a profile
            // and replaces any listener left by an earlier bind of this holder.
            userName.setOnClickListener(contact != null ? (v) -> {
                UserProfileActivity.intent(v.getContext())
                                   .id(model.getFromId())
                                   .start();
            } : null);
        } else {
            userName.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setState(FileMessageInfo fileInfo) {
        // The not-found case never reaches super.setState, so this branch sets the button, size,
        // status text and icon itself.
        if (fileInfo.getFileState() == FileMessageInfo.FileState.FAILED_NOT_FOUND) {
            actionButton.setState(fileInfo.getId(), FileViewState.FAILED, 0, 0);
            sizeText.setVisibility(View.GONE);
            SpannableString ss = new SpannableString(
                itemView.getContext().getString(R.string.filetransfer_state_info_unable_to_download)
            );
            // The warning color covers the whole message, from index 0 to its length.
            ss.setSpan(new ForegroundColorSpan(statusWarningColor), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(ss);
            // Alpha 255 is fully opaque, so the icon is not left dimmed by a state shown earlier
            // in this holder.
            documentIcon.setImageAlpha(255);
            documentIcon.setImageResource(R.drawable.ic_document);
        } else {
            // Shows the size text again, because the not-found branch hides it and the same holder
            // can later be bound to a file in another state.
            sizeText.setVisibility(View.VISIBLE);
            super.setState(fileInfo);
        }
    }
}
