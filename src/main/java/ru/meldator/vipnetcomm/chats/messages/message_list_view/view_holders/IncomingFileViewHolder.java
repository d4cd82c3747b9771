/*
 * Shows received file items on top of FileViewHolder. The constructor hides the parent's indicator
 * once. After the parent binding, bind picks the tailed incoming bubble for group footer items and
 * the plain one for all others.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIIncomingFile;

class IncomingFileViewHolder<T extends LIIncomingFile> extends FileViewHolder<T> {

    IncomingFileViewHolder(View v) {
        super(v);
        indicator.setVisibility(View.GONE);
    }

    @Override
    public void bind(T msg, int position, CitationClickListener citationClickListener) {
        super.bind(msg, position, citationClickListener);
        bubble.setBackgroundResource(msg.isGroupFooter() ? R.drawable.msg_bubble_in_tailed : R.drawable.msg_bubble_in);
    }
}
