/*
 * Shows an outgoing file message in a group chat, replacing the outgoing-file display for one
 * state: a file that was not found gets a failed button, a hidden size and a warning-colored
 * status. Every other state is handed to the superclass.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileViewState;
import ru.meldator.vipnetconnectwrapper.eventManager.events.FileMessageInfo;

class GroupChatOutgoingFileViewHolder extends OutgoingFileViewHolder {

    GroupChatOutgoingFileViewHolder(View view) {
        super(view);
    }

    @Override
    protected void setState(FileMessageInfo fileInfo) {
        // This branch skips super.setState entirely, so it sets button, size, status and icon on
        // its own.
        if (fileInfo.getFileState() == FileMessageInfo.FileState.FAILED_NOT_FOUND) {
            actionButton.setState(fileInfo.getId(), FileViewState.FAILED, 0, 0);
            sizeText.setVisibility(View.GONE);
            SpannableString ss = new SpannableString(
                itemView.getContext().getString(R.string.filetransfer_state_info_unable_to_download)
            );
            // The warning color spans the whole status string, from 0 to its length.
            ss.setSpan(new ForegroundColorSpan(statusWarningColor), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(ss);
            // 255 makes the icon fully opaque whatever alpha an earlier state left on it.
            documentIcon.setImageAlpha(255);
            documentIcon.setImageResource(R.drawable.ic_document);
        } else {
            // The size text must be shown again here because the not-found branch hides it and
            // holders are rebound to other files.
            sizeText.setVisibility(View.VISIBLE);
            super.setState(fileInfo);
        }
    }
}
