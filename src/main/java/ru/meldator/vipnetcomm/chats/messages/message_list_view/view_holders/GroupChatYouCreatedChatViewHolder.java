/*
 * Shows the fixed notice that the current user created the group chat. bind ignores the item's
 * content and always sets the you_chat_created string resolved when the holder was constructed.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatYouCreatedChat;

class GroupChatYouCreatedChatViewHolder extends ListItemViewHolder<LIGroupChatYouCreatedChat> {

    @BindView(R.id.msg_text)
    TextView textView;

    @BindString(R.string.you_chat_created)
    String youCreatedChat;

    GroupChatYouCreatedChatViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(LIGroupChatYouCreatedChat msg, int position, CitationClickListener citationClickListener) {
        // The item, position and listener are unused, so every bound item shows the same text.
        textView.setText(youCreatedChat);
    }

}
