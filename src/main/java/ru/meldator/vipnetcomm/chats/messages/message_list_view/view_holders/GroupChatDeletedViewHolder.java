/*
 * Shows a fixed notice that the group chat was deleted; bind ignores the item, position and
 * citation listener and only sets the bound string.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIGroupChatDeleted;

class GroupChatDeletedViewHolder extends ListItemViewHolder<LIGroupChatDeleted> {

    @BindView(R.id.msg_text)
    TextView textView;

    @BindString(R.string.chat_deleted)
    String chatDeleted;

    GroupChatDeletedViewHolder(View itemView) {
        super(itemView);
        // Binding must come before declareScalableTexts, which receives the bound text view.
        ButterKnife.bind(this, itemView);
        declareScalableTexts(textView);
    }

    @Override
    public void bind(@NonNull LIGroupChatDeleted item, int position, CitationClickListener onCitationClickListener) {
        textView.setText(chatDeleted);
    }
}
