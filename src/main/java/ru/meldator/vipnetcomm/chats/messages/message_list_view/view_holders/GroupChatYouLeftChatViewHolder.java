/*
 * Shows the fixed notice that the current user left the group chat. bind ignores the item and sets
 * the you_left_chat string that ButterKnife filled in the constructor.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatYouLeftChat;

class GroupChatYouLeftChatViewHolder extends ListItemViewHolder<LIGroupChatYouLeftChat> {

    @BindView(R.id.msg_text)
    TextView textView;

    @BindString(R.string.you_left_chat)
    String youLeftChat;

    GroupChatYouLeftChatViewHolder(View v) {
        super(v);
        // Binding first fills textView, which declareScalableTexts then receives; swapping the two
        // lines would pass null.
        ButterKnife.bind(this, v);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatYouLeftChat msg, int position, CitationClickListener citationClickListener) {
        textView.setText(youLeftChat);
    }

}
