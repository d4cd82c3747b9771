/*
 * Shows received message items on top of MessageViewHolder. The constructor hides the indicator
 * and sender-name views. bind applies the shared binding first, then chooses the tailed incoming
 * bubble for group footers.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIIncomingMessage;

class IncomingMessageViewHolder<T extends LIIncomingMessage> extends MessageViewHolder<T> {

    /**
     * Filled from R.id.user_name by IncomingMessageViewHolder_ViewBinding; being protected,
     * subclasses in other packages can also reach it.
     */
    @BindView(R.id.user_name)
    protected TextView nameView;

    IncomingMessageViewHolder(View view) {
        super(view);
        indicatorView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
    }

    @Override
    public void bind(T item, int position, CitationClickListener listener) {
        super.bind(item, position, listener);
        bubble.setBackgroundResource(item.isGroupFooter() ? R.drawable.msg_bubble_in_tailed : R.drawable.msg_bubble_in);
    }

}
